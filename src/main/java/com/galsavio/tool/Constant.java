/*
 * Holds the app's server URLs and a few shared flags as static fields. Most endpoints are built by
 * concatenating baseIP, a path prefix (method, service, serviceHtml, szTwoHtml or an equal
 * literal) and a per-endpoint path, so moving the server means editing baseIP. The final String
 * fields are compile-time constant expressions, which javac inlines into the classes that read
 * them, so every user must be recompiled after any of them is edited. The non-final statics
 * remarks, caseUUID, forcedEscalation, CAMEIA_NUM and isLogin are process-wide mutable state
 * shared by all readers.
 */
package com.galsavio.tool;

public class Constant {

	/**
	 * Every endpoint URL below begins with this value; the path prefixes, pdf_Path, demo and
	 * SHAREDPREFERENCES_NAME do not include it.
	 */
	public static final String baseIP = "http://cityservice.example";
	/**
	 * Joined at compile time; each use places it right after baseIP and before a path that starts
	 * with a slash.
	 */
	public static final String method = "/szcgServices" + "/service";
	/**
	 * Starts and ends with a slash, so paths appended to it begin without one, as in newList.
	 */
	public static final String service = "/SzHuanWeiService/";
	public static final String serviceHtml = "/szhuaweiapp/";
	/**
	 * Ends with a slash, like service and serviceHtml.
	 */
	public static final String szTwoHtml = "/suzhoupage/";
	// 注册
	public static final String register = baseIP + method + "/user/register.do";
	public static final String thirdvalidate = baseIP + method + "/user/thirdvalidate.do";
	// 登录
	public static final String login = baseIP + method + "/user/login.do";
	// 密码修改
	public static final String modifypassword = baseIP + method + "/user/modifypassword.do";
	// 修改密码接口
	public static final String password = baseIP + method + "/user/password.do";
	public static final String userbyname = baseIP + method + "/user/userbyname.do";
	// 查找通知列表
	public static final String announcementlist = baseIP + method + "/announcement/announcementlist.do";
	//找回密码新接口
	public static final String retrievePassword = baseIP + method + "/user/retrievePassword.do";

	/**
	 * 调查问卷
	 */
	public static final String wenjuan = baseIP + "/SzHuanWeiService/question/findAllquestion.action";
	/**
	 * Uses a literal segment rather than szTwoHtml, so editing szTwoHtml does not move this page;
	 * the same holds for the other /suzhoupage literals.
	 */
	public static final String jinqi_paihang = baseIP + "/suzhoupage" + "/jinqi_paihang_bumen.html";
	public static final String ranklist = baseIP + method + "/rank/ranklist.do";

	public static final String shard_file_image = baseIP + method + "/interestBillsUp/findHttpUrl.do";
	public static final String up_local_file = baseIP + method + "/interestBillsUp/uploadfile.do";
	/**
	 * An int code, not a URL; 0x02 is decimal 2.
	 */
	public static final int LOAD_CACHE = 0x02;

	// 首页－－城市快报 列表页面
	public static final String newslist = baseIP + method + "/news/newslist.do";
	// 首页－－城市快报 数据详情页
	public static final String newslistbyid = baseIP + "/szcgServices/service/news/newslistbyid.do?newId=";
	// 案件监督,我家附近列表 数据列表
	public static final String eventlist = baseIP + method + "/dossier/eventlisttwo1.do?iswx=0";
	// 首页Banner
	public static final String slidejson = baseIP + method + "/advertising/slidejson.do";
	/**
	 * Ends with an open id= query parameter that callers complete, so an id of 7 yields a URL
	 * ending in id=7.
	 */
	public static final String slidexiangqing = baseIP + method + "/advertising/slidexiangqing.do?id=";

	public static final String shishishujufabu = baseIP + "/suzhoupage" + "/shishishuju_fabu.html";
	/**
	 * 历史版本查询
	 */
	public static final String sysversion = baseIP + method + "/sysversion/sysversion.do";
	// 案件评价接口
	public static final String anjianpingjia_sjq_zc = baseIP + method + "/review/bannerbean.do";

