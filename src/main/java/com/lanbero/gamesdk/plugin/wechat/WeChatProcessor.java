/*
 * Routes string-named commands from a command proxy to the WeChat Open SDK: registering an app ID,
 * requesting a login code, checking installation, opening a mini program, starting a payment,
 * sharing text, images and links, and fetching share configuration over HTTP. digest picks a
 * handler by action; most handlers check that wxAPI exists and WeChat is installed, then answer
 * through the given proxy. Share handlers store their success reply in the static currentCommand
 * for SendCommand to deliver later. Login and pay set pending flags that digestRespCmd clears when
 * the SDK result arrives; if they are still set, onResume reports an error ten seconds later.
 */
package com.lanbero.gamesdk.plugin.wechat;

import static com.lanbero.gamesdk.common.Consts.META_CODE_SHARE_FAILED;
import static com.lanbero.gamesdk.common.Consts.META_CODE_WX_ERROR;
import static com.lanbero.gamesdk.common.Consts.META_CODE_WX_JUMP_ERROR;
import static com.lanbero.gamesdk.common.Consts.META_CODE_WX_NOT_INITED;
import static com.lanbero.gamesdk.common.Consts.META_CODE_WX_PAY_FAIL;
import static com.lanbero.gamesdk.common.Consts.META_CODE_WX_PAY_NEED_CHECK;
import static com.lanbero.gamesdk.common.Consts.META_CODE_WX_USER_CANCEL;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.IHttpHelper;
import com.lanbero.gamesdk.common.ShareConfigData;
import com.lanbero.gamesdk.common.foundation.EventBus;
import com.lanbero.gamesdk.common.utils.BinaryHandler;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.CommonUtil;
import com.lanbero.gamesdk.common.utils.DeviceUtils;
import com.lanbero.gamesdk.common.utils.HostUtils;
import com.lanbero.gamesdk.common.utils.HttpHandler;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.log.Log;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Also listens on the EventBus so an event can start a login request without going through digest.
 */
public class WeChatProcessor extends BaseCommandProcessor implements EventBus.EventBusObserver<Map> {
    private static final String TAG = "WeChatProcessor";
    /**
     * Key of the payload sent with EVENT_PAY_START.
     */
    private static final String PAY_TYPE = "payType";
    public WeChatProcessor(Context context) { super(context); Log.d(TAG + " 构造" ); }

    /**
     * Created in register together with wxAPI, so it is non-null whenever wxAPI is non-null.
     */
    private WeChatShare weChatShare;
    /**
     * Held by the delayed task in onResume while it reads and clears the two pending flags.
     */
    private Object mLocker = new Object();
    /**
     * Null until register gets a non-empty app ID; after that register never replaces it.
     */
    private IWXAPI wxAPI;
    private String appID;
    /**
     * True from sending a login request until digestRespCmd sees the wx-getcode reply or the
     * onResume timeout fires.
     */
    private boolean mGetCodeRequested;
    /**
     * True only after sendReq accepted a payment, until the wx-pay reply arrives or the timeout
     * fires.
     */
    private boolean mPayRequested;
    /**
     * Share schemes from the last fetch, keyed by each scheme's index in the server list; created
     * on first use and cleared on each later non-empty fetch.
     */
    private LinkedHashMap<String, ShareConfigData> shareConfigDataMap = null;
    private IHttpHelper httpHelper;
    /**
     * Bound to the main looper, so the resume timeout runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Static, so the EventBus subscription happens once per process; a second instance's register
     * does not subscribe that instance.
     */
    private static boolean isEventRegister = false;
    /**
     * Static and overwritten by every digest call, so async callbacks and static senders use the
     * proxy from the most recent command.
     */
    private static ICommandProxy mProxy;

    private GameSDKConfig mConfig;

    /**
     * Success reply of the last share that the SDK accepted; it is never cleared, so calling
     * SendCommand twice sends it twice.
     */
    private static Command currentCommand;
    /**
     * Does nothing until digest has stored a proxy and a share handler has stored a command.
     */
    public static final void SendCommand(){
        if(null != mProxy && currentCommand != null)
            mProxy.sendCommand(currentCommand);
    }

