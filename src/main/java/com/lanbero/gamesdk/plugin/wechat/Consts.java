/*
 * Defines the action strings that name each WeChat request: init, install check, login code,
 * payment, the share variants and a mini-program jump. It also holds an API path for share data.
 * The entry activities use the login-code and payment actions as the action of their response
 * commands.
 */
package com.lanbero.gamesdk.plugin.wechat;

public class Consts {


    // --- REQ ACTION ---
    /** 微信初始化请求 */
    public static final String REQ_ACTION_WX_INIT = "wx-init";
    /** 微信状况检查请求 */
    public static final String REQ_ACTION_WX_ISINSTALLED= "wx-isinstalled";
    /** 获取微信code请求 */
    public static final String REQ_ACTION_WX_GETCODE	= "wx-getcode";
    /** 微信支付请求 */
    public static final String REQ_ACTION_WX_PAY 		= "wx-pay";
    /** 微信URL分享 */
    public static final String REQ_ACTION_WX_SHARE_URL 		= "wx-share-url";
    /** 微信文字分享 */
    public static final String REQ_ACTION_WX_SHARE_TEXT 		= "wx-share-text";
    /** 微信图片分享 */
    public static final String REQ_ACTION_WX_SHARE_IMG 		= "wx-share-img";
    public static final String REQ_ACTION_WX_SHARE_IMGPATH 		= "wx-share-imgpath";
    public static final String REQ_ACTION_WX_JUMP_MINIPROGRAM 		= "wx-jump-miniprogram";
    public static final String REQ_ACTION_WX_SHARE_URL_BY_PATH = "wx-share-url-by-path";
    public static final String REQ_ACTION_GET_SHARE_DATA  = "wx-share-get-data";

    /**
     * This is a path only, with no scheme or host.
     */
    public static final String  PATH_SHARE_DATA = "/share/api/v1/scheme/all";
}
