/*
 * WeChat callback screen; all behaviour comes from Umeng's WXCallbackActivity.
 */
package com.galsavio.szwcg.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
