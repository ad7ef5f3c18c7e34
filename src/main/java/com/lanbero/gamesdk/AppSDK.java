/*
 * Turns each SDK feature into an action string plus a parameter map sent to the GameSDK singleton,
 * through onSyncMessage for immediate answers or through callBack for replies that come later.
 * callBack parks the caller's handler in mHandlerMap under the action. The receiver installed by
 * registerGameHandler parses each reply as a Command, runs the handler stored under its action and
 * usually clears it, then forwards the raw JSON to the game's own GameSDKHandler. Payment and
 * code-based login chain further actions from inside handlers. initSDK or initialize must run
 * first, and initAd sets currentAdType, which picks the ad action names.
 */
package com.lanbero.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanbero.gamesdk.common.AdInteractionOption;
import com.lanbero.gamesdk.common.AppSDKAdConfig;
import com.lanbero.gamesdk.common.AppSDKConfig;
import com.lanbero.gamesdk.common.AppSDKTrackConfig;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.Command.CommandMeta;
import com.lanbero.gamesdk.common.Consts;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.HTLog;
import com.lanbero.gamesdk.common.ICallback;
import com.lanbero.gamesdk.common.IObserver;
import com.lanbero.gamesdk.common.NoticeInfo;
import com.lanbero.gamesdk.common.PurchaseTrackData;
import com.lanbero.gamesdk.common.PushEventListener;
import com.lanbero.gamesdk.common.RealNameAuthListener;
import com.lanbero.gamesdk.common.UserInfo;
import com.lanbero.gamesdk.common.UserTrackData;
import com.lanbero.gamesdk.common.interf.BackPressedSink;
import com.lanbero.gamesdk.common.utils.JsonHelper;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.log.AndroidLogAdapter;
import com.lanbero.gamesdk.common.utils.log.Log;
import com.lanbero.gamesdk.common.wechat.WeChatShareData;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so mHandlerMap and currentAdType are shared by every caller in the
 * process, and a call made from one screen can replace a handler stored by a call made from
 * another.
 */
public class AppSDK {

    private static final String TAG = "AppSDK";
    /**
     * Holds at most one handler per action. A reply arriving through registerGameHandler is
     * delivered to whichever handler is stored under its action. Two overlapping calls with the
     * same action therefore share a single slot, which holds the latest caller's handler.
     */
    private static Map<String, CompletionHandler> mHandlerMap = new HashMap<>();

    /**
     * Ad network selector read by the show and hide ad methods through the getXxxActionByType
     * switches. It stays 0 until initAd runs, so before that the actions listed under case 0 are
     * used. initAd stores any int it is given, and a type with no case falls back to those same
     * case-0 actions.
     */
    private static int currentAdType = 0;
    /**
     * 验证码类型
     */
    // 登录校验码
    public static final String VERIFYCODE_LOGIN_TYPE = "login";
    // 注册校验码
    public static final String VERIFYCODE_REGISTER_TYPE = "register";
    // 绑定手机校验码
    public static final String VERIFYCODE_BINDING_TYPE = "binding";
    // 重置密码校验码
    public static final String VERIFYCODE_RESETPWD_TYPE = "resetPass";

    /**
     * 小程序启动类型
     */
    // 正式版
    public static final int Mini_Program_Type_Release = 0;
    // 测试版
    public static final int Mini_Program_Type_Test = 1;
    // 体验版
    public static final int Mini_Program_Type_Preview = 2;

    /**
     * Groups the Mini_Program_Type_ launch values declared above; SOURCE retention keeps it out of
     * the compiled class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MiniProgramType{};

    /**
     * Applied to the type parameter of sendVerifyCode. It is declared without a retention, so the
     * Java default CLASS retention applies.
     */
    public @interface VerifyCodeType{};

