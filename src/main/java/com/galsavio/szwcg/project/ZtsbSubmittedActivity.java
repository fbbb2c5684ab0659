/*
 * Collects and uploads a muck report. At creation the small-category list is fetched from the
 * server; the user picks categories in a separate activity, adds photos through an embedded
 * fragment and fills in plate number, address and description. Pressing submit validates the form,
 * then posts the per-screen UUID to a duplicate-check endpoint; only a 200 reply there calls
 * submit(), which sends every field and photo as one multipart form whose outcome arrives on the
 * handler field. A location listener registered in onStart and released in onDestroy keeps the
 * latest latitude and longitude in fields that the upload reads. The submit button is disabled
 * while a request is in flight and re-enabled on the failure branches and when the upload reply
 * arrives.
 */
package com.galsavio.szwcg.project;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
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
import com.galsavio.http.UMOJsonHttpResponseHandler;
import com.galsavio.szwcg.Fragment.BlackDialogFragment;
import com.galsavio.szwcg.Fragment.TakingPicturesFragment;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.CommonWebViewNoJSBack;
import com.galsavio.szwcg.mian.CenteractivityNew;
import com.galsavio.tool.BaseData;
import com.galsavio.tool.PermissionIsOpenUtil;
import com.galsavio.tool.PermissionUtils;
import com.galsavio.tool.Sys;
import com.galsavio.tool.UrlUnit;
import com.galsavio.view.NullMenuEditText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;

/**
 * 渣土上报
 */
public class ZtsbSubmittedActivity extends SetLayoutSZCGCommonActivity {
    /**
     * Directory passed to Sys.deleteLOcalPhoto only after an upload reply with code 200.
     */
    public static String SAVED_IMAGE_DIR_PATH = "/SZECGDownloads/images/";// 图片存储地址
    private final List<BaseData> dlTypeList = new ArrayList<>(); // 大类集合
    /**
     * Fixed big-category code: it is the pcode for the small-category request and the
     * categorylarge part of the upload. Nothing in this class reassigns it.
     */
    private String dlTypeValue = "101"; // 大类值 ID
    /**
     * Small categories from the server, each a BaseData with code, name, id and type, where type
     * "1" marks a selected entry and "2" an unselected one; the whole list is serialized to the
     * picker.
     */
    private final List<BaseData> xlTypeList = new ArrayList<>(); // 小类集合
    /**
     * Filled and emptied by MyTakingPicListener; entries of type 3 stay in the list but are
     * neither counted toward the two-photo minimum nor uploaded.
     */
    private final List<Db_Photo> photo_list = new ArrayList<>();// 上传的图片集合
    private Button ztsbSubmitBtn; // 上报
    private RelativeLayout ztsbdlbtn, ztsbxlbtn; // 大类,小类
    private TextView dlTypeView, xlTypeView; // 大小 类文字
    private TakingPicturesFragment takingPicturesFragment; // 拍照界面
    private NullMenuEditText inputztsbplatenumber, inputztsbaddress, inputztsbcontent;
    private TextView inputztsbplatenumberNum, inputztsbaddressNum, inputztsbcontentNum;
    private Db_Photo tmpPhoto;
    /**
     * Location type of the most recent fix, overwritten on every non-server-error callback.
     */
    private int type = 0;
    private StringBuilder tmpStr;
    private BlackDialogFragment dialogFragment;
    // ----------------------------百度地图----------------------------
    private LocationService locationService;
    private SharedPreferences sp = null;
    /**
     * Set to 2 before the category request; dlresponseHandler parses the list only when it is 2.
     */
    private int httpType; // 接口类型
    private int satelliteNumber = 0;
    /**
     * Latitude and longitude of the last fix as strings; null until the first callback, and passed
     * through Sys.isCheckNull when the upload is built.
     */
    private String latitude;
    private String longitude;
    private long updateGpsTime;
    private String country;
    private String username;
    private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
    /**
     * Created once in onCreateInit and reused for the duplicate check, the onlyid upload part and
     * every retry, so one screen always reports under the same id.
     */
    private String uuid = ""; // 唯一标识uuid
    /**
     * Semicolon-joined codes of the selected small categories; null until the first picker result,
     * and used to pre-mark entries when the list loads.
     */
    private String xlTypeValue;
    private TextView textViewtime, textViewlocalhost;
    /**
     * Semicolon-joined names of the selected small categories; sent as categorysmall, and an empty
     * value blocks submission.
     */
    private String xltypename;
    int locationCount = 0;
    int h = 0;

