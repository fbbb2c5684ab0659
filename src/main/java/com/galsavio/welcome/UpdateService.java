package com.galsavio.welcome;

// SKELETON: to be written by its issue; replace this whole file.
public class UpdateService extends android.app.Service {
	@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		return null;
	}
}