    /**
     * 账号登录
     */
    public static void accountLogin(String accountName, String accountPwd, final CompletionHandler<UserInfo> completionHandler) {
        Log.d(TAG, "accountLogin");
        Map map = new HashMap();
        map.put("accountName", accountName);
        map.put("accountPwd", accountPwd);
        Log.d(TAG, "AppSDK mobileLogin | accountName=" + accountName);
        // The password goes into the parameter map but is left out of the log line. A null reply
        // map reaches the caller as a null UserInfo with the same meta; otherwise
        // UserInfo.transFormToUserInfo builds the result. The other login methods in this class
        // follow the same two-way split.
        callBack("user-account-login", map, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, CommandMeta meta) {
                if (null == map) {
                    completionHandler.completed(null, meta);
                } else {
                    UserInfo info = UserInfo.transFormToUserInfo(map);
                    completionHandler.completed(info, meta);
                }
            }
        });
    }

    /**
     * 账号注册
     */
    public static void accountRegister(String accountName, String accountPwd, String smsCode, final CompletionHandler<UserInfo> completionHandler) {
        Log.d(TAG, "accountRegister");
        Map map = new HashMap();
        map.put("accountName", accountName);
        map.put("accountPwd", accountPwd);
        map.put("smsCode", smsCode);
        Log.d(TAG, "AppSDK mobileLogin | accountName=" + accountName);
        // The SMS code is sent next to the name and password, and the reply is turned into a
        // UserInfo by the same null-map rule as accountLogin.
        callBack("user-account-register", map, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, CommandMeta meta) {
                if (null == map) {
                    completionHandler.completed(null, meta);
                } else {
                    UserInfo info = UserInfo.transFormToUserInfo(map);
                    completionHandler.completed(info, meta);
                }
            }
        });
    }

    /**
     * 添加推送监听
     *
     * @param listener
     */
    public static void addPushListener(PushEventListener listener) {
        GameSDK.getInstance().addPushCallback(listener);
    }

    /**
     * 支付宝支付
     *
     * @param payData
     * @param handler
     */
    public static void aliPay(PayData payData, CompletionHandler handler) {

        // Three-step payment. createOrder sends app-pay with goodsId, ext and payType "aliPay"; a
        // non-null reply supplies aliPayInfo, which is sent as orderInfo under ali-pay; if that
        // step succeeds, order-status is sent with the original app-pay reply map m, and the
        // caller's handler receives that last reply directly.
        Map params = new HashMap();
        params.put("goodsId", payData.goodsId);
        params.put("ext", payData.ext);
        params.put("payType", "aliPay");
        // A null app-pay reply stops the chain at the first step, and the caller gets a null
        // result with the create-order meta.
        createOrder(params, new CompletionHandler<Map>() {
            @Override
            public void completed(final Map m, CommandMeta meta) {
                Log.d(TAG, "payCompletionHandler " + m + " : " + meta);
                if (null == m) {
                    handler.completed(null, meta);
                } else {
                    String aliPayInfo = SafeMap.transformTo(m, "aliPayInfo", null);
                    Map payInfoMap = new HashMap();
                    payInfoMap.put("orderInfo", aliPayInfo);
                    callBack("ali-pay", payInfoMap, new CompletionHandler<Map>() {
                        @Override
                        public void completed(Map map, CommandMeta meta) {
                            Log.d(TAG, "checkCompletionHandler " + map + " : " + meta);
                            // A null meta counts as success here, so only a non-null meta with a
                            // non-zero errCode ends the chain before order-status; the caller then
                            // gets a null result and the ali-pay meta.
                            if (null != meta && 0 != meta.errCode) {
                                // 错误
                                handler.completed(null, meta);
                            } else {
                                // 指令成功,直接查询订单
                                AppSDK.callBack("order-status", m, handler);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 支付宝支付，返回值为 Map<String,Object>
     *
     * @param payDataJSON payData 格式的 json 字符串
     * @param handler
     */
    public static void aliPay(String payDataJSON, CompletionHandler<Map<String, Object>> handler) {
        Log.d(TAG, "AppSDK aliPay | payDataJSON=" + payDataJSON);
        // PayData.transform yields null for JSON it cannot parse; that case is answered at once
        // with META_CODE_PARAMS_ERROR and nothing is sent. Parsed JSON missing goodsId or ext
        // still goes ahead, with those fields as transform left them.
        PayData payDataModel = PayData.transform(payDataJSON);
        if (payDataModel == null) {
            CommandMeta meta = new CommandMeta();
            meta.errCode = Consts.META_CODE_PARAMS_ERROR;
            meta.errMsg = "payData format invalid";

            handler.completed(null, meta);
            return;
        }

        aliPay(payDataModel, handler);
    }

    /**
     * @param activity
     */
    public static void bindActivity(Activity activity) {
        // Does nothing when the GameSDK instance is null; pause, resume, unbindActivity and
        // onBackPressed use the same guard.
        if (GameSDK.getInstance() != null) {
            Log.d(TAG, "AppSDK bindActivity");
            GameSDK.getInstance().bindActivity(activity);
        }
    }

    /**
     * 绑定推送别名
     *
     * @param alias string
     * @return 绑定结果
     */
    public static boolean bindPushAlias(String alias) {
        Log.d(TAG, "AppSDK bindPushAlias | alias=" + alias);
        return GameSDK.getInstance().bindPushAlias(alias);
    }

    /**
     * 提交实名(姓名，身份证号)
     */
    public static void bindUserRealNameAuth(String name, String idCard, final CompletionHandler<Boolean> completionHandler) {
        Log.d(TAG, "AppSDK bindUserRealNameAuth");
        Map map = new HashMap();
        map.put("name", name);
        map.put("idCard", idCard);
        // uniqueId is added only when a current user with a non-null uniqueId exists; otherwise
        // real_name_save goes out with name and idCard alone.
        UserInfo userInfo = getUserInfo();
        if (userInfo != null && userInfo.uniqueId != null){
            map.put("uniqueId", userInfo.uniqueId);
        }
        callBack("real_name_save", map, new CompletionHandler<Map>() {
            @Override
            public void completed(Map stringObjectMap, CommandMeta meta) {
                // isRealNameAuthed falls back to false, and the handler is called with that
                // boolean and the meta whatever the errCode is.
                boolean isRealNameAuthed = SafeMap.transformTo(stringObjectMap, "isRealNameAuthed", false);
                completionHandler.completed(isRealNameAuthed, meta);
            }
        });
    }

    /**
     * Stores the handler under the action, then sends the action and params to GameSDK. If a
     * handler is already stored for this action, the new one replaces it, so the next reply
     * reaches the new caller. A null handler is allowed; the reply then finds nobody to call.
     */
    private static <T> void callBack(String action, @Nullable Map p, CompletionHandler<T> handler) {
        Log.d(TAG, "AppSDK callBack | action=" + action);
        // The handler is stored before onMessage runs, so a reply delivered while onMessage is
        // still running finds it. Storing it afterwards would let such a reply pass with no
        // handler and leave the late handler waiting for a reply that has already gone by.
        CompletionHandler h = mHandlerMap.get(action);
        if (h == null) {
            mHandlerMap.put(action, handler);
            if (GameSDK.getInstance() == null) {
                Log.d(TAG, "Instance is null");
            }
            if (action == null) {
                Log.d(TAG, "Action is null");
            }
            if (p == null) {
                Log.d(TAG, "extra is null");
            }
        } else {
            // A repeat call on any recorder action also drops the start_recorder slot, which
            // sendMsg otherwise keeps across replies. For start_recorder itself the slot is
            // refilled just below with the new handler.
            if ("start_recorder".equals(action) || "stop_recorder".equals(action) || "err_recorder".equals(action)) {
                Log.d(TAG, "接收到 REQ_ACTION_STOP_RECORDER 消息");
                mHandlerMap.remove("start_recorder");
            }
            // The new caller's handler takes the slot, so the reply reaches the caller who asked.
            mHandlerMap.remove(action);
            mHandlerMap.put(action, handler);
        }
        GameSDK.getInstance().onMessage(action, p);
    }

    /**
     * 检查用户是否已实名
     *
     * @param completionHandler
     */
    public static void checkUserRealNameAuth(final CompletionHandler<Boolean> completionHandler) {
        Log.d(TAG, "AppSDK checkUserRealNameAuth");
        UserInfo info = getUserInfo();
        if (info != null) {
            Log.d(TAG, "uniqueId = " + info.uniqueId);
        } else {
            Log.d(TAG, "UserInfo is null");
        }

        Map map = new HashMap();
        // Unlike the other real-name calls, uniqueId is always sent: the empty string when there
        // is no current user, otherwise the user's own value, which may be null.
        map.put("uniqueId", info == null ? "" : info.uniqueId);
        callBack("real_name_check", map, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, CommandMeta meta) {
                // isRealName falls back to false, so a reply without that key reads as not
                // verified.
                boolean isRealName = SafeMap.transformTo(map, "isRealName", false);
                completionHandler.completed(isRealName, meta);
            }
        });
    }

    public static void checkWallTaskStatus(CompletionHandler handler){
        Log.d(TAG, "AppSDK checkWallTaskStatus");
        // Sends no parameters and gives the caller's handler straight to callBack, so the caller
        // receives the raw reply map and meta.
        callBack("wall-check-task", null, handler);
    }

    /**
     * 清除用户数据
     */
    public static void clearUserData() {
        Log.d(TAG, "AppSDK clearUserData ");
        GameSDK.getInstance().clearUserData();
    }

    /**
     * 点击跨端广告
     *
     * @param prId
     * @param adsId
     * @param handler
     */
    public static void clickCrossAd(final String prId, final String adsId, final CompletionHandler handler) {
        Log.d(TAG, "AppSDK clickCrossAd |prId=" + prId + " |adsId=" + adsId);

        // adsId travels as actionUniqueId, the same key that destroyCrossAd, resetCrossAd, the
        // timer calls, logShowDrawerAd and the ad-change registration use.
        Map params = new HashMap();
        params.put("prId", prId);
        params.put("actionUniqueId", adsId);
        callBack("cross-jump", params, new CompletionHandler<Map>() {
            @Override
            public void completed(final Map m, CommandMeta meta) {
                // errCode 0 goes on to one of two follow-ups chosen by appUrl; any other code is
                // passed to the caller with a null result and the cross-jump meta.
                if (0 == meta.errCode) {
                    // 指令成功
                    String url = m.containsKey("appUrl") ? (String) m.get("appUrl") : null;
                    // A non-empty appUrl selects cross-app-download, which receives the whole
                    // cross-jump reply map. A missing or empty appUrl selects launchMiniProgram
                    // with wechatId, path and envVersion read from the same map, envVersion
                    // falling back to 0.
                    if (!TextUtils.isEmpty(url)) {
                        //需要下载的
                        callBack("cross-app-download", m, new CompletionHandler<Map>() {
                            @Override
                            public void completed(Map map, CommandMeta meta) {
                                Map result = new HashMap();
                                // Both branches report back to GameSDK with cross-jump-result,
                                // holding result 1 for errCode 0 and 0 otherwise plus prId, and
                                // then call the caller with a null result and the follow-up's
                                // meta. Example: a download reply with errCode 0 sends {result=1,
                                // prId=prId}.
                                result.put("result", meta.errCode == 0 ? 1 : 0);
                                result.put("prId", prId);
                                GameSDK.getInstance().onMessage("cross-jump-result", result);
                                handler.completed(null, meta);
                            }
                        });
                    } else {
                        // 拉起小程序
                        launchMiniProgram(SafeMap.transformTo(m, "wechatId", null), SafeMap.transformTo(m, "path", null), SafeMap.transformTo(m, "envVersion", 0), new CompletionHandler() {
                            @Override
                            public void completed(Object o, CommandMeta commandMeta) {
                                Map result = new HashMap();
                                result.put("result", commandMeta.errCode == 0 ? 1 : 0);
                                result.put("prId", prId);
                                GameSDK.getInstance().onMessage("cross-jump-result", result);
                                handler.completed(null, commandMeta);
                            }
                        });
                    }
                } else {
                    // 指令失败，返回失败原因
                    handler.completed(null, meta);
                }
            }
        });
    }

    public static String convertToJSON(Object obj) {
        if (obj == null) return null;

        // Uses the Jackson 1.x ObjectMapper. Null input and any serialization exception both give
        // null, and the exception is only printed.
        ObjectMapper mapper = new ObjectMapper();
        try {
            String json = mapper.writeValueAsString(obj);
            Log.d(TAG, "obj=" + String.valueOf(obj.getClass()) + " json=" + json);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object convertToJavaObject(String json, String className) {
        try {
            Log.d(TAG, "json=" + json + "  className=" + className);
            // Loads the class by its fully qualified name and maps the JSON onto it. An unknown
            // class name, malformed JSON or a mapping error all return null after the stack trace
            // is printed.
            Class clazz = Class.forName(className);
            ObjectMapper mapper = new ObjectMapper();
            return mapper.readValue(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 创建跨端广告
     *
     * @param adsId
     * @param sex
     * @param channel
     * @param origChannel
     * @param handler
     */
    public static void createCrossAd(final String adsId, final int sex, @Nullable String channel, @Nullable String origChannel, CompletionHandler handler) {
        Log.d(TAG, "AppSDK createCrossAd |adsId=" + adsId + "|sex=" + sex + "|channel=" + channel + "|origChannel=" + origChannel);

        // sex is sent as a string, so 1 becomes "1". channel and origChannel keys are left out
        // entirely when null rather than sent with a null value.
        Map<String, String> p = new HashMap();
        p.put("adsId", adsId);
        p.put("sex", String.valueOf(sex));
        if (channel != null) {
            p.put("channel", channel);
        }
        if (origChannel != null) {
            p.put("origChannel", origChannel);
        }
        callBack("cross-create-ads", p, handler);
    }

    private static void createOrder(Map params, CompletionHandler handler) {
        // Shared by aliPay and wxPay, so both order requests use the one app-pay slot; a second
        // payment started before the first order reply arrives replaces the first caller's
        // handler.
        callBack("app-pay", params, handler);
    }

    /**
     * 本地输出
     *
     * @param content
     */
    public static void d(String content) {
        Log.d(content);
    }

    public static void d(String tag, String content) {
        Log.d(tag, content);
    }

    public static void destroyCrossAd(final String adsId) {
        Log.d(TAG, "AppSDK destroyCrossAd |adsId=" + adsId);

        Map p = new HashMap();
        p.put("actionUniqueId", adsId);
        // Passes a null handler, so callBack stores a null entry for cross-destroy and the reply
        // reaches no AppSDK handler, only the forwarding to the game's handler.
        callBack("cross-destroy", p, null);
    }

    public static void downloadFile(final String url, final String fileName, final boolean autoInstallAPK) {
        // isInstallApk carries autoInstallAPK as a Boolean. The reply handler only writes a log
        // line, so callers learn nothing of the download result through this method.
        HashMap param = new HashMap();
        param.put("downloadUrl", url);
        param.put("saveFile", fileName);
        param.put("isInstallApk", autoInstallAPK);
        callBack("start_download", param, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, CommandMeta commandMeta) {
                Log.d(TAG, "12121212");
            }
        });
    }

    public static void e(String content) {
        Log.e(content);
    }

    public static void e(String tag, String content) {
        Log.e(tag, content);
    }

    public static void getBlackBox() {
        Log.d(TAG, "getBlackBox");
        // The blackBox value is only logged, and only when the reply map is non-null and has that
        // key; nothing is returned to the caller.
        callBack("tongdun-blackbox", null, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, CommandMeta commandMeta) {
                if (null != map && map.containsKey("blackBox")) {
                    Log.d(TAG, (String) map.get("blackBox"));
                }
            }
        });
    }

    private static String getHideBannerAdActionByType(int adType) {
        Log.d(TAG, "AppSDK getHideBannerAdActionByType | adType=" + adType);
        // Maps currentAdType values 0 to 7 to a hide-banner action, and any other value falls back
        // to the case-0 action. The show, interaction and video switches below use the same
        // numbers, and initAd stores the app id for the same type.
        switch (adType) {
            case 2:
                return "xiaomi-hidebanner";
            case 5:
                return "oppo-hidebanner";
            case 3:
                return "vivo-hidebanner";
            case 4:
                return "4399-ad-hidebanner";
            case 0:
                return "tt-ad-hidebanner";
            case 1:
                return "gdt-hidebanner";
            case 6:
                return "google-hidebanner";
            case 7:
                return "applovin-hidebanner";
            default:
                return "tt-ad-hidebanner";
        }
    }

    /**
     * 获取机器设备id
     *
     * @return
     */
    @Nullable
    public static String getIMEI() {
        Log.d(TAG, "getIMEI");
        // Asks GameSDK synchronously. A String answer is returned as it is; any other answer, null
        // included, becomes the empty string.
        Object imei = GameSDK.getInstance().onSyncMessage("user-getIMEI", null);
        if (imei instanceof String) {
            Log.d(TAG, "AppSDK getIMEI | imei=" + imei);
            return (String) imei;
        }
        Log.d(TAG, "AppSDK getIMEI | imei=null");
        return "";
    }

    /**
     * 获取公告信息
     *
     * @param type
     * @param platformName
     * @param osName
     * @param detailType
     * @param completionHandler
     */
    public static void getNoticeInfo(int type, String platformName, String osName, String detailType, final CompletionHandler<NoticeInfo> completionHandler) {
        Log.d(TAG, "getNoticeInfo");
        Map map = new HashMap();
        // tp is always sent; p1, p2 and p3 are added only for non-null arguments, so a null
        // argument means the key is absent rather than present with a null value.
        map.put("tp", type);
        if (null != platformName) map.put("p1", platformName);
        if (null != osName) map.put("p2", osName);
        if (null != detailType) map.put("p3", detailType);
        callBack("get-notice-info", map, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, CommandMeta meta) {
                if (null == map) {
                    completionHandler.completed(null, meta);
                } else {
                    NoticeInfo info = NoticeInfo.transFormToNoticeInfo(map);
                    completionHandler.completed(info, meta);
                }
            }
        });
    }

    private static String getShowBannerAdActionByType(int adType) {
        Log.d(TAG, "AppSDK getShowBannerAdActionByType | adType=" + adType);
        // Same numbering and fallback as the hide switch. Example: currentAdType 3 gives
        // "vivo-showbanner", and 9 has no case and gives "tt-ad-showbanner".
        switch (adType) {
            case 2:
                return "xiaomi-showbanner";
            case 5:
                return "oppo-showbanner";
            case 3:
                return "vivo-showbanner";
            case 4:
                return "4399-ad-showbanner";
            case 0:
                return "tt-ad-showbanner";
            case 1:
                return "gdt-showbanner";
            case 6:
                return "google-showbanner";
            case 7:
                return "applovin-showbanner";
            default:
                return "tt-ad-showbanner";
        }
    }

    private static String getShowInteractionAdActionByType(int adType) {
        Log.d(TAG, "AppSDK getShowInteractionAdActionByType | adType=" + adType);
        // Uses the same type numbers as the banner switches, but the action names do not share one
        // suffix, so each case must be read on its own when a type is added.
        switch (adType) {
            case 2:
                return "xiaomi-show-interaction";
            case 5:
                return "oppo-ad-interaction";
            case 3:
                return "vivo-show-interaction";
            case 4:
                return "4399-ad-interaction";
            case 0:
                return "tt-ad-interaction";
            case 1:
                return "gdt-show-interaction";
            case 6:
                return "google-ad-interaction";
            case 7:
                return "applovin-ad-interaction";
            default:
                return "tt-ad-interaction";
        }
    }

    private static String getShowSplashAdActionByType(int adType) {
        Log.d(TAG, "AppSDK getShowSplashAdActionByType | adType=" + adType);
        // Only types 0 and 1 have their own splash action; every other currentAdType, 2 to 7
        // included, falls back to "tt-ad-splash".
        switch (adType) {
            case 0:
                return "tt-ad-splash";
            case 1:
                return "gdt-splash-ad";
            default:
                return "tt-ad-splash";
        }
    }

    private static Map getTrackData(UserTrackData trackData) {
        // Builds the uniqueId and method pair for trackLogin and trackRegister, preferring
        // non-empty values from trackData and falling back to the current user's uniqueId and
        // loginPlatform. Example: empty trackData.uniqueId, method "phone", current user "u1"
        // gives {uniqueId=u1, method=phone}. With no current user the fallbacks are empty strings.
        // trackData itself must be non-null.
        Map p = new HashMap();

        UserInfo userInfo = getUserInfo();
        String defaultUniqueId = userInfo != null ? userInfo.uniqueId : "";
        String defaultMethod = userInfo != null ? userInfo.loginPlatform : "";

        String uniqueId = !TextUtils.isEmpty(trackData.uniqueId) ? trackData.uniqueId : defaultUniqueId;
        String method = !TextUtils.isEmpty(trackData.method) ? trackData.method : defaultMethod;

        p.put("uniqueId", uniqueId);
        p.put("method", method);
        return p;
    }

    public static void getUMengDeviceInfo(final CompletionHandler<Map> handler) {
        Log.d(TAG, "AppSDK getUMengDeviceInfo");
        callBack("umeng-get-device", null, handler);
    }

    /**
     * 获取用户信息
     *
     * @return UserInfo，没有时返回 null
     */
    public static UserInfo getUserInfo() {
        Log.d(TAG, "AppSDK getUserInfo");
        // Synchronous lookup also used by the real-name and tracking helpers. Any answer that is
        // not a UserInfo, null included, yields null.
        Object userInfo = GameSDK.getInstance().onSyncMessage("user-getuserinfo", null);

        if (userInfo instanceof UserInfo)
            return (UserInfo) userInfo;
        else
            return null;
    }

    private static String getVideoAdActionByType(int adType) {
        Log.d(TAG, "AppSDK getVideoAdActionByType | adType=" + adType);
        // Chosen by showRewardVideoAd; same numbering and fallback as the banner switches.
        switch (adType) {
            case 2:
                return "xiaomi-rewardedvideo";
            case 5:
                return "oppo-rewardedvideo";
            case 3:
                return "vivo-rewardedvideo";
            case 4:
                return "4399-ad-rewardedvideo";
            case 0:
                return "tt-ad-rewardedvideo";
            case 1:
                return "gdt-rewardedvideo";
            case 6:
                return "google-rewardedvideo";
            case 7:
                return "applovin-rewardedvideo";
            default:
                return "tt-ad-rewardedvideo";
        }
    }

    /**
     * 领取任务墙奖励
     *
     * @param taskId
     * @param handler
     */
    public static void getWallAward(final String taskId, final CompletionHandler handler) {
        Log.d(TAG, "AppSDK getWallAward | taskId=" + taskId);
        Map p = new HashMap();
        p.put("taskId", taskId);
        callBack("wall-get-award", p, handler);
    }

    /**
     * 获取任务列表
     *
     * @param handler
     */
    public static void getWallTasks(final CompletionHandler handler) {
        Log.d(TAG, "AppSDK getWallTasks ");
        callBack("wall-get-tasks", null, new CompletionHandler<Map>() {
            @Override
            public void completed(final Map map, CommandMeta meta) {
                // Only errCode 0 counts as success; any other code passes null instead of the
                // reply map, so callers can test the result for null. The reply must carry a meta
                // for this check.
                if (meta.errCode == 0) {
                    handler.completed(map, meta);
                } else {
                    handler.completed(null, meta);
                }
            }
        });
    }

    /**
     * 获取微信分享数据
     *
     * @param completionHandler
     */
    public static void getWxShareData(final CompletionHandler<WeChatShareData> completionHandler) {
        Log.d(TAG, "getWxShareData:");
        callBack("wx-share-get-data", null, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, CommandMeta meta) {
                if (null == map) {
                    completionHandler.completed(null, meta);
                } else {
                    // A non-null reply is converted by WeChatShareData.transFormToShareData; a
                    // null one reaches the caller as null with the meta.
                    WeChatShareData info = WeChatShareData.transFormToShareData(map);
                    completionHandler.completed(info, meta);
                }
            }
        });
    }

    /**
     * 跳转至任务
     *
     * @param taskId
     * @param channel
     * @param origChannel
     * @param handler
     */
    public static void goWallTask(final String taskId, final String channel, final String origChannel, final CompletionHandler handler) {
        Log.d(TAG, "AppSDK goWallTask |taskId=" + taskId + " | channel=" + channel + " | origChannel=" + origChannel);
        Map p = new HashMap();
        // All three values are put even when null, unlike createCrossAd, which leaves out null
        // channels.
        p.put("taskId", taskId);
        p.put("channel", channel);
        p.put("origChannel", origChannel);

        callBack("wall-go-task", p, new CompletionHandler<Map>() {
            @Override
            public void completed(final Map map, CommandMeta meta) {
                if (meta.errCode == 0) {
                    // 指令成功
                    String url = map.containsKey("appUrl") ? (String) map.get("appUrl") : null;
                    // Same split as clickCrossAd: a non-empty appUrl leads to wall-app-download
                    // with the whole reply map; otherwise launchMiniProgram runs with wechatId,
                    // path and envVersion, the last falling back to 0.
                    if (!TextUtils.isEmpty(url)) {
                        // 需要下载的
                        callBack("wall-app-download", map, new CompletionHandler<Map>() {
                            @Override
                            public void completed(Map m2, CommandMeta meta) {
                                Map result = new HashMap();
                                // wall-jump-result carries result 1 or 0 from the follow-up's
                                // errCode and, under go_task, the follow-up's reply, which is the
                                // download reply map here and the mini program result object in
                                // the other branch, not the taskId.
                                result.put("result", meta.errCode == 0 ? 1 : 0);
                                result.put("go_task", m2);
                                GameSDK.getInstance().onMessage("wall-jump-result", result);
                                handler.completed(null, meta);
                            }
                        });
                    } else {
                        // 拉起微信小程序
                        launchMiniProgram(SafeMap.transformTo(map, "wechatId", null), SafeMap.transformTo(map, "path", null), SafeMap.transformTo(map, "envVersion", 0), new CompletionHandler() {
                            @Override
                            public void completed(Object o, CommandMeta commandMeta) {
                                Map result = new HashMap();
                                result.put("result", commandMeta.errCode == 0 ? 1 : 0);
                                result.put("go_task", o);
                                GameSDK.getInstance().onMessage("wall-jump-result", result);
                                handler.completed(null, commandMeta);
                            }
                        });
                    }
                } else {
                    // 返回失败
                    handler.completed(null, meta);
                }
            }
        });
    }

    public static void googleLogin(final String signInId, CompletionHandler handler) {
        Log.d(TAG, "AppSDK googleLogin | signInID=" + signInId);
        Map map = new HashMap();
        map.put("googleSignInID", signInId);
        // The sign-in id goes out under google-login. A non-zero errCode ends the flow; otherwise
        // the reply's idToken is sent to user-codelogin with tp "app-google", and that reply
        // becomes the UserInfo. wechatLogin uses the same user-codelogin action, so overlapping
        // code logins share one slot.
        callBack("google-login", map, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, CommandMeta meta) {
                if (meta.errCode != 0) {
                    Log.d(TAG, "googleLogin error:" + meta.errMsg);
                    handler.completed(null, meta);
                } else {
                    String idToken = (String) map.get("idToken");
                    Map p = new HashMap();
                    p.put("idToken", idToken);
                    p.put("tp", "app-google");
                    callBack("user-codelogin", p, new CompletionHandler<Map>() {
                        @Override
                        public void completed(Map map, CommandMeta meta) {
                            if (null == map) {
                                Log.d(TAG, "login request error");
                                handler.completed(null, meta);
                            } else {
                                UserInfo info = UserInfo.transFormToUserInfo(map);
                                handler.completed(info, meta);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 隐藏 banner 广告
     *
     * @param completionHandler
     */
    public static void hideBannerAd(CompletionHandler completionHandler) {

        Log.d(TAG, "AppSDK hideBannerAd");
        // Reads currentAdType at the moment of hiding, so it must still hold the type that was
        // active when the banner was shown.
        callBack(getHideBannerAdActionByType(currentAdType), null, completionHandler);
    }

    /**
     * 隐藏加载中 loading
     */
    public static void hideLoading() {
        Log.d(TAG, "AppSDK hideLoading");
        GameSDK.getInstance().onMessage("hide_loading", null);
    }

    /**
     * 隐藏原生模板广告
     */
    public static void hideNativeExpressAd() {
        Log.d(TAG, "AppSDK hideNativeExpressAd");
        // Passes a null handler, so the close request expects no answer; hideUnifiedVideoAd does
        // the same for its own action.
        callBack("gdt-native-express-close", null, null);
    }

    /**
     * 隐藏原生视频广告
     **/
    public static void hideUnifiedVideoAd() {
        Log.d(TAG, "AppSDK hideUnifiedVideoAd");
        callBack("gdt-native-unified-close-video", null, null);
    }

    /**
     * 初始化广告
     *
     * @param appSDKAdConfig
     */
    public static void initAd(AppSDKAdConfig appSDKAdConfig) {
        // Read-modify-write of the shared GameSDKConfig. The preload slot lists and the wait time
        // are copied for every type, while adAppId lands in exactly one type-specific field. An
        // adType outside 0 to 7 stores no app id but still becomes currentAdType.
        GameSDKConfig config = GameSDK.getInstance().gameConfig();
        config.PreloadRVSlotIDs = appSDKAdConfig.preloadRewardVideoSlotIDs;
        config.PreloadFSVSlotIDs = appSDKAdConfig.preloadFullVideoSlotIDs;
        config.VideoAdMaxWaitTime = appSDKAdConfig.videoAdMaxWaitTime;
        currentAdType = appSDKAdConfig.adType;
        switch (currentAdType) {
            case 0:
                config.WxAdAppID = appSDKAdConfig.adAppId;
                break;
            case 1:
                config.GDTAppID = appSDKAdConfig.adAppId;
                break;
            case 2:
                config.XiaomiAppID = appSDKAdConfig.adAppId;
                break;
            case 3:
                config.VivoAppID = appSDKAdConfig.adAppId;
                break;
            case 4:
                config.a4399AppID = appSDKAdConfig.adAppId;
                break;
            case 5:
                config.OppoAppID = appSDKAdConfig.adAppId;
                break;
            case 6:
                config.GoogleAppID = appSDKAdConfig.adAppId;
                break;
            case 7:
                config.ApplovinAppID = appSDKAdConfig.adAppId;
                break;
            default:
                break;
        }
        GameSDK.getInstance().setConfig(config);
    }

    /**
     * 初始化广告
     *
     * @param appSDKAdConfigJson
     */
    public static void initAd(String appSDKAdConfigJson) {
        Log.d(TAG, "AppSDK initAd | appSDKConfig=" + appSDKAdConfigJson);
        AppSDKAdConfig config = null;
        try {
            // Maps the JSON straight onto AppSDKAdConfig with Jackson, so its keys must match that
            // class's fields; the adConfig section in initialize(Context, String) reads its own
            // key names by hand. On any parse error nothing is applied and currentAdType keeps its
            // old value.
            config = new ObjectMapper().readValue(appSDKAdConfigJson, AppSDKAdConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (config != null)
            initAd(config);
    }

    public static void initOaid(Context context, CompletionHandler completionHandler) {
        GameSDK.initMdid(context, completionHandler);
    }

    /**
     * 初始化推送服务
     */
    public static boolean initPush() {
        Log.d(TAG, "AppSDK initPush ");
        return GameSDK.getInstance().initPush();
    }

    /**
     * @param qqAppId
     */
    public static void initQQ(String qqAppId) {
        Log.d(TAG, "AppSDK initQQ | appId=" + qqAppId);
        // Same read-modify-write on gameConfig as initWechat, initTrack and initTgaTrack; each
        // call overwrites only the fields it sets.
        GameSDKConfig config = GameSDK.getInstance().gameConfig();
        config.QQAppId = qqAppId;
        GameSDK.getInstance().setConfig(config);
    }

    /**
     * 初始化 SDK 并绑定 Activity
     */
    public static void initSDK(Activity activity, GameSDKHandler gameSDKHandler) {
        // Order matters: the log adapter goes in first so later steps log, Prepare runs before the
        // calls that fetch GameSDK.getInstance(), registerGameHandler installs the reply receiver
        // before any callBack can need it, and the game's handler is set last. A null
        // gameSDKHandler leaves any handler set earlier in place.
        Log.addLogAdapter(new AndroidLogAdapter());

        GameSDK.Prepare(activity);

        registerGameHandler();

        bindActivity(activity);
        if (null != gameSDKHandler) {
            GameSDK.getInstance().setGameSDKHandler(gameSDKHandler);
        }
    }

    public static void initTgaTrack(boolean enableLog) {
        // Writes the same isEnableLog field that initialize copies from appConfig, so whichever
        // runs last decides its value.
        GameSDKConfig config = GameSDK.getInstance().gameConfig();
        config.isEnableLog = enableLog;
        GameSDK.getInstance().setConfig(config);
    }

    public static void initTrack(AppSDKTrackConfig appSDKTrackConfig) {
        GameSDKConfig config = GameSDK.getInstance().gameConfig();
        config.TTTrackID = appSDKTrackConfig.TTTrackID;
        config.TTAppName = appSDKTrackConfig.TTAppName;
        GameSDK.getInstance().setConfig(config);
    }
    /**
     * Same as the AppSDKTrackConfig overload, with the two values given directly.
     */
    public static void initTrack(String trackID, String appName) {
        GameSDKConfig config = GameSDK.getInstance().gameConfig();
        config.TTTrackID = trackID;
        config.TTAppName = appName;
        GameSDK.getInstance().setConfig(config);
    }

    public static void initUMeng(String appId, String channel) {
        Log.d(TAG, "AppSDK initUMeng | appId=" + appId + " | channel=" + channel);
        Map p = new HashMap();
        p.put("appId", appId);
        p.put("umengChannel", channel);
        // Sent synchronously; the returned value is ignored.
        GameSDK.getInstance().onSyncMessage("umeng-init", p);
    }

    /**
     * 微信初始化
     *
     * @param wechatId
     */
    public static void initWechat(String wechatId) {
        Log.d(TAG, "initWechat:" + wechatId);
        GameSDKConfig config = GameSDK.getInstance().gameConfig();
        config.WeChatAppID = wechatId;
        GameSDK.getInstance().setConfig(config);
        Log.d(TAG, "AppSDK initWechat | id=" + wechatId);
    }

    /**
     * 初始化 SDK 配置
     *
     * @param ctx
     */
    public static void initialize(Context ctx, AppSDKConfig appSDKConfig) {

        Log.d(TAG, "AppSDK initialize");
        // Prepare runs first so gameConfig() has an instance to read. A null config is replaced by
        // a fresh GameSDKConfig; otherwise fields not listed here, such as the ad and wechat ids,
        // keep their earlier values.
        GameSDK.Prepare(ctx);

        GameSDKConfig config = GameSDK.getInstance().gameConfig();
        if (config == null)
            config = new GameSDKConfig();
        config.GameID = appSDKConfig.gameID;
        config.OneKeyAppId = appSDKConfig.oneKeyAppId;
        config.GameVersion = appSDKConfig.gameVersion;
        config.RequestTimeout = appSDKConfig.requestTimeout;
        config.env = appSDKConfig.env;
        config.channel = appSDKConfig.channel;
        config.key = appSDKConfig.key;
        config.isEnableLog = appSDKConfig.isEnableLog;
        // config.sdkVersion is always GameSDK.SDKVERSION, whatever appSDKConfig.sdkVersion holds.
        config.sdkVersion = GameSDK.SDKVERSION;
        config.QQAppId = appSDKConfig.qqAppId;
        GameSDK.getInstance().setConfig(config);

        // game-init is sent only after setConfig, so GameSDK sees the new ids and keys when it
        // starts; registerGameHandler then installs the reply receiver, as initSDK also does.
        GameSDK.getInstance().onMessage("game-init", null);

        registerGameHandler();
    }

    public static void initialize(Context ctx, String appSDKConfigJson) {
        Log.d(TAG, "AppSDK initialize | json=" + appSDKConfigJson);
        try {
            AppSDKConfig sdkConfig = new AppSDKConfig();
            sdkConfig.sdkVersion = GameSDK.SDKVERSION;

            // Parses the JSON into a map and applies each optional section in a fixed order:
            // appConfig, wechatConfig, adConfig, trackConfig, tgaConfig, qqConfig, umengConfig.
            // Only appConfig calls initialize, and with it GameSDK.Prepare; the other sections
            // write through GameSDK.getInstance() directly.
            JSONObject json = new JSONObject(appSDKConfigJson);
            Map config_map = JsonHelper.toMap(json);
            if (config_map.containsKey("appConfig")) {
                Map appConfig = SafeMap.transformTo(config_map, "appConfig", null);
                sdkConfig.gameID = SafeMap.transformTo(appConfig, "gameId", null);
                sdkConfig.gameVersion = SafeMap.transformTo(appConfig, "gameVersion", null);
                // Numeric and boolean keys fall back to 0 and false, string keys to null.
                sdkConfig.requestTimeout = SafeMap.transformTo(appConfig, "requestTimeout", 0);
                sdkConfig.env = SafeMap.transformTo(appConfig, "env", 0);
                sdkConfig.key = SafeMap.transformTo(appConfig, "key", null);
                sdkConfig.channel = SafeMap.transformTo(appConfig, "channel", null);
                sdkConfig.isEnableLog = SafeMap.transformTo(appConfig, "isEnableLog", false);
                sdkConfig.oneKeyAppId = SafeMap.transformTo(appConfig, "oneKeyAppId", null);
                // This overload never sets qqAppId. The full initialize copies it from sdkConfig,
                // so it is written as null, but a present qqConfig below sets it again.
                initialize(ctx, sdkConfig);
            }

            if (config_map.containsKey("wechatConfig")) {
                Map wechat = SafeMap.transformTo(config_map, "wechatConfig", null);
                String wechatId = SafeMap.transformTo(wechat, "wechatAppId", null);
                if (wechatId != null) {
                    AppSDK.initWechat(wechatId);
                }
            }

            if (config_map.containsKey("adConfig")) {
                Map adConfig = SafeMap.transformTo(config_map, "adConfig", null);
                AppSDKAdConfig appSDKAdConfig = new AppSDKAdConfig();
                // The values under these keys must be ArrayList instances for the casts to
                // succeed; the key names differ in case from the AppSDKAdConfig field names.
                appSDKAdConfig.preloadRewardVideoSlotIDs = (ArrayList) SafeMap.transformTo(adConfig, "preloadRewardVideoSlotIds", null);
                appSDKAdConfig.preloadFullVideoSlotIDs = (ArrayList) SafeMap.transformTo(adConfig, "preloadFullVideoSlotIds", null);
                appSDKAdConfig.adAppId = SafeMap.transformTo(adConfig, "adAppId", null);
                appSDKAdConfig.adType = SafeMap.transformTo(adConfig, "adType", 0);
                // videoAdMaxWaitTime falls back to -1 when absent, unlike the 0 fallbacks in
                // appConfig; adType falls back to 0, the case-0 actions.
                appSDKAdConfig.videoAdMaxWaitTime = SafeMap.transformTo(adConfig, "videoAdMaxWaitTime", -1);
                AppSDK.initAd(appSDKAdConfig);
            }

            if (config_map.containsKey("trackConfig")) {
                Map trackConfig = SafeMap.transformTo(config_map, "trackConfig", null);
                AppSDKTrackConfig appSDKTrackConfig = new AppSDKTrackConfig();
                appSDKTrackConfig.TTTrackID = SafeMap.transformTo(trackConfig, "TtTrackID", null);
                appSDKTrackConfig.TTAppName = SafeMap.transformTo(trackConfig, "TtAppName", null);
                AppSDK.initTrack(appSDKTrackConfig);
            }

            if (config_map.containsKey("tgaConfig")) {
                Map tgaConfig = SafeMap.transformTo(config_map, "tgaConfig", null);
                // tgaConfig is applied after appConfig, so its enableLog overrides appConfig's
                // isEnableLog.
                boolean tga = SafeMap.transformTo(tgaConfig, "enableLog", false);
                AppSDK.initTgaTrack(tga);
            }

            if (config_map.containsKey("qqConfig")) {
                Map qqConfig = SafeMap.transformTo(config_map, "qqConfig", null);
                String qqAppId = SafeMap.transformTo(qqConfig, "qqAppId", null);
                AppSDK.initQQ(qqAppId);
            }

            if (config_map.containsKey("umengConfig")) {
                Map umengConfig = SafeMap.transformTo(config_map, "umengConfig", null);
                String appId = SafeMap.transformTo(umengConfig, "appId", null);
                String channel = SafeMap.transformTo(umengConfig, "umengChannel", null);
                // An empty or missing umengChannel falls back to appConfig's channel, which is
                // still null when there was no appConfig section.
                AppSDK.initUMeng(appId, TextUtils.isEmpty(channel) ? sdkConfig.channel : channel);
            }

        } catch (JSONException e) {
            // A JSONException from parsing stops the method before any section is applied;
            // exceptions of other types are not caught here.
            e.printStackTrace();
        }
    }

    /**
     * 检测是否有记录
     *
     * @return true 有记录，false 无记录
     */
    public static boolean isHaveRecord() {
        Object isHaveRecord = GameSDK.getInstance().onSyncMessage("check_device_records", null);
        // Any non-Boolean answer, null included, reads as false.
        if (isHaveRecord instanceof Boolean) {
            Log.d(TAG, "AppSDK isHaveRecord | isHaveRecord =" + isHaveRecord);
            return (boolean) isHaveRecord;
        } else {
            Log.d(TAG, "AppSDK isHaveRecord | isHaveRecord =false");
            return false;
        }
    }

    /**
     * 是否需要实名认证
     */
    public static boolean isNeedRealNameAuth() {
        Log.d(TAG, "AppSDK isNeedRealNameAuth");
        Object result = GameSDK.getInstance().onSyncMessage("real_name_is_need", null);
        // Same rule as isHaveRecord: a non-Boolean answer gives false.
        if (result instanceof Boolean)
            return (boolean) result;
        else
            return false;
    }

    public static boolean isWxAppInstalled() {
        Log.d(TAG, "isWxAppInstalled");
        Object installed = GameSDK.getInstance().onSyncMessage("wx-isinstalled", null);

        // The branch tests only the type of the answer; the returned value is the Boolean itself,
        // and anything that is not a Boolean reads as not installed.
        if (installed instanceof Boolean) {
            Log.d(TAG, "AppSDK isWxAppInstalled | 安装");
            Log.d(TAG, "微信安装");
            return (boolean) installed;
        } else {
            Log.d(TAG, "AppSDK isWxAppInstalled | 未安装");
            Log.d(TAG, "微信未安装");
            return false;
        }
    }

    /**
     * 拉起小程序
     *
     * @param wechatId 微信小程序 id
     * @param path     页面路径
     */
    public static void launchMiniProgram(String wechatId, String path, int type, CompletionHandler handler) {
        // Sends under wx-jump-miniprogram, so clickCrossAd and goWallTask, which call this from
        // their handlers, share one slot with direct calls. Their envVersion fallback of 0 equals
        // Mini_Program_Type_Release. The outgoing key is wechatID, while those flows read wechatId
        // from their replies.
        Map map = new HashMap();
        map.put("wechatID", wechatId);
        map.put("path", path);
        map.put("type", type);
        Log.d(TAG, "AppSDK launchMiniProgram | wechatID=" + wechatId + " |path =" + path + " |type=" + type);
        callBack("wx-jump-miniprogram", map, handler);
    }

    /**
     * 设置是否输出日志
     *
     * @param e
     */
    public static void logEnable(boolean e) {
        Log.logEnable = e;
    }

    /**
     * 记录打开任务墙任务面板
     */
    public static void logOpenWallTaskPanel() {
        Log.d(TAG, "AppSDK logOpenWallTaskPanel");
        GameSDK.getInstance().onMessage("wall-open-log", null);
    }

    /**
     * 抽屉栏弹出log
     * @param adsId
     */
    public static void logShowDrawerAd(final String adsId){
        Log.d(TAG, "AppSDK logShowDrawerAd |adsId=" + adsId);
        // Any Exception from building or sending the cross-log message is swallowed, so none
        // reaches the game.
        try{
            Map p = new HashMap();
            p.put("actionUniqueId", adsId);
            GameSDK.getInstance().onMessage("cross-log", p);
        }catch(Exception ignored){

        }
    }

    /**
     * 手机登录
     **/
    public static void mobileLogin(String mobile, String smsCode, final CompletionHandler<UserInfo> completionHandler) {
        Log.d(TAG, "mobileLogin");
        Map map = new HashMap();
        map.put("mobile", mobile);
        map.put("smsCode", smsCode);
        Log.d(TAG, "AppSDK mobileLogin | mobile=" + mobile);
        callBack("user-mobile-login", map, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, CommandMeta meta) {
                if (null == map) {
                    completionHandler.completed(null, meta);
                } else {
                    UserInfo info = UserInfo.transFormToUserInfo(map);
                    completionHandler.completed(info, meta);
                }
            }
        });
    }

    /**
     * 监听 onActivityResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "AppSDK onActivityResult | requestCode =" + requestCode + " | resultCode=" + resultCode);
        // No null check on the GameSDK instance is made here or in onRequestPermissionsResult, so
        // both require initialization to have run.
        GameSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 监听系统 OnBackPressed 状态
     *
     * @param backPressedSink
     */
    public static void onBackPressed(BackPressedSink backPressedSink) {
        if (GameSDK.getInstance() != null) {
            GameSDK.getInstance().onBackPressed(backPressedSink);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        GameSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Activity 暂停时调用
     *
     * @param activity
     */
    public static void pause(Activity activity) {
        if (GameSDK.getInstance() != null) {
            Log.d(TAG, "AppSDK pause");
            GameSDK.getInstance().onPauseActivity(activity);
        }
    }

    /**
     * QQ 登录
     *
     * @param completionHandler
     */
    public static void qqLogin(final CompletionHandler<UserInfo> completionHandler) {
        Log.d(TAG, "AppSDK qqLogin");
        // No parameters. A null reply map is logged and forwarded as a null UserInfo; otherwise
        // the map is converted.
        callBack("qq_login", null, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, CommandMeta meta) {
                if (null == map) {
                    Log.d(TAG, "qqLogin error");
                    completionHandler.completed(null, meta);
                } else {
                    completionHandler.completed(UserInfo.transFormToUserInfo(map), meta);
                }
            }
        });
    }

    /**
     * QQ截图分享
     *
     * @param imagePath       -- 分享截图路径
     * @param title           -- 分享文本标题
     * @param description     -- 分享文本描述
     * @param from
     * @param handler
     */
    public static void qqShareImage(String imagePath, String title, String description, String from, CompletionHandler<Map> handler) {
        Map params = new HashMap();
        params.put("imagePath", imagePath);
        params.put("title", title);
        params.put("desc", description);
        params.put("from", from);

        // description travels under the key desc, and the reply map goes to the caller unchanged.
        callBack("qq-image-share-by-path", params, handler);
    }

    /**
     * 展示记录登录框
     *
     * @param bgResId
     * @param completionHandler
     */
    public static void recordLoginShow(int bgResId, final CompletionHandler completionHandler) {
        Log.d(TAG, "AppSDK recordLoginShow | bgResId=" + bgResId);
        // Forwards to the three-argument form with a fixed nine-entry authUsers array.
        recordLoginShow(bgResId, new String[]{"1:123456", "2:123456", "3:123456", "4:123456", "5:123456", "6:123456", "7:123456", "8:123456", "9:123456"}, completionHandler);
    }

    /**
     * 展示记录登录框
     *
     * @param bgResId
     * @param authUsers
     * @param completionHandler
     */
    public static void recordLoginShow(int bgResId, String[] authUsers, final CompletionHandler<UserInfo> completionHandler) {
        Log.d(TAG, "AppSDK recordLoginShow | bgResId=" + bgResId);
        Map map = new HashMap();
        // bgResId and the authUsers array are placed in the map as they are; a non-null reply
        // becomes a UserInfo.
        map.put("bgResId", bgResId);
        map.put("authUsers", authUsers);
        callBack("recordlogin-show", map, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, CommandMeta meta) {
                if (null == map) {
                    completionHandler.completed(null, meta);
                } else {
                    UserInfo info = UserInfo.transFormToUserInfo(map);
                    completionHandler.completed(info, meta);
                }
            }
        });
    }

    /**
     * 注册跨端广告变化监听
     *
     * @param adsId
     * @param observer
     */
    public static void registerAdChanged(final String adsId, IObserver observer) {
        Log.d(TAG, "AppSDK registerAdChanged |adsId=" + adsId);

        // The observer object is passed inside the parameter map of a synchronous message, not
        // stored in mHandlerMap; unregisterAdChanged sends the same actionUniqueId to undo it.
        Map p = new HashMap();
        p.put("actionUniqueId", adsId);
        p.put("observer", observer);
        GameSDK.getInstance().onSyncMessage("cross-ad-changed", p);
    }

    /**
     * 获取 js 消息方法
     */
    public static void registerGameHandler() {
        Log.d(TAG, "registerGameHandler");
        // Installs the reply path that callBack depends on; every message GameSDK sends back
        // arrives at sendMsg below.
        GameSDK.getInstance().registerHandler(new GameSDKHandler() {

            @Override
            public void sendMsg(String json) {

                Log.d(TAG, "JS s sendMsg" + json);
                ObjectMapper mapper = new ObjectMapper();
                try {
                    // The JSON is mapped onto Command with Jackson. A parse failure skips dispatch
                    // and slot cleanup, but the raw JSON is still forwarded below.
                    Command command = mapper.readValue(json, Command.class);
                    // Lookup uses only the reply's action, so a reply goes to the last handler
                    // stored under that action, not to a particular call.
                    CompletionHandler handler = mHandlerMap.get(command.action);
                    if (handler != null) {
                        // A handler that throws is caught so the slot cleanup and the forwarding
                        // below still run.
                        try {
                            handler.completed(command.extra, command.meta);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    // 收到消息后移除该 action 的回调，跨端广告变化和开始录音的回调保留
                    if (!"cross-ad-changed".equals(command.action) && !"start_recorder".equals(command.action)) {
                        if ("stop_recorder".equals(command.action) || "err_recorder".equals(command.action)) {
                            Log.d(TAG, "接收到 REQ_ACTION_STOP_RECORDER 消息");
                            mHandlerMap.remove("start_recorder");
                        }
                        mHandlerMap.remove(command.action);
                    }
                } catch (IOException e) {

                    e.printStackTrace();
                }
                // Every message, parsed or not and whether or not a handler matched, is also
                // passed on as raw JSON to the game's handler set through initSDK.
                if (GameSDK.getInstance().getGameSDKHandler() != null) {

                    GameSDK.getInstance().getGameSDKHandler().sendMsg(json);
                }
            }
        });
    }

    /**
     * @param observer
     * @return
     */
    public static boolean registerGtPenetratePush(IObserver<String> observer) {
        return GameSDK.getInstance().registerPenetratePush(observer);
    }

    private static void removeAction(String action) {
        // Removes the slot only when the map is non-null and not empty; removing a key that is not
        // there changes nothing.
        if (null != mHandlerMap && mHandlerMap.size() > 0) {
            mHandlerMap.remove(action);
        }
    }

    /**
     * 上报日志
     *
     * @param log
     */
    public static void reportLog(HTLog log) {
        Log.d(TAG, "AppSDK reportLog");
        // Wraps the single log in a one-element list so both methods send the same htlog-report
        // shape.
        List<HTLog> logs = new ArrayList<>();
        logs.add(log);
        reportLogs(logs);
    }

    /**
     * 上报日志列表
     *
     * @param logs
     */
    public static void reportLogs(List<HTLog> logs) {
        Log.d(TAG, "AppSDK reportLog");
        Map p = new HashMap();
        p.put("logs", logs);
        GameSDK.getInstance().onMessage("htlog-report", p);
    }

    /**
     * 重置账号密码（用在修改密码界面）
     *
     * @param oldPassword
     * @param newPassword
     */
    public static void resetAccountPassword(String oldPassword, String newPassword, final CompletionHandler<Void> handler) {
        Log.d(TAG, "resetAccountPassword");
        Map map = new HashMap();
        map.put("oldPwd", oldPassword);
        map.put("newPwd", newPassword);
        Log.d(TAG, "AppSDK mobileLogin | resetAccountPassword");
        // Only the old and new passwords are sent; with a Void result type the meta alone tells
        // the outcome.
        callBack("user-account-reset-pwd", map, handler);
    }

    /**
     * 重置跨端广告
     *
     * @param adsId
     */
    public static void resetCrossAd(final String adsId) {
        Log.d(TAG, "AppSDK resetCrossAd |adsId=" + adsId);

        Map p = new HashMap();
        p.put("actionUniqueId", adsId);
        GameSDK.getInstance().onMessage("cross-reset", p);
    }

    /**
     * Activity 恢复时调用
     *
     * @param activity
     */
    public static void resume(Activity activity) {
        if (GameSDK.getInstance() != null) {
            Log.d(TAG, "AppSDK resume");
            GameSDK.getInstance().onResumeActivity(activity);
        }
    }

    /**
     * 找回密码（用在找回密码界面）
     *
     * @param accountName
     * @param verifyCode
     * @param password
     */
    public static void retrieveAccountPassword(String accountName, String verifyCode, String password, final CompletionHandler<Void> handler) {
        Log.d(TAG, "retrieveAccountPassword");
        Map map = new HashMap();
        map.put("accountName", accountName);
        map.put("verifyCode", verifyCode);
        map.put("newPwd", password);
        Log.d(TAG, "AppSDK mobileLogin | accountName=" + accountName);
        // The new password goes under newPwd, the same key resetAccountPassword uses, next to the
        // account name and verify code.
        callBack("user-account-retri-pwd", map, handler);
    }

    /**
     * 获取 SDK 版本号
     *
     * @return 字符串
     */
    public static String sdkVersion() {
        Log.d(TAG, "AppSDK sdkVersion | sdkVersion =" + GameSDK.SDKVERSION);
        return GameSDK.SDKVERSION;
    }

    /**
     * 发送验证码
     *
     * @param account
     * @param type
     * @param handler
     */
    public static void sendVerifyCode(String account, @VerifyCodeType String type, final CompletionHandler<Void> handler) {
        Log.d(TAG, "sendVerifyCode");
        Map map = new HashMap();
        map.put("account", account);
        map.put("verifyCodeType", type);
        Log.d(TAG, "AppSDK mobileLogin | account=" + account + " | verifyCodeType=" + type);
        // type is sent as verifyCodeType; the four VERIFYCODE_ constants declared in this class
        // give its values.
        callBack("user-send-verify-code", map, handler);
    }

    /**
     * 设置标签
     *
     * @param tags              标签数组
     * @param completionHandler 设置成功的回执
     */
    public static void setPushTags(String[] tags, final CompletionHandler<Void> completionHandler) {
        Log.d(TAG, "AppSDK setPushTags");
        // Goes through GameSDK's ICallback rather than mHandlerMap. A null completionHandler is
        // allowed, and the meta comes from the Command.
        GameSDK.getInstance().setPushTags(tags, new ICallback() {
            @Override
            public void onCompleted(Object object, Command command) {
                if (completionHandler != null)
                    completionHandler.completed(null, command.meta);
            }
        });
    }

    /**
     * 设置实名认证监听
     *
     * @param realNameAuthListener
     */
    public static void setRealNameAuthListener(RealNameAuthListener realNameAuthListener) {
        Log.d(TAG, "AppSDK setRealNameAuthListener ");
        Map p = new HashMap();
        p.put("listener", realNameAuthListener);
        // The listener object is handed over in the parameter map of a synchronous call.
        GameSDK.getInstance().onSyncMessage("real_set_listener", p);
    }

    /**
     * 设置用户账号ID
     *
     * @param userAccountId
     */
    public static void setUserAccountId(String userAccountId) {
        Log.d(TAG, "setUserAccountId:" + userAccountId);
        Map map = new HashMap();
        map.put("userAccountId", userAccountId);
        // The reply is only logged; callers get no completion.
        callBack("user_account_id", map, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, CommandMeta meta) {
                if (map == null) {
                    return;
                }

                Log.d(TAG, "设置成功");
            }
        });
    }

    /**
     * 任务墙设置登录信息
     *
     * @param sex
     * @param gameServerId
     */
    public static void setWallLogined(final int sex, final String gameServerId) {
        Log.d(TAG, "AppSDK setWallLogined |gameServerId=" + gameServerId + " | sex=" + sex);
        Map p = new HashMap();
        // sex stays an Integer here, whereas createCrossAd sends it as a string.
        p.put("sex", sex);
        p.put("gameServerId", gameServerId);
        GameSDK.getInstance().onMessage("wall-logined", p);
    }

    /**
     * 展示 banner 广告
     *
     * @param slotId            广告位 id
     * @param completionHandler
     */
    public static void showBannerAd(String slotId, Map<String, Number> size, CompletionHandler completionHandler) {
        Log.d(TAG, "AppSDK showBannerAd | slotID=" + slotId);
        // The action comes from currentAdType; the size map is sent under style, and a fixed
        // adSize of 2 goes with every request.
        String action = getShowBannerAdActionByType(currentAdType);
        Map params = new HashMap();
        params.put("slotId", slotId);
        params.put("style", size);
        params.put("adSize", 0x2);
        callBack(action, params, completionHandler);
    }

    public static void showExpressBannerAd() {
        Log.d(TAG, "showExpressBannerAd");
        // Sends a fixed slot and size with "tt-ad-showexpressbanner" whatever currentAdType is;
        // the reply is only logged.
        HashMap param = new HashMap();
        param.put("slotId", "945369480");
        param.put("bannerWidth", "640");
        param.put("bannerHight", "180");
        callBack("tt-ad-showexpressbanner", param, new CompletionHandler<Map>() {

            @Override
            public void completed(Map map, CommandMeta commandMeta) {
                Log.d(TAG, "Express Banner AD show ");
            }
        });
    }

    /**
     * 展示全屏视频广告
     *
     * @param slotId            广告 id
     * @param completionHandler
     */
    public static void showFullVideoAd(String slotId, CompletionHandler<Boolean> completionHandler) {
        Log.d(TAG, "AppSDK showFullVideoAd | slotID=" + slotId);

        Map params = new HashMap();
        params.put("slotId", slotId);
        // Always uses "tt-ad-fullscreenvideo" whatever currentAdType is. The loading indicator
        // shown here is hidden only when the reply arrives.
        showLoading();
        callBack("tt-ad-fullscreenvideo", params, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, CommandMeta commandMeta) {
                hideLoading();
                // Result rule: a null map gives null, a map without isPlayFinish gives false,
                // otherwise the stored Boolean. Example: {isPlayFinish=true} yields true.
                Boolean isPlayFinish = null;
                if (map != null) {
                    isPlayFinish = false;
                    if (map.containsKey("isPlayFinish")) {
                        isPlayFinish = (Boolean) map.get("isPlayFinish");
                    }
                }
                completionHandler.completed(isPlayFinish, commandMeta);
            }
        });
    }

    /**
     * 展示插屏广告
     *
     * @param slotId
     */
    public static void showInteractionAd(String slotId, CompletionHandler handler) {
        Log.d(TAG, "AppSDK showInteractionAd | slotID=" + slotId);
        // Delegates with no option, so mute and isAutoPlay are left out of the request.
        showInteractionAd(slotId, null, handler);
    }

    /**
     * 展示插屏广告
     *
     * @param slotId
     * @param option 可为null
     */
    public static void showInteractionAd(String slotId, AdInteractionOption option, final CompletionHandler handler) {
        Log.d(TAG, "AppSDK showInteractionAd | slotID=" + slotId);
        String action = getShowInteractionAdActionByType(currentAdType);
        Map params = new HashMap();
        params.put("slotId", slotId);
        // mute and isAutoPlay are sent only when an option is given, never as defaults.
        if (option != null) {
            params.put("mute", option.isMute);
            params.put("isAutoPlay", option.isAutoPlay);
        }
        callBack(action, params, handler);

    }

    /**
     * 展示 loading
     */
    public static void showLoading() {
        Log.d(TAG, "AppSDK showLoading");
        GameSDK.getInstance().onMessage("show_loading", null);
    }

    /**
     * 展示原生模板广告
     *
     * @param slotId
     * @param size   广告 view 尺寸 map
     */
    public static void showNativeExpressAd(String slotId, Map<String, Number> size, final CompletionHandler handler) {
        Log.d(TAG, "AppSDK showNativeExpressAd | slotID=" + slotId);
        Map params = new HashMap();
        params.put("slotId", slotId);
        params.put("style", size);
        // Fixed to "gdt-native-express" whatever currentAdType is; hideNativeExpressAd closes it
        // with its own action.
        callBack("gdt-native-express", params, handler);
    }

    /**
     * 拉起实名认证浮层(实名认证弹窗)
     *
     * @param completionHandler
     */
    public static void showRealNameView(final CompletionHandler<Boolean> completionHandler) {
        Log.d(TAG, "AppSDK showRealNameView");
        Map map = new HashMap();
        UserInfo userInfo = getUserInfo();
        // Same uniqueId rule and isRealNameAuthed fallback as bindUserRealNameAuth.
        if (userInfo != null && userInfo.uniqueId != null){
            map.put("uniqueId", userInfo.uniqueId);
        }
        callBack("real_name_show_auth", map, new CompletionHandler<Map>() {
            @Override
            public void completed(Map stringObjectMap, CommandMeta meta) {
                boolean isRealNameAuthed = SafeMap.transformTo(stringObjectMap, "isRealNameAuthed", false);
                completionHandler.completed(isRealNameAuthed, meta);
            }
        });
    }

    /**
     * 展示激励视频广告
     *
     * @param slotId 广告位 id
     * @param completionHandler
     */
    public static void showRewardVideoAd(String slotId, final CompletionHandler<Map> completionHandler) {
        Log.d(TAG, "AppSDK showRewardVideoAd | slotID=" + slotId);
        String action = getVideoAdActionByType(currentAdType);
        Map params = new HashMap();
        params.put("slotId", slotId);

        // Loading is shown before the request and hidden in the reply handler before the caller's
        // handler runs, so the caller sees the overlay already gone.
        showLoading();
        callBack(action, params, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, CommandMeta commandMeta) {
                hideLoading();
                completionHandler.completed(map, commandMeta);
            }
        });
    }

    public static void showSplashAd(String slotId, CompletionHandler completionHandler) {
        Log.d(TAG, "AppSDK showSplashAd | slotID=" + slotId);
        String action = getShowSplashAdActionByType(currentAdType);
        Map params = new HashMap();
        params.put("slotId", slotId);
        callBack(action, params, completionHandler);
    }

    /**
     * 展示原生视频广告
     **/
    public static void showUnifiedVideoAd(String slotId, Map<String, Number> size, final CompletionHandler handler) {
        Log.d(TAG, "AppSDK showUnifiedVideoAd | slotID=" + slotId);
        Map params = new HashMap();
        params.put("slotId", slotId);
        params.put("style", size);
        callBack("gdt-native-unified-video", params, handler);
    }

    /**
     * 开始一键登陆
     *
     * @param handler
     */
    public static void startOneKeyAuth(final CompletionHandler<Map> handler) {
        // Sends hide_loading on any reply before passing the map on; handler may be null.
        callBack("start_onekey_auth", null, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, CommandMeta commandMeta) {
                GameSDK.getInstance().onMessage("hide_loading", null);
                if (handler != null)
                    handler.completed(map, commandMeta);
            }
        });
    }

    /**
     * 开启跨端广告计时
     *
     * @param adsId
     */
    public static void startTimerAd(String adsId) {

        Log.d(TAG, "AppSDK startTimerAd |adsId=" + adsId);
        Map p = new HashMap();
        p.put("actionUniqueId", adsId);
        // Like stopTimerAd, resetCrossAd and logShowDrawerAd, a plain send keyed by actionUniqueId
        // with no handler slot.
        GameSDK.getInstance().onMessage("cross-start-timer-ad", p);
    }

    /**
     * 开启录音
     */
    public static void startVoiceRecord(int maxLengthMS, CompletionHandler<Map> completionHandler) {
        // maxLengthMS is sent as recTime in whole seconds. The handler is kept for repeated replies
        // until stop_recorder or err_recorder arrives.
        HashMap params = new HashMap();
        // Rounds up to whole seconds: 1500 ms gives 2, 1000 ms gives 1, 1 ms gives 1 and 0 stays
        // 0.
        params.put("recTime", (maxLengthMS + 999) / 1000);
        callBack("start_recorder", params, completionHandler);
    }

    /**
     * 停止跨端广告计时
     */
    public static void stopTimerAd(String adsId) {
        Log.d(TAG, "AppSDK stopTimerAd |adsId=" + adsId);

        Map p = new HashMap();
        p.put("actionUniqueId", adsId);
        GameSDK.getInstance().onMessage("cross-stop-timer-ad", p);
    }

    /**
     * 停止录音
     */
    public static void stopVoiceRecord() {
        // Sent with onMessage, not callBack, so no handler is stored; the start_recorder handler
        // is cleared when a stop_recorder or err_recorder reply reaches sendMsg.
        GameSDK.getInstance().onMessage("stop_recorder", null);
    }

    /**
     * 切换账号(用在登录界面)
     *
     * @param uniqueId
     */
    public static void switchUser(String uniqueId, final CompletionHandler<Void> completionHandler) {
        Log.d(TAG, "switchUser");
        Map map = new HashMap();
        map.put("uniqueId", uniqueId);
        Log.d(TAG, "AppSDK mobileLogin | uniqueId=" + uniqueId);
        // The caller's handler always gets a null result; only the meta reports the outcome.
        callBack("switch-user", map, new CompletionHandler<Object>() {
            @Override
            public void completed(Object o, CommandMeta meta) {
                completionHandler.completed(null, meta);
            }
        });
    }

    /**
     * 登录上报
     *
     * @param userTrackData
     */
    public static void trackLogin(UserTrackData userTrackData) {
        // uniqueId and method come from getTrackData with current-user fallbacks.
        Map p = getTrackData(userTrackData);
        GameSDK.getInstance().onMessage("tt-track-login", p);
    }

    /**
     * 购买上报
     *
     * @param purchaseTrackData
     */
    public static void trackPurchase(PurchaseTrackData purchaseTrackData) {
        // Copies the five purchase fields as they are, with no fallbacks.
        Map p = new HashMap();
        p.put("contentType", purchaseTrackData.contentType);
        p.put("contentName", purchaseTrackData.contentName);
        p.put("contentID", purchaseTrackData.contentID);
        p.put("contentNumber", purchaseTrackData.contentNumber);
        p.put("amount", purchaseTrackData.amount);
        GameSDK.getInstance().onMessage("tt-track-purchase", p);
    }

    /**
     * 注册上报
     *
     * @param registerTrackData
     */
    public static void trackRegister(UserTrackData registerTrackData) {
        Map p = getTrackData(registerTrackData);
        GameSDK.getInstance().onMessage("tt-track-register", p);
    }

    public static void tryLogin(final CompletionHandler<UserInfo> completionHandler) {
        Log.d(TAG, "tryLogin");
        // user-tokenlogin takes no parameters; a null reply gives a null UserInfo.
        callBack("user-tokenlogin", null, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, CommandMeta meta) {
                if (null == map) {
                    completionHandler.completed(null, meta);
                } else {
                    UserInfo info = UserInfo.transFormToUserInfo(map);
                    completionHandler.completed(info, meta);
                }
            }
        });
    }

    /**
     * 开始实名认证
     */
    public static void tryStartRealNameAuth() {
        Log.d(TAG, "AppSDK tryStartRealNameAuth");
        Map map = new HashMap();
        UserInfo userInfo = getUserInfo();
        if (userInfo != null && userInfo.uniqueId != null){
            map.put("uniqueId", userInfo.uniqueId);
        }
        // Passes a null handler, so the reply to real_name_start_auth reaches only the game's own
        // handler through the forwarding in registerGameHandler.
        callBack("real_name_start_auth", map, null);
    }

    /**
     * 尝试写 sdcard 权限
     */
    public static void tryWriteSdcard() {
        Log.d(TAG, "AppSDK tryWriteSdcard");
        GameSDK.getInstance().tryWriteSdcard();
    }

    /**
     * 友盟业务事件上报
     *
     * @param eventId  事件ID
     * @param duration 小于 0 时不上报 duration
     * @param handler
     */
    public static void umengEvent(String eventId, Map attributes, int duration, final CompletionHandler<Void> handler) {
        Map map = new HashMap();
        map.put("eventId", eventId);
        map.put("attributes", attributes);
        // A negative duration is sent as null; zero and positive values are sent as an Integer.
        // Example: -1 gives null, 0 gives 0.
        map.put("duration", duration < 0 ? null : Integer.valueOf(duration));
        Log.d(TAG, "AppSDK initUMeng | eventID=" + eventId + " | duration=" + duration);
        callBack("umeng-event", map, handler);
    }

    /**
     * 去除 Activity
     */
    public static void unbindActivity() {
        if (GameSDK.getInstance() != null) {
            Log.d(TAG, "AppSDK unbindActivity");
            GameSDK.getInstance().unbindActivity();
        }
    }

    /**
     * 解除绑定推送别名
     *
     * @param alias string
     * @return 解绑结果
     */
    public static boolean unbindPushAlias(String alias) {
        Log.d(TAG, "AppSDK unbindPushAlias | alias=" + alias);
        return GameSDK.getInstance().unbindPushAlias(alias);
    }

    /**
     * 解除注册跨端广告变化监听
     *
     * @param adsId
     */
    public static void unregisterAdChanged(final String adsId) {
        Log.d(TAG, "AppSDK unregisterAdChanged |adsId=" + adsId);

        Map p = new HashMap();
        p.put("actionUniqueId", adsId);
        GameSDK.getInstance().onSyncMessage("cross-unbind-ad-changed", p);
    }

    public static boolean unregisterPenetratePush() {
        return GameSDK.getInstance().unregisterPenetratePush();
    }

    /**
     * 游客登录
     */
    public static void visitorLogin(final CompletionHandler<UserInfo> completionHandler) {
        Log.d(TAG, "visitorLogin");
        callBack("user-visitorlogin", null, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, CommandMeta meta) {
                if (null == map) {
                    completionHandler.completed(null, meta);
                } else {
                    UserInfo info = UserInfo.transFormToUserInfo(map);
                    completionHandler.completed(info, meta);
                }
            }
        });
    }

    /**
     * 微信分享本地图片
     *
     * @param imgPath
     * @param from
     * @param scene         -- 分享目的地
     * @param handler       -- 分享回调
     */
    public static void wechatImgPathShare(String imgPath, String from, int scene, CompletionHandler handler) {
        Map map = new HashMap();
        map.put("imgPath", imgPath);
        map.put("scene", scene);
        map.put("from",from);
        Log.d(TAG, "AppSDK wechatImgPathShare | imgPath=" + imgPath + " |scene =" + scene);
        // The file path goes under imgPath with its own action, wx-share-imgpath.
        callBack("wx-share-imgpath", map, handler);
    }

    /**
     * 微信截图或者图片分享
     *
     * @param bitmap
     * @param from
     * @param scene      -- 分享目地
     * @param completion -- 分享回调
     */
    public static void wechatImgShare(Bitmap bitmap, String from, int scene, CompletionHandler completion) {
        Map map = new HashMap();
        map.put("bitmap", bitmap);
        map.put("scene", scene);
        map.put("from",from);
        // The Bitmap object itself is placed in the map. wechatImgShareByBase64 uses the same
        // wx-share-img action with an imgBase64 string, so the two share one handler slot.
        callBack("wx-share-img", map, completion);
    }

    /**
     * 微信图片分享Base64 字符串
     *
     * @param imgBase64_
     * @param scene_
     * @param completion_
     */
    public static void wechatImgShareByBase64(String imgBase64_, int scene_, CompletionHandler completion_) {
        // No from key is sent, unlike the Bitmap form.
        Map map = new HashMap();
        map.put("imgBase64", imgBase64_);
        map.put("scene", scene_);

        Log.d(TAG, "AppSDK wechatImgShareByBase64 | imgBase64=" + imgBase64_ + " |scene =" + scene_);
        callBack("wx-share-img", map, completion_);
    }

    /**
     * 微信登录
     *
     * @param completionHandler
     */
    public static void wechatLogin(final CompletionHandler<UserInfo> completionHandler) {
        Log.d(TAG, "AppSDK wechatLogin");
        // wx-getcode returns a code under the reply key code; it is sent to user-codelogin with tp
        // "app-we", and that reply becomes the UserInfo. A null map at either step ends the flow
        // with that step's meta.
        callBack("wx-getcode", null, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, CommandMeta meta) {
                Log.d(TAG, "WechatLogin Completed");
                if (null == map) {

                    Log.d(TAG, "getCode error");
                    Log.d(TAG, "Meta errMsg = " + meta.errMsg + " errCode = " + meta.errCode);
                    completionHandler.completed(null, meta);
                } else {

                    String code = (String) map.get("code");
                    Map p = new HashMap();
                    p.put("code", code);
                    p.put("tp", "app-we");
                    callBack("user-codelogin", p, new CompletionHandler<Map>() {
                        @Override
                        public void completed(Map map, CommandMeta meta) {
                            Log.d(TAG, "WechatLogin user-codelogin");
                            if (null == map) {
                                Log.d(TAG, "login request error");
                                completionHandler.completed(null, meta);
                            } else {

                                UserInfo info = UserInfo.transFormToUserInfo(map);
                                completionHandler.completed(info, meta);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 微信分享文本
     *
     * @param text       -- 分享文本
     * @param from
     * @param scene
     * @param completion -- 分享回调
     */
    public static void wechatTextShare(String text, String from, int scene, CompletionHandler completion) {
        Map map = new HashMap();
        map.put("text", text);
        map.put("scene", scene);
        map.put("from",from);
        Log.d(TAG, "AppSDK wechatTextShare | text=" + text + " |scene =" + scene);
        callBack("wx-share-text", map, completion);
    }

    /**
     * @param url_
     * @param title_
     * @param description_
     * @param imgBase64_
     * @param scene_
     * @param completion_
     */
    public static void wechatUrlShare(String url_, String title_, String description_, String imgBase64_, int scene_, CompletionHandler completion_) {
        // The thumbnail goes as a base64 string under imgBase64, without from. The Bitmap overload
        // below uses the same wx-share-url action with a Bitmap under bitmap, so the two share one
        // slot.
        Map map = new HashMap();
        map.put("url", url_);
        map.put("title", title_);
        map.put("description", description_);
        map.put("imgBase64", imgBase64_);
        map.put("scene", scene_);
        Log.d(TAG, "AppSDK wechatUrlShare | url=" + url_ + " |title =" + title_ + " |description=" + description_ + " |imgBase64 =" + imgBase64_ + " |scene =" + scene_);
        callBack("wx-share-url", map, completion_);
    }

    public static void wechatUrlShare(String url_, String from, String title_, String description_, Bitmap bitmap, int scene_, CompletionHandler completion_) {
        Map map = new HashMap();
        map.put("url", url_);
        map.put("title", title_);
        map.put("description", description_);
        map.put("bitmap", bitmap);
        map.put("scene", scene_);
        map.put("from",from);
        callBack("wx-share-url", map, completion_);
    }

    public static void wechatUrlShareByPath(String url_, String from, String title_, String description_, String bitmapPath, int scene_, CompletionHandler completion_) {
        Map map = new HashMap();
        map.put("url", url_);
        map.put("title", title_);
        map.put("description", description_);
        // The bitmap key holds a file path string here, not a Bitmap; the wx-share-url-by-path
        // action tells the two apart.
        map.put("bitmap", bitmapPath);
        map.put("scene", scene_);
        map.put("from",from);
        callBack("wx-share-url-by-path", map, completion_);
    }

    /**
     * 微信支付
     *
     * @param payData
     * @param handler
     */
    public static void wxPay(PayData payData, CompletionHandler handler) {
        // Same three steps as aliPay: app-pay with payType "wxPay", then wx-pay with the reply's
        // wxPayInfo map as its parameters, then order-status with the original app-pay reply.
        Map params = new HashMap();
        params.put("goodsId", payData.goodsId);
        params.put("ext", payData.ext);
        params.put("payType", "wxPay");
        Log.d(TAG, "AppSDK wxPay | goodsId=" + payData.goodsId + " |ext =" + payData.ext + " |payType=wxPay");
        createOrder(params, new CompletionHandler<Map>() {
            @Override
            public void completed(final Map m, CommandMeta meta) {
                Log.d(TAG, "payCompletionHandler " + m + " : " + meta);
                if (null == m) {
                    handler.completed(null, meta);
                } else {
                    // A missing wxPayInfo falls back to an empty HashMap, so wx-pay is still sent,
                    // with an empty parameter map.
                    Map map = SafeMap.transformTo(m, "wxPayInfo", new HashMap());
                    callBack("wx-pay", map, new CompletionHandler<Map>() {
                        @Override
                        public void completed(Map result, CommandMeta meta) {
                            Log.d(TAG, "checkCompletionHandler " + result + " : " + meta);
                            // Besides errCode 0 and a null meta, META_CODE_WX_PAY_NEED_CHECK also
                            // goes on to order-status; any other non-zero code is returned to the
                            // caller with a null result.
                            if (null != meta && 0 != meta.errCode && Consts.META_CODE_WX_PAY_NEED_CHECK != meta.errCode) {
                                // 错误
                                handler.completed(null, meta);
                            } else {
                                // 指令成功,直接查询订单
                                callBack("order-status", m, handler);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * 微信支付，返回值为 Map<String,Object>
     *
     * @param payDataJSON payData 格式的 json 字符串
     * @param handler
     */
    public static void wxPay(String payDataJSON, CompletionHandler<Map<String, Object>> handler) {
        Log.d(TAG, "AppSDK wxPay | payDataJSON=" + payDataJSON);
        // Same null-result rule as the JSON form of aliPay: unparsable JSON is answered at once
        // with META_CODE_PARAMS_ERROR.
        PayData payDataModel = PayData.transform(payDataJSON);
        if (payDataModel == null) {
            CommandMeta meta = new CommandMeta();
            meta.errCode = Consts.META_CODE_PARAMS_ERROR;
            meta.errMsg = "payData format invalid";
            handler.completed(null, meta);
            return;
        }
        wxPay(payDataModel, handler);
    }

    /**
     * goodsId and ext are copied into the app-pay request by aliPay and wxPay.
     */
    public static class PayData{
        public String goodsId;
        public String ext;

        public static PayData transform(String json) {
            try {
                // Any exception, malformed JSON included, returns null; keys absent from the JSON
                // leave the field at the null fallback.
                Map config_map = JsonHelper.toMap(new JSONObject(json));
                PayData config = new PayData();
                config.ext = SafeMap.transformTo(config_map, "ext", null);
                config.goodsId = SafeMap.transformTo(config_map, "goodsId", null);

                return config;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