    /**
     * Reuses the stored share's action so the error reaches the same caller; after wx-share-text
     * succeeded, SendErrCommand("x", 5) sends an error for wx-share-text with code 5.
     */
    public static final void SendErrCommand(String message, int code){
        if(null != currentCommand && null != mProxy){
            Command errCommand = CommandUtil.buildError(currentCommand.action, code, message);
            mProxy.sendCommand(errCommand);
        }
    }

    /**
     * Every known action returns true from its handler, even on error, because each handler sends
     * its own reply; unknown actions return false and get no reply here.
     */
    @Override
    public boolean digest(Command command, ICommandProxy proxy) {
        Log.d(TAG,"收到 command.action = " + command.action);
        // Stored before dispatch so timeouts, HTTP callbacks and the static senders can reply
        // later.
        WeChatProcessor.mProxy = proxy;
        switch (command.action) {
            case "wx-init":
                return handleInit(command.extra, proxy);
            case "wx-getcode":
                return handleGetCode(command.extra, proxy);
            case "wx-isinstalled":
                return handleIsInstalledWXApp(command.extra, proxy);
            case "wx-jump-miniprogram":
                return handlerJumpWXMiniProgram(command.extra, proxy);
            case "wx-pay":
                return handleWXPay(command.extra, proxy);
            case "wx-share-text":
                return handleWXShareText(command.extra, proxy);
            case "wx-share-img":
                return handleWXShareImg(command.extra, proxy);
            case "wx-share-imgpath":
                return handleWXShareImgPath(command.extra, proxy);
            case "wx-share-url":
                return handleWXShareUrl(command.extra, proxy);
            case "wx-share-url-by-path":
                return handleWXShareUrlByPath(command.extra, proxy);
            case "wx-share-get-data":
                return handleGetWxShareData(command.extra, proxy);
        }
        return false;
    }

    /**
     * Only wx-getcode and wx-pay replies are handled: the pending flag is cleared first so the
     * resume timeout won't also report an error, then the reply is forwarded.
     */
    @Override
    public boolean digestRespCmd(Command command, ICommandProxy proxy) {
        Log.d("digestRespCmd | command.action = " + command.action);
        switch (command.action) {
            case "wx-getcode":
                mGetCodeRequested = false;
                break;
            case "wx-pay":
                mPayRequested = false;
                break;
            default:
                return false;
        }
        sendCommand(command, proxy);
        return true;
    }

    /**
     * A code request from the EVENT_GET_WECHAT_CODE event sets no pending flag and sends no reply;
     * EVENT_DATA_FROM_WECHAT is accepted but ignored.
     */
    @Override
    public void onEvent(EventBus.EventWrap<Map> wrap) {
        if (wrap == null) return;
        if (wrap.event.equals("EVENT_GET_WECHAT_CODE")) {
            // 获取WeChatCode
            startGetWeChatCode();
        } else if (wrap.event.equals("EVENT_DATA_FROM_WECHAT")) {
            // 暂无处理
        }
    }

