/*
 * Holds the action strings that command processors compare against a command's action in their
 * switch statements and send back as the action of their replies, plus server request paths and
 * local storage keys. Only the string values form the contract with whatever sends and receives
 * these commands. Editing a value silently stops its matching, while the constant names are free
 * to change. Constants are grouped by value prefix, such as "wall-", "cross-", "user-", "wx-",
 * "gdt-" and "tt-ad-".
 */
package com.lanbero.gamesdk;

/**
 * Every member is a static final String initialised with a literal, which makes each one a
 * compile-time constant; that is what allows them to be used as case labels in a switch on
 * cmd.action.
 */
public class Consts {


	/**
	 * Values mix hyphens, underscores and upper-case letters, and matching is exact and
	 * case-sensitive, so copy a value as it stands rather than normalising it.
	 */
	static public final String REQ_ACTION_GOOGLE_LOGIN = "google-login";
	// cp分享图片到本地
	static public final String REQ_ACTION_CP_SHARE_IMG_TO_SDCARD = "cp_share_img_sdcard";

	static public final String REQ_ACTION_WX_JUMP_MINIPROGRAM = "wx-jump-miniprogram";

	// 支付宝支付
	static public final String REQ_ACTION_ALI_PAY = "ali-pay";

	// 推送通知
	static public final String REQ_ACTION_NOTICE_INFO = "get-notice-info";
	/**
	 * Paths begin with a slash and are appended directly to a host string, as OtherProcessor does
	 * with the voice host, so a host ending in a slash would produce a doubled one.
	 */
	public final static String PATH_REQUEST_NOTICE = "/capi/v1/notice/app";


		//聊天语音云对接核心api
		public final static  String PATH_SPEECH_RECOGNIZE_TOKEN_SIGN_URL = "/speech-recognize-server/api/v1/chat_room/tokenSign";
		/**
		 * OtherProcessor handles this action by posting to the voice host plus the speech path
		 * above, then replies under this same action with the signed data or with error 2001 or
		 * 2003.
		 */
		public final static String REQ_ACTION_GET_RTC_TOKEN = "get_rtc_token";

		/**
		 * In this recorder group, names and values do not always line up, for example this one
		 * holds "real_set_listener" and the account id setter holds "user_account_id"; only the
		 * value is compared.
		 */
		public final static  String REQ_ACTION_RECORD_SET_LISTENER = "real_set_listener";
		// 获取设备记录信息
		public final static  String REQ_ACTION_CHECK_DEVICE_RECORDS = "check_device_records";
		// 获取游戏设备id
		public final static  String REQ_ACTION_GET_DEVICEID = "get_deviceid";
		// 设置游戏设备id
		public final static  String REQ_ACTION_SET_DEVICEID = "set_deviceid";
		// 开始记录
		public final static  String REQ_ACTION_START_RECORDER = "start_recorder";

		// 停止记录
		public final static  String REQ_ACTION_STOP_RECORDER = "stop_recorder";

		// 设置用户账号id
		public final static  String REQ_ACTION_SET_USER_ACCOUNT_ID = "user_account_id";


		/**
		 * 正常登录实名认证弹窗
		 */
		public final static  String REQ_ACTION_RECORD_REAL_NAME_SHOW = "real_name_show_auth";
		/**
		 * This value uses a hyphen, while the other values in this group use underscores.
		 */
		public final static  String REQ_ACTION_RECORD_LOGIN_SHOW = "recordlogin-show";

		/**
		 * 实名制登录判断
		 */
		public final static  String REQ_ACTION_RECORD_CHECK_REAL_NAME = "real_name_check";

		/**
		 * 实名制绑定
		 */
		public final static  String REQ_ACTION_RECORD_BIND_USER_AUTH = "real_name_save";


		/**
		 * 实名制是否要验证
		 */
		public final static  String REQ_ACTION_RECORD_NEED_REAL_NAME_AUTH = "real_name_is_need";

		/**
		 * 开始验证
		 */
		public final static  String REQ_ACTION_RECORD_TRY_START_AUTH = "real_name_start_auth";