	// 路灯报障
	public static final String lightingReport = baseIP + method + "/dossierZM/eventzmreport.do";
	public static final String toAppUpdate = baseIP + method + "/user/toAppUpdate.do";
	// 路灯扫码
	public static final String lightingSaoMa = baseIP + method + "/zmclg/getlgname.do";
	/**
	 * 统计接口
	 */
	public static final String statistics = baseIP + method + "/user/Welcome.do";
	// 首页－－城市快报 列表页面
	public static final String newList = baseIP + service + "dbhwnews/list.action";
	// 数据详情页
	public static final String newdetailes = baseIP + service + "dbhwnews/detailed.action?id=";

	/**
	 * The literal segment equals serviceHtml but does not reference it, so editing serviceHtml
	 * leaves this URL unchanged.
	 */
	public static final String niandushouji = baseIP + "/szhuaweiapp/" + "niandushouji.html";
	public static final String huanweidashuju = baseIP + serviceHtml + "huanweidashuju.html";
	public static final String chuzhigaikuang = baseIP + serviceHtml + "chuzhigaikuang.html";
	// 列表
	public static final String listforcs = baseIP + service + "green/greenlist.action";
	// 评价
	public static final String GreenApprasing = baseIP + service + "green/GreenApprasing.action";
	public static final String whereIsGarbag = baseIP + service + "huanweiStretch/findByStretchId.action";
	// 宣传资料
	public static final String xuanchuanziliao = baseIP + "/szhuaweiapp/" + "xuanchuanziliao.html";
	/**
	 * The four eventZhuanti endpoints share one path segment, so moving that segment on the server
	 * means editing all four.
	 */
	public static final String zhuan_ti_bao_song = baseIP + method + "/eventZhuanti/selectShow.do";
	public static final String zhuan_ti_bao_song_list = baseIP + method + "/eventZhuanti/zhuantiTypelist.do";
	public static final String zhuan_ti_bao_song_smType = baseIP + method + "/eventZhuanti/selectSmall.do";
	public static final String zhuan_ti_shangbao_up = baseIP + method + "/eventZhuanti/eventZhuantiReport.do";
	// 发起活动
	public static final String activityEntered = baseIP + method + "/activityEntered/activityEntered.do";
	// 参与市民活动
	public static final String shiminActivity = baseIP + method + "/activityEntered/shiminActivity.do";
	// 错误日志收集接口
	public static final String errorLog = baseIP + method + "/Crash/insertCrash.do";
	/**
	 * Int codes that, like the Strings, are compile-time constants inlined into callers.
	 */
	public static final int requestCode = 1000;
	public static final int resultCode = 2000;

	/**
	 * Spells out the /szcgServices segment with a different subpath instead of using method.
	 */
	public static final String eventlistDemo = baseIP + "/szcgServices/servicehxqview/daipingjia_file.html";
	/**
	 * A constant false, so blocks guarded by Constant.isDemo are settled at build time and
	 * switching modes needs a rebuild.
	 */
	public static final boolean isDemo = false;

	// 案卷接口 - 提交诉求
	public static final String manageOurCitySubmit = baseIP + method + "/dossier/eventreport.do";
	public static final String building = baseIP + method + "/user/to.do";
	// 查看市民热线
	public static final String shiminrexian = baseIP + method + "/weixinphone/toweixinphone.do";
	public static final String shiminhudongshouye = baseIP + "/szcgServices/servicehxqview/shiminhudongshouye.html";
	public static final String onlyevent = baseIP + method + "/dossier/onlyevent.do";
	public static final String you_xiu_an_juan = baseIP + method + "/dossier/excellentworkorder.do";
	public static final String you_xiu_an_juanweb = baseIP + "/suzhoupage" + "/you_xiu_gong_dan.html";
	public static final String toSeachProjectCheck = baseIP + method + "/case/banshidating.do";
	public static final String mypropertylist = baseIP + method + "/myproperty/mypropertylist.do";
	// 获取用户的账单统计
	public static final String zhangdan_sj = baseIP + method + "/wholebill/findbillexist.do";
	public static final String zhangdan_cs = baseIP + method + "/billinfo/showBannerInfo.do";
	// 我的账单
	public static final String my_bill = baseIP + method + "/billinfo/findRandomInfo.do";
	public static final String zhangdan_changeBanner = baseIP + method + "/billinfo/changeShowBanner.do";

