/*
 * Stand-in for Umeng share's com.umeng.socialize.media.WBShareCallBackActivity (no registry serves
 * the Umeng SDKs): the Sina Weibo app returns share results to it. No such app answers the
 * stand-in, so it is a plain Activity.
 */
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