    @Override
    public void onCreateInit(Bundle savedInstanceState) {
        // Views must exist before anything touches them, so initView runs early; initHandler only
        // builds jsonHttpResponseHandler, which is first needed when submit is pressed, so calling
        // it after loadSmTypeData is fine because that request uses dlresponseHandler.
        PermissionUtils.requestMultiPermissions(ZtsbSubmittedActivity.this, mPermissionGrant);
        initView();
        loadSmTypeData();
        initHandler();
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Falls back to an empty name when no "userName" is stored; the value is sent as the
        // userName upload part.
        username = sp.getString("userName", "");
        uuid = UUID.randomUUID().toString();
    }

    public void initView() {
        // Non-cancelable progress dialog shown while the duplicate check and upload run; the
        // failure branches and the upload reply dismiss it.
        dialogFragment = new BlackDialogFragment("数据上报中，请稍等···", this);
        dialogFragment.setCancelable(false);
        ztsbdlbtn = (RelativeLayout) findViewById(R.id.ztsbdlbtn);
        ztsbxlbtn = (RelativeLayout) findViewById(R.id.ztsbxlbtn);
        // Only the small-category row is clickable; the big-category label is fixed text matching
        // dlTypeValue.
        ztsbxlbtn.setOnClickListener(new TypeClickListener());
        dlTypeView = (TextView) findViewById(R.id.project_dlxz_id);
        dlTypeView.setText("市容管理类");
        xlTypeView = (TextView) findViewById(R.id.project_xlxz_id);
        // 2.得到事务
        FragmentManager faManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = faManager.beginTransaction();
        // 3.创建fragment对象
        takingPicturesFragment = new TakingPicturesFragment(new MyTakingPicListener());
        // Caps the fragment at six photos; additions and deletions come back through
        // MyTakingPicListener into photo_list.
        takingPicturesFragment.setMaxNum(6);
        // 4.加入事务
        fragmentTransaction.add(R.id.ztsb_pic_image, takingPicturesFragment);
        // 5.提交事物
        fragmentTransaction.commit();
        inputztsbplatenumber = (NullMenuEditText) findViewById(R.id.inputztsbplatenumber);
        inputztsbplatenumberNum = (TextView) findViewById(R.id.inputztsbplatenumberNum);
        inputztsbplatenumber.addTextChangedListener(new inputztsbplatenumbereditTextChangeListener());

        inputztsbaddress = (NullMenuEditText) findViewById(R.id.inputztsbaddress);
        inputztsbaddressNum = (TextView) findViewById(R.id.inputztsbaddressNum);
        inputztsbaddress.addTextChangedListener(new inputztsbaddresseditTextChangeListener());

        inputztsbcontent = (NullMenuEditText) findViewById(R.id.inputztsbcontent);
        inputztsbcontentNum = (TextView) findViewById(R.id.inputztsbcontentNum);
        inputztsbcontent.addTextChangedListener(new inputztsbcontenteditTextChangeListener());

        ztsbSubmitBtn = (Button) findViewById(R.id.ztsbconfigSubmit);
        ztsbSubmitBtn.setOnClickListener(new submitOnclickListener());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_ztsb;
    }

    @Override
    public String getHeadTitle() {
        return "渣土上报";
    }

    // --------------------------百度地图定位开始---------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();

