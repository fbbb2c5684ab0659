/*
 * Screen for submitting either a pennant (isbanner "0") or a complaint about an event, with a
 * reason text and up to two photos. onCreateInit reads eventId and isbanner from a JSON byte array
 * in the launch intent's "info" extra, and that flag picks the title and the hint lines. A
 * TakingPicturesFragment reports added and removed photos through MyTakingPicListener into
 * photo_list. On submit with a non-empty reason, BtnOnClickLister shows a blocking dialog, uploads
 * a multipart form through HttpFileUp and fires a separate GET; the upload result comes back as a
 * Message on httpHandler, which dismisses the dialog and, on the success code, opens the case list
 * and finishes.
 */
package com.galsavio.szwcg.manageOurCity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.application.SetLayoutSZCGCommonActivity;
import com.galsavio.domin.Db_Photo;
import com.galsavio.http.HttpFileUp;
import com.galsavio.http.UMOHttpService;
import com.galsavio.szwcg.Fragment.BlackDialogFragment;
import com.galsavio.szwcg.Fragment.TakingPicturesFragment;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.EventlistWebViewList;
import com.galsavio.tool.PermissionUtils;
import com.galsavio.tool.Sys;
import com.galsavio.tool.UrlUnit;
import com.galsavio.view.NullMenuEditText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 锦旗、挑刺提交
 *
 */
public class SendPennantActivity extends SetLayoutSZCGCommonActivity{

	//数据收集存储
	private final List<Db_Photo> photo_list = new ArrayList<Db_Photo>();//已选择的照片

	/**
	 * Created once in onCreateInit and added to the taking_pic_fragment container; its listener is
	 * the only path that fills photo_list.
	 */
	private TakingPicturesFragment takingPicturesFragment;//拍照碎片

	/**
	 * Created only in onClick once the reason passes the check, before the upload starts, so
	 * httpHandler has a dialog to dismiss when the result arrives.
	 */
	private BlackDialogFragment dialogFragment;//提交时的等待对话框

	private NullMenuEditText inputReason;  //理由输入框

	private TextView hint;  //用于显示
	private TextView hinttwo;
	private Button submitBtn;//提交按钮
	private TextView inputDescriptNum;//字数显示

	/**
	 * Filled from the "userInfo" preferences and sent as userName in both requests.
	 */
	private String username;
	private String eventid;

