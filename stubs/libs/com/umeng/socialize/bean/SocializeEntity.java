/*
 * Stand-in for com.umeng.socialize.bean.SocializeEntity of the Umeng social SDK 4.x (not served
 * by Maven Central): the share state the SDK hands to its listeners. The app reads nothing from it.
 */
package com.umeng.socialize.bean;

public class SocializeEntity
{
}
