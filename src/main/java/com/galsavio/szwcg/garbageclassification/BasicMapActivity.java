/*
 * Abstract base activity for map screens built on the Baidu map SDK. onCreateInit sets up the map
 * and a dialog for choosing a navigation app. The location service is started in onStart and when
 * a permission is granted, and stopped in onPause and onDestroy. Each location callback stores
 * startLatLng and posts message 200. The UI handler then re-centres the map, clears every overlay,
 * draws the user's marker and calls the subclass's initData to draw its own points. Subclasses set
 * poiLatLng and call initNavigation, which fills in the route ends and opens the dialog.
 */
package com.galsavio.szwcg.garbageclassification;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.galsavio.application.SZWCG_Application;
import com.galsavio.application.SetLayoutSZCGCommonActivity;
import com.galsavio.baiduMap.location.service.LocationService;
import com.galsavio.domin.Location;
import com.galsavio.szwcg.R;
import com.galsavio.tool.PermissionIsOpenUtil;
import com.galsavio.tool.PermissionUtils;
import com.galsavio.tool.Sys;

/**
 * 基础地图导航Activity
 */

public abstract class BasicMapActivity extends SetLayoutSZCGCommonActivity {

    /**
     * Icon font loaded from assets in onCreateInit, for subclasses to use.
     */
    protected Typeface iconfont;
    protected MapView mMapView;
    public BaiduMap mBaiduMap;
    protected LayoutInflater inflater = null;
    TextView baiduTv, gaodeTv;
    public LinearLayout bmaplayview;
    public TextView bmaptext;
    public ImageView bmapimageview;
    /**
     * Marker icon loaded once in onCreateInit, for subclasses to use when they draw points.
     */
    public BitmapDescriptor poiBitmap;
    /**
     * poiLatLng is the navigation target and must be set by the subclass. startLatLng is the
     * latest location fix, or the default point when locating fails.
     */
    public LatLng poiLatLng, startLatLng;
    /**
     * The handler is created with the activity on the main thread, so handleMessage can safely
     * touch the map and the progress dialog.
     */
    private Handler handlerUI = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    hideProgress();
                    //设置地图中心点
                    MapStatus mapStatus = new MapStatus.Builder().target(startLatLng).build();
                    //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
                    //改变地图状态
                    mBaiduMap.setMapStatus(mapStatusUpdate);
                    //清掉上次定位画的标记，下面重画我的位置，initData()的结果重画其余的点
                    mBaiduMap.clear();