	//锦旗为0，否则为挑刺
	private String isbanner;
	/**
	 * Overwritten on each submit click with the current field text.
	 */
	private String textEdit;//输入的理由
	/**
	 * 初始化界面
	 */
	@Override
	public void onCreateInit(Bundle savedInstanceState) {
        PermissionUtils.requestMultiPermissions(this, mPermissionGrant);//用于获取手机权限的工具
        // Falls back to an empty string when the "userName" key is absent.
        username=getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userName", "");

        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
        // The extra holds JSON bytes, turned into a String with the platform default charset
        // before fastjson parses it.
        String info=new String(bundle.getByteArray("info"));
        Log.i("glm","info_json : "+info);
        JSONObject jsonObject= JSON.parseObject(info);
		// Kept as a string; every check uses "0".equals(isbanner), so a missing key (null) takes
		// the complaint branch.
		isbanner=jsonObject.getString("isbanner");//从启动参数中读取
		eventid=jsonObject.getString("eventId");

		// Must run after isbanner is read, since the title branches on it.
		setTitleHead();//设置标题
		//碎片化加载相机功能
		FragmentManager faManager=getSupportFragmentManager();
		//开启一个Fragment事物.
		FragmentTransaction fragmentTransaction = faManager.beginTransaction();
		//创建拍照碎片
		takingPicturesFragment=new TakingPicturesFragment(new MyTakingPicListener());
		// Caps the fragment at two photos, so at most image1 and image2 parts are sent.
		takingPicturesFragment.setMaxNum(2);//设置相机碎片可采集数据的最大数量
		fragmentTransaction.add(R.id.taking_pic_fragment, takingPicturesFragment);
		fragmentTransaction.commit();

		inputReason= (NullMenuEditText) findViewById(R.id.inputDescript);
		// Updates the counter on every edit and enforces the five-line cap.
		inputReason.addTextChangedListener(new pingjiaDescEdit());//监听输入显示字数

		inputDescriptNum= (TextView) findViewById(R.id.inputDescriptNum);
		//提交按钮
		submitBtn= (Button) findViewById(R.id.confirmSubmit);
		submitBtn.setOnClickListener(new BtnOnClickLister());//提交按钮的点击事件
//提示
		hint=(TextView) findViewById(R.id.hint);//提示语的第一行提示
		hinttwo=(TextView)findViewById(R.id.hinttwo);//提示语的第二行提示
			// Same flag as the title: "0" gives the pennant hints, anything else the complaint
			// hints.
			if ("0".equals(isbanner)){
				hint.setText("1. 提交的“照片”及“理由”要能够反映问题处理的真实效果，建议不要提交与问题处理无关的内容。");
				hinttwo.setText("2. 点击“提交”后，系统将进行审核，审核通过的将会推送至锦旗排行榜中，并有可能被推荐为“优秀案卷”。");
			}else{
				hint.setText("1. 提交的“照片”及“理由”要能够反映问题相关情况，建议不要提交与问题处理无关的内容。");
				hinttwo.setText("2. 点击“提交”后，系统将进行审核，审核通过的将作为对部门考核的依据。");
		}
	}
	/**
	 * 新增标题头方法
	 */
	private void setTitleHead(){
		if ("0".equals(isbanner)){
			headTitle.setText("送锦旗"); //显示TITLE
		}else{
			headTitle.setText("挑刺"); //显示TITLE
		}
	}
	/**
	 * 使用PermissionGrant权限获取方法赋值
	 */
	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode, int status) {
			// No request codes are handled, so a grant causes no action here.
			switch (requestCode) {
			}

		}
	};
	/**
	 * 拍照碎片的回调，维护照片列表
	 */
	private class MyTakingPicListener implements TakingPicturesFragment.TakingPicturesListener{
		@Override
		public void photoItem(Db_Photo bean) {
			// photo_list mirrors the fragment's current selection in the order photos were added.
			photo_list.add(bean);
		}

		@Override
		public void deleteItem(Db_Photo bean) {
			// remove(Object) matches by equals, so the deletion depends on Db_Photo's equality.
			photo_list.remove(bean);
		}
	}

	private class BtnOnClickLister implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			try {
				// The entity and two bodies are built before the reason check; with an empty
				// reason they are discarded and only the toast appears.
				MultipartEntity entity = new MultipartEntity();//创建
				StringBody eventidBody = new StringBody(Sys.isCheckNull(eventid), Charset.forName("UTF-8"));
				StringBody isbannerBody = new StringBody(Sys.isCheckNull(isbanner), Charset.forName("UTF-8"));
				textEdit = inputReason.getText().toString();
				// Sys.isNull decides whether the reason counts as empty; only a non-empty reason
				// leads to any request.
				if (!Sys.isNull(textEdit)) {
					dialogFragment = new BlackDialogFragment("数据上报中，请稍等···", SendPennantActivity.this);
					dialogFragment.setCancelable(false);
					// Made non-cancelable so it stays up until httpHandler dismisses it.
					dialogFragment.show(SendPennantActivity.this.getSupportFragmentManager(), "dialogFragment_show");
					StringBody textEditBody = new StringBody(Sys.isCheckNull(textEdit), Charset.forName("UTF-8"));
					StringBody userNameBody = new StringBody(Sys.isCheckNull(username), Charset.forName("UTF-8"));
					//client参数生成
					String sign= UrlUnit.GetClient("");

					entity.addPart("client", new StringBody(sign, Charset.forName("UTF-8")));//向mul传递了client数据
					entity.addPart("userName", userNameBody);
					entity.addPart("description", textEditBody);
					entity.addPart("eventId", eventidBody);//text文本数据
					entity.addPart("isbanner", isbannerBody);
					// platform is always sent as "0".
					entity.addPart("platform", new StringBody("0", Charset.forName("UTF-8")));
					for (int i = 0; i < photo_list.size(); i++) {
						// Part names are numbered from the list index, so indices are kept even
						// for skipped items: photos of types [3, 1] send only image2Type,
						// image2RecordTime and image2.
						int j = i + 1;
						int type = photo_list.get(i).getType();
						String fileName = photo_list.get(i).getName();//得到了图片的名称
						// The record time is the name before its last dot ("IMG_1.jpg" gives
						// "IMG_1"); a name with no dot makes substring throw, which the outer
						// catch turns into dismissing the dialog.
						String recordTime = fileName.substring(0, fileName.lastIndexOf("."));
						File file = photo_list.get(i).getFile();
						FileBody fileBody = new FileBody(file);//file数据
						//类型3不上传
						if (type != 3) {
							StringBody typeBody = new StringBody(type + "", Charset.forName("UTF-8"));
							StringBody recordTimeBody = new StringBody(recordTime, Charset.forName("UTF-8"));
							entity.addPart("image" + j + "Type", typeBody);//imageType
							entity.addPart("image" + j + "RecordTime", recordTimeBody);//imageRecordTime
							entity.addPart("image" + j, fileBody);
						}
					}
					String url = "http://city.example/szcgServices/service/review/bannerbean.do";//上传地址
					// Returns before the upload finishes; its outcome is delivered later to
					// httpHandler.
					HttpFileUp.fileuploadpost(url, entity, httpHandler);//上传，结果通过httpHandler返回
					//展示锦旗
					RequestParams params = new RequestParams();
					params.put("userName", username);
					params.put("isbanner", isbanner);
					// Sent right after the upload starts, without waiting for it; its result is
					// only logged by responseHandler.
					UMOHttpService.get("http://city.example/szcgServices/service/billinfo/changeShowBanner.do", params, responseHandler);
				} else {
					ToastShow("请输入理由!");
				}
			}catch (Exception e){dialogFragment.dismiss();}

		}
	}
	/**
	 *  new AsyncHttpResponseHandler服务器响应类对象
	 */
	AsyncHttpResponseHandler responseHandler=new AsyncHttpResponseHandler() {
		// Both callbacks only log, so this request never changes the UI.
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			Log.i("glm", "onSuccess");
		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			Log.i("glm", "onFailure");
		}
	};

	/**
	 处理上传结果
	 */
	Handler httpHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first on every message, so any result code ends the waiting state.
			dialogFragment.dismiss();
			switch (msg.what){
				case 88888:
					// This code and the default branch both just toast msg.obj as text.
					Toast.makeText(SendPennantActivity.this,msg.obj + "", Toast.LENGTH_SHORT).show();
					break;
				case 98880://成功返回
					// The success body is parsed as JSON and its "mess" value becomes the toast.
					JSONObject responseObject=JSON.parseObject(msg.obj.toString());
					String  message=responseObject.getString("mess");//得到信息的字符串对象
					Toast.makeText(SendPennantActivity.this,message, Toast.LENGTH_SHORT).show();//成功的提示语
					Intent intent = new Intent();//跳转到我的案卷
					intent.putExtra("url", "http://city.example/szcgServices/service/dossier/eventlisttwo1.do?iswx=0");
					intent.putExtra("title", "我的案卷");//给新启动的Activity传递数据

					intent.putExtra("goBackType", "3");
					intent.putExtra("status", "3");
					// The extras configure the web list screen; their meaning is defined by
					// EventlistWebViewList.
					intent.putExtra("redirectActivity", "com.galsavio.szwcg.mian.CenterMyInfoActivity");
					intent.setClass(SendPennantActivity.this, EventlistWebViewList.class);
					startActivity(intent);
					// finish removes this screen, so going back from the case list does not return
					// to the submitted form.
					finish();
					break;
				default:
					Toast.makeText(SendPennantActivity.this,msg.obj + "", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};




	@Override
	public int getLayoutResId() {
		return R.layout.send_pennant_activity;
	}

	@Override
	public String getHeadTitle() {
		// Fixed value; setTitleHead sets headTitle directly from isbanner.
		return "送锦旗";
	}

	/**
	 * 重写权限请求回调
	 */
	@Override
	@SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		/**
		 * 通过请求码在PermissionUtils找到相应的权限赋值给PermissionGrant类型的接口
		 */
		PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
	}


	/**
	 * 文本输入框监听器类，用来处理字数显示和行数限制
	 */
	private class pingjiaDescEdit implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			int length=s.length();//得到当前输入的字数并显示
			// Over 500 characters the text is not cut; it shows, for example, "503/500" and a
			// toast on each further change.
			if (length<=500){
				inputDescriptNum.setText(length+"/500");
			}else{
				Sys.showToast("字数超过500");
				inputDescriptNum.setText(length+"/500");
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// When the wrapped text exceeds five lines, one character is removed. With a collapsed
			// caret inside the text and after at least one character, it is the one before the
			// caret ("abc|d" becomes "abd"); otherwise it is the last character.
			if (inputReason.getLineCount() > 5) {

				String editStr = s.toString();

				String newStr = "";
				int cursorStart = inputReason.getSelectionStart();
				int cursorEnd = inputReason.getSelectionEnd();
				if (cursorStart == cursorEnd && cursorStart < editStr.length() && cursorStart >= 1) {
					newStr = editStr.substring(0, cursorStart - 1) + editStr.substring(cursorStart);
				} else {
					newStr = editStr.substring(0, s.length() - 1);// 删除最后一个字符
				}
				// setText fires this watcher again, so the line check reruns on the shortened
				// text.
				inputReason.setText(newStr);// 将截取后的字符重新赋给inputReason
				// The caret is moved to the end even when the removed character was in the middle.
				inputReason.setSelection(inputReason.getText().length());//光标移到末尾

				}
		}
	}
}