		/**
		 * 数据采集错误上报
		 */
		public final static  String REQ_ACTION_ERROR = "err_recorder";
	/**
	 * The constant names say STANDINGS but every value in this group starts with "wall-"; all
	 * eight values are distinct.
	 */
	static public final String REQ_ACTION_STANDINGS_OPEN_TASK_PANEL = "wall-open-log"; // 打开任务面板
	static public final String REQ_ACTION_STANDINGS_GET_TASKS = "wall-get-tasks"; // 获取任务列表
	static public final String REQ_ACTION_STANDINGS_GET_AWARD = "wall-get-award"; // 领奖
	static public final String REQ_ACTION_STANDINGS_GO_TASK = "wall-go-task"; // 去完成任务
	// APP下载
	static public final String REQ_ACTION_STANDINGS_APP_DOWNLOAD = "wall-app-download";
	/**
	 * This constant and the cross group's jump-result constant carry the same note but hold
	 * different values, "wall-jump-result" and "cross-jump-result", so a handler for one does not
	 * receive the other.
	 */
	static public final String REQ_ACTION_STANDINGS_JUMP_RESULT = "wall-jump-result"; // cp通知app下载或跳转完成
	static public final String REQ_ACTION_STANDINGS_CHECK_TASK = "wall-check-task"; // 检测任务状态
	//设置登录状态
	static public final String REQ_ACTION_STANDINGS_SET_LOGINED = "wall-logined";


	// 上报URL相关参数
	static public final String REQ_ACTION_SEND_URL_PARAM = "send-url-param";

	// 同盾
	static public final String REQ_ACTION_TONGDUN_BLACKBOX = "tongdun-blackbox";

	/**
	 * This value has no group prefix.
	 */
	static public final String REQ_ACTION_GAME_INIT = "game-init";

	/**
	 * Every constant in this group has a value starting with "cross-".
	 */
	static public final String REQ_ACTION_CROSS_RESET = "cross-reset"; // 重置状态缓存
	/**
	 * This constant and the destroy-ads constant below share the same note but hold different
	 * values, "cross-destroy" and "cross-destroy-ads", so they are separate actions.
	 */
	static public final String REQ_ACTION_CROSS_DESTROY = "cross-destroy"; // 销毁广告
	static public final String REQ_ACTION_CROSS_CREATE_ADS = "cross-create-ads"; // 创建广告
	static public final String REQ_ACTION_CROSS_DESTROY_ADS = "cross-destroy-ads"; // 销毁广告
	static public final String REQ_ACTION_CROSS_LOG = "cross-log";
	static public final String REQ_ACTION_CROSS_JUMP_RESULT = "cross-jump-result"; // cp通知app下载或跳转完成
	static public final String REQ_ACTION_CROSS_START_TIMER_AD = "cross-start-timer-ad"; // 开始定时跳转广告轮训
	static public final String REQ_ACTION_CROSS_STOP_TIMER_AD = "cross-stop-timer-ad"; // 停止定时跳转广告轮训
	static public final String REQ_ACTION_CROSS_AD_CHANGED = "cross-ad-changed"; // 跳转广告变化
	static public final String REQ_ACTION_CROSS_UNBIND_AD_CHANGED = "cross-unbind-ad-changed";
	static public final String REQ_ACTION_CROSS_JUMP = "cross-jump"; // 跳转
	static public final String REQ_ACTION_CROSS_APP_DOWNLOAD = "cross-app-download";


	// HTLog上报监听
	static public final String REQ_ACTION_HTLOG_REPORT = "htlog-report";

	// qq登录
	static public final String REQ_ACTION_QQ_LOGIN = "qq_login";

	// token登录
	static public final String REQ_ACTION_USER_TOKENLOGIN = "user-tokenlogin";

	// 游客登录
	static public final String REQ_ACTION_USER_VISITORLOGIN = "user-visitorlogin";

	/**
	 * The user login and query actions share the "user-" prefix.
	 */
	static public final String REQ_ACTION_USER_CODELOGIN = "user-codelogin";

	static public final String REQ_ACTION_USER_GETUSERINFO = "user-getuserinfo";

	/**
	 * This value contains upper-case letters, so a sender that lower-cases it will not match.
	 */
	static public final String REQ_ACTION_USER_GETIMEI = "user-getIMEI";


	static public final String REQ_ACTION_USER_ACCOUNT_LOGIN = "user-account-login"; // 账号登录
	static public final String REQ_ACTION_USER_ACCOUNT_REGISTER = "user-account-register"; // 账号注册
	static public final String REQ_ACTION_USER_ACCOUNT_RESET_PWD = "user-account-reset-pwd"; // 账号重置密码
    /**
     * The value abbreviates the word to "retri", unlike the constant name; the value is what must
     * be sent.
     */
    static public final String REQ_ACTION_USER_ACCOUNT_RETRIEVE_PWD = "user-account-retri-pwd"; //账号找回密码

    /**
     * This value and the send-verify-code value both use the "user-" prefix, like the account
     * actions above.
     */
    static public final String REQ_ACTION_USER_MOBILE_LOGIN = "user-mobile-login"; // 手机短信验证码登录
	static public final String REQ_ACTION_USER_SEND_VERIFY_CODE = "user-send-verify-code"; // 发送短信验证码


	// 切换用户账号
	static public final String REQ_ACTION_SWITCH_USER = "switch-user";