    /**
     * On returning from WeChat, a still-pending login or payment gets ten seconds (1000 * 10 ms)
     * for its result before an error is sent.
     */
    @Override
    public void onResume(Activity activity) {
        Log.d(TAG,"onResume mGetCodeRequested=" + mGetCodeRequested + " mPayRequested=" + mPayRequested);
        boolean shouldWait = mGetCodeRequested || mPayRequested;
        if (!shouldWait) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Login is checked before payment, so if both are pending only the login error is
                // sent and the pay flag waits for the next resume.
                synchronized (mLocker) {
                    // 10秒后仍未收到微信的回调，返回失败
                    if (mGetCodeRequested) {
                        // A null proxy makes sendCommand fall back to the static mProxy.
                        sendCommand(CommandUtil.buildError("wx-getcode", META_CODE_WX_USER_CANCEL, "用户已取消授权或者没有设置微信回调Activity"), null);
                        mGetCodeRequested = false;
                    } else if (mPayRequested) {
                        sendCommand(CommandUtil.buildError("wx-pay", META_CODE_WX_PAY_NEED_CHECK, "用户已取消授权或者没有设置微信回调支付Activity"), null);
                        mPayRequested = false;
                    }
                }
            }
        }, 1000 * 10);
    }

    /**
     * Binds the app ID from the config, then keeps the config and builds the HTTP helper that the
     * share-data fetch needs.
     */
    @Override
    public void register(GameSDKConfig config) {
        Log.d(TAG,"微信插件注册");
        register(config.WeChatAppID);
        mConfig = config;
        httpHelper = new IHttpHelper(mConfig);
        // Subscribes only once per process, whatever the number of instances.
        if(!isEventRegister){
            EventBus.getInstance().on("EVENT_GET_WECHAT_CODE", this);
            EventBus.getInstance().on("EVENT_DATA_FROM_WECHAT", this);
            isEventRegister = true;
        }
    }

    /**
     * Only wx-isinstalled is answered synchronously; before init it yields false instead of an
     * error.
     */
    @Override
    public ProcessorResult syncDigest(Command command) {
        Log.d(TAG,"syncDigest | command.action = " + command.action);
        ProcessorResult rs = new ProcessorResult();
        switch (command.action){
            case "wx-isinstalled":
                Log.d(TAG,"微信安装检测功能调用");
                rs.handle = true;
                rs.result = isInstalledWXApp(command.extra);
                Log.d("TAG","微信安装检测功能调用结束,返回结果:" + rs.result);
                break;
            default:
                Log.d("TAG","command.action =" + command.action);
                rs.handle = false;
        }
        return rs;
    }

    /**
     * With no SDK handle it sends a not-initialised error under the wx-isinstalled action; the pay
     * and share-text callers then send their own error for their action too.
     */
    private boolean checkValid(final ICommandProxy proxy) {
        if (wxAPI == null) {
            sendUnInitError("wx-isinstalled", proxy);
            return false;
        }
        return true;
    }

    /**
     * Copies the stream to the file in 1 KB chunks, closing both even when a read or write fails.
     * A null stream or name returns without creating a file.
     */
    public static void saveFile(InputStream inputStream, String fileName) throws IOException {
        if (inputStream == null || fileName == null) return;
        try (BufferedInputStream in = new BufferedInputStream(inputStream);
             BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fileName))) {
            int len = -1;
            // Only the first len bytes of each read are written, because the last read usually
            // fills part of the buffer.
            byte[] b = new byte[1024];
            while ((len = in.read(b)) != -1) {
                out.write(b, 0, len);
            }
        }
    }

    /**
     * Success is sent even for a missing or empty appID, because register then does nothing; a
     * null extra or a non-String appID throws and is answered with the not-initialised error.
     */
    private boolean handleInit(Map extra, final ICommandProxy proxy) {
        Log.d("handleInit");
        try {
            String appID = (String) extra.get("appID");
            Log.d("handleInit | appID = " + appID);
            register(appID);
            sendCommand(CommandUtil.buildSuccess("wx-init"), proxy);
        } catch (Exception e) {
            e.printStackTrace();
            sendUnInitError("wx-init", proxy);
        }
        return true;
    }

    /**
     * Replies only on failure; the code itself comes later through digestRespCmd, or as an error
     * from the resume timeout.
     */
    private boolean handleGetCode(Map extra, final ICommandProxy proxy) {
        Log.d("handleGetCode");
        if (wxAPI == null) {
            sendUnInitError("wx-getcode", proxy);
            return true;
        }

        try {
            Log.d("CheckWechat 是否安装");
            if (!wxAPI.isWXAppInstalled()) {
                Log.d("CheckWechat 未安装");
                sendCommand(CommandUtil.buildError("wx-getcode", META_CODE_WX_ERROR, "未安装微信"), proxy);
                return true;
            }

            Log.d("CheckWechat 安装");
            // Set before sending, so it is already true when the activity resumes after the switch
            // to WeChat; if sendReq throws, the flag stays set and the timeout also reports.
            mGetCodeRequested = true;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "selbeza";
            Log.d("CheckWechat 发送请求");
            wxAPI.sendReq(req);
            Log.d("CheckWechat 发送请求完毕");
        } catch (Exception e) {
            Log.d("CheckWechat 请求错误");
            e.printStackTrace();
            sendCommand(CommandUtil.buildError("wx-getcode", META_CODE_WX_ERROR, e.getMessage()), proxy);
        }
        return true;
    }

    /**
     * Replies with a map of the form {isInstalled: true|false}.
     */
    private boolean handleIsInstalledWXApp(Map extra, final ICommandProxy proxy) {
        if (wxAPI == null) {
            sendUnInitError("wx-isinstalled", proxy);
            return true;
        }
        try {
            boolean isInstalled = wxAPI.isWXAppInstalled();
            Map<String, Object> reportResult = new HashMap<>();
            reportResult.put("isInstalled", isInstalled);
            sendCommand(CommandUtil.build("wx-isinstalled", reportResult), proxy);
        } catch (Exception e) {
            e.printStackTrace();
            sendCommand(CommandUtil.buildError("wx-isinstalled", META_CODE_WX_ERROR, e.getMessage()), proxy);
        }
        return true;
    }

    /**
     * extra is not read; a missing handle or any SDK exception gives false.
     */
    private boolean isInstalledWXApp(Map extra) {
        if (wxAPI == null) {
            return false;
        }
        try {
            return wxAPI.isWXAppInstalled();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Replies only on failure; the payment result arrives later through digestRespCmd or as a
     * needs-check error from the resume timeout.
     */
    private boolean handleWXPay(Map extra, final ICommandProxy proxy) {
        if (!checkValid(proxy)) {
            sendCommand(CommandUtil.buildError("wx-pay", META_CODE_WX_ERROR, "微信初始化失败"), proxy);
            return true;
        }
        try {
            if (!wxAPI.isWXAppInstalled()) {
                sendCommand(CommandUtil.buildError("wx-pay", META_CODE_WX_ERROR, "未安装微信"), proxy);
                return true;
            }

            // 通知支付开始
            HashMap<String, String> data = new HashMap<>();
            data.put(PAY_TYPE,"weChat");
            // Announced before the request is built, so listeners hear of the start even if
            // sendReq fails.
            EventBus.getInstance().notify("EVENT_PAY_START", data);

            PayReq req = new PayReq();
            // Each value must be a String or null; any other type throws ClassCastException,
            // answered below as a pay failure.
            req.appId = (String) extra.get("app_id");
            req.partnerId = (String) extra.get("partnerId");
            req.prepayId = (String) extra.get("prepayId");
            req.nonceStr = (String) extra.get("nonce_str");
            req.timeStamp = (String) extra.get("timestamp");
            req.packageValue = (String) extra.get("package");
            req.sign = (String) extra.get("sign");
            req.extData = "app data";
            // A refused request is reported at once and sets no pending flag, so no timeout
            // follows.
            if (!wxAPI.sendReq(req)) {
                sendCommand(CommandUtil.buildError("wx-pay", META_CODE_WX_PAY_FAIL, "请求微信支付失败"), proxy);
            } else {
                mPayRequested = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            String errorMsg = e.getMessage();
            // An exception with no message still gets a non-empty error text.
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = "调取错误";
            }
            sendCommand(CommandUtil.buildError("wx-pay", META_CODE_WX_PAY_FAIL, errorMsg), proxy);
        }

        return true;
    }

    /**
     * Success is not sent here but kept in currentCommand, to be delivered when SendCommand is
     * called.
     */
    private boolean handleWXShareText(Map extra, final ICommandProxy proxy) {
        if (!checkValid(proxy)) {
            sendCommand(CommandUtil.buildError("wx-share-text", META_CODE_WX_ERROR, "微信初始化失败"), proxy);
            return true;
        }
        try {
            if (!wxAPI.isWXAppInstalled()) {
                sendCommand(CommandUtil.buildError("wx-share-text", META_CODE_WX_ERROR, "未安装微信"), proxy);
                return true;
            }
            // Missing keys fall back to the given defaults, so an absent scene becomes 0.
            String text = SafeMap.transformTo(extra, "text", "");
            Integer scene = SafeMap.transformTo(extra, "scene", 0);
            String from = SafeMap.transformTo(extra, "from", "");
            if (!weChatShare.shareText(text, scene, from)) {
                sendCommand(CommandUtil.buildError("wx-share-text", META_CODE_SHARE_FAILED, "share failed"), proxy);
                return true;
            }
            currentCommand = CommandUtil.buildSuccess("wx-share-text");
        } catch (Exception e) {
            e.printStackTrace();
            sendCommand(CommandUtil.buildError("wx-share-text", META_CODE_SHARE_FAILED, e.getMessage()), proxy);
        }
        return true;
    }

    /**
     * Checks the file exists before sharing so a missing path gets its own error.
     */
    private boolean handleWXShareImgPath(Map extra, final ICommandProxy proxy) {
        if (wxAPI == null) {
            sendUnInitError("wx-share-imgpath", proxy);
            return true;
        }
        try {
            if (!wxAPI.isWXAppInstalled()) {
                sendCommand(CommandUtil.buildError("wx-share-imgpath", META_CODE_WX_ERROR, "未安装微信"), proxy);
                return true;
            }
            String imgPath = SafeMap.transformTo(extra, "imgPath", "");
            Integer scene = SafeMap.transformTo(extra, "scene", 0);
            String from = SafeMap.transformTo(extra, "from", "");
            File path = new File(imgPath);
            if (!path.exists()) {
                sendCommand(CommandUtil.buildError("wx-share-imgpath", META_CODE_SHARE_FAILED, "图片路径资源不存在"), proxy);
            } else {
                if (weChatShare.shareImage(imgPath, scene, appID, from)) {
                    Map<String, Object> reportData = new HashMap<>();
                    reportData.put("errCode", 0);
                    reportData.put("errMsg", "");
                    // This success reply carries errCode 0 and an empty errMsg, unlike the plain
                    // success of the text share.
                    currentCommand = CommandUtil.build("wx-share-imgpath", reportData);
                } else {
                    sendCommand(CommandUtil.buildError("wx-share-imgpath", META_CODE_SHARE_FAILED, "share failed"), proxy);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendCommand(CommandUtil.buildError("wx-share-imgpath", META_CODE_SHARE_FAILED, e.getMessage()), proxy);
        }
        return true;
    }

    /**
     * A Bitmap under "bitmap" wins; the Base64 string under "imgBase64" is decoded only when no
     * Bitmap is given.
     */
    private boolean handleWXShareImg(Map extra, final ICommandProxy proxy) {
        if (wxAPI == null) {
            sendUnInitError("wx-share-img", proxy);
            return true;
        }
        try {
            if (!wxAPI.isWXAppInstalled()) {
                sendCommand(CommandUtil.buildError("wx-share-img", META_CODE_WX_ERROR, "未安装微信"), proxy);
                return true;
            }
            Bitmap bitmap = SafeMap.transformTo(extra, "bitmap", null);
            boolean needRealseBitmap = false;
            if (bitmap == null) {
                String imgBase64 = SafeMap.transformTo(extra, "imgBase64", null);
                if (!TextUtils.isEmpty(imgBase64)) {
                    bitmap = CommonUtil.base64ToBitmap(imgBase64);
                    // Only a bitmap decoded here is marked for recycling; a caller's Bitmap is
                    // never recycled.
                    needRealseBitmap = true;
                }
            }
            if (bitmap == null) {
                sendCommand(CommandUtil.buildError("wx-share-img", META_CODE_WX_ERROR, "图片不能为空"), proxy);
                return true;
            }
            Integer scene = SafeMap.transformTo(extra, "scene", 0);
            String from = SafeMap.transformTo(extra, "from", "");
            // On success the method returns here, so the recycle step below runs only after a
            // failed share.
            if (weChatShare.shareImage(bitmap, scene, appID, from)) {
                currentCommand = CommandUtil.buildSuccess("wx-share-img");
                return true;
            } else {
                sendCommand(CommandUtil.buildError("wx-share-img",
                        META_CODE_SHARE_FAILED, "share failed"), proxy);
            }
            if (needRealseBitmap && bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap.isRecycled();
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendCommand(CommandUtil.buildError("wx-share-img", META_CODE_SHARE_FAILED, e.getMessage()), proxy);
        }
        return true;
    }

    /**
     * Same image rules as the image share; the recycle step runs after both outcomes because this
     * method does not return early on success.
     */
    private boolean handleWXShareUrl(Map extra, final ICommandProxy proxy) {
        if (wxAPI == null) {
            sendUnInitError("wx-share-url", proxy);
            return true;
        }
        try {
            if (!wxAPI.isWXAppInstalled()) {
                sendCommand(CommandUtil.buildError("wx-share-url", META_CODE_WX_ERROR, "未安装微信"), proxy);
                return true;
            }
            Bitmap bitmap = SafeMap.transformTo(extra, "bitmap", null);
            boolean needRealseBitmap = false;
            if (bitmap == null) {
                String imgBase64 = SafeMap.transformTo(extra, "imgBase64", null);
                if (!TextUtils.isEmpty(imgBase64)) {
                    bitmap = CommonUtil.base64ToBitmap(imgBase64);
                    needRealseBitmap = true;
                }
            }
            if (bitmap == null) {
                sendCommand(CommandUtil.buildError("wx-share-url", META_CODE_WX_ERROR, "图片不能为空"), proxy);
                return true;
            }
            Integer scene = SafeMap.transformTo(extra, "scene", 0);
            String url = SafeMap.transformTo(extra, "url", "");
            String title = SafeMap.transformTo(extra, "title", "");
            String description = SafeMap.transformTo(extra, "description", "");
            String from = SafeMap.transformTo(extra, "from", "");

            if (weChatShare.shareUrl(url, title, description, bitmap, scene, from)) {
                Map<String, Object> reportData = new HashMap<>();
                reportData.put("errCode", 0);
                reportData.put("errMsg", "");
                currentCommand = CommandUtil.build("wx-share-url", reportData);
            } else {
                sendCommand(CommandUtil.buildError("wx-share-url",
                        META_CODE_SHARE_FAILED, "share failed"), proxy);
            }
            if (needRealseBitmap && bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap.isRecycled();
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendCommand(CommandUtil.buildError("wx-share-url", META_CODE_SHARE_FAILED, e.getMessage()), proxy);
        }

        return true;
    }

    /**
     * Same as the link share, except the image is read from a file whose path comes under the
     * "bitmap" key.
     */
    private boolean handleWXShareUrlByPath(Map extra, final ICommandProxy proxy) {
        if (wxAPI == null) {
            sendUnInitError("wx-share-url-by-path", proxy);
            return true;
        }

        try {
            if (!wxAPI.isWXAppInstalled()) {
                sendCommand(CommandUtil.buildError("wx-share-url-by-path", META_CODE_WX_ERROR, "未安装微信"), proxy);
                return true;
            }

            // A non-String value under "bitmap" throws ClassCastException, answered by the outer
            // catch as a share failure.
            String path = SafeMap.transformTo(extra, "bitmap", null);
            if (path == null) {
                sendCommand(CommandUtil.buildError("wx-share-url-by-path", META_CODE_WX_ERROR, "图片不能为空"), proxy);
                return true;
            }
            Bitmap bitmap;
            // A file that is missing or not an image decodes to null and gets the same answer as a
            // decoding exception.
            try {
                bitmap = Objects.requireNonNull(BitmapFactory.decodeFile(path));
            } catch (Exception e) {
                sendCommand(CommandUtil.buildError("wx-share-url-by-path", META_CODE_WX_ERROR, "图片不能为空"), proxy);
                return true;
            }
            Integer scene = SafeMap.transformTo(extra, "scene", 0);
            String url = SafeMap.transformTo(extra, "url", "");
            String title = SafeMap.transformTo(extra, "title", "");
            String description = SafeMap.transformTo(extra, "description", "");
            String from = SafeMap.transformTo(extra, "from", "");

            if (weChatShare.shareUrl(url, title, description, bitmap, scene, from)) {
                currentCommand = CommandUtil.buildSuccess("wx-share-url-by-path");
            } else {
                sendCommand(CommandUtil.buildError("wx-share-url-by-path",
                        META_CODE_SHARE_FAILED, "share failed"), proxy);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendCommand(CommandUtil.buildError("wx-share-url-by-path", META_CODE_SHARE_FAILED, e.getMessage()), proxy);
        }
        return true;
    }

    /**
     * Success means the SDK accepted the request; it is sent right after sendReq, not after the
     * mini program opens.
     */
    private boolean handlerJumpWXMiniProgram(Map extra, final ICommandProxy proxy) {
        if (wxAPI == null) {
            sendUnInitError("wx-jump-miniprogram", proxy);
            return true;
        }

        try {
            if (!wxAPI.isWXAppInstalled()) {
                String errMsg = "please install wechat app first!";
                sendCommand(CommandUtil.buildError("wx-jump-miniprogram", META_CODE_WX_JUMP_ERROR, errMsg), proxy);
                return true;
            }

            String wechatID = (String) extra.get("wechatID");
            String path = (String) extra.get("path");
            // "type" must be a Number; if it is missing the unboxing throws, and the catch reports
            // a jump error with the exception message.
            int miniType = ((Number) extra.get("type")).intValue();

            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = wechatID;
            req.path = path;
            req.miniprogramType = miniType;

            boolean sendReq = wxAPI.sendReq(req);
            if (sendReq) {
                sendCommand(CommandUtil.buildSuccess("wx-jump-miniprogram"), proxy);
            } else {
                String errMsg = "jump wx miniprogram fail";
                sendCommand(CommandUtil.buildError("wx-jump-miniprogram", META_CODE_WX_JUMP_ERROR, errMsg), proxy);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendCommand(CommandUtil.buildError("wx-jump-miniprogram", META_CODE_WX_JUMP_ERROR, e.getMessage()), proxy);
        }

        return true;
    }

    /**
     * An explicit proxy wins; with none, the static mProxy is used, and if both are null the
     * command is dropped without notice.
     */
    private void sendCommand(Command command, final ICommandProxy proxy) {
        ICommandProxy realProxy = proxy;
        if (realProxy == null) {
            realProxy = mProxy;
        }
        if (realProxy != null) {
            realProxy.sendCommand(command);
        }
    }

    /**
     * Goes straight to the static mProxy; only the share-data HTTP callbacks use it.
     */
    private void sendError(String command, int errCode, String message) {
        Command error = CommandUtil.buildError(command, errCode, message);
        mProxy.sendCommand(error);
    }

    private void sendUnInitError(String command, final ICommandProxy proxy) {
        sendCommand(CommandUtil.buildError(command, META_CODE_WX_NOT_INITED, "please init first"), proxy);
    }

    /**
     * Only the first non-empty app ID takes effect; later calls, including wx-init, leave the
     * existing handle and appID unchanged.
     */
    private void register(String appID) {
        Log.d("register | appID = " + appID);
        if (wxAPI == null && !TextUtils.isEmpty(appID)) {
            // Created without an app ID; the ID is bound by registerApp on the next line.
            wxAPI = WXAPIFactory.createWXAPI(mContext, null, false);
            // The registration result is only logged, so wxAPI stays set even when it is false.
            boolean success = wxAPI.registerApp(appID);
            Log.d("Wechat", " success=" + success + " appID=" + appID);
            weChatShare = new WeChatShare(wxAPI);
            this.appID = appID;
        }
    }

    /**
     * Sends a login request without a pending flag or reply; a missing handle or app returns
     * silently.
     */
    private void startGetWeChatCode() {
        if (wxAPI == null) {
            return;
        }

        if (!wxAPI.isWXAppInstalled()) {
            return;
        }
        try {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "selbeza";
            Log.d("startGetWeChatCode 发送请求");
            wxAPI.sendReq(req);
            Log.d("startGetWeChatCode 发送请求完毕");
        } catch (Exception e) {
            Log.d("startGetWeChatCode 请求错误");
            e.printStackTrace();
        }
    }

    /**
     * Needs register(GameSDKConfig) to have set mConfig and httpHelper; it returns true at once
     * and replies from the HTTP callback.
     */
    private boolean handleGetWxShareData(Map extra, final ICommandProxy proxy) {
        String url = HostUtils.getPlatformHost(mConfig) + "/share/api/v1/scheme/all";

        String gameId = mConfig.GameID;
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("gameID", gameId);

        httpHelper.postJSON(url, requestData, new HttpHandler() {

            @Override
            public void success(Map<String, Object> data) {
                if (data == null) {
                    // A null body gets error code -1000000, the same code as a failed request.
                    sendError("wx-share-get-data", -1000000, "数据返回为空");
                    return;
                }
                // "schemes" is expected to be a list of maps; a different type fails this
                // unchecked cast at runtime.
                ArrayList<LinkedHashMap<String, Object>> list = (ArrayList<LinkedHashMap<String, Object>>) data.get("schemes");
                // On a missing or empty list the map is left untouched and sent as is: null before
                // any good fetch, else the previous schemes.
                if (list != null && list.size() > 0) {
                    if (shareConfigDataMap == null) {
                        shareConfigDataMap = new LinkedHashMap<>();
                    } else {
                        shareConfigDataMap.clear();
                    }
                    String path = DeviceUtils.getCacheDir(mContainerAct) + "/shareImage/";
                    DeviceUtils.makeDirs(path);
                    for (int i = 0; i < list.size(); i++) {
                        LinkedHashMap<String, Object> map = list.get(i);
                        if (map != null) {
                            String imageUrl = (String) map.get("imageUrl");
                            // Schemes without an http image URL get no entry, while keys keep the
                            // list index, so [valid, no URL, valid] yields keys "0" and "2".
                            if (imageUrl == null || !imageUrl.startsWith("http")) {
                                continue;
                            }
                            // Named by the MD5 of the URL, so the same image URL maps to the same
                            // cached file across fetches.
                            String filePath = path + CommonUtil.stringToMD5(imageUrl);
                            Log.e(TAG, filePath);
                            // Downloads only when no cached file exists; the entry below is added
                            // at once, so its image file may not exist yet when the reply is sent.
                            if(!DeviceUtils.fileExists(filePath)) {
                                httpHelper.getBinary(imageUrl, null, new BinaryHandler() {
                                    @Override
                                    public void success(InputStream inputStream) {
                                        try {
                                            saveFile(inputStream, filePath);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            // A partly written file would pass the fileExists
                                            // check above as cached, so it goes.
                                            new File(filePath).delete();
                                        }
                                    }

                                    @Override
                                    public void fail(Map<String, Object> data) {
                                        File file = new File(filePath);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    }
                                });
                            }
                            ShareConfigData shareConfigData = new ShareConfigData();
                            // String.valueOf turns a missing key into the text "null" rather than
                            // a null field.
                            shareConfigData.setUrl(String.valueOf(map.get("imageUrl")));
                            shareConfigData.setImagePath(String.valueOf(filePath));
                            shareConfigData.setIdStr(String.valueOf(map.get("id")));
                            shareConfigData.setDesc(String.valueOf(map.get("desc")));
                            shareConfigData.setTitle(String.valueOf(map.get("title")));
                            shareConfigData.setType(String.valueOf(map.get("type")));
                            shareConfigData.setGameID(String.valueOf(map.get("gameID")));
                            shareConfigData.setCategory(String.valueOf(map.get("category")));
                            shareConfigData.setPosition(String.valueOf(map.get("position")));
                            shareConfigData.setWeight(String.valueOf(map.get("weight")));
                            shareConfigData.setShareSuccessDiff(String.valueOf(map.get("shareSuccessDiff")));
                            shareConfigDataMap.put(String.valueOf(i), shareConfigData);
                        }
                    }
                }
                // Sent once the loop ends, without waiting for any image download.
                Command respCommand = CommandUtil.build("wx-share-get-data", shareConfigDataMap);
                mProxy.sendCommand(respCommand);
            }

            // Any HTTP failure gets the same -1000000 code as an empty body, with a different
            // message.
            @Override
            public void fail(Map<String, Object> data) {
                sendError("wx-share-get-data", -1000000, "请求数据错误");
            }
        });
        return true;
    }
}
