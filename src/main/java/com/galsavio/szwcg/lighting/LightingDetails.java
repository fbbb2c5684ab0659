/*
 * Shows the details of one lighting event. onCreate reads the event id and list type from the
 * Intent, initView binds the views and creates two photo grids and a status list backed by list
 * fields, and initData sends one GET request whose handler fills those lists and the text labels.
 * Taps in either grid come back through the PhotoDetailsInterface callbacks. Those callbacks open
 * a full-screen popup that loads the chosen image by its path.
 */
package com.galsavio.szwcg.lighting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.domin.Db_Photo;
import com.galsavio.domin.Db_lightStatus;
import com.galsavio.http.UMOHttpService;
import com.galsavio.szwcg.R;
import com.galsavio.tool.Sys;
import com.galsavio.view.DragImageView;
import com.galsavio.view.MyGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 路灯详情
 * 
 */
public class LightingDetails extends SZWCGCommonActivity implements LightlingDetailsAdapter.PhotoDetailsInterface{
	private String eventID = null ;
	private String newstypeid = null;
	private TextView lightType,deviceID,wordTv,addrTv ,afterTv;
	private Button pingjiaBtn;
	private MyGridView photoGrid,afterPhotoGrid;
	private LightlingDetailsAdapter adapter;
	private LightlingDetailsAdapter afterAdapter;
	private ListView statusListView ;
	private LightingDetailsStatusAdapter statusAdapter ;
	private List<Db_Photo> list;
	private List<Db_Photo> afterList;
	private List<Db_lightStatus> statusList;
	private RelativeLayout rel_ganhao;
	private View ganHaoLine ;
	
	/** 拍照后的popwindow**/
	private PopupWindow photoShowPop;
	/** 捕捉拍照后展示的全屏图片**/
	private DragImageView dragImageView;
	/** 初始化加载图片控件**/
	private ImageLoader imageLoader = null;
	/** 获取窗口的宽度**/
	private int window_width;
	/** 获取窗口的高度**/
	private int window_height;
	/** 图片显示配置**/
	private DisplayImageOptions options = null;
	/**展示图片控件中监听页面操作的接口**/
	private ViewTreeObserver viewTreeObserver;
	/** 拍照popwindow的控件**/
	private Button caremaAgain,deletePhoto,confirmPhoto;

