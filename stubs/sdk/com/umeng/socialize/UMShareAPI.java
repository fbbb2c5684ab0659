/*
 * Stand-in for Umeng share's com.umeng.socialize.UMShareAPI (no registry serves the Umeng SDKs).
 * Sign-in is a service that is not rebuilt and this stand-in makes no account of its own: both
 * doOauthVerify and getPlatformInfo answer, on the main thread, for the account named by system
 * properties:
 *   standin.signin.uid                the account; when it is not set, the listener gets onCancel
 *   standin.signin.unionid, standin.signin.access_token, standin.signin.profile_image_url
 *                                     optional, put in the answer when set
 * onComplete's map holds these fields under the same keys (uid, unionid, access_token,
 * profile_image_url), for whichever platform was asked.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

	private static UMShareAPI instance;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, 0, listener);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, 1, listener);
	}

	/** No platform app is started, so no result comes back through the activity. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				String uid = System.getProperty("standin.signin.uid");
				if (uid == null || uid.length() == 0) {
					listener.onCancel(platform, action);
					return;
				}
				Map<String, String> data = new HashMap<String, String>();
				data.put("uid", uid);
				for (String key : new String[] { "unionid", "access_token", "profile_image_url" }) {
					String value = System.getProperty("standin.signin." + key);
					if (value != null) {
						data.put(key, value);
					}
				}
				listener.onComplete(platform, action, data);
			}
		});
	}
}
