/*
 * Drives the bills screen. Tapping a period asks the server for the user's remaining openings and
 * shows a quota dialog, and confirming it starts the screenshot web view on the bill page. open()
 * stores the user name before the screen starts, ask() taps a period and returns the dialog once
 * its fragment exists, and openBill() confirms it and returns the URL the started page loads. The
 * tests check the dialog text, the URL's query, the page served, the server's count of used
 * openings, and the toasts for a bill not yet made or a spent quota.
 */
package com.galsavio.szwcg.interestbills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.ScreenshotsWebView;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class InterestBillsActivityTest extends AppTestCase {

	private InterestBillsActivity open(String userName) {
		// Written synchronously before setup, since the screen reads the user name as it starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("userName", userName).commit();
		return Robolectric.setupActivity(InterestBillsActivity.class);
	}

	/** Taps a period and waits for the quota dialog; gives its text. */
	private AlertDialog ask(final InterestBillsActivity bills, int period) throws Exception {
		bills.findViewById(period).performClick();
		// The dialog is added only after the server answers, so this polls for its fragment tag.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bills.getFragmentManager().findFragmentByTag("clickDialogFragment") != null;
			}
		});
		DialogFragment dialog = (DialogFragment) bills.getFragmentManager().findFragmentByTag("clickDialogFragment");
		return (AlertDialog) dialog.getDialog();
	}

	/** Confirms the dialog, opens the bill page the app starts and gives what its web view loads. */
	private String openBill(final InterestBillsActivity bills, AlertDialog dialog, String isbanner) throws Exception {
		// The confirming action sits on the negative button.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes what it returns, so the intent is kept in the array as
		// soon as it appears.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(bills).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(ScreenshotsWebView.class.getName(), started[0].getComponent().getClassName());
		assertEquals("我的账单", started[0].getStringExtra("title"));
		assertEquals(isbanner, started[0].getStringExtra("isbanner"));
		ScreenshotsWebView page = Robolectric.buildActivity(ScreenshotsWebView.class, started[0]).setup().get();
		// The URL last loaded by the page's web view, query included.
		return shadowOf((WebView) page.findViewById(R.id.save_screenshots_webview_id)).getLastLoadedUrl();
	}

	@Test
	public void opensTheMonthlyAndHalfYearBillPages() throws Exception {
		InterestBillsActivity bills = open("13800000001");
		AlertDialog dialog = ask(bills, R.id.interest_yueduzdview);
		String text = ((TextView) dialog.findViewById(R.id.click_dialog_content)).getText().toString();
		assertTrue(text, text.contains("本月默认使用次数3次，您还剩余3次"));
		String month = openBill(bills, dialog, "2");
		assertTrue(month, month.startsWith("http://cityservice.example/szcgServices/billpage/13800000001/month.html?userName=13800000001&"));
		// The monthly bill carries index=1, and each parameter, the last included, ends with an
		// ampersand.
		assertTrue(month, month.endsWith("&index=1&"));
		// Cuts off the query to fetch the page the server serves for that path.
		Scanner page = new Scanner(new URL(month.substring(0, month.indexOf('?'))).openStream(), "UTF-8");
		// The \A delimiter makes the whole stream one token.
		assertTrue(page.useDelimiter("\\A").next().contains("<h1>张三的5月账单</h1>"));
		page.close();
		// Opening the page used one of the month's openings.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The server counts used openings; opening the page must raise it to 1.
				return server.find("bills", "url", "http://cityservice.example/szcgServices/billpage/13800000001/month.html").getIntValue("used") == 1;
			}
		});

		dialog = ask(bills, R.id.interest_bannianzdView);
		text = ((TextView) dialog.findViewById(R.id.click_dialog_content)).getText().toString();
		// The half-year dialog names that bill and reports its own quota of 2.
		assertTrue(text, text.contains("半年度账单") && text.contains("默认使用次数2次，您还剩余2次"));
		String halfYear = openBill(bills, dialog, "3");
		assertTrue(halfYear, halfYear.startsWith("http://cityservice.example/szcgServices/billpage/13800000001/halfyear.html?"));
		// The half-year bill carries index=2, and openBill checked its isbanner of "3".
		assertTrue(halfYear, halfYear.endsWith("&index=2&"));
	}

	@Test
	public void aBillNotYetMadeOrWithNoOpeningsLeftIsRefused() throws Exception {
		// 李四 has no yearly bill.
		InterestBillsActivity bills = open("13800000002");
		// A user with no yearly bill gets a toast instead of a dialog.
		bills.findViewById(R.id.interest_nianzdView).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "您的账单数据还未生成，请稍后查看！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// 张三 has used his one opening of the yearly bill.
		bills = open("13800000001");
		bills.findViewById(R.id.interest_nianzdView).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "本期次数已使用完毕，请到相册查看保存的账单数据".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A refused bill shows no quota dialog.
		assertEquals(null, bills.getFragmentManager().findFragmentByTag("clickDialogFragment"));
	}
}
