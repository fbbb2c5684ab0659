/*
 * Stand-in for Umeng share's com.umeng.socialize.weixin.view.WXCallbackActivity (no registry serves
 * the Umeng SDKs): the WeChat app returns results to it. No such app answers the stand-in, so it
 * is a plain Activity.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