	/**网络请求之后的数据展示放入到JSON中**/
	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		// Parses the response body as one JSON object; when parsing yields null, nothing is
		// updated and the progress indicator stays up. Category id 11 selects the first type label
		// and any other id selects the second. The device-number row and its divider are shown
		// only when equipmentNumber passes Sys.isNotNull.
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			JSONObject obj = JSON.parseObject(content);
			if(obj!=null){
				LightingDetails.this.hideProgress();
				JSONObject event =obj.getJSONObject("eventList");
				String deviceId = event.getString("equipmentNumber");
				String description = event.getString("description");
				String location = event.getString("location");
				int eventCategoryId = event.getIntValue("eventCategoryId");
				if(eventCategoryId==11){
					lightType.setText("故障报修");
				}else{
					lightType.setText("暗区上报");
				}
				if(Sys.isNotNull(deviceId)){
					deviceID.setText(deviceId);
					rel_ganhao.setVisibility(View.VISIBLE);
					ganHaoLine.setVisibility(View.VISIBLE);
				}else{
					deviceID.setText("");
					rel_ganhao.setVisibility(View.GONE);
					ganHaoLine.setVisibility(View.GONE);
				}
				wordTv.setText(description);
				addrTv.setText(location);
				JSONArray imgArr= obj.getJSONArray("imageUrls");
				// The photo list is cleared before it is refilled, so a repeated response replaces
				// its entries; each new Db_Photo keeps imagePath and eventId, with null and 0 for
				// the other constructor arguments.
				list.clear();
				for(int i=0;i<imgArr.size();i++){
					JSONObject imgItem= imgArr.getJSONObject(i);
					Db_Photo listItem = new Db_Photo(null, imgItem.getString("imagePath"), imgItem.getString("eventId"), 0);
					list.add(listItem);
				}
				adapter.refeshAdapter(list);
				JSONArray imgAfterArr= obj.getJSONArray("imageUrlsDeal");
				afterList.clear();
				// The after-handling caption is only ever made visible here; with an empty
				// imageUrlsDeal array its visibility is left as it was.
				if(imgAfterArr.size()>0){
					afterTv.setVisibility(View.VISIBLE);
				}
				for(int i=0;i<imgAfterArr.size();i++){
					JSONObject imgItem= imgAfterArr.getJSONObject(i);
					Db_Photo listItem = new Db_Photo(null, imgItem.getString("imagePath"), imgItem.getString("eventId"), 0);
					afterList.add(listItem);
				}
				afterAdapter.refeshAdapter(afterList);
				JSONArray statusArr= obj.getJSONArray("rfo");
				// Status rows are appended to statusList without clearing it first; each row takes
				// status, rfotime and restore from one rfo entry.
				for(int i = 0;i<statusArr.size();i++){
					JSONObject item = statusArr.getJSONObject(i);
					Db_lightStatus statusItem = new Db_lightStatus(item.getString("status"), item.getString("rfotime"), item.getString("restore"));
					statusList.add(statusItem);
				}
				statusAdapter.refresh(statusList);
				
			}
		}

		// On failure only the progress indicator is hidden; the views keep whatever they already
		// showed.
		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			LightingDetails.this.hideProgress();
		}
	};

	/**
	 * The two Intent extras are read before initView because initView uses newstypeid to decide
	 * the evaluate button. initData runs last because the response handler writes into the lists
	 * and adapters that initView creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.light_details);
		headTitle.setText("详情");
		Intent intent = getIntent();
		eventID = intent.getStringExtra("eventID");
		newstypeid = intent.getStringExtra("newstypeid");
		imageLoader = ImageLoader.getInstance();
		initView();
		initData();
		
	}

	@SuppressLint("CutPasteId")
	private void initView() {
		rel_ganhao = (RelativeLayout) findViewById(R.id.rel_ganhao);
		ganHaoLine = findViewById(R.id.ganHaoLine);
		deviceID = (TextView) findViewById(R.id.ganhao);
		lightType = (TextView) findViewById(R.id.type);
		wordTv = (TextView) findViewById(R.id.text);
		addrTv = (TextView) findViewById(R.id.address);
		pingjiaBtn = (Button) findViewById(R.id.pingjiaBtn);
		// The evaluate button is hidden when newstypeid is present and differs from "4"; when
		// Sys.isNotNull rejects the type, the button stays visible.
		if(Sys.isNotNull(newstypeid)&&!newstypeid.equals("4")){
			pingjiaBtn.setVisibility(View.GONE);
		}
		pingjiaBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the event id is handed to the evaluation screen.
				Intent intent = new Intent(LightingDetails.this,LightingPingJia.class);
				intent.putExtra("eventID", eventID);
				startActivity(intent);
				
			}
		});
		photoGrid = (MyGridView) findViewById(R.id.photoGrid);
		list = new ArrayList<Db_Photo>();
		// The third constructor argument is 1 here and 2 for the after-handling grid. Both
		// adapters report taps back to this activity and wrap the same list objects that the
		// response handler later clears and refills.
		adapter = new LightlingDetailsAdapter(this, list,1);
		adapter.setPhotoInterface(this);
		photoGrid.setAdapter(adapter);
		statusListView = (ListView) findViewById(R.id.statusListView);
		statusList = new ArrayList<Db_lightStatus>();
		statusAdapter = new LightingDetailsStatusAdapter(this,statusList);
		statusListView.setAdapter(statusAdapter);
		afterTv = (TextView) findViewById(R.id.afterTv);
		afterPhotoGrid = (MyGridView) findViewById(R.id.afterPhotoGrid);
		afterList = new ArrayList<Db_Photo>();
		afterAdapter = new LightlingDetailsAdapter(this, afterList , 2);
		afterAdapter.setPhotoInterface(this);
		afterPhotoGrid.setAdapter(afterAdapter);
	}
	
	private void initData(){
		// The user name comes from the private userInfo preferences and defaults to empty; it is
		// sent together with the event id, which goes out as dossierNumber.
		SharedPreferences userInfoPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String username = userInfoPreferences.getString("userName", "");
		RequestParams params = new RequestParams();
		params.add("dossierNumber", eventID);
		params.add("userName", username);
		// UMOHttpService.stop is called for this activity before the GET is issued. showProgress
		// follows, and the handler's hideProgress ends it on success with parsable JSON or on
		// failure.
		UMOHttpService.stop(LightingDetails.this, true);
		UMOHttpService.get("http://cityservice.example/szcgServices/service/dossierZM/eventzmdetail.do", params, responseHandler);
		showProgress();
	}

	//查看处理后的照片
	@Override
	public void takePhoto(int pos) {
		// pos indexes afterList, the after-handling photos, so it must come from the grid built on
		// afterAdapter.
		String path = afterList.get(pos).getPath();
		initPhotoShow(path);
	}

	@Override
	public void showPhoto(int position) {
		// position indexes list, the reported photos shown in photoGrid.
		String path = list.get(position).getPath();
		initPhotoShow(path);
	}
	/**
	 * A new view and popup are created on every call, so the photoShowPop field always refers to
	 * the latest one. Both dismiss listeners read that field when tapped.
	 */
	private void initPhotoShow(String path) {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.popup_photo_show, null);
		ImageView close = (ImageView) view.findViewById(R.id.close);
		RelativeLayout closeRel = (RelativeLayout) view.findViewById(R.id.closeRel);
		closeRel.setVisibility(View.VISIBLE);
		close.setVisibility(View.VISIBLE);
		close.setOnClickListener(new View.OnClickListener() {// popwindow点击关闭
			@Override
			public void onClick(View view) {
				if (photoShowPop.isShowing()) {
					photoShowPop.dismiss();
				}
			}
		});
		dragImageView = (DragImageView) view.findViewById(R.id.large_image);// popwindow上展示的图片
		photoShowPop = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);// 设置popwindow的宽高
		photoShowPop.setFocusable(true);// 获取焦点
		photoShowPop.setTouchable(true);// 设置是否能够点击
		photoShowPop.setOutsideTouchable(true);
		// A PopupWindow needs a background drawable for outside touches and the back key to
		// dismiss it on older Android releases.
		photoShowPop.setBackgroundDrawable(new BitmapDrawable());
		photoShowPop.showAtLocation(view, Gravity.CENTER, 0, 0);
		// Tapping anywhere on the popup's root view dismisses it as well, not only the close icon.
		view.setOnClickListener(new View.OnClickListener() {// popwindow点击的消失
			@Override
			public void onClick(View view) {
				if (photoShowPop.isShowing()) {
					photoShowPop.dismiss();
				}
			}
		});
		initPhotoShowView(view,path);
		
	}
	/**
	 * 初始化展示图片的View
	 */
	private void initPhotoShowView(View view,String path) {
		// The retake, delete and confirm buttons of the popup layout are hidden because this
		// screen only views photos.
		caremaAgain = (Button) view.findViewById(R.id.caremaAgain);
		caremaAgain.setVisibility(View.GONE);// 重新拍照
		deletePhoto = (Button) view.findViewById(R.id.deletePhoto);
		deletePhoto.setVisibility(View.GONE);// 删除拍的照片
		confirmPhoto = (Button) view.findViewById(R.id.confirmPhoto);
		confirmPhoto.setVisibility(View.GONE);// 确定拍的照片

		try {
			WindowManager manager = getWindowManager();
			// The window size is captured once here and then pushed into DragImageView from the
			// layout listener below.
			window_width = manager.getDefaultDisplay().getWidth();
			window_height = manager.getDefaultDisplay().getHeight();
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_default_big)
					.showImageForEmptyUri(R.drawable.img_default_big)
					.showImageOnFail(R.drawable.img_default_big).cacheInMemory()
					.cacheOnDisc().displayer(new BitmapDisplayer() {
						// The displayer copies the loaded bitmap at full size with an identity
						// matrix, sets the copy on the view, and stretches it to fill the view
						// with FIT_XY.
						@Override
						public Bitmap display(Bitmap bm, ImageView imageView) {
							Matrix matrix = new Matrix();
							int height = bm.getHeight();
							int width = bm.getWidth();
							Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0,width, height,matrix, true);
							imageView.setImageBitmap(bitmap);
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							return null;
						}
					}).build();
			
			// The image loads asynchronously into dragImageView; the default drawable shows while
			// loading, for an empty path and on failure, and the loaded bitmap is cached in memory
			// and on disc.
			imageLoader.displayImage(path, dragImageView, options,null);
			dragImageView.setmActivity(LightingDetails.this);
			viewTreeObserver = dragImageView.getViewTreeObserver();
			// On every global layout of the image view, the stored window height and width are
			// passed to DragImageView. The listener is not removed, so it runs again on each
			// layout pass.
			viewTreeObserver.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Rect frame = new Rect();
					getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
					dragImageView.setScreen_H(window_height);
					dragImageView.setScreen_W(window_width);
				}
			});
		} catch (Exception e) {
			// Any exception while setting up the viewer shows a short toast and finishes the whole
			// activity, not just the popup.
			Toast.makeText(LightingDetails.this, "文件不存在", Toast.LENGTH_SHORT).show();
			finish();
		}

	}
	Bitmap bitmap = null ;

}