	public static final String la_ji_fen_lei = baseIP + "/suzhoupage" + "/la_ji_fen_lei.html";
	public static final String ljflsbsdxq = baseIP + method + "/greenhome/greenhomelist.do";
	public static final String ljflsbguize = baseIP + "/suzhoupage" + "/hhsy_gz.html";
	public static final String ljflsbsjliebioa = baseIP + "/suzhoupage" + "/anjuanliebiao.html";
	public static final String ljflsbsjsubmit = baseIP + method + "/garbagereport/garbageeventreport.do";
	// 提交案卷时，区分案卷
	public static final String ljflsbsjonly = baseIP + method + "/garbagereport/findByonlyid.do";
	public static final String ljflsbsjtime = baseIP + "/suzhoupage" + "/time.html";
	public static final String ztsbsubmit = baseIP + method + "/muckreport/muckreport.do";
	public static final String ztsbonly = baseIP + method + "/muckreport/onlymuck.do";
	/**
	 * Same file name as getCategoryList, but under the muckreport segment rather than dossier.
	 */
	public static final String ztsbdxl = baseIP + method + "/muckreport/getCategoryList.do";
	public static final String getCategoryList = baseIP + method + "/dossier/getCategoryList.do";
	public static final String ztsbliebiao = baseIP + method + "/muckreport/muckReportpage.do";
	public static final String ztinquiry = baseIP + szTwoHtml + "/zhatu_rukou.html";
	public static final String wenjuandiaocha = baseIP + szTwoHtml + "/wenjuan_diaocha_info.html";
	public static final String toiletList = baseIP + method + "/toilets/toiletslsit.do";
	public static final String getListAjax = baseIP + method + "/news/getListAjax.do";
	public static final String zhi_hui_zha_tu = baseIP + "/suzhoupage" + "/zhi_hui_zha_tu.html";
	// 智慧交管里面的停车
	public static final String parking = baseIP + method + "/park/iosparking.do";
	public static final String bike = baseIP + method + "/bike/iosbikepage.do";
	public static final String toiletsing = baseIP + method + "/toilets/iostoiletsing.do";
	// 列表分页
	public static final String lightingList = baseIP + method + "/dossierZM/eventzmlist.do";
	// 详情页面
	public static final String lightingDetails = baseIP + method + "/dossierZM/eventzmdetail.do";
	// 评价
	public static final String lightingPingJia = baseIP + method + "/dossierZM/eventApprasing.do";

	/**
	 * A mutable static that stays null until some code assigns it; its value is shared by every
	 * reader and lost when the process ends.
	 */
	public static String remarks = null;
	/**
	 * A relative path, not a URL: its leading and trailing slashes let callers prepend a root
	 * directory and append a file name, so a root R gives R/szhw/pdfPath/ followed by the name.
	 */
	public static final String pdf_Path = "/szhw/pdfPath/";
	/**
	 * Starts null; like remarks, this is process-wide state that any class can overwrite.
	 */
	public static String caseUUID = null;
	/**
	 * Starts false and may be flipped at run time by any class, since it is not final.
	 */
	public static boolean forcedEscalation = false;

	public static final String yaopinhuishou = baseIP + method + "/drugs/findAll.do";

	/**
	 * Names the servicehxqview segment directly, as eventlistDemo and bikeDemo also do.
	 */
	public static final String cheng_guan_da_shu_ju = baseIP + "/szcgServices/servicehxqview/cheng_guan_da_shu_ju.html";

	// 积分记录
	public static final String Integrallist = baseIP + method + "/Integral/Integrallist.do";
	// 参加活动 -- 月月两改
	public static final String enterpostulant = baseIP + method + "/postulant/enterpostulant.do";
	// 获取 参加活动 用户信息 -- 月月两改
	public static final String getVolunteerInfo = baseIP + method + "/postulant/postulantselect.do";
	public static final String trouble = baseIP + method + "/advertising/trouble.do";
	public static final String ExcellentNew = baseIP + method + "/excellent/ExcellentNew.do";
	public static final String Illegallyparked = baseIP + method + "/Illegallyparked/Illegallyparked.do";
	public static final String Myannouncementlist = baseIP + method + "/Myannouncement/Myannouncementlist.do";
	// 查询扣分
	public static final String rulelist = baseIP + method + "/rule/rulelist.do";

