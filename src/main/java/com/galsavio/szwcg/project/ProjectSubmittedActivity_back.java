/*
 * Drives a themed event-report form. On create it requests the project configuration, and the form
 * is built only after that response arrives: image limits, rules text, big categories, problem
 * tags and road options. A second request loads small categories when that picker is opened.
 * Photos arrive from a picture fragment, and each type-1 photo triggers a location request. The
 * location result is checked, and a failed check removes that photo through handlerUI. The submit
 * button sends the chosen values, coordinates and photos as one multipart post, and handler reacts
 * to its result. The shared fields httpType, tmpPhoto and latitude/longitude link these callbacks.
 */
package com.galsavio.szwcg.project;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.Poi;
import com.galsavio.application.SZWCG_Application;
import com.galsavio.application.SetLayoutSZCGCommonActivity;
import com.galsavio.baiduMap.location.service.LocationService;
import com.galsavio.domin.Db_Photo;
import com.galsavio.http.HttpFileUp;
import com.galsavio.http.UMOHttpService;
import com.galsavio.szwcg.Fragment.BasicDialogFragment;
import com.galsavio.szwcg.Fragment.TakingPicturesFragment;
import com.galsavio.szwcg.Fragment.TypeDialogFragment;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.EventlistWebViewList;
import com.galsavio.tool.BaseData;
import com.galsavio.tool.PermissionIsOpenUtil;
import com.galsavio.tool.PermissionUtils;
import com.galsavio.tool.Sys;
import com.galsavio.tool.UrlUnit;
import com.galsavio.view.MyGridView;
import com.galsavio.view.NullMenuEditText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class ProjectSubmittedActivity_back extends SetLayoutSZCGCommonActivity
{

	/**
	 * Photo directory path that is passed to Sys.deleteLOcalPhoto after a submission the server
	 * accepts.
	 */
	public static String SAVED_IMAGE_DIR_PATH = "/SZECGDownloads/images/";
	private RelativeLayout bigTypebtn, smTypebtn;
	private MyGridView myGridView, DLGridView;
	private Button updataBtn;
	private TakingPicturesFragment takingPicturesFragment;
	/**
	 * Kept in step with the picture fragment through MyTakingPicListener; entries whose type is 3
	 * are neither counted against minImageNum nor uploaded.
	 */
	private final List<Db_Photo> photo_list = new ArrayList<Db_Photo>(); // 已选择照片列表
	/**
	 * Filled from the "biglist" array of the configuration response. It is appended to and never
	 * cleared.
	 */
	private final List<BaseData> bTypeList = new ArrayList<BaseData>();
	/**
	 * Rebuilt on every small-category response and handed to the selection dialog.
	 */
	private final List<BaseData> smTypeList = new ArrayList<BaseData>();
	/**
	 * Each entry holds a "name" and a "type" of 1 for selected or 2 for not selected. Several
	 * entries may be selected at once.
	 */
	private final List<BaseData> wentiList = new ArrayList<BaseData>();
	/**
	 * Uses the same name/type layout as wentiList, but the click listener keeps one name selected
	 * at a time.
	 */
	private final List<BaseData> dlList = new ArrayList<BaseData>();
	private TextView bTypeView, smTypeView, projecttv, wentiDescEditViewNum,
			addressDescEditViewNum, guizeBtn;
	/**
	 * Codes of the chosen categories. Choosing a new big category resets smTypeValue to "", so the
	 * small category must be chosen again.
	 */
	private String bigTypeValue, smTypeValue;
	private NullMenuEditText wentiDescEditView, addressDescEditView;
	private ProblemGridViewAdapter gridViewAdapter;
	private DLGridViewAdapter dlGridViewAdapter;
	/**
	 * The most recently added photo; a deleteMsg on handlerUI removes exactly this one.
	 */
	private Db_Photo tmpPhoto;
	private LocationService locationService;
	/**
	 * latitude and longitude hold the decimal text of the last accepted fix, and country is
	 * checked after each location callback; guize is the rules text and zhuantiid is sent with the
	 * report.
	 */
	private String latitude, longitude, country, tmplongitude, tmplatitude,
			guize, zhuantiid;// 经纬度
	/**
	 * Milliseconds parsed from the fix time, compared against the clock to judge how old the fix
	 * is.
	 */
	private long updateGpsTime;
	/**
	 * One-line summary of the last accepted fix, shown as a toast after each location callback.
	 */
	private StringBuilder tmpStr = new StringBuilder();
	private String username;
	private Double pointV;
	/**
	 * Both come from the configuration response. A value of 0 hides the matching section in
	 * initView and relaxes the matching check on submit.
	 */
	private int addressType, wentiType;
	/**
	 * Set just before each request: 1 means configuration and 2 means small categories.
	 * responseHandler reads it to decide how to parse the reply.
	 */
	private int httpType;
	private String proId, proName;
	/**
	 * Defaults that apply until the configuration response overwrites them. Because initView runs
	 * after that response, the fragment gets the server's maximum.
	 */
	private int maxImageNum = 1, // 最大上传数
			minImageNum = 0;// 最少上传数
	private int satelliteNumber = 0;
	private SharedPreferences sp = null; // 存储名称
	/** 上报项目 */
	private View addressView, wentiview;
	private Integer rewardpointtypeid;
	/**
	 * Location type code of the last accepted fix, used in the staleness check that only applies
	 * to GPS fixes.
	 */
	private int type = 0;
	/**
	 * Counts accepted location callbacks; loops in this class use their own local i.
	 */
	int i = 0;

	@Override
	public void onCreateInit(Bundle bundle)
	{
		// Reads the stored user name and the project id and name from the intent, then starts the
		// configuration request. Views are looked up later, in initView, called when that request
		// answers.
		sp = this.getSharedPreferences("userInfo", MODE_PRIVATE);
		username = sp.getString("userName", "");
		proId = this.getIntent().getStringExtra("oId");
		proName = this.getIntent().getStringExtra("oName");
		initData();
		if (!PermissionIsOpenUtil.isGpsOpen(this))
		{
			PermissionUtils
					.openGPSSetting(this, "为了获取更精确的位置信息，请您打开GPS", null);
		}
	}

	@Override
	protected void onStart() {
		// Runs on every start; startLocationService does nothing while a service is already held,
		// so the listener is not registered twice.
		super.onStart();
		// 开启定位服务；
		startLocationService();
	}
	
	/**
	 * Takes the service from the application object. The "from" extra chooses the option: 0
	 * selects the default option, 1 selects getOption(), and any other value leaves the service's
	 * current option unchanged.
	 */
	public void startLocationService() {
		Log.i("glm", "startLocationService");
		if (locationService == null) {
			locationService = ((SZWCG_Application) getApplication()).locationService;
			// 获取传过来的定位类型
			int type = this.getIntent().getIntExtra("from", 0);
			if (type == 0) {
				locationService.setLocationOption(locationService
						.getDefaultLocationClientOption());
			} else if (type == 1) {
				locationService.setLocationOption(locationService.getOption());
			}
			locationService.registerListener(mListener);
			locationService.start();
		}
	}
	
	/**
	 * Same as startLocationService, except that "from" = 0 selects the battery-saving option. The
	 * timeout loop in handlerUI uses this variant.
	 */
	public void startLocationService1() {
		Log.i("glm", "startLocationService");
		if (locationService == null) {
			locationService = ((SZWCG_Application) getApplication()).locationService;
			// 获取传过来的定位类型
			int type = this.getIntent().getIntExtra("from", 0);
			if (type == 0) {
				locationService.setLocationOption(locationService
						.getDefaultLocationClientOptionLocationMode_Battery_Saving());
			} else if (type == 1) {
				locationService.setLocationOption(locationService.getOption());
			}
			locationService.registerListener(mListener);
			locationService.start();
		}
	}

	public void stopLocationService() {
		// Nulling the field lets the next start configure and register again. If the field is
		// already null, the resulting exception is caught and only logged.
		try {
			locationService.unregisterListener(mListener);// 注销掉监听
			locationService.stop(); // 停止定位服务
			locationService = null;
		} catch (Exception e) {
			Log.i("glm", "stopLocationService_exception");
		}
		Log.i("glm", "stopLocationService");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending retry messages before stopping, so the 5-second restart loop cannot start
		// location again after destruction.
		handlerUI.removeMessages(200);
		stopLocationService();
	}
	
    @Override
    protected void onPause() {
    	super.onPause();
    	Log.i("glm", "onPause");
    	
    }

	public void initView()
	{
		// 是否上报
		if (wentiType == 0)
		{
			wentiview = findViewById(R.id.projet_up_type_view);
			wentiview.setVisibility(View.GONE);
		}
		if (addressType == 0)
		{
			addressView = findViewById(R.id.projet_up_address_view);
			addressView.setVisibility(View.GONE);
		}
		bigTypebtn = (RelativeLayout) findViewById(R.id.bigTypebtn);
		bigTypebtn.setOnClickListener(new TypeClickListener());
		smTypebtn = (RelativeLayout) findViewById(R.id.smTypebtn);
		smTypebtn.setOnClickListener(new TypeClickListener());
		bTypeView = (TextView) findViewById(R.id.project_bigselect_id);
		smTypeView = (TextView) findViewById(R.id.project_sigselect_id);

		// 添加拍照片碎片Fragment
		FragmentManager faManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = faManager.beginTransaction();
		// The fragment reports added and removed photos through MyTakingPicListener and is limited
		// to maxImageNum pictures.
		takingPicturesFragment = new TakingPicturesFragment(
				new MyTakingPicListener());
		takingPicturesFragment.setMaxNum(maxImageNum);
		fragmentTransaction.add(R.id.taking_pic_fragment,
				takingPicturesFragment);
		fragmentTransaction.commit();

		// 问题类型gridView
		myGridView = (MyGridView) findViewById(R.id.project_wenti_id);
		gridViewAdapter = new ProblemGridViewAdapter(wentiList, this);
		myGridView.setAdapter(gridViewAdapter);
		myGridView.setOnItemClickListener(new WTGridViewItemClickListener());
		// 问题说明
		wentiDescEditView = (NullMenuEditText) findViewById(R.id.inputDescript);
		wentiDescEditView.addTextChangedListener(new editTextChangeListener());
		wentiDescEditViewNum = (TextView) findViewById(R.id.inputDescriptNum);
		// 道路类型gridView
		DLGridView = (MyGridView) findViewById(R.id.project_daolu_id);
		dlGridViewAdapter = new DLGridViewAdapter(dlList, this);
		DLGridView.setAdapter(dlGridViewAdapter);
		DLGridView.setOnItemClickListener(new DLGridViewItemClickLisener());
		// 道路说明
		addressDescEditView = (NullMenuEditText) findViewById(R.id.inputAddressDescript);
		addressDescEditView
				.addTextChangedListener(new AddresseditTextChangeListener());
		addressDescEditViewNum = (TextView) findViewById(R.id.inputAddressDescriptNum);
		// 数据上报
		updataBtn = (Button) findViewById(R.id.confirmSubmit);
		updataBtn.setOnClickListener(new UpDataOnclickListener());

		// 加点规则
		guizeBtn = (TextView) findViewById(R.id.project_guize_id);
		// Shows the rules text on demand. guize stays null if the configuration did not supply it.
		guizeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BasicDialogFragment basicDialogFragment = new BasicDialogFragment(
						proName, guize);
				basicDialogFragment.show(getSupportFragmentManager(),
						"guizeFrament");
			}
		});

	}

	/**
	 * 道路GridView点击监听
	 */
	private class DLGridViewItemClickLisener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{

			// Every entry whose name equals the tapped one becomes 1 and all others become 2. With
			// unique names this gives single choice.
			BaseData baseData = dlList.get(position);
			String name = (String) baseData.getKey("name");
			for (BaseData tmp : dlList)
			{
				if (name.equals(tmp.getKey("name").toString()))
				{
					tmp.put("type", 1);
				}
				else
				{
					tmp.put("type", 2);
				}
			}
			dlList.set(position, baseData);
			dlGridViewAdapter.refresh(dlList);
		}
	}

	/**
	 * 显示 问题GridView 点击监听事件
	 */
	private class WTGridViewItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Flips the tapped entry between 1 and 2, leaving the others untouched, so problem
			// tags are multi-select.
			BaseData baseData = wentiList.get(position);
			int type;
			if ((int) baseData.getKey("type") == 1)
			{
				type = 2;
			}
			else
			{
				type = 1;
			}
			baseData.put("type", type);
			wentiList.set(position, baseData);
			gridViewAdapter.refresh(wentiList);
		}
	}

	/**
	 * 数据上报点击监听
	 */
	private class UpDataOnclickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				// 创建上传数据实例
				setDialogTv("数据上报中，请稍等···");
				updataBtn.setVisibility(View.GONE);
				showProgress();
				// 验证GPS点位坐标
				if (Sys.isNull(latitude) || Sys.isNull(longitude))
				{
					// 移除相关gps 异常得图片;
					Message msg = new Message();
					msg.what = deleteMsg;
					handlerUI.sendMessage(msg);

					throw new NullPointerException("未获取到gps点位信息");
				}
				// 验证图片数量和大类小类
				int photoCount = 0;
				for (int i = 0; i < photo_list.size(); i++)
				{
					int type = photo_list.get(i).getType();
					if (type != 3)
					{
						photoCount++;
					}
				}
				if (photoCount < minImageNum)
				{
					throw new NullPointerException("图片数量低于最少图片限制，请多上报几张图片");
				}
				if (Sys.isNull(bigTypeValue))
				{
					throw new NullPointerException("请选择大类");
				}
				if (Sys.isNull(smTypeValue))
				{
					throw new NullPointerException("请选择小类");
				}
				MultipartEntity entity = new MultipartEntity();
				// 创建传值
				StringBody bigTypeBody = new StringBody(
						Sys.isCheckNull(bigTypeValue),
						Charset.forName("UTF-8"));
				StringBody smTypeBody = new StringBody(
						Sys.isCheckNull(smTypeValue),
						Charset.forName("UTF-8"));
				// 问题gridView上报
				StringBuilder wentiStr = new StringBuilder();
				for (BaseData tmp : wentiList)
				{
					int type = (Integer) tmp.getKey("type");
					if (type == 1)
					{
						wentiStr.append(tmp.getKey("name").toString() + ";");
					}
				}

				if (wentiStr.toString().length() > 0 || wentiType == 0)
				{
					// 问题类型
					StringBody wentiStrBody = new StringBody(
							Sys.isCheckNull(wentiStr.toString()),
							Charset.forName("UTF-8"));
					// 问题说明
					String wentiUser = wentiDescEditView.getText().toString();
					StringBody wentiUserBody = new StringBody(
							Sys.isCheckNull(wentiUser),
							Charset.forName("UTF-8"));

					// 道路选择
					String addressSelect = "";
					// If several entries were marked 1, the last one in list order is sent.
					for (BaseData tmp : dlList)
					{
						int type = (Integer) tmp.getKey("type");
						if (type == 1)
						{
							addressSelect = tmp.getKey("name").toString();
						}
					}

					// A road is required only when the configuration enabled the road section.
					if (Sys.isNull(addressSelect) && addressType != 0)
					{
						throw new NullPointerException("请选择道路内容");
					}

					// 道路类型
					StringBody addressSelectBody = new StringBody(
							Sys.isCheckNull(addressSelect),
							Charset.forName("UTF-8"));
					// 道路说明
					String addressUser = addressDescEditView.getText()
							.toString();
					StringBody addressUserBody = new StringBody(
							Sys.isCheckNull(addressUser),
							Charset.forName("UTF-8"));

					StringBody userNameBody = new StringBody(
							Sys.isCheckNull(username),
							Charset.forName("UTF-8"));
					StringBody latitudeBody = new StringBody(
							Sys.isCheckNull(latitude),
							Charset.forName("UTF-8"));
					StringBody longitudeBody = new StringBody(
							Sys.isCheckNull(longitude),
							Charset.forName("UTF-8"));
					// The locale flag and the platform part are always sent as "0".
					StringBody lacafalgBody = new StringBody(
							Sys.isCheckNull("0"), Charset.forName("UTF-8"));
					// 加点相关
					StringBody rewardpointtypeidBody = new StringBody(
							Sys.isCheckNull(rewardpointtypeid + ""),
							Charset.forName("UTF-8"));
					StringBody zhuantiidBody = new StringBody(
							Sys.isCheckNull(zhuantiid),
							Charset.forName("UTF-8"));

					String client = UrlUnit.GetClient("");
					entity.addPart("client", new StringBody(client,
							Charset.forName("UTF-8")));
					entity.addPart("userName", userNameBody);
					entity.addPart("latitude", latitudeBody);
					entity.addPart("longitude", longitudeBody);
					entity.addPart("bigtype", bigTypeBody);
					entity.addPart("smalltype", smTypeBody);
					entity.addPart("wenti", wentiStrBody);
					entity.addPart("description", wentiUserBody);
					entity.addPart("road", addressSelectBody);
					entity.addPart("address", addressUserBody);
					entity.addPart("localeflag", lacafalgBody);
					entity.addPart("platform", new StringBody("0",
							Charset.forName("UTF-8")));
					entity.addPart("rewardpointtypeid", rewardpointtypeidBody);
					entity.addPart("zhuantiid", zhuantiidBody);
					// Part names follow list position, not a separate counter. Example: photos
					// [type 1, type 3, type 1] produce image1 and image3 parts, and image2 is
					// absent.
					for (int i = 0; i < photo_list.size(); i++)
					{
						int j = i + 1;
						int type = photo_list.get(i).getType();
						// 获取文件名称
						String fileName = photo_list.get(i).getName();
						// The record time is the file name before its last dot. A name without a
						// dot makes substring throw, which the catch block turns into a toast.
						String recordTime = fileName.substring(0,
								fileName.lastIndexOf("."));
						File file = photo_list.get(i).getFile();
						// 创建Filebody
						FileBody fileBody = new FileBody(file);
						if (type != 3)
						{
							// 创建文件属性
							StringBody typeBody = new StringBody(type + "",
									Charset.forName("UTF-8"));
							StringBody recordTimeBody = new StringBody(
									recordTime, Charset.forName("UTF-8"));
							entity.addPart("image" + j + "Type", typeBody);// 图片类型
							entity.addPart("image" + j + "RecordTime",
									recordTimeBody);// 图片记录时间
							entity.addPart("image" + j, fileBody);// 图片文件
						}
					}

					// The post runs asynchronously, and its outcome reaches handler as message
					// 88888 or 98880.
					HttpFileUp
							.fileuploadpost(
									"http://cityreport.example/szcgServices/service/eventZhuanti/eventZhuantiReport.do",
									entity, handler);
				}
				else
				{
					throw new NullPointerException("请选择上报内容");
				}
			}
			catch (Exception e)
			{
				ToastShow(Sys.isCheckNull(e.getMessage()));
				updataBtn.setVisibility(View.VISIBLE);
				hideProgress();
			}
		}
	}

	/**
	 * 初始化组件； 显示 小类数据
	 */
	private void loadSmTypeData()
	{
		showProgress();
		// The mode is set before the call so that onSuccess parses the reply as a small-category
		// array and opens the picker.
		httpType = 2;
		RequestParams params = new RequestParams();
		params.put("zhuantiId", proId);
		params.put("bigCode", bigTypeValue);

		String client = UrlUnit.GetClient("");
		params.put("client", client);
		UMOHttpService.stop(this, true);
		UMOHttpService
				.get("http://cityreport.example/szcgServices/service/eventZhuanti/selectSmall.do",
						params, responseHandler);
	}

	/**
	 * 页面加载请求数据初始化数据
	 */
	private void initData()
	{

		showProgress();
		// 获取所有大类数据
		httpType = 1;
		RequestParams params = new RequestParams();
		params.put("zhuantiId", proId);
		String client = UrlUnit.GetClient("");
		params.put("client", client);
		UMOHttpService.stop(this, true);
		UMOHttpService
				.get("http://cityreport.example/szcgServices/service/eventZhuanti/selectShow.do",
						params, responseHandler);
	}

	/**
	 * 请求监听类
	 */
	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler()
	{

		/**
		 * 返回判断，判断是否有值，若有值则有效，否则则提示jsonobject中的信息
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content)
		{
			try
			{

				// Order of checks: empty body gives a toast, a non-zero "code" shows the server's
				// "desc", otherwise httpType picks the parser.
				if (Sys.isNull(content))
				{
					ToastShow("未获取到数据");
				}
				else
				{
					JSONObject resultObj = JSONObject.parseObject(content);
					int code = resultObj.getIntValue("code");
					if (code != 0)
					{
						ToastShow(resultObj.getString("desc"));
					}
					else
					{
						if (httpType == 1)
						{
							JSONObject jsonObj = resultObj.getJSONObject("obj");
							if (jsonObj == null
									|| Sys.isNull(jsonObj.toString()))
							{
								ToastShow("无数据");
							}
							else
							{
								// 1.文件上传最大限制
								maxImageNum = jsonObj.getIntValue("imagecount");
								minImageNum = jsonObj
										.getIntValue("imageCountMin");// 最少上传图片数
								projecttv = (TextView) findViewById(R.id.projecttv);
								projecttv.setText("多媒体拍照(最少需拍摄"
										+ minImageNum + "张图片)");
								pointV = jsonObj.getDouble("point");
								// -----上报问题 问题类型 对象添加相关属性 --------//
								addressType = jsonObj.getIntValue("addresstype");
								wentiType = jsonObj.getIntValue("wentitype");
								zhuantiid = jsonObj.getString("zhuantiid");
								guize = jsonObj.getString("guize");
								rewardpointtypeid = jsonObj
										.getInteger("rewardpointtypeid");
								// The popup is shown once, then "projecttips" is saved as "1". The
								// key does not include the project id, so after the first popup no
								// project's rules open automatically; the rules button still shows
								// them.
								if (Sys.isNotNull(guize))
								{
									String projectTips = sp.getString(
											"projecttips", "0");
									if ("0".equals(projectTips))
									{
										BasicDialogFragment basicDialogFragment = new BasicDialogFragment(
												proName, guize);
										basicDialogFragment.show(
												getSupportFragmentManager(),
												"basicFrament");
										SharedPreferences.Editor editor = sp.edit();
										editor.putString("projecttips", "1");
										editor.commit();
									}
								}
								JSONArray bigTypeJson = jsonObj
										.getJSONArray("biglist");
								getBigTypeJson(bigTypeJson);
								getWTList(jsonObj);
								getDlList(jsonObj);
							}
						}
						else if (httpType == 2)
						{
							JSONArray jsonArray = resultObj
									.getJSONArray("obj");
							GetSmTypeByJson(jsonArray);
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				hideProgress();
				if (httpType == 1)
				{
					// 初始化组件
					initView();
				}
			}
		}

		@SuppressWarnings("unchecked")
		private void getWTList(JSONObject jsonObj)
		{
			// Splits on ";" and skips empty pieces. Example: "a;;b;" yields entries a and b, both
			// unselected. The list is replaced only when the text is non-empty.
			String wenti = jsonObj.getString("wenti");
			if (Sys.isNotNull(wenti))
			{
				String[] wts = wenti.split(";");
				wentiList.clear();
				for (String tmp : wts)
				{
					if (Sys.isNotNull(tmp))
					{
						wentiList.add(BaseData.newInstance("name", tmp).put(
								"type", 2));
					}
				}
			}
		}

		@SuppressWarnings("unchecked")
		private void getDlList(JSONObject jsonObj)
		{
			// Each entry's "address" becomes an unselected road option. The list is replaced only
			// when the array has at least one element.
			JSONArray dlArray = jsonObj.getJSONArray("addresslist");
			if (dlArray != null && dlArray.size() > 0)
			{
				dlList.clear();

				for (int i = 0; i < dlArray.size(); i++)
				{
					JSONObject dlObj = dlArray.getJSONObject(i);
					dlList.add(BaseData
							.newInstance("name",
									Sys.isCheckNull(dlObj.getString("address")))
							.put("type", 2));
				}
			}

		}

		/**
		 * 提取小类数据并显示对话框
		 * 
		 * @param jsonArray
		 */
		private void GetSmTypeByJson(JSONArray jsonArray)
		{
			// Clearing first keeps earlier picks of another big category out of the dialog. The
			// dialog type 2 routes the choice to the small-category branch of TypeSelectListener.
			smTypeList.clear();
			for (int i = 0; i < jsonArray.size(); i++)
			{
				JSONObject obj = jsonArray.getJSONObject(i);
				String smcode = obj.getString("code");
				String smname = obj.getString("name");
				String smid = obj.getString("id");
				// 添加数据
				smTypeList.add(BaseData.newInstance("code", smcode)
						.put("name", smname).put("id", smid));
			}

			TypeDialogFragment typeDialogFragment = new TypeDialogFragment("请选择小类", 2,
					smTypeList, new TypeSelectListener());
			typeDialogFragment.show(getSupportFragmentManager(),
					"typeDialogFragment");

		}

		private void getBigTypeJson(JSONArray json)
		{
			// Entries are appended without clearing, so a second configuration reply would
			// duplicate them.
			if (json != null && json.size() > 0)
			{
				for (int i = 0; i < json.size(); i++)
				{
					JSONObject obj = json.getJSONObject(i);
					// 代码
					String code = obj.getString("code");
					// 名称
					String name = obj.getString("name");
					// 添加数据
					bTypeList.add(BaseData.newInstance("code", code).put(
							"name", name));
				}
			}
			else
			{
				ToastShow("无数据");
			}

		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content)
		{
			// initView is not reached on this path, so a failed configuration request leaves the
			// form unbuilt.
			ToastShow("服务异常，请稍后重试");
			hideProgress();
		}

	};

	@Override
	public int getLayoutResId()
	{
		return R.layout.activity_project;
	}

	@Override
	public String getHeadTitle()
	{
		return "专题报送";
	}

	/**
	 * 因为控件得类型一致所以采用一个相同处理得类
	 */
	private class TypeClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.bigTypebtn:
			{
				TypeDialogFragment typeDialogFragment = new TypeDialogFragment("请选择大类", 1,
						bTypeList, new TypeSelectListener());
				typeDialogFragment.show(getSupportFragmentManager(),
						"typeDialogFragment");
				break;
			}
			case R.id.smTypebtn:

				// The small-category request needs bigTypeValue, so it is refused until a big
				// category is chosen.
				if (Sys.isNull(bigTypeValue))
				{
					ToastShow("请选择大类");
				}
				else
				{
					loadSmTypeData();
				}
				break;
			default:
				break;
			}

		}

	}

	/**
	 * 大小类选择监听方法； 大类选择同时会清空小类的数据
	 */
	private class TypeSelectListener implements
			TypeDialogFragment.ItemSelectClickListener
	{

		@Override
		public void select(BaseData baseData, int type)
		{
			// The type argument is the number each TypeDialogFragment was created with: 1 for big
			// and 2 for small categories.
			if (type == 1)
			{
				bTypeView.setText(baseData.getKey("name").toString());
				bigTypeValue = baseData.getKey("code").toString();
				smTypeView.setText("请选择小类");
				smTypeValue = "";
			}
			else if (type == 2)
			{
				smTypeView.setText(baseData.getKey("name").toString());
				smTypeValue = baseData.getKey("code").toString();

			}
		}
	}

	/**
	 * 拍照 获取GPS点位监听
	 */
	private class MyTakingPicListener implements TakingPicturesFragment.TakingPicturesListener
	{

		@Override
		public void photoItem(Db_Photo db_Photo)
		{
			// Every photo is added and remembered as tmpPhoto. Only type 1 requests a fix and arms
			// a 15-second timeout (message 200) that restarts location in battery-saving mode.
			tmpPhoto = db_Photo;
			photo_list.add(tmpPhoto);
			if (db_Photo.getType() == 1)
			{
				showTipDialog("正在获取GPS点位信息");
				locationService.requestLocation();
				// 15s 内未收到定位则重新启动定位
				handlerUI.sendEmptyMessageDelayed(200, 15000);
			}
		}

		@Override
		public void deleteItem(Db_Photo db_Photo)
		{
			// Removes the photo from the submitted list; the fragment handles its own view.
			photo_list.remove(db_Photo);
		}

	}

	/**
	 * 根据配置好的相关位置 定位相关信息进行监听定位是否可用 增加一定得延时消息；
	 */
	private BDLocationListener mListener = new BDLocationListener()
	{
		@Override
		public void onConnectHotSpotMessage(String message, int state)
		{
			Log.i("glm", "onConnectHotSpotMessage");
		}

		@Override
		public void onReceiveLocation(BDLocation location)
		{
			 // Any callback, successful or not, cancels the pending timeout and restart loop.
			 Log.i("BDLocation","定位反馈--定位时间=" + (location != null ? location.getTime() : null));
			 try
			 {
				 //移除超时定位定时器
				 handlerUI.removeMessages(200);
			 }
			 catch (Exception e)
			 {
				
			 }
			try
			{
				// Coordinates and time are stored only for a non-null location that is not a
				// server error. Otherwise the else branch removes the last photo and opens the
				// permission settings.
				if (null != location&& location.getLocType() != BDLocation.TypeServerError)
				{
					StringBuffer sb = new StringBuffer(256);
					sb.append("\nlatitude : ");// 纬度
					sb.append(location.getLatitude());
					sb.append("\nlontitude : ");// 经度
					sb.append(location.getLongitude());
					sb.append("\nCountry : ");
					country = location.getCountry();
					sb.append(location.getCountry());
					sb.append("\ncitycode : ");
					sb.append(location.getCityCode());
					sb.append("\ncity : ");
					sb.append(location.getCity());
					sb.append("\nDistrict : ");
					sb.append(location.getDistrict());
					sb.append("\nStreet : ");
					sb.append(location.getStreet());
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
					sb.append("\nUserIndoorState: ");
					sb.append(location.getUserIndoorState());
					sb.append("\nDirection(not all devices have value): ");
					sb.append(location.getDirection());
					sb.append("\nlocationdescribe: ");
					sb.append(location.getLocationDescribe());
					sb.append("\nPoi: ");

					// The summary is rebuilt only here. When a callback is rejected, the finally
					// block still shows the previous summary.
					tmpStr = new StringBuilder();
					type = location.getLocType();
					latitude = location.getLatitude() + "";
					longitude = location.getLongitude() + "";
					// 更新GPS时间
					updateGpsTime = Sys.stringDateToLong(location.getTime());
					tmpStr.append("latitude:" + latitude + "-longitude:"
							+ longitude + "-Time:" + location.getTime());
					i = i + 1;

					if (location.getPoiList() != null
							&& !location.getPoiList().isEmpty())
					{
						for (int i = 0; i < location.getPoiList().size(); i++)
						{
							Poi poi = location.getPoiList().get(i);
							sb.append(poi.getName() + ";");
						}
					}
					// Satellite count and GPS details are read only for GPS fixes. Offline fixes
					// also prompt the user to enable mobile data.
					if (type == BDLocation.TypeGpsLocation)
					{
						sb.append("\nspeed : ");
						sb.append(location.getSpeed());// 单位：km/h
						sb.append("\nsatellite : ");
						satelliteNumber = location.getSatelliteNumber();
						sb.append(satelliteNumber);
						sb.append("\nheight : ");
						sb.append(location.getAltitude());// 单位：米
						sb.append("\ngps status : ");
						sb.append(location.getGpsAccuracyStatus());
						sb.append("\ndescribe : ");
						tmpStr.append("定位结果：GPS--定位精度：" + location.getRadius());
						Log.i("BDLocation","GPS定位--定位时间：" + location.getTime()
								+ "--定位精度：" + location.getRadius());
					}
					else if (type == BDLocation.TypeNetWorkLocation)
					{
						if (location.hasAltitude())
						{// *****如果当前定位结果包含有海拔信息，就会返回true
							sb.append("\nheight : ");
							sb.append(location.getAltitude());// 单位：米
						}
						sb.append("\noperationers : ");// 运营商信息
						sb.append(location.getOperators());
						sb.append("\ndescribe : ");
						tmpStr.append("定位结果：网络定位--定位精度："
								+ location.getRadius());
						Log.i("BDLocation", "网络定位--定位时间：" + location.getTime()
								+ "--定位精度：" + location.getRadius());
					}

					else if (type == BDLocation.TypeOffLineLocation)
					{
						PermissionUtils.openDataRomingSeting(
								ProjectSubmittedActivity_back.this,
								"为了更好地处理您的问题，请连接网络，获取更精准的定位", null);
						Log.i("BDLocation", "离线定位--定位时间：" + location.getTime()
								+ "--定位精度：" + location.getRadius());
					}
					else if (type == BDLocation.TypeServerError)
					{
						Sys.showToast("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
					}
					else if (type == BDLocation.TypeNetWorkException)
					{
						Sys.showToast("网络不同导致定位失败，请检查网络是否通畅");
					}

					else if (type == BDLocation.TypeCriteriaException)
					{
						Sys.showToast("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
					}
				}
				else
				{
					Message msg = new Message();
					msg.what = deleteMsg;
					handlerUI.sendMessage(msg);
					Sys.showToast("定位功能无法正常使用，请查看手机权限管理，开启定位权限(读取位置权限)！", 2000);
					PermissionUtils
							.openSettingActivity(ProjectSubmittedActivity_back.this,
									"定位功能不能正常打开，请查看手机权限管理，并开启定位权限(读取位置权限)！");
				}
			}
			catch (Exception e)
			{

			}
			finally
			{
				dismissTipsDialog();
				Sys.showToast(tmpStr.toString());
				try
				{
					// Runs after every callback and re-checks the stored fields, even when this
					// callback stored nothing. 4.9E-324 is how Java prints Double.MIN_VALUE, and
					// it is rejected as a coordinate.
					if (Sys.isNull(longitude) || longitude.equals("4.9E-324")
							|| Sys.isNull(latitude)
							|| latitude.equals("4.9E-324"))
					{
						throw new RuntimeException("当前点位为错误点位，请重新拍照，获取最新的点位信息");
					}
					// The country must equal the Chinese name for China; a null country from an
					// earlier failure also fails.
					if (!"中国".equals(country))
					{
						throw new RuntimeException("当前点位不在中国范围内,请重新拍照，获取最新的点位信息");
					}
					// Integer seconds are compared. Example: a GPS fix 90 000 ms old gives 90 >
					// 60, restarts location through message 200 and rejects the photo. A fix 60
					// 999 ms old gives 60 and passes.
					long currentTime = System.currentTimeMillis();
					// 与当前时间相差超过1分钟
					if ((currentTime - updateGpsTime) / 1000 > 60
							&& type == BDLocation.TypeGpsLocation)
					{
						// 若当前gps点位超过1分钟没有更新则重新定位
						handlerUI.sendEmptyMessage(200);
						throw new RuntimeException("当前点位信息5分钟内没有更新，请重新拍照，获取最新的点位信息");
					}

				}
				catch (Exception e)
				{
					// 移除相关gps 异常得图片;
					Message msg = new Message();
					msg.what = deleteMsg;
					handlerUI.sendMessage(msg);
					BasicDialogFragment basicDialogFragment = new BasicDialogFragment(
							proName, Sys.isCheckNull(e.getMessage()));
					basicDialogFragment.show(getSupportFragmentManager(),
							"guizeFrament");
				}
				finally
				{
					handlerUI.sendEmptyMessage(303);
				}

			}
		}
	};

	/** 移除相关gps 异常得图片 **/
	private int deleteMsg = 1212;

	/**
	 * Runs on the main thread. deleteMsg removes tmpPhoto from both the list and the fragment, but
	 * tmpPhoto itself is kept. Message 200 restarts location in battery-saving mode and re-posts
	 * itself every 5 s until a location callback or onDestroy removes it.
	 */
	@SuppressLint("HandlerLeak")
	Handler handlerUI = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == deleteMsg)
			{
				if (tmpPhoto != null)
				{
					photo_list.remove(tmpPhoto);
					takingPicturesFragment.deletePhoto(tmpPhoto);
				}
			}
			if (msg.what == 200)
			{
				// 以省电模式重新定位
				stopLocationService();
				startLocationService1();
				// 每五秒触发一次
				handlerUI.sendEmptyMessageDelayed(200, 5000);
			}
		};
	};

	/**
	 * Receives the upload outcome. 88888 carries error text in obj; 98880 carries the JSON reply,
	 * where code 200 means accepted.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 88888:
				updataBtn.setVisibility(View.VISIBLE);
				ToastShow(msg.obj.toString());
				hideProgress();
				break;
			case 98880:

				JSONObject resultObj = JSONObject.parseObject(msg.obj.toString());
				int code = resultObj.getIntValue("code");
				ToastShow(resultObj.getString("mess"));
				// On acceptance the local photos are deleted and the case list web view opens,
				// told which activity to redirect to, and this screen finishes.
				if (code == 200)
				{
					Sys.deleteLOcalPhoto(SAVED_IMAGE_DIR_PATH);
					Intent intent = new Intent();
					intent.putExtra("url",
							"http://cityreport.example/szcgServices/service/dossier/eventlisttwo1.do?iswx=0");
					intent.putExtra("title", "我的案卷");
					intent.putExtra("goBackType", "3");
					intent.putExtra("status", "1");
					intent.putExtra("redirectActivity",
							"com.galsavio.szwcg.project.ProjectSubmittedListActivity");
					intent.setClass(ProjectSubmittedActivity_back.this,
							EventlistWebViewList.class);
					startActivity(intent);
					finish();
					hideProgress();
				}
				hideProgress();
				// Restores the button on every 98880 reply, including rejections with a code other
				// than 200.
				updataBtn.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	/**
	 * 重定义OnTextChangeListener
	 */
	private class editTextChangeListener implements TextWatcher
	{
		/**
		 * A soft limit: going over it only toasts, and the counter shows, for example, "205/200".
		 * No text is cut.
		 */
		int num = 200;

		@Override
		public void afterTextChanged(Editable s)
		{
			// 限制行数
			if (wentiDescEditView.getLineCount() > 5)
			{
				String str = s.toString();

				int cursorStart = wentiDescEditView.getSelectionStart();
				int cursorEnd = wentiDescEditView.getSelectionEnd();

				if (cursorStart == cursorEnd && cursorStart < str.length()
						&& cursorStart >= 1)
				{
					str = str.substring(0, cursorStart - 1)
							+ str.substring(cursorStart);
				}
				else
				{
					str = str.substring(0, s.length() - 1);
				}

				wentiDescEditView.setText(str);

				wentiDescEditView.setSelection(wentiDescEditView.getText()
						.length());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Updates the counter on every change, before afterTextChanged trims lines.
			int length = s.length();
			if (length <= num)
			{
				wentiDescEditViewNum.setText(length + "/" + num);
			}
			else
			{
				Sys.showToast("字数超过" + num);
				wentiDescEditViewNum.setText(length + "/" + num);
			}
		}

	}

	/**
	 * 重定义OnTextChangeListener
	 */
	private class AddresseditTextChangeListener implements TextWatcher
	{
		/**
		 * Same 200-character soft limit as the description field, applied to the address text.
		 */
		int num = 200;

		@Override
		public void afterTextChanged(Editable s)
		{
			// 限制行数
			if (addressDescEditView.getLineCount() > 5)
			{
				String str = s.toString();

				int cursorStart = addressDescEditView.getSelectionStart();
				int cursorEnd = addressDescEditView.getSelectionEnd();

				if (cursorStart == cursorEnd && cursorStart < str.length()
						&& cursorStart >= 1)
				{
					str = str.substring(0, cursorStart - 1)
							+ str.substring(cursorStart);
				}
				else
				{
					str = str.substring(0, s.length() - 1);
				}

				addressDescEditView.setText(str);

				addressDescEditView.setSelection(addressDescEditView.getText()
						.length());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			int length = s.length();
			if (length <= num)
			{
				addressDescEditViewNum.setText(length + "/" + num);
			}
			else
			{
				Sys.showToast("字数超过" + num);
				addressDescEditViewNum.setText(length + "/" + num);
			}
		}

	}

	/**
	 * 检查gps点位是否更新，超过十秒未更新则清空经纬度。
	 */
	public void checkGpsTime()
	{
		// 获取当前时间
		long currentTime = System.currentTimeMillis();
		// 与当前时间相差超过10s
		if ((currentTime - updateGpsTime) / 1000 > 10)
		{
			// Coordinates older than 10 whole seconds are cleared. Example: a fix 12 s old gives
			// 12 > 10, so both become null and submit then fails its GPS check.
			longitude = null;
			latitude = null;
		}
	}

}