	// 微信
	public final static String REQ_ACTION_WX_GETCODE = "wx-getcode";

	/**
	 * The WeChat actions use the "wx-" prefix.
	 */
	public final static String REQ_ACTION_WX_ISINSTALLED = "wx-isinstalled";

	public final static String REQ_ACTION_WX_SHARE_TEXT = "wx-share-text";

	public final static String REQ_ACTION_WX_SHARE_IMG = "wx-share-img";
	static public final String REQ_ACTION_WX_SHARE_IMGPATH = "wx-share-imgpath";

	public final static String REQ_ACTION_WX_SHARE_URL = "wx-share-url";

	/**
	 * The constant name lacks the WX part, but the value still begins with "wx-share-".
	 */
	public final static String REQ_ACTION_GET_SHARE_DATA = "wx-share-get-data";  // 获取分享数据
	public final static String REQ_ACTION_WX_SHARE_URL_BY_PATH = "wx-share-url-by-path";
	/**
	 * This value starts with "qq-", not "wx-", although it sits in the "wx-" block.
	 */
	public final static String REQ_ACTION_QQ_SHARE_BY_PATH = "qq-image-share-by-path";

	public final static String REQ_ACTION_WX_PAY = "wx-pay";
	/**
	 * "app-pay" and "order-status" carry no provider prefix, unlike "wx-pay" above.
	 */
	public final static String REQ_ACTION_APP_PAY = "app-pay";
	public final static String REQ_ACTION_ORDER_STATUS = "order-status";

	// UMeng
	public final static String REQ_ACTION_UMENG_INIT = "umeng-init";
	/**
	 * Both values in this block start with "umeng-".
	 */
	public final static String REQ_ACTION_UMENG_EVENT = "umeng-event";
	public final static String REQ_ACTION_UMENG_GET_DEVICE = "umeng-get-device";
	// 开始下载
	public final static String REQ_ACTION_START_DOWNLOAD = "start_download";
	// 开始一键登录认证
    public final static String REQ_START_AUTH = "start_onekey_auth";
    // 预初始化SDK
    public final static String REQ_INIT_SDK = "pre_init_sdk";
	// 显示loading
	public final static String REQ_ACTION_SHOW_LOADING = "show_loading";
	// 隐藏loading
	public final static String REQ_ACTION_HIDE_LOADING = "hide_loading";
    //穿山甲
    public final static String REQ_ACTION_TT_TRACK_LOGIN_EVENT = "tt-track-login";
    /**
     * The tracking values use the "tt-track-" prefix, while the ad requests further down use
     * "tt-ad-"; the two sets are separate actions.
     */
    public final static String REQ_ACTION_TT_TRACK_REGISTER_EVENT = "tt-track-register";
	public final static String REQ_ACTION_TT_TRACK_PURCHASE_EVENT = "tt-track-purchase";
	/**
	 * This value starts with "gdt-" even though it sits in the "tt-track-" block.
	 */
	public final static String REQ_ACTION_SHOW_GDT_SPLASH = "gdt-splash-ad";



	/**
	 * These values mostly start with "gdt-". Some names mix upper and lower case, but the values
	 * are all lower case.
	 */
	public final static String REQ_ACTION_SHOW_GDT_REWARD_VIDEO = "gdt-rewardedvideo";
	public final static String REQ_ACTION_SHOW_GDT_BANNER = "gdt-showbanner";
	/**
	 * This value and the close value on the next line are separate actions; closing is requested
	 * explicitly.
	 */
	public final static String REQ_ACTION_GDT_Native_Express = "gdt-native-express";
	public final static String REQ_ACTION_GDT_Native_Express_CLOSE="gdt-native-express-close";
	public final static String REQ_ACTION_HIDE_GDT_BANNER = "gdt-hidebanner";

	/**
	 * The three unified actions share the "gdt-native-unified-" prefix.
	 */
	public final static String REQ_ACTION_GDT_UNIFIED_DATA = "gdt-native-unified-data";
	public final static String REQ_ACTION_GDT_UNIFIED_VIDEO = "gdt-native-unified-video";
	public final static String REQ_ACTION_GDT_UNIFIED_CLOSE_VIDEO = "gdt-native-unified-close-video";


	public final static String REQ_ACTION_SHOW_GDT_INTERACTION = "gdt-show-interaction";


