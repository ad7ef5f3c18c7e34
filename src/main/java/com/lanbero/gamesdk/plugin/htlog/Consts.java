/*
 * Holds the string constants of the HT log plugin: two server paths, the event names that
 * HTLogProcessor writes into each HTLog it builds from bus events, and the command actions that
 * its digest method switches on.
 */
package com.lanbero.gamesdk.plugin.htlog;

public class Consts {
    public static final String PATH_HTLOG_URL = "/htlog/api/v1/log";
    public static final String PROMPTLY_LOG = "/wxlog/api/v1/log/app/promptly";
    public static final String HTEventNameInit = "sdk_init";
    public static final String HTEventNameLogin = "sdk_login";
    public static final String HTEventNameWechatResult = "sdk_wxcode_login";
    /**
     * Both the share-start and the share-end events use this name, so their two reports differ
     * only in the contents of their property maps.
     */
    public static final String HTEventNameShare = "sdk_share";
    public static final String HTEventNamePayStart = "sdk_pay_start";
    public static final String HTEventNamePayEnd = "sdk_pay_end";
    public static final String HTEventNameLoginOut = "sdk_logout";
    public static final String HTEventNameOnekeyStart = "sdk_one_key_start";
    public static final String HTEventNameOnekeyClose = "sdk_one_key_close";
    public static final String HTEventNameOnekeyLogin = "sdk_one_key_login";
    public static final String HTEventNameOnekeyOther = "sdk_one_key_other";
    public static final String HTEventNameVideAdShow = "sdk_video_ad_show";
    /**
     * The two actions below are matched in digest, and once handled each is also sent back through
     * the proxy with no extra data.
     */
    public static final String REQ_ACTION_SET_USER_ACCOUNT_ID = "user_account_id";
    public static final String REQ_ACTION_REPORT_LOG_POST = "report_log_post";
    public static final String REQ_ACTION_HTLOG_REPORT = "htlog-report";

}
