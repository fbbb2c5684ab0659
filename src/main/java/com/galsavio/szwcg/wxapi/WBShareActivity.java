/*
 * Weibo share callback screen; all behaviour comes from Umeng's WBShareCallBackActivity.
 */
package com.galsavio.szwcg.wxapi;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