	//穿山甲请求码
	public final static String REQ_ACTION_AD_SHOW_EXPRESS_SPLASH = "tt-ad-showexpresssplash";
	/**
	 * Express and non-express variants are separate actions, for example "tt-ad-showbanner" and
	 * "tt-ad-showexpressbanner", each with its own hide value.
	 */
	public final static String REQ_ACTION_SHOW_TT_SPLASH = "tt-ad-splash";
	public final static String REQ_ACTION_SHOW_TT_FULLSCREEN_VIDEO = "tt-ad-fullscreenvideo";
	public final static String REQ_ACTION_AD_SHOW_EXPRESS_FULL_SCREEN_VIDEO = "tt-ad-showexpressfullscreenvideo";
	public final static String REQ_ACTION_SHOW_TT_REWARD_VIDEO = "tt-ad-rewardedvideo";
	public final static String REQ_ACTION_AD_SHOW_EXPRESS_REWARDED_VIDEO = "tt-ad-showexpressrewardedvideo";
	public final static String REQ_ACTION_AD_SHOW_EXPRESS_BANNER = "tt-ad-showexpressbanner";
	public final static String REQ_ACTION_SHOW_TT_BANNER = "tt-ad-showbanner";
	public final static String REQ_ACTION_HIDE_TT_BANNER = "tt-ad-hidebanner";
	public final static String REQ_ACTION_AD_HIDE_EXPRESS_BANNER = "tt-ad-hideexpressbanner";
	public final static String REQ_ACTION_SHOW_TT_INTERATION = "tt-ad-interaction";

	//vivo广告请求码
	public final static String REQ_ACTION_SHOW_VIVO_REWARD_VIDEO = "vivo-rewardedvideo";
	/**
	 * Each network block has its own show-banner and hide-banner pair, plus a reward-video and an
	 * interaction action.
	 */
	public final static String REQ_ACTION_SHOW_VIVO_BANNER = "vivo-showbanner";
	public final static String REQ_ACTION_HIDE_VIVO_BANNER = "vivo-hidebanner";
	public final static String REQ_ACTION_SHOW_VIVO_INTERACTION = "vivo-show-interaction";

	//oppo广告请求码
	public final static String REQ_ACTION_SHOW_OPPO_REWARD_VIDEO = "oppo-rewardedvideo";
	public final static String REQ_ACTION_SHOW_OPPO_BANNER = "oppo-showbanner";
	public final static String REQ_ACTION_HIDE_OPPO_BANNER = "oppo-hidebanner";
	/**
	 * Interaction values are spelled differently across networks, some "-show-interaction" and
	 * some "-ad-interaction", so each must be copied per network.
	 */
	public final static String REQ_ACTION_SHOW_OPPO_INTERATION = "oppo-ad-interaction";

	public final static String REQ_ACTION_SHOW_XM_INTERACTION = "xiaomi-show-interaction";
	public final static String REQ_ACTION_SHOW_XM_REWARD_VIDEO = "xiaomi-rewardedvideo";
	public final static String REQ_ACTION_SHOW_XM_BANNER = "xiaomi-showbanner";
	public final static String REQ_ACTION_HIDE_XM_BANNER = "xiaomi-hidebanner";

	public final static String REQ_ACTION_SHOW_GOOGLE_REWARD_VIDEO = "google-rewardedvideo";
	public final static String REQ_ACTION_SHOW_GOOGLE_BANNER = "google-showbanner";
	public final static String REQ_ACTION_HIDE_GOOGLE_BANNER = "google-hidebanner";
	public final static String REQ_ACTION_SHOW_GOOGLE_INTERACTION = "google-ad-interaction";

	//applovin广告请求码
	public final static String REQ_ACTION_SHOW_APPLOVIN_REWARD_VIDEO = "applovin-rewardedvideo";
	public final static String REQ_ACTION_SHOW_APPLOVIN_BANNER = "applovin-showbanner";
	public final static String REQ_ACTION_HIDE_APPLOVIN_BANNER = "applovin-hidebanner";
	public final static String REQ_ACTION_SHOW_APPLOVIN_INTERACTION = "applovin-ad-interaction";


	//4399广告sdk
	public final static String REQ_ACTION_SHOW_4399_REWARD_VIDEO = "4399-ad-rewardedvideo";
	/**
	 * These values start with "4399-ad-", unlike the applovin block above, which has no "-ad-" in
	 * its banner or video values.
	 */
	public final static String REQ_ACTION_SHOW_4399_BANNER = "4399-ad-showbanner";
	public final static String REQ_ACTION_HIDE_4399_BANNER = "4399-ad-hidebanner";
	public final static String REQ_ACTION_SHOW_4399_INTERATION = "4399-ad-interaction";

    // 本地存储key
    public final static String STORAGE_KEY_USERINFO = "__app_sdk_UserInfo";
    /**
     * These keys name entries in local storage; OtherProcessor reads saved user info under the
     * user-info key, so renaming either key leaves data saved under the old key unread.
     */
    public final static String STORAGE_KEY_TOKEN = "__app_sdk_TokenInfo";



}
