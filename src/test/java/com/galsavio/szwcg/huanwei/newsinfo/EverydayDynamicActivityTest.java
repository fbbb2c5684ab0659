/*
 * Drives the daily-news screen under Robolectric against the test backend, then taps document rows
 * and checks what the download dialog hands on. Each test calls open() first, which sets
 * controller, activity and list; download() and every tap rely on those fields. The tests check
 * which viewer each file type starts and that the bytes saved on disk equal the served file. They
 * also check that a file the server lacks starts nothing, and that the dialog downloads again
 * after the screen is recreated.
 */
package com.galsavio.szwcg.huanwei.newsinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class EverydayDynamicActivityTest extends AppTestCase {

	/**
	 * Kept beyond setup so a test can recreate the same screen through it.
	 */
	private ActivityController<EverydayDynamicActivity> controller;
	private EverydayDynamicActivity activity;
	private ListView list;

	private void open() throws Exception {
		controller = Robolectric.buildActivity(EverydayDynamicActivity.class).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.listview);
		// The list fills off the main thread, so this polls until the adapter holds exactly four
		// entries; a short or empty answer times out here rather than at a later tap.
		waitFor(() -> list.getAdapter().getCount() == 1 + 2 + 1);
		// The screen's first request carries the news type, and for this screen it must be 3.
		assertEquals("3", server.requests.get(0).param("hwnewstypeid"));
	}

	/** Taps a document and waits until its download dialog has gone. */
	private void download(int position) throws Exception {
		// A null view is allowed: performItemClick goes straight to the list's item listener with
		// the given position.
		list.performItemClick(null, position, position);
		// Runs the queued fragment transaction now; without it the tag lookup on the next line
		// would find nothing yet.
		activity.getFragmentManager().executePendingTransactions();
		// The dialog must be seen showing first, or the wait below could pass before the dialog
		// had ever been added.
		assertTrue(((DialogFragment) activity.getFragmentManager().findFragmentByTag("LoadAndOpenPdf")).getDialog().isShowing());
		// The fragment goes away once the download ends, whether it worked or not, so callers
		// check the outcome afterwards.
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("LoadAndOpenPdf") == null);
	}

	/**
	 * Reads the file the backend serves, by a path relative to the working directory, so downloads
	 * can be compared byte for byte.
	 */
	private static byte[] seed(String name) throws Exception {
		return Files.readAllBytes(new File("stubs/server/files", name).toPath());
	}

	@Test
	public void eachDocumentDownloadsAndOpensInItsViewer() throws Exception {
		open();
		ShadowActivity shadow = shadowOf(activity);
		// The newest, a Word document: the system viewer for its type
		download(1);
		// peek leaves the intent queued; the next line takes it off.
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		Intent word = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, word.getAction());
		assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", word.getType());
		assertEquals("每日动态（3月2日）.pdf", new File(word.getData().getPath()).getName());
		// Equal bytes show the download wrote the whole served file at the path the intent points
		// to.
		assertArrayEquals(seed("daily_0302.docx"), Files.readAllBytes(new File(word.getData().getPath()).toPath()));

		// A PDF: the MuPDF reader
		download(2);
		// PDFs are started for a result, so this watches the for-result queue, not the plain one.
		waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
		IntentForResult pdf = shadow.getNextStartedActivityForResult();
		assertEquals(1024, pdf.requestCode);
		assertEquals("com.artifex.mupdfdemo.MuPDFActivity", pdf.intent.getComponent().getClassName());
		// The default is true, so a missing extra fails this check as well as a true one.
		assertFalse(pdf.intent.getBooleanExtra("flag", true));
		assertArrayEquals(seed("daily_0301.pdf"), Files.readAllBytes(new File(pdf.intent.getData().getPath()).toPath()));
	}

	@Test
	public void aDocumentTheServerDoesNotHaveOpensNothing() throws Exception {
		// The second entry is pointed at a file the server does not hold before the screen loads,
		// so the list already carries that URL.
		server.find("hwNews", "id", "d2").put("fileurl", "http://cityservice.example/files/daily_0229.pdf");
		open();
		download(2);
		// Both queues are empty: neither the plain viewer nor the for-result viewer was started.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void theDownloadHandsOnAPdfIntent() throws Exception {
		open();
		final Intent[] built = new Intent[1];
		list.performItemClick(null, 2, 2);
		// The tap has already created loadPdf, and its dialog transaction is still pending, so
		// this listener, which only records the intent, is in place before the download runs.
		activity.loadPdf.setParamListener(activity.new downLoadListener() {
			@Override
			public void LoadAndOpenPdfListener_finishOk(Intent intent, Uri fileUri, String filename, String fileType) {
				built[0] = intent;
			}
		});
		activity.getFragmentManager().executePendingTransactions();
		waitFor(() -> built[0] != null);
		assertEquals("application/pdf", built[0].getType());
	}

	@Test
	public void theDownloadDialogComesBackWithARecreatedScreen() throws Exception {
		open();
		list.performItemClick(null, 2, 2);
		activity.getFragmentManager().executePendingTransactions();
		// recreate destroys the screen and builds a new one; the fragment manager restores the
		// tagged dialog with it.
		activity = controller.recreate().get();
		// The dialog the system brings back downloads its document once more
		waitFor(() -> server.requests.stream().filter(r -> r.path.equals("/files/daily_0301.pdf")).count() == 2);
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("LoadAndOpenPdf") == null);
	}
}