                    //定位得到的中心点
                    BitmapDescriptor meBitmap = BitmapDescriptorFactory.fromResource(R.drawable.me);
                    //构建MarkerOption,用于在地图上添加Marker
                    MarkerOptions meOption = new MarkerOptions().position(startLatLng).icon(meBitmap);
                    //将Overlay添加到地图上
                    Bundle bundle = new Bundle();
                    // Puts a "type" of "centerPoi" in the marker's extra-info bundle, which sets
                    // this marker apart from the points initData adds.
                    bundle.putString("type", "centerPoi");
                    meOption.extraInfo(bundle);
                    mBaiduMap.addOverlay(meOption);
                    //定位完成后回调initData()
                    initData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreateInit(Bundle savedInstanceState) {

        mMapView = (MapView) findViewById(R.id.bmapView);
        setDialogTv("地图加载中");
        showProgress();
        // The permission request is repeated in onStart. Whatever request code comes back, the
        // grant callback starts the location service.
        PermissionUtils.requestPermission(this, 5, mPermissionGrant);
        poiBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_area);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        iconfont = Typeface.createFromAsset(getAssets(),
                "iconfonts_2/iconfont.ttf");
        //获取地图控制器
        mBaiduMap = mMapView.getMap();
        //设置地图类型为普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        //设置是否允许旋转
        mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
        //设置是否允许俯视
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        // The dialog is built once here and reused by every later call to initNavigation.
        initDialog();
    }

    protected Dialog dialog;

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    @Override
    public void initDialog() {

        //创建导航选择的Dialog
        dialog = new Dialog(BasicMapActivity.this, R.style.myDialogTheme);
        // Inflated with a null parent, so the layout's root layout params are not applied; the
        // dialog's theme sets the window.
        View view = LayoutInflater.from(BasicMapActivity.this).inflate(
                R.layout.dialog_nav, null);
        //将布局设置给Dialog
        dialog.setContentView(view);
        //触摸空白位置不会消失
        dialog.setCanceledOnTouchOutside(false);
        //设置点击回退键Dialog不会消失
        dialog.setCancelable(false);
        //导航选项及取消按钮
        ImageView baiduImg = (ImageView) view.findViewById(
                R.id.bdMapIcon);
        ImageView gaodeImg = (ImageView) view.findViewById(
                R.id.gdMapIcon);
        baiduTv = (TextView) view.findViewById(R.id.bd_tv);
        gaodeTv = (TextView) view.findViewById(R.id.gd_tv);
        TextView cancel = (TextView) view
                .findViewById(R.id.cancle);
        //地图页面上的提示栏
        bmaplayview = (LinearLayout) findViewById(R.id.bmaplayview);
        // Alpha runs from 0 to 255, so 150 leaves the hint bar's background about 59% opaque.
        bmaplayview.getBackground().setAlpha(150);
        bmaptext = (TextView) findViewById(R.id.bmaptext);
        bmapimageview = (ImageView) findViewById(R.id.bmapimageview);

        //导航弹出前需要先定位，并设置好poiLatLng
        initDialogTv();
        // locStart and locEnd are only set by initNavigation, which is also the only place that
        // shows the dialog, so both are filled in before this button can be tapped.
        baiduImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开始百度导航，起点和终点在initNavigation中设置
                PermissionIsOpenUtil.startNative_Baidu(BasicMapActivity.this, locStart,
                        locEnd);
                //关闭Dialog
                dismissDialog();
            }
        });
        // The destination comes from GLocEnd, not from locEnd, so a subclass must set GLocEnd
        // before calling initNavigation.
        gaodeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开始高德导航，终点为GLocEnd
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("androidamap://navi?sourceApplication="
                                + "苏州微城管" + "&poiname=" + GLocEnd.getAddress()
                                + "&lat=" + GLocEnd.getLat() + "&lon="
                                + GLocEnd.getLng() + "&dev=1" + "&style=2"));
                // Setting the package limits the intent to that one app instead of offering a
                // chooser.
                intent.setPackage("com.autonavi.minimap");
                startActivity(intent);
                //关闭Dialog
                dismissDialog();
            }
        });
        // The dialog is not cancelable, so this button and the two app buttons are the only ways
        // to close it.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

    }

    //判断本地是否安装百度、高德地图，设置相应的导航选项文字
    public void initDialogTv() {
        // The labels fall back to a "(点击下载)" suffix when PermissionIsOpenUtil.isAvilible reports
        // the package as absent. The null checks cover calls made before initDialog has assigned
        // the labels.
        if (baiduTv != null) {
            if (PermissionIsOpenUtil.isAvilible(this, "com.baidu.BaiduMap")) {
                baiduTv.setText("百度");
            } else {
                baiduTv.setText("百度(点击下载)");
            }
        }
        if (gaodeTv != null) {
            if (PermissionIsOpenUtil.isAvilible(this, "com.autonavi.minimap")) {
                gaodeTv.setText("高德");
            } else {
                gaodeTv.setText("高德(点击下载)");
            }
        }
    }

    /**
     * Start and end points for navigation; locStart and locEnd are rebuilt on each successful call
     * to initNavigation.
     */
    Location locStart, locEnd, GLocEnd;

    @SuppressLint("NewApi")
    public void initNavigation() {
        // The current location is checked before the target, so when both are missing only the
        // location toast is shown. The dialog opens only when both points exist.
        if (startLatLng == null) {
            Sys.showToast("获取定位点失败，请再次定位后重试！");
        } else if (poiLatLng == null) {
            Sys.showToast("获取目标点位失败，请重新获取");
        } else {
            locStart = new Location();
            locStart.setLng(startLatLng.longitude);
            locStart.setLat(startLatLng.latitude);

            locEnd = new Location();
            locEnd.setLat(poiLatLng.latitude);
            locEnd.setLng(poiLatLng.longitude);
            //弹出导航软件选择框
            dialog.show();
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.drug_recycling_activity_project;
    }

    /**
     * 当Activity销毁的时候：
     * 将地图控件的生命周期与Activity同步
     * 停止定位服务
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause has usually stopped the service already; in that case locationService is null
        // and stopLocationService catches the resulting exception.
        mMapView.onDestroy();
        stopLocationService();
    }

    /**
     * mMapView需要与Activity同步生命周期
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * 停止定位服务
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        stopLocationService();
    }

    /**
     * 开启服务，此处用于给定位获取经纬度
     */
    @Override
    protected void onStart() {
        super.onStart();
        // After this, the permission grant callback calls startLocationService again; that call
        // does nothing while the service is already held.
        startLocationService();
        PermissionUtils.requestPermission(this, 5, mPermissionGrant);
    }

    private LocationService locationService;

    /**
     * 开始定位
     */
    public void startLocationService() {
        Log.i("glm", "startLocationService");
        // The null check means the listener is registered only once per start/stop cycle. The
        // "from" extra picks the option set: 0, the default, uses the default client option, 1
        // uses getOption, and any other value keeps the service's current option.
        if (locationService == null) {
            locationService = ((SZWCG_Application) getApplication()).locationService;
            int type = getIntent().getIntExtra("from", 0);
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
     * 停止定位回调
     */
    public void stopLocationService() {
        // Calling this when the service is already stopped throws on the null reference; the
        // exception is caught and logged, so it is safe to call twice.
        try {
            locationService.unregisterListener(mListener);
            locationService.stop();
            locationService = null;
        } catch (Exception e) {
            Log.i("glm", "stopLocationService_exception");
        }
        Log.i("glm", "stopLocationService");

    }

    int i = 0;
    /**
     * 定位回调
     */
    private BDLocationListener mListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.i("BDLocation", "定位反馈--定位时间=" + (location != null ? location.getTime() : null));
            Log.i("glm", "定位反馈--定位时间");
            try {
                // Every result except a server error, including offline and error codes, is taken
                // as the new centre point.
                if (location != null
                        && location.getLocType() != BDLocation.TypeServerError) {
                    //获取CenterLatLng
                    startLatLng = new com.baidu.mapapi.model.LatLng(location.getLatitude(), location.getLongitude());
                    // 获取定位类型、定位错误返回码
                    int locType = location.getLocType();

                    if (locType == BDLocation.TypeGpsLocation) {
                        // - GPS定位结果
                    } else if (locType == BDLocation.TypeNetWorkLocation) {
                        // - 网络定位结果
                    } else if (locType == BDLocation.TypeOffLineLocation) {
                        // An offline fix still moves the map, but the user is also asked to turn
                        // on mobile data for better accuracy.
                        PermissionUtils.openDataRomingSeting(BasicMapActivity.this, "为了更好地处理您的问题，请连接网络，获取更精准的定位",
                                null);
                        // - 离线定位结果
                        Log.i("BDLocation", "离线定位--"
                                + "定位时间：" + location.getTime()
                                + "--定位精度：" + location.getRadius());
                    } else if (locType == BDLocation.TypeServerError) {
                        // - 服务端网络定位失败
                        Sys.showToast("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                    } else if (locType == BDLocation.TypeNetWorkException) {
                        Sys.showToast("网络不同导致定位失败，请检查网络是否通畅");
                        // - 网络不通定位失败，可以检查手机和网络
                    } else if (locType == BDLocation.TypeCriteriaException) {
                        Sys.showToast("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                        // - 手机原因造成定位失败，如飞行模式
                    }
                } else {
                    // - 经纬度获取失败，使用默认中心点
                    Sys.showToast("定位失败！", 2000);
                    // A null or failed result uses these fixed coordinates, so the map and
                    // initData still get a centre point.
                    startLatLng = new LatLng(31.297525, 120.623610);
                }

            } catch (Exception e) {
                // 无论结果如何都在finally中通知界面刷新
            } finally {
                // Sent from finally, so the progress dialog is hidden and the map is redrawn after
                // every callback, even when an exception was swallowed above.
                handlerUI.sendEmptyMessage(200);
            }
        }

        // 定位SDK监听函数
        @Override
        public void onConnectHotSpotMessage(String arg0, int arg1) {
            Log.i("glm", "onConnectHotSpotMessage");
        }
    };

    /**
     * Every request code is handled the same way: the location service is started, which does
     * nothing if it is already running.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode, int status) {
            Log.i("glm", "requestCode:" + requestCode + "---status:" + status);
            switch (requestCode) {
                default:
                    startLocationService();
                    break;

            }


        }
    };

    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Hands the system's permission result to PermissionUtils along with mPermissionGrant,
        // which calls the grant callback above.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    /**
     * 子类的相应解析动作方法
     */
    abstract public void initData();
}
