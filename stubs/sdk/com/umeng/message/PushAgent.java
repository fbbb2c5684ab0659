/*
 * Stand-in for the old Umeng push SDK's com.umeng.message.PushAgent (no registry serves the Umeng
 * SDKs). There is no push service behind it: enabling and the alias calls are accepted and
 * nothing is sent.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.proguard.k;

import org.json.JSONException;

public class PushAgent {

	private static PushAgent instance;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
	}

	public boolean addExclusiveAlias(String alias, String aliasType) throws k.e, JSONException {
		return true;
	}

	public boolean removeAlias(String alias, String aliasType) throws k.e, JSONException {
		return true;
	}
}
