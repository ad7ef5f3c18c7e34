/*
 * Queues HTLog entries in memory, stamps each with an id, a timestamp and device and config
 * fields, and sends the queued batch as one JSON POST on its own HandlerThread. report() appends
 * to mLogQueue and calls startMonitor(), which moves mStatus from Idle to Running and posts
 * mReportTask after mCheckInterval ms. That task runs reportToServer(), which drains the queue
 * under the object lock and posts it; every exit except a missing config then calls
 * restartMonitor(), so the cycle repeats even with nothing queued. activateNow() sends a separate
 * one-off activation record that never enters the queue.
 */
package com.lanbero.gamesdk.plugin.htlog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.HTLog;
import com.lanbero.gamesdk.common.IHttpHelper;
import com.lanbero.gamesdk.common.Miit;
import com.lanbero.gamesdk.common.StorageHelper;
import com.lanbero.gamesdk.common.UserInfo;
import com.lanbero.gamesdk.common.utils.CommonUtil;
import com.lanbero.gamesdk.common.utils.DeviceUtils;
import com.lanbero.gamesdk.common.utils.HostUtils;
import com.lanbero.gamesdk.common.utils.HttpHandler;
import com.lanbero.gamesdk.common.utils.HttpUtils;
import com.lanbero.gamesdk.common.utils.SystemUtils;
import com.lanbero.gamesdk.common.utils.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HTLogReporter
{
    private static final String TAG = "HTLogReporter";

    private Context mContext;
    private Activity mActivity;
    private GameSDKConfig mConfig;
    private IHttpHelper mHttpHelper;
    private StorageHelper mStorager;
    private HandlerThread mThread;
    private Handler mHandler;

    /**
     * Pending logs, read and written only inside synchronized(this); both report overloads append,
     * and reportToServer drains it.
     */
    private List<HTLog> mLogQueue = new ArrayList<>();

    /**
     * Gates startMonitor so that at most one delayed mReportTask is pending at a time.
     */
    enum ReportStatus {
        Idle,        // 空闲, 准备启动服务器上报动作
        Running,    // 运行, 服务器上报动作已启动, 正在定点上报中
    }
    /**
     * Besides being volatile, every write happens under synchronized(this), together with the
     * queue and handler calls.
     */
    private volatile ReportStatus mStatus = ReportStatus.Idle;
    /**
     * Delay in milliseconds handed to postDelayed before each drain attempt.
     */
    private int mCheckInterval;

    /**
     * Runs on mThread's looper; removeCallbacks drops any copy of this task still waiting in the
     * queue before the send starts.
     */
    private Runnable mReportTask = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(mReportTask);
            HTLogReporter.this.reportToServer();
        }
    };

    HTLogReporter(Context context, GameSDKConfig config, int interval){
        mContext = context;
        mConfig = config;
        mCheckInterval = interval;
        mHttpHelper = new IHttpHelper(config);
        mStorager = new StorageHelper(config, mContext);
        // start() must come before getLooper(): for a thread that is not alive getLooper() returns
        // null, and for a started one it waits until the looper is ready.
        mThread = new HandlerThread("htlog-reporter");
        mThread.start();
        // The report task is posted to the reporter's own thread, so reportToServer starts there.
        mHandler = new Handler(mThread.getLooper());
    }

    /**
     * Rebuilds the user from the map stored under "__app_sdk_UserInfo"; returns null when there is
     * no storage helper or nothing is stored.
     */
    private UserInfo getUserInfo () {
        if(mStorager == null )
            return null ;
        Map<String, Object> userInfoMap = mStorager.getStorage("__app_sdk_UserInfo");
        if( userInfoMap != null ){
            return UserInfo.transFormToUserInfo(userInfoMap);
        }
        return null;
    }

    /**
     * 将队列中的全部日志上报服务器
     */
    private void reportToServer(){
        // This is the only exit that does not call restartMonitor(), so mStatus keeps whatever
        // value it had.
        if( mConfig == null){
            return;
        }
        List<HTLog> logList;
        // Copy and clear happen under one lock, so a log added by report() on another thread goes
        // into exactly one batch, this one or the next.
        synchronized (this) {
            // An empty queue still reschedules, so once started the task fires every
            // mCheckInterval ms.
            if (mLogQueue.size() <= 0) {
                restartMonitor();
                return;
            }
            logList = new ArrayList<HTLog>(mLogQueue);  // copy the queue, then clear mLogQueue
            mLogQueue.clear();
        }
        if (logList.size() <= 0) {
            restartMonitor();
            return;
        }

        //构建请求数据
        Map<String, Object> params = new HashMap<>();
        UserInfo userInfo = getUserInfo();
        // Sends an empty string as platformId when no stored user exists.
        params.put("platformId", userInfo == null ? "" : userInfo.uniqueId );
        params.put("distinctId", String.valueOf( DeviceUtils.getCacheDeviceID(mContext)));
        params.put("logSource", "app-sdk");
        params.put("clientInfo", SystemUtils.getDeviceInfo(mContext));
        // accountId and isForce are both sent only when HTLogProcessor.USER_ACCOUNT_ID is
        // non-null.
        if(HTLogProcessor.USER_ACCOUNT_ID != null) {
            params.put("accountId", HTLogProcessor.USER_ACCOUNT_ID);
            params.put("isForce", HTLogProcessor.isForce);
        }
        // gameId and gameVersion are left out when null or empty (TextUtils.isEmpty).
        if(!TextUtils.isEmpty(mConfig.GameID)) {
            params.put("gameId", mConfig.GameID);
        }
        if(!TextUtils.isEmpty(mConfig.GameVersion)) {
            params.put("gameVersion", mConfig.GameVersion);
        }
        params.put("logs", logList);
        // 发送服务器
        String platformHost = HostUtils.getPlatformHost(mConfig);
        String url = platformHost +"/htlog/api/v1/log";
        Log.d("TAG", "TGA Report URL = " +url);
        // Either outcome only schedules the next cycle; logList is not put back into mLogQueue.
        mHttpHelper.postJSON(url, params, new HttpHandler(){
            @Override
            public void fail(Map<String, Object> context) {
                Log.d( "TAG", "失败");
                restartMonitor();
            }
            @Override
            public void success(Map<String, Object> context){
                Log.d( "TAG", "report 成功 ");
                restartMonitor();
            }
        });
    }

    /**
     * Removing the pending task and setting Idle first lets startMonitor post a fresh one, so
     * exactly one task ends up pending; the nested synchronized in startMonitor is reentrant.
     */
    private void restartMonitor(){
        synchronized (this) {
            mHandler.removeCallbacks(mReportTask);
            mStatus = ReportStatus.Idle;
            startMonitor();
        }
    }

    /**
     * 根据时间启动上报日志服务
     */
    private void startMonitor(){
        synchronized (this) {
            // While Running, a task is already pending or executing and will pick up newly queued
            // logs.
            if(mStatus == ReportStatus.Running) {
                Log.d(TAG, "日志上报状态 运行中");
                return;
            }
            mStatus = ReportStatus.Running;
            // For example, with an interval of 5000, a first log queued now is sent about 5 s
            // later.
            mHandler.postDelayed(mReportTask, mCheckInterval);
        }
    }

    /**
     * 激活立即上传
     *
     */
    public void activateNow(){
        // Unlike report(), this does not check isEnableLog and sends immediately.
        Log.d(TAG,"激活数据,发送给服务器");
        // mActivity is assigned only by setActivity, so that must be called first to pass an
        // Activity here.
        String imei = SystemUtils.getDeviceImei(mActivity);
        String oaid = Miit.oaid;
        String aaid = Miit.aaid;
        String vaid = Miit.vaid;
        String androidID = SystemUtils.getAndroidID(mContext);
        String mac = DeviceUtils.getMac(mContext);

        Map<String, Object> params = new HashMap<>();
        params.put("logType", 1000);
        params.put("idfa", "");
        // String.valueOf turns a null id into the text "null"; mac is put unconverted and may be
        // null.
        params.put("imei", String.valueOf(imei));
        params.put("sysInfo", "{\"system\":\"Android\"}");
        params.put("vaId", String.valueOf(vaid));
        params.put("aaId", String.valueOf(aaid));
        params.put("androidId", String.valueOf(androidID));
        params.put("mac", mac);
        params.put("game_channel", String.valueOf(mConfig.channel));
        params.put("#os_version", Build.VERSION.RELEASE);
        params.put("#os", "android");
        params.put("#device_model", Build.MODEL);

        // jsonData feeds only encodeUrl and the log line; the request body is built from params.
        String jsonData = HttpUtils.mapToJSONStr(params);
        // 发送服务器
        String platformHost = HostUtils.getPlatformHost(mConfig);
        String url = platformHost +"/wxlog/api/v1/log/app/promptly";
        String encodeUrl = CommonUtil.encodeUrl(url,mConfig.sdkVersion,mConfig.GameID,jsonData);
        Log.d(TAG, "encodeUrl="+encodeUrl);
        Log.d(TAG,"jsonData:"+jsonData);
        mHttpHelper.postJSON(encodeUrl, params, new HttpHandler(){
            @Override
            public void fail(Map<String, Object> context) {
                Log.d(TAG, "上报激活错误:"+context.get("errMsg") + " errCode="+context.get("errCode"));
            }
            @Override
            public void success(Map<String, Object> context){
                Log.d(TAG, "上报激活成功");
            }
        });
    }

    /**
     * 填充 logId timestamp extra 数据
     * @param log
     */
    public void report(HTLog log){
        Log.d(TAG,"report上报日志");
        if (mConfig == null || !mConfig.isEnableLog || log == null){
            if(mConfig == null){
                Log.d(TAG,"mConfigw为空");
            }
            if(mConfig != null && !mConfig.isEnableLog){
                Log.d(TAG,"isEnableLog为false");
            }
            if(log == null){
                Log.d(TAG,"log 为空");
            }
            Log.d(TAG,"上报日志条件不满足");
            return;
        }

        Log.d(TAG,"开始上报日志");
        // Caller-supplied ids are kept; only a null or empty logId is replaced, and only a
        // timestamp of 0 or less is set to now.
        if( TextUtils.isEmpty(log.logId)){
            log.logId = UUID.randomUUID().toString();
        }

        if( log.timestamp <= 0){
            log.timestamp = System.currentTimeMillis();
        }

        if( log.extra == null){
            log.extra = new HashMap<String, Object>();
        }
        // These keys are overwritten in extra on every call, replacing any caller values under the
        // same names.
        String oaid = Miit.oaid;
        log.extra.put("#os_version", Build.VERSION.RELEASE);
        log.extra.put("#os", "android");
        log.extra.put("#device_model", Build.MODEL);
        log.extra.put("game_channel", String.valueOf(mConfig.channel));
        log.extra.put("app_sdk_version", String.valueOf(mConfig.sdkVersion));
        log.extra.put("client_version", String.valueOf(mConfig.clientVersion));
        log.extra.put("hsdk_version", String.valueOf(mConfig.hsdkVersion));
        log.extra.put("game_version", String.valueOf(mConfig.GameVersion));
        log.extra.put("oaid",String.valueOf(oaid));
        Log.d(TAG,"日志内容填充队列");
        // Queue first, then start: if startMonitor finds a task already Running, that task will
        // send this log.
        synchronized (this) {
            Log.d(TAG,"日志加入队列");
            mLogQueue.add(log);
            startMonitor();
        }
    }

    /**
     * 填充 logId timestamp extra 数据
     * @param logs
     */
    public void report(List<HTLog> logs){
        // Same stamping as the single-log overload, but it returns without logging a reason; each
        // HTLog in the list is changed in place.
        if (mConfig == null || !mConfig.isEnableLog || logs == null){
            return;
        }
        String oaid = Miit.oaid;
        for (HTLog log : logs){
            if( TextUtils.isEmpty(log.logId)){
                log.logId = UUID.randomUUID().toString();
            }

            if( log.timestamp <= 0){
                log.timestamp = System.currentTimeMillis();
            }

            if( log.extra == null){
                log.extra = new HashMap<String, Object>();
            }
            log.extra.put("#os_version", Build.VERSION.RELEASE);
            log.extra.put("#os", "android");
            log.extra.put("#device_model", Build.MODEL);
            log.extra.put("game_channel", String.valueOf(mConfig.channel));
            log.extra.put("app_sdk_version", String.valueOf(mConfig.sdkVersion));
            log.extra.put("oaid",String.valueOf(oaid));
            log.extra.put("client_version", String.valueOf(mConfig.clientVersion));
            log.extra.put("hsdk_version", String.valueOf(mConfig.hsdkVersion));
            log.extra.put("game_version", String.valueOf(mConfig.GameVersion));
            Log.d(TAG,"os_version:"+Build.VERSION.RELEASE +" | device_model"+Build.MODEL);
        }
        // The whole list joins the queue under one lock, so the entries land in the same batch.
        synchronized (this) {
            mLogQueue.addAll(logs);
            startMonitor();
        }
    }

    /**
     * The stored Activity is read only by activateNow.
     */
    public void setActivity(Activity activity){
        mActivity = activity;
    }
}
