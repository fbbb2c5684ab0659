/*
 * Checks that the avatar screen replaces the user's picture from the camera and from the album.
 * change() opens the screen with the current image URL, taps a row, answers the activity it
 * started with known bytes, waits for the screen to finish and returns those bytes. After each
 * change the test compares them with the file the server keeps under the new URL.
 */
package com.galsavio.szwcg.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ChangeImageActivityTest extends AppTestCase {

	private String imageurl() {
		return server.find("users", "userName", "13800000001").getString("imageurl");
	}

	private byte[] change(int rowId, boolean fromAlbum) throws Exception {
		final ChangeImageActivity activity = Robolectric.buildActivity(ChangeImageActivity.class,
				new Intent().putExtra("imagePath", imageurl())).setup().get();
		activity.findViewById(rowId).performClick();
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The row id goes into the bytes, so the two uploads differ and the second check cannot
		// pass on the first file.
		byte[] bytes = ("PNG " + rowId).getBytes("UTF-8");
		Intent answer = new Intent();
		if (fromAlbum) {
			assertEquals(Intent.ACTION_PICK, asked.getAction());
			File picked = File.createTempFile("album", ".png");
			Files.write(picked.toPath(), bytes);
			answer.setData(Uri.fromFile(picked));
		} else {
			// A camera answer carries no data: the picture is written to the output URI the screen
			// put into its capture intent.
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
			Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.write(new File(output.getPath()).toPath(), bytes);
		}
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, answer);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
		return bytes;
	}

	@Test
	public void changesTheAvatarFromTheCameraThenFromTheAlbum() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("userName", "13800000001").commit();
		// The user starts with no picture.
		assertEquals("", imageurl());
		byte[] photo = change(R.id.rel_photo, false);
		assertArrayEquals(photo, kept(imageurl()));
		byte[] picked = change(R.id.rel_album, true);
		assertArrayEquals(picked, kept(imageurl()));
	}

	private byte[] kept(String url) throws Exception {
		// The stored file name is the URL's last path segment, e.g. ".../img/x.png" gives "x.png"
		// in server.fileDir.
		return Files.readAllBytes(new File(server.fileDir, url.substring(url.lastIndexOf('/') + 1)).toPath());
	}
}