        // onStart can run many times, so startLocationService registers the listener only while
        // locationService is null, which stays true until stopLocationService clears it.
        startLocationService();
    }

    public void startLocationService() {
        Log.i("glm", "startLocationService");
        if (locationService == null) {
            locationService = ((SZWCG_Application) getApplication()).locationService;
            // The "from" extra selects the client option: 0 (also the default when absent) uses
            // the default option, 1 uses getOption(), and any other value leaves the option as the
            // service already had it. This local type shadows the field.
            int type = getIntent().getIntExtra("from", 0);
            if (type == 0) {
                locationService.setLocationOption(locationService.getDefaultLocationClientOption());
            } else if (type == 1) {
                locationService.setLocationOption(locationService.getOption());
            }
            locationService.registerListener(mListener); // 注册监听
            locationService.start();
        }
    }

    public void stopLocationService() {
        try {
            // Wrapped in try so that a null locationService only logs instead of crashing
            // onDestroy.
            locationService.unregisterListener(mListener); // 注销监听
            locationService.stop();
            locationService = null;
        } catch (Exception e) {
            Log.i("glm", "stopLocationService_exception");
        }
        Log.i("glm", "stopLocationService");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocationService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("glm", "onPause");
    }

    /**
     * Message code posted to handlerts on a server-error fix so the GPS prompt is shown from the
     * handler.
     */
    private int deleteMsg = 1212;

    private final BDLocationListener mListener = new BDLocationListener() {

        @Override
        public void onConnectHotSpotMessage(String hotSpotMessage, int state) {
            Log.i("glm", "onConnectHotSpotMessage");
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.i("BDLocation", "定位反馈--定位时间=" + (location != null ? location.getTime() : null));
            if (location == null) {
            } else {
                // A server-error fix posts deleteMsg and returns before any field is written, so
                // the previous coordinates stay in place.
                if (location.getLocType() == BDLocation.TypeServerError) {
                    Message msg = new Message();
                    msg.what = deleteMsg;
                    handlerts.sendMessage(msg);
                    return;
                } else {
                    try {
                        // Checked on every non-error fix, so openGPSSetting is called on each
                        // callback for as long as GPS stays off.
                        if (!PermissionIsOpenUtil.isGpsOpen(ZtsbSubmittedActivity.this)) {
                            PermissionUtils.openGPSSetting(ZtsbSubmittedActivity.this, "为了提高地址定位准确性，请您打开GPS。", null);
                        }
                        StringBuffer sb = new StringBuffer(256);
                        sb.append("\nlatitude : ");
                        sb.append(location.getLatitude());
                        sb.append("\nlontitude : ");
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
                        tmpStr = new StringBuilder();

                        // These writes are what the upload reads. They run for every fix type
                        // except the server error returned above, including offline and exception
                        // types, so latitude and longitude hold whatever the last such fix
                        // reported.
                        type = location.getLocType();
                        latitude = new StringBuilder(String.valueOf(location.getLatitude())).toString();
                        longitude = new StringBuilder(String.valueOf(location.getLongitude())).toString();
                        // Any exception from here on is swallowed by the empty catch, which can
                        // leave the fields updated only up to the failing step.
                        updateGpsTime = Sys.stringDateToLong(location.getTime());
                        tmpStr.append("latitude:" + latitude + "-longitude:" + longitude + "-Time:" + location.getTime());
                        locationCount++;
                        if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
                            for (int i = 0; i < location.getPoiList().size(); i++) {
                                Poi poi = location.getPoiList().get(i);
                                sb.append(poi.getName() + ";");
                            }
                        }
                        if (type == BDLocation.TypeGpsLocation) {
                            // type = 61 GPS定位结果
                            sb.append("\nspeed : ");
                            sb.append(location.getSpeed());
                            sb.append("\nsatellite : ");
                            satelliteNumber = location.getSatelliteNumber();
                            sb.append(satelliteNumber);
                            sb.append("\nheight : ");
                            sb.append(location.getAltitude());
                            sb.append("\ngps status : ");
                            sb.append(location.getGpsAccuracyStatus());
                            sb.append("\ndescribe : ");
                            tmpStr.append("定位结果：GPS--定位精度：" + location.getRadius());
                            Log.i("BDLocation", "GPS定位--定位时间：" + location.getTime() + "--定位精度：" + location.getRadius());
                        } else if (BDLocation.TypeNetWorkLocation == type) {
                            // type = 161 网络定位结果
                            if (location.hasAltitude()) { // *****如果有海拔高度*****
                                sb.append("\nheight : ");
                                sb.append(location.getAltitude());
                            }
                            sb.append("\noperationers : ");
                            sb.append(location.getOperators());
                            sb.append("\ndescribe : ");
                            tmpStr.append("定位结果：网络定位--定位精度：" + location.getRadius());
                            Log.i("BDLocation", "网络定位--定位时间：" + location.getTime() + "--定位精度：" + location.getRadius());
                        } else if (BDLocation.TypeOffLineLocation == type) {
                            // type = 66 离线定位结果
                            PermissionUtils.openDataRomingSeting(ZtsbSubmittedActivity.this, "为了更好地处理您的问题，请连接网络，获取更精准的定位", null);
                            Log.i("BDLocation", "离线定位--定位时间：" + location.getTime() + "--定位精度：" + location.getRadius());
                        } else if (BDLocation.TypeServerError == type) {
                            // type = 167
                            Sys.showToast("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                        } else if (BDLocation.TypeNetWorkException == type) {
                            // type = 63
                            Sys.showToast("网络不同导致定位失败，请检查网络是否通畅");
                        } else if (BDLocation.TypeCriteriaException == type) {
                            // type = 62
                            Sys.showToast("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler handlerts = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 提示打开GPS
            if (msg.what == deleteMsg) {
                PermissionUtils.openGPSSetting(ZtsbSubmittedActivity.this, "为了提高地址定位准确性，请您打开GPS。",
                        null);
            }
        }

    };

    // --------------------------百度地图定位结束---------------------------------------------

    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {

        @Override
        public void onPermissionGranted(int requestCode, int status) {
            // Every grant callback returns without action; the request itself is made in
            // onCreateInit.
            switch (requestCode) {
                default:
                    return;
            }
        }

    };

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Routes the system permission result to PermissionUtils together with the same grant
        // callback used for the request.
        PermissionUtils.requestPermissionsResult(ZtsbSubmittedActivity.this, requestCode, permissions, grantResults,
                mPermissionGrant);
    }

    /**
     * 加载小类数据
     */
    private void loadSmTypeData() {
        // The progress shown here is hidden in dlresponseHandler, in its finally block on success
        // or in onFailure.
        showProgress();
        httpType = 2;
        RequestParams params = new RequestParams();
        // Small categories are requested under the fixed big category, for example pcode "101".
        params.put("pcode", dlTypeValue);
        String client = UrlUnit.GetClient("");
        params.put("client", client);
        UMOHttpService.stop(this, true);
        UMOHttpService.get("http://portal.example/szcgServices/service/muckreport/getCategoryList.do", params,
                dlresponseHandler);
    }

    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent intent) {
        super.onActivityResult(requestcode, resultcode, intent);
        // Only a picker result with request 100 and result 200 is handled. Every such result first
        // clears the selection, so one whose typeName is not "xl" leaves nothing selected.
        if (requestcode == 100 && resultcode == 200) {
            String code = Sys.isCheckNull(intent.getStringExtra("code"));
            String typeName = intent.getStringExtra("typeName");
            xlTypeView.setText("请选择小类");
            xlTypeValue = "";
            if ("xl".equals(typeName)) {
                // The picker returns codes joined by ";", so for example "a;b" becomes two codes;
                // an empty string still splits into one empty element.
                String[] codeString = code.split(";");
                int codesum = codeString.length;
                String name = "";
                String codelist = "";
                for (BaseData baseData : xlTypeList) {
                    // Walks xlTypeList in list order, so name and codelist follow that order
                    // rather than the picker's, and rewrites each entry's type flag so the next
                    // picker launch shows the current selection.
                    String codes = baseData.getKey("code").toString();
                    if (Arrays.asList(codeString).contains(codes)) {
                        if (name == "") {
                            name = baseData.getKey("name").toString();
                            codelist = baseData.getKey("code").toString();
                        } else {
                            name = name + ";" + baseData.getKey("name").toString();
                            codelist = codelist + ";" + baseData.getKey("code").toString();
                        }
                        baseData.put("type", "1");
                    } else {
                        baseData.put("type", "2");
                    }
                }
                // codesum counts the codes returned, not the matches. For example, with codes
                // "a;b;c;d" matching names A, B, C and D, the label becomes "A;B;C..." while
                // xltypename keeps all four names.
                if (codesum > 3) {
                    String[] namelist = name.split(";");
                    xlTypeView.setText(namelist[0] + ";" + namelist[1] + ";" + namelist[2] + "...");
                } else {
                    // An empty match set restores the placeholder, and xltypename and xlTypeValue
                    // become empty, so validation will reject the form.
                    if (Sys.isNull(name)) {
                        xlTypeView.setText("请选择小类");
                    } else {
                        xlTypeView.setText(name);
                    }
                }
                xltypename = name;
                xlTypeValue = codelist;
            }
        }
    }

    /**
     * 点击事件
     */
    private class TypeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = null;
            String typeListStr = "";
            switch (v.getId()) {
                case R.id.ztsbxlbtn:
                    // The serialized list carries the type flags, so the picker can open with the
                    // current selection marked; requestCode 100 is the value onActivityResult
                    // checks.
                    typeListStr = JSON.toJSONString(xlTypeList);
                    intent = new Intent(ZtsbSubmittedActivity.this, ShowmultipleTypeActivity.class);
                    intent.putExtra("data_list", typeListStr);
                    intent.putExtra("title", "小类");
                    intent.putExtra("typeName", "xl");
                    startActivityForResult(intent, 100);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 提交按钮监听
     */
    private class submitOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Always passes the UUID created at startup, so repeated presses check the same id.
            checkIsSubmit(uuid);
        }

    }

    /**
     * 拍照实现类
     */
    private class MyTakingPicListener implements TakingPicturesFragment.TakingPicturesListener {

        @Override
        public void photoItem(Db_Photo db_Photo) {
            tmpPhoto = db_Photo;
            // Photos are appended in the order the fragment reports them, which later decides
            // their image part numbers.
            photo_list.add(tmpPhoto);
        }

        @Override
        public void deleteItem(Db_Photo db_Photo) {
            // List.remove(Object) removes the first element equal to db_Photo under its equals
            // method.
            photo_list.remove(db_Photo);
        }

    }

    /**
     * 地址字数监听
     */
    private class inputztsbaddresseditTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter shows the raw length; above 100 the user only gets a toast and the text
            // is not trimmed, so the counter can read, for example, "105/100".
            int length = s.length();
            if (length <= 100) {
                inputztsbaddressNum.setText(length + "/100");
            } else {
                Sys.showToast("字数超过100");
                inputztsbaddressNum.setText(length + "/100");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            int num = 3; // 最多显示行数
            // Enforces a three-line limit by removing one character each time the field wraps past
            // it.
            if (inputztsbaddress.getLineCount() > num) {
                String str = s.toString();
                int cursorStart = inputztsbaddress.getSelectionStart();
                int cursorEnd = inputztsbaddress.getSelectionEnd();
                // With a collapsed cursor inside the text, the character before it goes: "abcdef"
                // with the cursor at 3 becomes "abdef". A cursor at the very start or end, or a
                // selected range, drops the last character instead.
                if (cursorStart == cursorEnd && cursorStart < str.length() && cursorStart >= 1) {
                    // delete one character before cursor
                    str = str.substring(0, cursorStart - 1) + str.substring(cursorStart);
                } else {
                    str = str.substring(0, s.length() - 1);
                }
                // setText runs this watcher again; afterwards the cursor is moved to the end of
                // the new text.
                inputztsbaddress.setText(str);
                inputztsbaddress.setSelection(inputztsbaddress.getText().length());
            }

        }

    }

    /**
     * 内容字数监听
     */
    private class inputztsbcontenteditTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same counter logic as the address field, with a 200-character limit.
            int length = s.length();
            if (length <= 200) {
                inputztsbcontentNum.setText(length + "/200");
            } else {
                Sys.showToast("字数超过200");
                inputztsbcontentNum.setText(length + "/200");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same trimming rule as the address field, allowing five lines.
            int num = 5; // 最多显示行数
            if (inputztsbcontent.getLineCount() > num) {
                String str = s.toString();
                int cursorStart = inputztsbcontent.getSelectionStart();
                int cursorEnd = inputztsbcontent.getSelectionEnd();
                if (cursorStart == cursorEnd && cursorStart < str.length() && cursorStart >= 1) {
                    // delete one character before cursor
                    str = str.substring(0, cursorStart - 1) + str.substring(cursorStart);
                } else {
                    str = str.substring(0, s.length() - 1);
                }
                inputztsbcontent.setText(str);
                inputztsbcontent.setSelection(inputztsbcontent.getText().length());
            }

        }

    }

    /**
     * 车牌字数监听
     */
    private class inputztsbplatenumbereditTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Counter limit of 100, although checkIsSubmit accepts only plates of exactly seven
            // characters.
            int length = s.length();
            if (length <= 100) {
                inputztsbplatenumberNum.setText(length + "/100");
            } else {
                Sys.showToast("字数超过100");
                inputztsbplatenumberNum.setText(length + "/100");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same trimming rule as the address field, allowing three lines.
            int num = 3; // 最多显示行数
            if (inputztsbplatenumber.getLineCount() > num) {
                String str = s.toString();
                int cursorStart = inputztsbplatenumber.getSelectionStart();
                int cursorEnd = inputztsbplatenumber.getSelectionEnd();
                if (cursorStart == cursorEnd && cursorStart < str.length() && cursorStart >= 1) {
                    // delete one character before cursor
                    str = str.substring(0, cursorStart - 1) + str.substring(cursorStart);
                } else {
                    str = str.substring(0, s.length() - 1);
                }
                inputztsbplatenumber.setText(str);
                inputztsbplatenumber.setSelection(inputztsbplatenumber.getText().length());
            }

        }

    }

    /**
     * Expects a JSON reply with an integer code and a list array; only code 200 with a non-null
     * list is parsed.
     */
    AsyncHttpResponseHandler dlresponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String content) {
            try {
                if (Sys.isNull(content)) {
                    ToastShow("未获取到数据");
                } else {
                    JSONObject resultObj = JSONObject.parseObject(content);
                    // fastjson's getIntValue yields 0 when code is missing, which falls into the
                    // service-error toast.
                    int code = resultObj.getIntValue("code");
                    if (code == 200) {
                        JSONArray bigTypeJson = resultObj.getJSONArray("list");
                        if (bigTypeJson == null || Sys.isNull(bigTypeJson.toString())) {
                            ToastShow("无数据");
                        } else {
                            if (httpType == 2) {
                                GetSmTypeByJson(bigTypeJson);
                            }
                        }
                    } else {
                        ToastShow("服务异常，请稍后重试");
                    }
                }
            } catch (Exception e) {

            } finally {
                // Runs after parsing, including when the empty catch above swallows a malformed
                // reply, so the progress view never stays up after a success callback.
                hideProgress();
            }
        }

        // 小类数据获取
        private void GetSmTypeByJson(JSONArray jsonArray) {
            // Appends without clearing; the only request comes from onCreateInit, so the list
            // starts empty.
            if (jsonArray != null && jsonArray.size() > 0) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String smcode = obj.getString("code");
                    String smname = obj.getString("name");
                    String smid = obj.getString("id");
                    String type = "2";
                    // Entries whose code is already in xlTypeValue are marked "1", so a selection
                    // made before the list arrived still shows as chosen.
                    if (Sys.isNotNull(xlTypeValue)) {
                        String[] xlTypeValueString = xlTypeValue.split(";");
                        if (Arrays.asList(xlTypeValueString).contains(smcode)) {
                            type = "1";
                        }
                    }
                    xlTypeList.add(BaseData.newInstance("code", smcode).put("name", smname).put("id", smid).put("type",
                            type));
                }
            } else {
                ToastShow("无数据");
            }

        }

        @Override
        public void onFailure(int statusCode, Throwable error, String content) {
            // A failed request also hides the progress view, matching the finally block in
            // onSuccess.
            ToastShow("服务异常，请稍后重试");
            hideProgress();
        }
    };

    /**
     * 信息提交之前验证
     */
    private void checkIsSubmit(String uuid) {
        // Does nothing when uuid is empty; uuid is set in onCreateInit before any click can
        // happen.
        if (Sys.isNotNull(uuid)) {
            boolean canSubmit = true;
            String ztsbaddress, ztsbcontent, ztsbplatenumber;
            // 车牌号
            ztsbplatenumber = inputztsbplatenumber.getText().toString();
            // 地址
            ztsbaddress = inputztsbaddress.getText().toString();
            // 问题描述
            ztsbcontent = inputztsbcontent.getText().toString();
            int photoCount = 0;
            // Only photos whose type is not 3 count, mirroring the filter in submit().
            for (int i = 0; i < photo_list.size(); i++) {
                if (photo_list.get(i).getType() != 3) {
                    photoCount++;
                }
            }
            // Checks run in a fixed order and stop at the first failure, so the user sees one
            // message at a time: small category, at least two photos, address, description, then
            // plate number.
            if (Sys.isNull(xltypename)) {
                Sys.showToast("小类不能为空");
                canSubmit = false;
            } else if (photoCount < 2) {
                Sys.showToast("图片数量低于最少图片限制，最少上传2张图片");
                canSubmit = false;
            } else if (Sys.isNull(ztsbaddress)) {
                Sys.showToast("地址描述不能为空");
                canSubmit = false;
            } else if (Sys.isNull(ztsbcontent)) {
                Sys.showToast("问题描述不能为空");
                canSubmit = false;
            } else if (Sys.isNull(ztsbplatenumber)) {
                Sys.showToast("车牌号不能为空");
                canSubmit = false;
            } else if (Sys.isNotNull(ztsbplatenumber)) {
                if (ztsbplatenumber.length() != 7) {
                    Sys.showToast("请输入正确车牌号");
                    canSubmit = false;
                } else if (!ztsbplatenumber.substring(0, 1).matches("[\u4e00-\u9fa5]")) {
                    Sys.showToast("请输入正确车牌号");
                    canSubmit = false;
                } else if (ztsbplatenumber.substring(1, ztsbplatenumber.length()).matches(".*[^a-zA-Z^0-9].*")) {
                    Sys.showToast("请输入正确车牌号");
                    canSubmit = false;
                }
            }
            if (canSubmit) {
                // 提交期间按钮不可点击
                ztsbSubmitBtn.setClickable(false);
                RequestParams params = new RequestParams();
                // Duplicate-check request; only its 200 reply leads to the real upload in
                // submit().
                params.add("onlyidentification", uuid);
                UMOHttpService.post("http://portal.example/szcgServices/service/muckreport/onlymuck.do", params,
                        jsonHttpResponseHandler);
                dialogFragment.show(getSupportFragmentManager(), "dialogFragment");
            }
        }
    }

    private void initHandler() {
        // Reacts only when isExist() is true and the request URI is the duplicate-check endpoint;
        // other replies on this handler are ignored.
        jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onSuccess(int statusCode, org.json.JSONObject response) {
                super.onSuccess(statusCode, response);
                if (isExist()) {
                    // 拥有context
                    if (getRequestURI().toString()
                            .contains("http://portal.example/szcgServices/service/muckreport/onlymuck.do")) {
                        try {
                            int code = response.getInt("code");
                            String mess = response.getString("mess");
                            if (code == 200) {
                                // The progress dialog stays open and the button stays disabled
                                // through the upload; handler resets both.
                                submit();
                            } else if (code == 400) {
                                Sys.showToast(mess);
                                ztsbSubmitBtn.setClickable(true);
                                dialogFragment.dismiss();
                                Intent intent = new Intent();
                                intent.putExtra("url", "http://portal.example/szcgServices/service/muckreport/muckReportpage.do");
                                intent.putExtra("title", "智慧渣土");
                                intent.putExtra("method", "GET");
                                intent.setClass(ZtsbSubmittedActivity.this, CommonWebViewNoJSBack.class);
                                startActivity(intent);
                                ZtsbSubmittedActivity.this.finish();
                            } else {
                                Sys.showToast(mess);
                                ztsbSubmitBtn.setClickable(true);
                                dialogFragment.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ztsbSubmitBtn.setClickable(true);
                            dialogFragment.dismiss();
                        }
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, org.json.JSONObject errorResponse) {
                super.onFailure(statusCode, e, errorResponse);
                // A failed duplicate check resets the button and dialog only while isExist()
                // holds.
                if (isExist()) {
                    dialogFragment.dismiss();
                    ztsbSubmitBtn.setClickable(true);
                    Sys.showToast("请求服务器无响应,请稍后重试");
                }
            }
        };

    }

    /*
     * 渣土上报接口请求
     */

    private void submit() {
        try {

            // Builds every text part as UTF-8 so Chinese input survives the multipart encoding.
            MultipartEntity entity = new MultipartEntity();

            StringBody userNameBody = new StringBody(Sys.isCheckNull(username), Charset.forName("UTF-8"));
            String ztsbplatenumber = inputztsbplatenumber.getText().toString();
            StringBody ztsbplatenumberBody = new StringBody(Sys.isCheckNull(ztsbplatenumber), Charset.forName("UTF-8")); // 车牌号
            String ztsbaddress = inputztsbaddress.getText().toString();
            StringBody ztsbaddressBody = new StringBody(Sys.isCheckNull(ztsbaddress), Charset.forName("UTF-8")); // 地址
            String ztsbcontent = inputztsbcontent.getText().toString();
            StringBody ztsbcontentBody = new StringBody(Sys.isCheckNull(ztsbcontent), Charset.forName("UTF-8"));
            StringBody dlTypeValueBody = new StringBody(Sys.isCheckNull(dlTypeValue), Charset.forName("UTF-8"));
            // categorysmall carries the semicolon-joined names from the picker, not the codes.
            StringBody xltypenameBody = new StringBody(Sys.isCheckNull(xltypename), Charset.forName("UTF-8"));
            // Latitude and longitude are whatever the listener last stored; before the first fix
            // both pass through Sys.isCheckNull as null.
            StringBody latitudeBody = new StringBody(Sys.isCheckNull(latitude), Charset.forName("UTF-8"));
            StringBody longitudeBody = new StringBody(Sys.isCheckNull(longitude), Charset.forName("UTF-8"));
            StringBody uuidBody = new StringBody(Sys.isCheckNull(uuid), Charset.forName("UTF-8"));
            entity.addPart("userName", userNameBody);
            entity.addPart("categorylarge", dlTypeValueBody);
            entity.addPart("categorysmall", xltypenameBody);
            entity.addPart("address", ztsbaddressBody);
            entity.addPart("description", ztsbcontentBody);
            entity.addPart("carnumber", ztsbplatenumberBody);
            entity.addPart("latitude", latitudeBody);
            entity.addPart("longitude", longitudeBody);
            entity.addPart("onlyid", uuidBody);
            entity.addPart("isApp", new StringBody("0", Charset.forName("UTF-8")));

            /** 循环添加图片 */
            for (int i = 0; i < photo_list.size(); i++) {
                // j is i + 1 even for skipped type-3 photos, so part names can have gaps: photos
                // of types 1, 3 and 2 upload as image1 and image3.
                int j = i + 1;
                int type = photo_list.get(i).getType();
                String fileName = photo_list.get(i).getName();
                // "IMG_1.jpg" gives a record time of "IMG_1". A name without a dot makes
                // lastIndexOf return -1, and the substring call then throws into the catch below.
                String recordTime = fileName.substring(0, fileName.lastIndexOf("."));
                File file = photo_list.get(i).getFile();
                FileBody fileBody = new FileBody(file);

                // 类型为3的图片不添加到图片参数中
                if (type != 3) {
                    StringBody typeBody = new StringBody(type + "", Charset.forName("UTF-8"));
                    StringBody recordTimeBody = new StringBody(recordTime, Charset.forName("UTF-8"));
                    entity.addPart("image" + j + "Type", typeBody);
                    entity.addPart("image" + j + "RecordTime", recordTimeBody);
                    entity.addPart("image" + j, fileBody);
                }
            }
            // The reply arrives on handler rather than as a return value.
            HttpFileUp.fileuploadpost("http://portal.example/szcgServices/service/muckreport/muckreport.do",
                    entity, handler);
        } catch (Exception e) {
            // Any failure while building the form resets the button and dialog so the user can
            // submit again.
            ToastShow(Sys.isCheckNull(e.getMessage()));
            // 恢复提交按钮
            ztsbSubmitBtn.setClickable(true);
            dialogFragment.dismiss();
        }
    }

    /**
     * 渣土上报返回值
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Runs first for every message, so the button is usable again whatever the outcome.
            ztsbSubmitBtn.setClickable(true);
            switch (msg.what) {
                // obj holds the raw reply body as a JSON string with code, eventCode and mess.
                case 98880:
                    String messageStr = (String) msg.obj;
                    try {
                        JSONObject message = JSONObject.parseObject(messageStr);

                        String code = message.getString("code");
                        String eventCode = message.getString("eventCode");
                        String mess = message.getString("mess");

                        // A missing code makes equals throw into the catch; the dialog is still
                        // dismissed afterwards.
                        if (code.equals("200")) {
                            // 清除本地图片
                            Sys.deleteLOcalPhoto(SAVED_IMAGE_DIR_PATH);
                            Toast.makeText(ZtsbSubmittedActivity.this, "案卷上报成功，案卷编号为：" + eventCode + ".等待审核中",
                                    Toast.LENGTH_LONG).show();

                            Intent intent = new Intent();
                            intent.putExtra("url", "http://portal.example/szcgServices/service/muckreport/muckReportpage.do");
                            intent.putExtra("title", "智慧渣土");
                            intent.putExtra("method", "GET");
                            intent.setClass(ZtsbSubmittedActivity.this, CommonWebViewNoJSBack.class);
                            startActivity(intent);
                            ZtsbSubmittedActivity.this.finish();
                        } else if (code.equals("400")) {
                            Sys.showToast(mess);
                            Intent intent = new Intent();
                            intent.putExtra("url", "http://portal.example/szcgServices/service/muckreport/muckReportpage.do");
                            intent.putExtra("title", "智慧渣土");
                            intent.putExtra("method", "GET");
                            intent.setClass(ZtsbSubmittedActivity.this, CommonWebViewNoJSBack.class);
                            startActivity(intent);

                            ZtsbSubmittedActivity.this.finish();
                        } else {
                            // Any other code keeps the user on this screen with the message shown
                            // for 6000 ms.
                            Sys.showMyToast(Toast.makeText(ZtsbSubmittedActivity.this, mess, Toast.LENGTH_LONG), 6000);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialogFragment.dismiss();
                    break;
                // obj holds a failure message string; the user chooses between retrying and
                // leaving.
                case 88888:

                    Sys.showToast((String) msg.obj);
                    dialogFragment.dismiss();
                    AlertDialog dialog = new AlertDialog.Builder(ZtsbSubmittedActivity.this).setTitle("上报提示")
                            .setMessage("案卷上报失败，请检查网络后重试！")
                            .setPositiveButton("重新上报", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.i("SZWCG", "重新报送 " + uuid);
                                    // A retry reruns the full validation and duplicate check with
                                    // the same uuid instead of calling submit() directly.
                                    checkIsSubmit(uuid);
                                }
                            }).setNegativeButton("取消上报", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling opens CenteractivityNew without finishing this
                                    // activity.
                                    Intent intent = new Intent();
                                    intent.setClass(ZtsbSubmittedActivity.this, CenteractivityNew.class);
                                    startActivity(intent);
                                }
                            }).create();
                    // 设置点击屏幕Dialog不消失

                    dialog.setCanceledOnTouchOutside(false);
                    // setCanceledOnTouchOutside(false) keeps the dialog open until one of its two
                    // buttons is pressed.
                    dialog.show();
                    break;
            }
        }

    };

}
