/*
 * Paged list of daily news items with pull-to-refresh and load-more; tapping an item downloads its
 * document and opens it. page and list are shared state: initData requests the current page, and
 * the success handler appends items, advances page, and turns load-more on only when a full page
 * arrived. Refresh resets page to 1 and empties the list first, while load-more keeps both. PDF
 * files go to a fixed external viewer component. If starting it throws, a bundled installer
 * package is copied from assets and handed to the system installer through a Handler message.
 */
package com.galsavio.szwcg.huanwei.newsinfo;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.domin.Db_NewsList;
import com.galsavio.http.UMOHttpService;
import com.galsavio.szwcg.R;
import com.galsavio.tool.LoadAndOpenPdf;
import com.galsavio.tool.LoadAndOpenPdf.LoadAndOpenPdfListener;
import com.galsavio.tool.MIME_MapTable;
import com.galsavio.tool.PermissionUtils;
import com.galsavio.tool.Sys;
import com.galsavio.view.XListView;
import com.galsavio.view.XListView.IXListViewListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描 述	: 环卫在线新闻列表
 */

public class EverydayDynamicActivity extends SZWCGCommonActivity implements IXListViewListener {

	private XListView listView;
	ListViewAdapterOne adapter;
	private List<Db_NewsList> list;
	private TextView nullTv;
	/**
	 * One-based index of the next page to request; it only goes up after a non-empty reply.
	 */
	private int page = 1;
	private int pageSize = 10;
	private boolean loadMore = false;// 是否 上拉加载

	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode, int status) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_new_info);
		initListView();
		page = 1;
		loadMore = false;
		list.clear();
		onLoad();
		initData();
		// Both permission requests share a grant callback that does nothing.
		PermissionUtils.requestPermission(this, 8, mPermissionGrant);
		PermissionUtils.requestPermission(this, 7, mPermissionGrant);
	}

	public void initListView() {
		headTitle.setText("每日动态");
		listView = (XListView) findViewById(R.id.listview);
		list = new ArrayList<Db_NewsList>();
		nullTv = (TextView) findViewById(R.id.nullTv);
		listView.setXListViewListener(this);
		// Load-more stays off until a reply brings a full page.
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(new listViewOnItemClickListener());

		adapter = new ListViewAdapterOne(this, list);
		listView.setAdapter(adapter);
	}

	AsyncHttpResponseHandler newsListHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int code, String content) {
			hideProgress();
			JSONArray newslist = null;
			try {
				// Any JSON error, including a missing hwnews key, is only printed, and the list
				// and footer stay as they were.
				newslist = new JSONObject(content).getJSONArray("hwnews");
				if (newslist != null) {
					if (newslist.length() > 0) {
						// page only moves on when items came back, so after an empty reply the
						// next request asks for the same index again.
						page++;
						nullTv.setVisibility(View.GONE);
						for (int j = 0; j < newslist.length(); j++) {
							JSONObject newslistItem = newslist.getJSONObject(j);
							Db_NewsList listItem = new Db_NewsList(
									newslistItem.getString("id"),
									newslistItem.getString("publictime"),
									newslistItem.getString("title"),
									newslistItem.getString("fileurl"));
							list.add(listItem);
						}
						adapter.refresh(list);
					}
					// The empty notice appears only when nothing at all has been loaded, not
					// merely when a later page is empty.
					if (list.size() == 0) {
						nullTv.setVisibility(View.VISIBLE);
					}
					listView.hideFooterView();
					// With pageSize 10, a reply of 7 items turns load-more off, while exactly 10
					// items leaves it on.
					if (newslist.length() < pageSize) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int code, Throwable error, String content) {
			// A failed request only hides the progress indicator; the footer and load-more state
			// are left unchanged.
			hideProgress();
		}
	};

	/** 请求新闻列表 */
	private void initData() {
		RequestParams getParams = new RequestParams();
		getParams.add("hwnewstypeid", "3");
		getParams.add("pageIndex", page + "");
		getParams.add("pageSize", pageSize + "");
		UMOHttpService.stop(EverydayDynamicActivity.this, true);
		UMOHttpService.get("http://szwcg.suzhou.gov.cn/SzHuanWeiService/dbhwnews/list.action", getParams,
				newsListHandler);
		showProgress();
	}

	@Override
	public void onRefresh() {
		loadMore = false;
		// The list is emptied before the request, so it stays empty until the first page returns.
		list.clear();
		listView.setPullLoadEnable(false);
		page = 1;
		onLoad();
		initData();
		// The list's refresh and load animations stop at once, not when the data arrives.
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		loadMore = true;
		// The footer is hidden again only in the success handler.
		listView.showFooterView();
		onLoad();
		initData();
		listView.stopLoadMore();
	}

	/** refresh刷新时间 */
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// Stops both animations and stamps the current time as the last refresh time, for example
		// 2000-01-31 08:05:09 in this format.
		listView.stopRefresh();
		listView.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		listView.setRefreshTime(sdf.format(new Date()));
	}

	class listViewOnItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// Positions here are one ahead of the list index, so position 1 maps to the first
			// item.
			String pdfPath = list.get(position - 1).getImageurl();
			loadPdf = new LoadAndOpenPdf(pdfPath, list.get(position - 1)
					.getTitle());
			loadPdf.setParamListener(new downLoadListener());
			loadPdf.show(getFragmentManager(), "LoadAndOpenPdf");
		}
	}

	/**
	 * Kept as a field so the download listener can hide this dialog afterwards.
	 */
	LoadAndOpenPdf loadPdf = null;

	public class downLoadListener implements LoadAndOpenPdfListener {

		@Override
		public void LoadAndOpenPdfListener_show() {

		}

		@Override
		public void LoadAndOpenPdfListener_hidden() {

		}

		@Override
		public void LoadAndOpenPdfListener_finishOk(Intent intent, Uri fileUri,
													String filename, String fileType) {
			// Only "pdf" or "PDF" inside the type selects the viewer branch, so a type such as
			// "Pdf" goes to the generic branch.
			if (fileType.contains("pdf") || fileType.contains("PDF")) {
				try {
					ComponentName componetName = new ComponentName(
							"jp.co.iti.mymupdfsample",
							"com.artifex.mupdfdemo.MuPDFActivity");
					Intent myintent = new Intent();
					myintent.setAction("android.intent.action.VIEW");
					// The download's own intent is reused: its data, target component and flag
					// extra are set here, and it is also stored as this activity's intent.
					intent.setData(fileUri);
					intent.setComponent(componetName);
					intent.putExtra("flag", false);
					EverydayDynamicActivity.this.setIntent(intent);
					startActivityForResult(intent, 1024);
				} catch (Exception e) {
					// 未安装MuPDF时提示安装
					loadPdf.hideDialog();
					Message message = downloadHandler.obtainMessage();
					message.what = 1024;
					downloadHandler.sendMessage(message);
				}
			} else {// 其它类型文档，直接打开
				loadPdf.hideDialog();
				Intent viewIntent = new Intent();
				viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				viewIntent.setAction(Intent.ACTION_VIEW);
				// The MIME type is looked up from the file type, so the system can choose an app
				// that views it.
				String type = MIME_MapTable.getMIMEType(fileType);
				viewIntent.setDataAndType(fileUri, type);
				startActivity(viewIntent);
			}
		}
	}

	Handler downloadHandler = new Handler(){
	    public void handleMessage(Message msg) {
	    	// Only message 1024 is acted on; any other message is ignored.
	    	if (msg.what==1024) {
				Sys.showToast("首次使用，请安装专用文档处理控件...",3000);
				File apkFile = new File(getFilesDir(), "MyMuPDF.apk");
				// The package is copied into the app's files directory, and that copy is what the
				// install intent points to.
				boolean isFinishCopyApk = copyApkFromAssets(EverydayDynamicActivity.this,"MyMuPDF.apk", apkFile.getAbsolutePath());
				/** MuPDF.apk存放在应用私有目录，仅开放读权限供安装程序访问 **/
				apkFile.setReadable(true, false);
				Intent resultIntent = new Intent(Intent.ACTION_VIEW);
				resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The package-archive MIME type lets the system installer handle this file.
				resultIntent.setDataAndType(
						Uri.fromFile(apkFile),
						"application/vnd.android.package-archive");
				startActivity(resultIntent);
			}
	    };
	};

	/**
	 * Copies an asset to path in 1024-byte chunks and returns true only if every step finishes
	 * without an IOException. The directory created first is separate from path.
	 */
	public boolean copyApkFromAssets(Context context, String fileName, String path) {
		boolean copyIsFinish = false;
		try {
			// 创建同步文件存放目录
			String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/szhwdownloads/";
			File pathfile = new File(filepath);
			if(!pathfile.exists()){
				pathfile.mkdir();
			}
			InputStream is = context.getAssets().open(fileName);
			File file = new File(path);
			// createNewFile returns false when the file already exists; the stream below then
			// overwrites it.
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i = 0;
			// read returns -1 at the end of the stream, and the loop also stops on any count that
			// is not positive.
			while ((i = is.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}
			fos.close();
			is.close();
			copyIsFinish = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return copyIsFinish;
	}
}
