/*
 * Action strings that QQProcessor matches in digest and uses for its replies; the code-login
 * action is not handled there.
 */
package com.lanbero.gamesdk.plugin.qq;

public class Consts {
    /**
     * qq登录
     */
    public static final String REQ_ACTION_QQ_LOGIN = "qq_login";
    /**
     * qq图片分享
     */
    public static final String REQ_ACTION_QQ_SHARE_BY_PATH = "qq-image-share-by-path";
    /**
     * 判断是否安装了QQ
     */
    public static final String REQ_ACTION_QQ_ISINSTALLED = "qq-isinstalled";
    /**
     * 验证码登录
     */
    public static final String REQ_ACTION_USER_CODELOGIN = "user-codelogin";
}
