/*
 * Stand-in for com.umeng.socialize.exception.SocializeException of the Umeng social SDK 4.x (not
 * served by Maven Central): a failed share or sign-in. This stand-in never fails one.
 */
package com.umeng.socialize.exception;

public class SocializeException extends Exception
{
}
