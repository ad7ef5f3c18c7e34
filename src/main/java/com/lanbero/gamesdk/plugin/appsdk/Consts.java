/*
 * Shared string constants for the app SDK plugin: command action names compared with
 * Command.action, storage keys, and relative server paths, some of which OrderManager appends to
 * the pay-center host.
 */
package com.lanbero.gamesdk.plugin.appsdk;

public class Consts {
    /**
     * Action values must match the caller's strings exactly, spelling included, since processors
     * compare them in a switch on string equality.
     */
    public static final String REQ_ACTION_QQ_LOGIN = "qq_login";
    public static final String REQ_ACTION_SWITCH_USER = "switch-user";
    public static final String REQ_ACTION_ON_USER_LOGIN = "on_user_logined";
    public static final String REQ_ACTION_USER_VISITORLOGIN = "user-visitorlogin";
    public static final String REQ_ACTION_USER_TOKENLOGIN = "user-tokenlogin";
    public static final String REQ_ACTION_USER_CODELOGIN = "user-codelogin";
    public static final String REQ_ACTION_USER_ACCOUNT_LOGIN = "user-account-login";
    public static final String REQ_ACTION_USER_MOBILE_LOGIN = "user-mobile-login";
    public static final String REQ_ACTION_USER_GETIMEI = "user-getIMEI";
    public static final String REQ_ACTION_DEVICE_INFO = "get-devie-info";

    public static final String REQ_ACTION_USER_TRY_BIND = "user-try-bind";
    public static final String REQ_ACTION_USER_LOGOUT = "user-logout";
    public static final String REQ_ACTION_USER_SEND_VERIFY_CODE = "user-send-verify-code";
    public static final String REQ_ACTION_USER_ACCOUNT_REGISTER = "user-account-register";
    public static final String REQ_ACTION_USER_ACCOUNT_RETRIEVE_PWD = "user-account-retri-pwd";
    public static final String REQ_ACTION_USER_ACCOUNT_RESET_PWD = "user-account-reset-pwd";

    public static final String REQ_ACTION_USER_GETUSERINFO = "user-getuserinfo";
    /**
     * These two are the actions OrderProcessor handles: app-pay creates an order and then a pay
     * order, order-status polls the order state.
     */
    public static final String REQ_ACTION_APP_PAY = "app-pay";
    public static final String REQ_ACTION_ORDER_STATUS = "order-status";

    /**
     * Keys for values kept through StorageHelper; OrderManager reads the user-info key to attach
     * uniqueId to order requests.
     */
    public static final String STORAGE_KEY_TOKEN = "__app_sdk_TokenInfo";
    public static final String STORAGE_KEY_PUSH_ALIAS = "__app_sdk_PushAlias";
    public static final String STORAGE_KEY_USERINFO = "__app_sdk_UserInfo";

    /**
     * Paths are relative and are joined to a host string by plain concatenation, so they keep
     * their leading slash.
     */
    public static final String PATH_CODE_LOGIN = "/ucenter-app-server/api/v1/login";
    public static final String PATH_CODE_LOGIN_V3 = "/ucenter-app-server/api/v3/login";
    public static final String PATH_TOKEN_LOGIN = "/ucenter-app-server/api/v1/login/token";
    /**
     * Order paths used by OrderManager: basic order creation, pay order creation, then status
     * polling.
     */
    public static final String PATH_BASE_ORDER = "/pay-app-server/api/v1/order/basic";
    public static final String PATH_PAY_ORDER = "/pay-app-server/api/v1/order/pay";
    public static final String PATH_ORDER_STATUS = "/pay-app-server/api/v1/order/status";
    public static final String PATH_SEND_VERIFY_CODE = "/ucenter-app-server/api/v1/login/verify/code";

    public static final String PATH_ACCOUNT_USER_REGISTER = "/ucenter-app-server/api/v1/login/account/number/register";
    public static final String PATH_ACCOUNT_RETRIEVE_PASSWORD = "/ucenter-app-server/api/v1/login/account/number/getbackPass";
    public static final String PATH_ACCOUNT_RESET_PASSWORD = "/ucenter-app-server/api/v1/login/account/number/resetPass";
}
