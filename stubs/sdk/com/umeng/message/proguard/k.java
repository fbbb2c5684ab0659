/*
 * Stand-in for the old Umeng push SDK's com.umeng.message.proguard.k (no registry serves the Umeng
 * SDKs): only its nested exception e, which PushAgent's alias calls declare and the app catches as
 * k.e. The stand-in never throws it.
 */
package com.umeng.message.proguard;

public class k {

	public static class e extends Exception {
	}
}
