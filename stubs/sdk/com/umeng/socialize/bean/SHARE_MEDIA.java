/*
 * Stand-in for Umeng share's com.umeng.socialize.bean.SHARE_MEDIA (no registry serves the Umeng
 * SDKs): the platforms the app shares to and signs in with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE
}