	public static final String findChangePhone = baseIP + method + "/user/findChangePhone.do";

	/**
	 * All the bike_ endpoints sit under the same /bike segment after method.
	 */
	public static final String bike_userindex = baseIP + method + "/bike/userindex.do";
	public static final String bike_switchcar = baseIP + method + "/bike/switchcar.do";
	public static final String bike_bindingidcard = baseIP + method + "/bike/bindingidcard.do";
	public static final String bike_unBindingCard = baseIP + method + "/bike/unBindingCard.do";
	public static final String bike_token = baseIP + method + "/bike/uptoken.do";
	public static final String bike_GetErrorOrder = baseIP + method + "/bike/GetErrorOrder.do";
	public static final String bike_RequerstRetrunFund = baseIP + method + "/bike/RequerstRetrunFund.do";
	public static final String bike_RendCar = baseIP + method + "/bike/RendCar.do";

	// 绑定三方
	public static final String bindPhone = baseIP + method + "/user/" + "thirdlogin.do";
	// 获取用户信息
	public static final String getuserInfo = baseIP + method + "/user/" + "geuserInfo.do";
	// 获取验证码
	public static final String getverificationCode = baseIP + method + "/user/" + "getverificationCode.do";
	// 实名认证
	public static final String tocertification = baseIP + method + "/user/" + "tocertification.do";
	// 查询通知消息
	public static final String message = baseIP + method + "/Myannouncement/" + "message.do";
	// 更换头像
	public static final String updateUserPhoto = baseIP + method + "/user/" + "updateUserPhoto.do";
	// 修改昵称
	public static final String updateUserNickName = baseIP + method + "/user/" + "updateUserNickName.do";
	public static final String getBadge = baseIP + method + "/Myannouncement/" + "threenewsmessage.do";
	// 答题接口
	public static final String mei_ri_yi_ti = baseIP + method + "/quiz/take.do";
	/**
	 * Built from the literal /szcgServices/ segment, without the /service part that method adds.
	 */
	public static final String mei_ri_yi_ti_guize = baseIP + "/szcgServices/" + "mei_ri_yi_ti_jieshao.html";

	// 意见反馈
	public static final String feedback = baseIP + method + "/user/" + "userfeedback.do";
	/**
	 * A mutable static int that starts at 50; it is not final, so its value can change at run
	 * time.
	 */
	public static int CAMEIA_NUM = 50;
	// H5帮助
	public static final String help = baseIP + method + "/help/help.do";
	public static final String shenjiVersion = baseIP + method + "/sysversion/shenjiVersion.do";
	public static final String nei_bu_ying_yong = baseIP + "/suzhoupage" + "/neibuyingyong.html";
	public static final String bikeDemo = baseIP + "/szcgServices/servicehxqview/zhixingche.html";
	/**
	 * Not to be confused with nei_bu_ying_yong above: this one is a .do endpoint under method,
	 * while that one is a static page.
	 */
	public static final String nei_bu_yin_yong = baseIP + method + "/user/" + "useropennbyy.do";
	/**
	 * A complete literal independent of baseIP, so changing baseIP does not affect it.
	 */
	public static final String demo = "http://192.168.0.235:8081/hello/swiper/swiper/index.html";
	/**
	 * A plain name string rather than an endpoint.
	 */
	public final static String SHAREDPREFERENCES_NAME = "userInfo";

	/**
	 * Starts false; as a mutable static it persists across screens but resets whenever the process
	 * restarts.
	 */
	public static boolean isLogin = false;

	/**
	 * Returns baseUrl unless Sys.isNull reports it as empty-like, in which case it falls back to
	 * baseIP; being private, it can only be called from this class.
	 */
	private static String getGATEWAY(String baseUrl) {
		return Sys.isNull(baseUrl) ? baseIP : baseUrl;
	}
}
