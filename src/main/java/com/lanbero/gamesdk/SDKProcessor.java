/*
 * Routes commands from the game side, by action name, to handlers that build the SDK
 * configuration, read and store a device ID, copy a shared image, fetch a notice, and download and
 * optionally install a file. Each handler answers through an ICommandProxy, usually with a command
 * under the same action name. digest stores the latest proxy in mProxy, and the notice callbacks,
 * sendError and parserScheme reply through it later. register must run before get-notice-info,
 * because it supplies mConfig and the HTTP helper that handleNotice reads. mCurDeviceID and
 * mExistDevice are set by game-init and later device commands; the device handlers, tryWriteDevice
 * and syncDigest read them.
 */
package com.lanbero.gamesdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.Consts;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.IHttpHelper;
import com.lanbero.gamesdk.common.foundation.EventBus;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.DeviceUtils;
import com.lanbero.gamesdk.common.utils.HostUtils;
import com.lanbero.gamesdk.common.utils.HttpHandler;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.SystemUtils;
import com.lanbero.gamesdk.common.utils.log.Log;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SDKProcessor extends BaseCommandProcessor implements IDeviceHandler {

    private static final String TAG = "SDKProcessor";

    /**
     * Latest proxy passed to digest, and null until the first command arrives. Asynchronous
     * replies and parserScheme send through it, and while it is null parserScheme keeps the parsed
     * parameters in urlParams.
     */
    private ICommandProxy mProxy;
    private IHttpHelper httpHelper;
    /**
     * Device ID reported to the game. game-init fills it, get_deviceid fills it if it is still
     * empty, set_deviceid replaces it, and tryWriteDevice writes it out.
     */
    private String mCurDeviceID;
    /**
     * True when a cached device ID already existed at init, or when tryWriteDevice later finds one
     * on the SD card. check_device_records reports it on both the asynchronous and the synchronous
     * path.
     */
    private boolean mExistDevice;
    private boolean mHavePermissions;
    private GameSDKConfig mConfig;
    /**
     * Holds launch-URI parameters only if they were parsed while no proxy was known; once sent, it
     * is cleared and set back to null.
     */
    private HashMap<String, String> urlParams = null;

    public SDKProcessor(Context context) {
        super(context);
        Log.d(TAG, "SDKProcessor");
    }

    /**
     * Compares the name case-insensitively. "test" and "dev" select their environments, and
     * anything else, including null, falls back to release. Example: "DEV" lowercases to "dev" and
     * gives App_Env_Type_Development.
     */
    private int getEnvBy(String env) {
        Log.d(TAG, "getEnvBy env:" + env);
        switch (env == null ? "" : env.toLowerCase()) {
            case "test": {
                return GameSDKConfig.App_Env_Type_Test;
            }
            case "dev": {
                return GameSDKConfig.App_Env_Type_Development;
            }
            default: {
                return GameSDKConfig.App_Env_Type_Release;
            }
        }
    }

    /**
     * Broadcasts EVENT_ACTIVATE with no payload and reports the command as handled.
     */
    private boolean handleActivate(ICommandProxy proxy) {
        Log.d(TAG, "handleActivate");
        EventBus.getInstance().notify("EVENT_ACTIVATE", null);
        return true;
    }

    /**
     * Sets the permission and cached-device flags first, so they hold even when extra is null.
     * With extra present, it fills the shared GameSDKConfig from the map, creating one if GameSDK
     * has none, publishes it and replies with the device data. With extra null, the reply carries
     * an empty map. Any exception becomes a game-init error reply instead of propagating to
     * digest.
     */
    private boolean handleInit(Map extra, ICommandProxy proxy) {
        Log.d(TAG, "handleInit");
        try {
            // 检查权限
            mHavePermissions = checkStoragePermissions();
            // checkStoragePermissions returns true, so after init mHavePermissions is true and
            // tryWriteDevice does not take its SD card branch.
            mExistDevice = !TextUtils.isEmpty(DeviceUtils.getCacheDeviceID(mContext));
            Log.d("SDK", " mExistDevice=" + mExistDevice + " mHavePermissions=" + mHavePermissions);

            Map<String, Object> maps = new HashMap<>();
            if (null != extra) {
                GameSDKConfig config = GameSDK.getInstance().gameConfig();
                if(null == config) {
                    config = new GameSDKConfig();
                }
                // These two keys are cast directly, so a non-String value throws and ends in the
                // error reply. The other keys go through SafeMap.transformTo with the fallback
                // value shown in each call.
                config.WeChatAppID = (String) extra.get("wechatAppID");
                config.QQAppId = (String) extra.get("qqAppId");
                config.TTTrackID = SafeMap.transformTo(extra, "ttTrackID", null);
                config.TTAppName = SafeMap.transformTo(extra, "ttAppName", null);

                // AdsInfo is dereferenced by the log below, so a null here would throw and turn
                // the whole init into an error reply.
                config.AdsInfo = SafeMap.transformTo(extra, "adsInfo", new ArrayList<Map<String,Object>>());
                config.WxAdAppID = SafeMap.transformTo(extra, "wxAdAppID", null);
                config.XiaomiAppID = SafeMap.transformTo(extra, "xiaomiAppID", null);
                config.GDTAppID = SafeMap.transformTo(extra, "gdtAppID", null);
                config.VideoAdMaxWaitTime = SafeMap.transformTo(extra, "videoAdMaxWaitTime", 10000);
                config.PreloadRVSlotIDs = SafeMap.transformTo(extra, "rewardVideosSlotIDs" , null);
                config.PreloadFSVSlotIDs = SafeMap.transformTo(extra, "fullVideosSlotIDs", null);
                config.RequestTimeout = SafeMap.transformTo(extra,"requestTimeout", 10000);

                config.GameID = SafeMap.transformTo(extra, "gameId", null);
                config.GameVersion = SafeMap.transformTo(extra, "gameVersion", null);
                config.OneKeyAppId = SafeMap.transformTo(extra, "oneKeyAppId", null);
                Log.d(TAG, "获取onekeyAppId= " + config.OneKeyAppId);

                // The raw env string goes through getEnvBy, so a missing key ends up as the
                // release environment.
                config.env = getEnvBy(SafeMap.transformTo(extra, "env", null));
                config.channel = SafeMap.transformTo(extra, "channel", null);
                config.key = SafeMap.transformTo(extra, "key", null);
                config.googleDeviceId = SafeMap.transformTo(extra, "googleDeviceId", null);

                config.umengAppID=SafeMap.transformTo(extra, "umengAppId", null);
                config.umengChannel=SafeMap.transformTo(extra, "umengChannel", null);

                config.isEnableLog = SafeMap.transformTo(extra, "isEnableLog", false);
                config.isEnableTongDun = SafeMap.transformTo(extra, "isEnableTongDun", false);

                // sdkVersion always comes from the SDK constant, never from the caller's map.
                config.sdkVersion = GameSDK.SDKVERSION;

                config.hsdkVersion=SafeMap.transformTo(extra, "hsdkVersion",  null);
                Log.d(TAG,"hsdkVersion="+config.hsdkVersion);
                config.clientVersion=getVerName();
                Log.d(TAG,"clientVersion="+config.clientVersion);
                Log.d("TAG", "GameSDK.VERSION" + GameSDK.SDKVERSION);

                Log.d("GameSDK", String.format("%s, %s", config.WeChatAppID, config.WxAdAppID));

                Log.d("GameSDK", "JS AdsInfo: " + config.AdsInfo.toString());

                // The config is published before the device ID is computed, so a failure in the
                // device lookup still leaves the new config in place, even though an error reply
                // is sent.
                GameSDK.getInstance().setConfig(config);

                Map<String, String> devInfo = SystemUtils.getDeviceInfo(mContext);
                mCurDeviceID = DeviceUtils.getDeviceID(mContext);
                maps.put("deviceID", mCurDeviceID);
                maps.put("deviceInfo", devInfo);
                // distinctId reuses the same device ID value.
                maps.put("distinctId", mCurDeviceID);
                Log.d("GameSDK", "deviceID=" + mCurDeviceID);
            }
            // The event is broadcast before the reply, whether or not extra was supplied.
            EventBus.getInstance().notify("EVENT_SDK_INIT", null);
            proxy.sendCommand(CommandUtil.build("game-init", maps));
        } catch (Exception ex) {
            ex.printStackTrace();
            proxy.sendCommand(CommandUtil.buildError("game-init", Consts.META_CODE_ERROR, ex.toString()));
        }
        return true;
    }

    /**
     * Returns the held ID and computes it only when it is empty, so a value from init or from
     * set_deviceid takes precedence.
     */
    private boolean handleGetDevice(Map extra, ICommandProxy proxy) {
        Log.d(TAG, "handleGetDevice");
        try {
            if(TextUtils.isEmpty(mCurDeviceID)) {
                mCurDeviceID = DeviceUtils.getDeviceID(mContext);
            }
            Map<String, Object> maps = new HashMap<>();
            maps.put("deviceID", mCurDeviceID);
            proxy.sendCommand(CommandUtil.build("get_deviceid", maps));
        } catch (Exception ex) {
            ex.printStackTrace();
            proxy.sendCommand(CommandUtil.buildError("get_deviceid", Consts.META_CODE_ERROR, ex.toString()));
        }
        return true;
    }

    private boolean handleSetDevice(Map extra, ICommandProxy proxy) {
        Log.d(TAG, "handleSetDevice");
        try {
            // A null extra or a non-String value throws inside the try and yields an error reply.
            // An empty or missing deviceID is ignored, yet success is still reported.
            String deviceID = (String) extra.get("deviceID");
            if(!TextUtils.isEmpty(deviceID)) {
                DeviceUtils.setDeviceID(mContext, deviceID);
                mCurDeviceID = deviceID;
            }
            proxy.sendCommand(CommandUtil.buildSuccess("set_deviceid"));
        } catch (Exception ex) {
            ex.printStackTrace();
            proxy.sendCommand(CommandUtil.buildError("set_deviceid", Consts.META_CODE_ERROR, ex.toString()));
        }
        return true;
    }

    @Override
    public void tryWriteDevice() {
        Log.d(TAG, "tryWriteDevice");
        if (!mHavePermissions && !mExistDevice) {
            //检查sd卡中是否存在
            mExistDevice = !TextUtils.isEmpty(DeviceUtils.getDeviceIDFromSDCard(mContext));
            Log.d("SDK", " mExistDevice=" + mExistDevice);
        }

        if (!TextUtils.isEmpty(mCurDeviceID)) {
            DeviceUtils.setDeviceID(mContext, mCurDeviceID);
        }
    }

    private boolean checkStoragePermissions() {
        return true;
    }

    /**
     * Without write-storage permission, it starts a system request with code 10010 and replies
     * with error 10001 at once, without waiting for the user's answer. With permission, a null
     * result from cpFileToSDCard becomes error 10000.
     */
    private boolean handleCpImageToSDCard(Map extra, ICommandProxy proxy) {
        // No try block wraps this handler, so a null extra or a non-String filePath throws out to
        // the caller of digest.
        String imagePath = (String) extra.get("filePath");
        Log.d(TAG, "handleCpImageToSDCard 被调用");
        // 检查权限
        int permissionState = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            // 申请权限api >= 23
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(mContainerAct, permissions, 10010);
            proxy.sendCommand(CommandUtil.buildError("cp_share_img_sdcard", 10001, "没有文件访问权限"));
            Log.d(TAG, "没有文件访问权限");
            return true;
        }
        String realFilePath = SystemUtils.cpFileToSDCard(imagePath);
        Command cmd = null;
        if (null != realFilePath) {
            Map<String, Object> data = new HashMap<>();
            data.put("filePath", realFilePath);
            cmd = CommandUtil.build("cp_share_img_sdcard", data);
        } else {
            cmd = CommandUtil.buildError("cp_share_img_sdcard", 10000, "源文件无法访问");
        }
        proxy.sendCommand(cmd);
        return true;
    }

    /**
     * Reports the flag captured at init or updated by tryWriteDevice. syncDigest returns the same
     * value synchronously.
     */
    private boolean handleCheckDeviceRecords(ICommandProxy proxy) {
        Log.d(TAG, "handleCheckDeviceRecords");
        try {
            Map<String, Object> maps = new HashMap<>();
            maps.put("existed", mExistDevice);
            proxy.sendCommand(CommandUtil.build("check_device_records", maps));
        } catch (Exception ex) {
            proxy.sendCommand(CommandUtil.buildError("check_device_records", Consts.META_CODE_ERROR, ex.toString()));
        }
        return true;
    }

    @Override
    public BaseCommandProcessor.ProcessorResult syncDigest(Command command) {
        Log.d(TAG, "syncDigest");
        BaseCommandProcessor.ProcessorResult ret = new BaseCommandProcessor.ProcessorResult();
        switch (command.action) {
            case "check_device_records":
                ret.handle = true;
                ret.result = mExistDevice;
                return ret;
            default:
                ret.handle = false;
                return ret;
        }
    }

    /**
     * Builds GET parameters for the notice endpoint and answers later from the HTTP callbacks
     * through mProxy. mConfig and httpHelper come from register, so register must have run first.
     * Without a GameID it replies with a parameter error and makes no request.
     */
    private boolean handleNotice(Map extra, ICommandProxy proxy) {
        Log.d(TAG, "handleNotice");

        String gameId = this.mConfig.GameID;
        int noticeType;
        try {
            // A missing tp casts to a null Integer, and unboxing it throws; that exception, or one
            // from a non-Integer value, is caught and gives 0. The check below then maps 0 to 1,
            // so type 1 is the default. Example: tp absent gives 0, which becomes 1.
            noticeType = (Integer) extra.get("tp");
        } catch (Exception e) {
             noticeType = 0;
        }
        if (noticeType == 0){
            noticeType = 1;
        }
        String p1 = null;
        String p2 = null;
        String p3 = null;
        // p1 to p3 are optional and are added below only when non-null. A non-String value throws
        // ClassCastException out of the handler.
        if (extra.containsKey("p1")) {
            p1 = (String) extra.get("p1");
        }

        if (extra.containsKey("p2")) {
            p2 = (String) extra.get("p2");
        }

        if (extra.containsKey("p3")) {
            p3 = (String) extra.get("p3");
        }

        String url = "/capi/v1/notice/app";

        Map<String, Object> dict = new HashMap<>();
        if (gameId != null) {
            dict.put("gameId", gameId);
            dict.put("tp", noticeType);
            if (p1 != null) {
                dict.put("p1", p1);
            }

            if (p2 != null) {
                dict.put("p2", p2);
            }

            if (p3 != null) {
                dict.put("p3", p3);
            }
        } else {
            sendError("get-notice-info", Consts.META_CODE_PARAM_ERROR, "请求参数为空");
            return true;
        }

        // The relative path is prefixed with the host that HostUtils picks from the config.
        url = HostUtils.getPlatformHost(this.mConfig)+url;
        Log.d(url);
        httpHelper.getRequest(url, dict, new HttpHandler() {
            @Override
            public void success(Map<String, Object> data) {
                // A null body on success is still reported as an error, with the same code used
                // for network failure but a different message.
                if (data == null) {
                    sendError("get-notice-info", -1000000, "数据返回为空");
                } else {
                    mProxy.sendCommand(CommandUtil.build("get-notice-info", data));
                }
            }

            @Override
            public void fail(Map<String, Object> data) {
                sendError("get-notice-info", -1000000, "请求网络错误");
            }
        });

        return true;
    }

    /**
     * Sends through mProxy rather than a handler's proxy parameter. digest assigns both the same
     * object before dispatching, so they match for synchronous calls.
     */
    private void  sendError(String action, int error, String msg) {
        Log.d(TAG, "sendError action:" + action);
        mProxy.sendCommand(CommandUtil.buildError(action, error, msg));
    }

    @Override
    public boolean digest(Command command, ICommandProxy proxy) {
        Log.d(TAG, "digest command:" + command.action);
        mProxy = proxy;
        switch (command.action) {
            case "game-init":
                return handleInit(command.extra, proxy);
            case "get_deviceid":
                return handleGetDevice(command.extra, proxy);
            case "set_deviceid":
                return handleSetDevice(command.extra, proxy);
            case "check_device_records":
                return handleCheckDeviceRecords(proxy);
            case "get-notice-info":
                return handleNotice(command.extra, proxy);
            case "cp_share_img_sdcard":
                return handleCpImageToSDCard(command.extra, proxy);
            case "start_download":
                return handleDownload(command.extra, proxy);
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean digestRespCmd(Command cmd, ICommandProxy proxy) {
        Log.d(TAG, "digestRespCmd");
        return false;
    }


    /**
     * Returns the host package's versionName, or an empty string when the package lookup throws.
     */
    public String getVerName() {
        String verName = "";
        try {
            verName =mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    //安装apk
    public void  installApk(String filePath) {
        // From Android N on, it builds a content URI through FileProvider with authority
        // packageName + ".fileProvider" and adds a read grant; earlier versions use a plain file
        // URI. If no provider matches that authority, getUriForFile throws
        // IllegalArgumentException, which is only logged.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File file = new File(filePath);
            Log.d("SDKProcessor", "filePath:" + filePath);
            Uri uri = null;//完成对file路径的封装
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String fileProviderName = mContainerAct.getApplication().getPackageName();
                Log.d("SDKProcessor", fileProviderName);
                uri = FileProvider.getUriForFile(mContainerAct,fileProviderName + ".fileProvider", file);//对file封装成uri
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            else {
                uri = Uri.fromFile(file);
            }


            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            mContainerAct.startActivity(intent);

        } catch (IllegalArgumentException e) {
            Log.d("SDKProcessor", "错误:" + e.getMessage());
        }
    }


    /**
     * When installation is wanted and the install permission is missing, it requests the
     * permission with code 10011, replies with error 1001 and downloads nothing. One command can
     * produce several replies: progress with resultCode 2000, completion with resultCode 0 and the
     * file path, or error 1000.
     */
    private boolean handleDownload(Map extra, final ICommandProxy proxy) {
        String downloadUrl = (String) extra.get("downloadUrl");
        String fileName = (String) extra.get("saveFile");
        boolean isInstallApk = SafeMap.transformTo(extra, "isInstallApk", false);
        //检查是否有安装权限
        if (isInstallApk) {
            if (!requestInstallPackagePermission())
            {
                proxy.sendCommand(CommandUtil.buildError("start_download", 1001, "没有安装apk的权限"));
                return true;
            }
        }

        final String downloadDir = mContainerAct.getExternalFilesDir(null).getAbsolutePath()+"/download/";
        Log.d("TAG", downloadDir);
        // Rejects a saveFile that resolves outside the download directory. Example: "../x.apk"
        // canonicalizes to the parent of download and gets error 1000 before any download starts.
        if (!isInsideDirectory(new File(downloadDir), new File(downloadDir + fileName))) {
            proxy.sendCommand(CommandUtil.buildError("start_download", 1000, "下载错误"));
            return true;
        }
        FileDownloader.setup(mContainerAct);
        FileDownloader
        .getImpl()
        .create(downloadUrl)
        .setPath(downloadDir+fileName)
        .setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.d("SDKProcessor", "pending");
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.d("SDKProcessor", "download prograss");
                Map<String, Object> map = new HashMap<>();
                map.put("resultCode", 2000);
                // Progress and completion replies both use the key resuntMsg, so the game side
                // must read that exact spelling.
                map.put("resuntMsg", "");
                map.put("downloadBytes", soFarBytes);
                map.put("allBytes", totalBytes);
                proxy.sendCommand(CommandUtil.build("start_download", map));
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                Map<String, Object> map = new HashMap<>();
                map.put("resultCode", 0);
                map.put("resuntMsg", "下载成功");
                map.put("filePath", downloadDir+fileName);
                proxy.sendCommand(CommandUtil.build("start_download", map));
                // Installation starts only after the completion reply has been sent, and it uses
                // the same path that was reported.
                if (isInstallApk) {
                    Log.d("SDKProcessor", "下载成功,开始安装apk");
                    installApk(downloadDir+fileName);
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.d("SDKProcessor", "paused");
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                proxy.sendCommand(CommandUtil.buildError("start_download", 1000, "下载错误"));
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                Log.d("SDKProcessor", "warn");
            }
        }).start();

        return true;

    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * Appending the separator keeps a sibling such as /a/download2 from matching /a/download, and
     * the directory itself does not count as inside. Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Acts only when the activity's intent has both a scheme and a data URI, and that scheme
     * equals the given one ignoring case. The query parameters are sent as send-url-param if a
     * proxy is known; otherwise they stay in urlParams.
     */
    public void parserScheme(Activity activity, String scheme) {
        Intent intent = activity.getIntent();
        String uriScheme = intent.getScheme();
        Uri uri = intent.getData();
        if (uri != null && uriScheme != null) {
            if (uriScheme.toLowerCase().equals(scheme.toLowerCase())) {
                String url = uri.toString();
                urlParams = getUrlParam(url);
                if(mProxy != null) {
                    HashMap data =new HashMap();
                    data.putAll(urlParams);
                    mProxy.sendCommand(CommandUtil.build("send-url-param", data));
                    // data holds its own entries copied by putAll, so clearing urlParams
                    // afterwards leaves the sent map intact.
                    urlParams.clear();
                    urlParams = null;
                }
            }
        }
    }

    private HashMap<String, String> getUrlParam(String url){
        String urlParam = url.substring(url.indexOf("?") + 1);
        String[] params = urlParam.split("&"); //param1=1 ,param2=2 ,param3=3....
        HashMap<String, String> hashMap = new HashMap<String, String>();
        for (int i = 0; i < params.length; i++) {
            if (params[i] != null && params[i].length() > 0) {
                int index = params[i].indexOf('=');
                // skip segments that are not key=value pairs
                if (index < 0) {
                    continue;
                }
                hashMap.put(params[i].substring(0, index), params[i].substring(index + 1, params[i].length()));
            }
        }

        return hashMap;

    }

    @Override
    public void register(GameSDKConfig config) {
        super.register(config);
        mConfig = config;
        httpHelper = new IHttpHelper(config);

        Log.d(TAG, "register");
    }

    /**
     * Returns true only if the permission is already granted. Otherwise it asks the system with
     * request code 10011 and returns false at once, without waiting for the answer.
     */
    public boolean requestInstallPackagePermission() {
        int permissionState = ContextCompat.checkSelfPermission(mContext, Manifest.permission.REQUEST_INSTALL_PACKAGES);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            // 申请权限api >= 23
            String[] permissions = {Manifest.permission.REQUEST_INSTALL_PACKAGES};
            ActivityCompat.requestPermissions(mContainerAct, permissions, 10011);
            return false;
        } else {
            return true;
        }
    }
}
