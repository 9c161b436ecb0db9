/*
 * Stand-in for com.umeng.socialize.weixin.view.WXCallbackActivity of the Umeng social SDK 4.x (not
 * served by Maven Central): the activity WeChat calls back into. No WeChat client is involved
 * here, so it is a plain activity.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity
{
}
