/*
 * Enforces daily play-time and night-hour limits for minors and unverified visitors in a game SDK,
 * and serves the real-name verification commands. Commands come in through digest and syncDigest
 * and go to handlers that lay LoginView or RealNameView over the activity, call user-center HTTP
 * endpoints, and answer through sendCommand. EventBus login and logout events set or clear the
 * per-user state, while onResume and onPause start and stop a main-looper timer that calls
 * startCheckLive once per interval. Each tick that passes checkAge adds today's online
 * milliseconds to a per-uniqueId storage record, and saveLiveTime checks that total against the
 * limits, calling warnAlert or the real-name view. register must run first, because it creates
 * mHandler, mRunnable and mStorager.
 */
package com.lanbero.gamesdk.plugin.recordlogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lanbero.gamesdk.CompletionHandler;
import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.IHttpHelper;
import com.lanbero.gamesdk.common.RealNameAuthListener;
import com.lanbero.gamesdk.common.StorageHelper;
import com.lanbero.gamesdk.common.UserInfo;
import com.lanbero.gamesdk.common.foundation.EventBus;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.DeviceUtils;
import com.lanbero.gamesdk.common.utils.HostUtils;
import com.lanbero.gamesdk.common.utils.HttpHandler;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.log.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens for EventBus map payloads for login and logout. The fields below hold the state of a
 * single signed-in user, so a later login overwrites the earlier one.
 */
public class RecordLoginProcessor extends BaseCommandProcessor implements EventBus.EventBusObserver<Map> {
    private static final String TAG = "RecordLoginProcessor";
    private static final String STORAGE_KEY_USER_BIRTHDAY = "real_name_user_birthday";
    private static final String STORAGE_KEY_OPEN_REAL_NAME_AUTH = "real_name_auth";

    /**
     * An empty string means no user is tracked. The value is also the suffix of the storage key
     * "rLoginOnlineInfo_" + id, so each user gets a separate daily total.
     */
    private String mUniqueId = "";
    // 用户年龄,0为游客情况
    private int mPlayerAge = 0;
    // 上次记录在线时长的时间戳
    private long lastLiveTimeStamp = 0L;
    /**
     * Set up in register on the main looper. The runnable calls startCheckLive, and startCheckLive
     * posts the runnable again, which makes a repeating timer.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * The tick period in milliseconds: 60,000 when cfg.env is 0 and 20,000 otherwise.
     */
    private static int CHECK_INTERVAL = 1000 * 60;
    private static int CHECK_INTERVAL_DEBUG = 1000 * 20;
    /**
     * Limits are in hours and are compared as hours*60*60*1000 milliseconds, so 1.5 becomes
     * 5,400,000 ms.
     */
    private static float MAX_ONLINE_TIME = (float) 1.5;
    /**
     * 0.10 h is 360,000 ms, or six minutes.
     */
    private static float MAX_ONLINE_TIME_DEBUG = (float) 0.10;
    // 维护节假日游戏时间
    private static float MAX_HOLIDAY_ONLINE_TIME = (float) 3;
    /**
     * 0.2 h is 720,000 ms, or twelve minutes.
     */
    private static float MAX_HOLIDAY_ONLINE_TIME_DEBUG = (float) 0.2;

    // 可游戏时间，小时精度
    private static int CHECK_TIME_EARLIEST = 8;
    /**
     * Minors may play only in hours 8 through 21. Hour 22, or any hour before 8, counts as a
     * forbidden hour.
     */
    private static int CHECK_TIME_LATEEST = 22;
    // 成人年龄
    private static int ADULT_AGE = 18;
    // 儿童年龄，小于此年龄不能进入游戏
    private static int CHILD_AGE = 8;
    // 启用游客在线时长限制
    private static boolean ENABLE_VISITOR_POLICY = true;
    // 游客在线时长
    private static float MAX_VISITOR_ONLINE_TIME = (float) 1.5;
    /**
     * 0.05 h is 180,000 ms, or three minutes.
     */
    private static float MAX_VISITOR_ONLINE_TIME_DEBUG = (float) 0.05;

    /**
     * The three limits used at run time, chosen once in register from the production or debug
     * constants.
     */
    private float mMaxOnlineTime;
    private float mHolidayMaxOnlineTime;
    private float mVistorMaxOnlineTime;

    private StorageHelper mStorager;

    /**
     * A boxed copy of the stored switch. getOpenRealName overwrites it from storage each time it
     * is called.
     */
    private Boolean mOpenRealName = false;
    /**
     * Set to the inverse of UserInfo.authed when a user logs in or auth starts.
     */
    private boolean mIsVisitor = false;
    // 是否已经弹出过有效防沉框
    private boolean mIsRealViewsShowed = false;
    // 是否已经实名验证过
    private boolean mIsRealNameAuthed = false;

    private GameSDKConfig mConfig;
    private RealNameAuthListener mListener;
    private int mCheckInterval;

    public RecordLoginProcessor(Context context) {
        super(context);
    }

    @Override
    public void bindActivity(Activity activity) {
        // Every dialog and overlay path uses mContainerAct, through runOnUiThread and
        // getDecorView, so an activity must be bound before those run.
        mContainerAct = activity;
    }

    @Override
    public boolean digest(Command command, ICommandProxy proxy) {
        // The latest proxy is kept as the fallback target in sendCommand. Timer-driven replies
        // such as showRealNameView(…, null) therefore go here.
        mProxy = proxy;
        Log.d(TAG, "处理 digest Command " + command.action);

        boolean handled = false;

        // Only these five actions count as handled. Any other action returns false.
        switch (command.action) {
            case "recordlogin-show":
                handled = handleShowLogin(command.extra, proxy);
                break;
            case "real_name_show_auth":
                handled = handleShowRealName(command.extra, proxy);
                break;
            case "real_name_check":
                handled = handleCheckRealName(command.extra, proxy);
                break;
            case "real_name_start_auth":
                handled = handleTryStartAuth(command.extra, proxy);
                break;
            case "real_name_save":
                handled = handleBindUserAuth(command.extra, proxy);
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public boolean digestRespCmd(Command command, ICommandProxy proxy) {
        Log.d(TAG, "处理 digestRespCmd " + command.action);
        // Response commands are logged and never consumed.
        return false;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "onDestroyed");
        super.onActivityDestroyed(activity);
        // Only ages 1 to 17 with a known uniqueId flush their time here. Age 0, the visitor case,
        // is not saved on destroy.
        if ((mPlayerAge < ADULT_AGE && mPlayerAge != 0) &&
                mUniqueId != null &&
                !mUniqueId.equals("")) {
            // 如果用户没退出登陆，则保存计时
            saveLiveTime();
        }
        // Zeroing the timestamp makes the next calcOnlineTime start from "now", so the time spent
        // outside the activity adds 0 ms.
        lastLiveTimeStamp = 0L;
    }

    // 用户主动退出, 游戏进入后台, 游戏被其它活跃游戏顶掉
    @Override
    public void onPause(Activity activity) {
        Log.d(TAG, "onPause");
        // The timer is stopped first so that a pending tick cannot run while the activity is
        // paused. This also cancels any scheduled repeat dialog.
        stopCheckLive();
        if ((mPlayerAge < ADULT_AGE && mPlayerAge != 0) &&
                mUniqueId != null && !mUniqueId.equals("")) {
            // 如果用户没退出登陆，则保存计时
            saveLiveTime();
        }
        lastLiveTimeStamp = 0L;
    }

    @Override
    public void onResume(Activity activity) {
        Log.d(TAG, "onResume");
        // Restarts the timer. Because onPause zeroed lastLiveTimeStamp, the save done inside adds
        // nothing for the paused period.
        startCheckLive();
    }

    @Override
    public void register(GameSDKConfig cfg) {
        mConfig = cfg;
        Log.d(TAG, "注册 RecordLoginProcessor");
        // The main looper puts the timer runnable on the UI thread, the same thread that runs the
        // lifecycle callbacks touching these fields.
        mHandler = new Handler(Looper.getMainLooper());
        mRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "在线时长任务，记录时间");
                startCheckLive();
            }
        };

        mStorager = new StorageHelper(cfg, mContext);
        // env 0 selects the production interval and limits. Any other env value selects the
        // shorter debug values.
        mCheckInterval = cfg.env == 0 ? CHECK_INTERVAL : CHECK_INTERVAL_DEBUG;
        mMaxOnlineTime = cfg.env == 0 ? MAX_ONLINE_TIME : MAX_ONLINE_TIME_DEBUG;
        mHolidayMaxOnlineTime = cfg.env == 0 ? MAX_HOLIDAY_ONLINE_TIME : MAX_HOLIDAY_ONLINE_TIME_DEBUG;
        mVistorMaxOnlineTime = cfg.env == 0 ? MAX_VISITOR_ONLINE_TIME : MAX_VISITOR_ONLINE_TIME_DEBUG;

        // Both events come back through onEvent, which dispatches on the event name.
        EventBus.getInstance().on("EVENT_USER_LOGINED", this);
        EventBus.getInstance().on("EVENT_USER_LOGOUT", this);
    }

    @Override
    public ProcessorResult syncDigest(Command command) {
        Log.d(TAG, "处理 syncDigest " + command.action);
        ProcessorResult result = null;
        // Any other action returns null, which means not handled.
        switch (command.action) {
            case "real_name_is_need":
                result = handleNeedRealNameAuth(command.extra);
                break;
            case "real_set_listener":
                result = handlerSetListener(command.extra);
                break;
        }
        return result;
    }

    @Override
    public void unbindActivity() {
        mContainerAct = null;
    }

    @Override
    public void onEvent(EventBus.EventWrap<Map> evt) {
        Log.d(TAG, "接收Event");
        // The payload is a Map. eventLogin reads its "userInfo" and "openRealName" entries.
        if (evt.event.equals("EVENT_USER_LOGINED")) {
            eventLogin(evt);
         } else if (evt.event.equals("EVENT_USER_LOGOUT")) {
            eventLogout(evt);
        }
    }

    /*******************
     * private section
     *******************/

    /**
     * event Logined
     */
    private void eventLogin(EventBus.EventWrap<Map> evt) {
        // Clears the previous user's timer and any pending repeat dialog before the new user's
        // state is loaded.
        stopCheckLive();
        Log.d(TAG, "eventLogin");
        Map data = evt.payload;
        Log.d(TAG, "onEvent data=" + data);
        Map userinfoMap = SafeMap.transformTo(data, "userInfo", null);
        // Persisted through setOpenRealName, so later getOpenRealName calls read this value back
        // from storage.
        setOpenRealName(SafeMap.transformTo(data, "openRealName", false));
        UserInfo info = UserInfo.transFormToUserInfo(userinfoMap);
        mUniqueId = info.uniqueId;
        mIsVisitor = !info.authed;

        // Age is recomputed only when the switch is on. Otherwise mPlayerAge keeps whatever value
        // it had before.
        if (getOpenRealName() && info != null) {
            mUniqueId = info.uniqueId;
            // Parses a yyyyMMdd birthday into whole years of age.
            mPlayerAge = Utils.getAgeByFormat(info.birthday, "yyyyMMdd");
            startCheckLive();
        }
    }

    /**
     * event Logout
     */
    private void eventLogout(EventBus.EventWrap<Map> data) {
        Log.d(TAG, "用户退出登录,清理数据");
        // Resets all per-user flags. setOpenRealName(false) also persists the switch as off, so
        // the timer stays idle until the next login turns it on.
        stopCheckLive();
        lastLiveTimeStamp = 0L;
        mIsVisitor = false;
        mOpenRealName = false;
        mIsRealViewsShowed = false;
        mIsRealNameAuthed = false;
        mUniqueId = "";
        setOpenRealName(false);
        stopDialog();
    }

    //定时器计时
    private void startCheckLive() {
        // The getOpenRealName() call inside this log reloads mOpenRealName from storage, so the
        // field check below sees the stored switch.
        Log.d(TAG, "startCheckLive openRealName=" + getOpenRealName() +
                " playerAge=" + mPlayerAge +
                " uniqueID=" + mUniqueId +
                " isVisitor=" + mIsVisitor);

        Log.d(TAG, "游客: " + mVistorMaxOnlineTime * 3600 + "秒 "+ "18岁: " + (mMaxOnlineTime * 3600) + "秒 " + "间隔: " + mCheckInterval);

        if (mOpenRealName == false) {
            Log.d(TAG, "实名认证开关未打开或者用户未登录,不开启实名认证");
            return;
        }
        // The stored SDK user record takes priority: it replaces uniqueId, and it replaces age
        // whenever a birthday is present.
        UserInfo info = getUserInfo();
        if (info == null) {
            return;
        }
        mUniqueId = info.uniqueId;
        if (info != null && info.birthday != null && info.birthday.length() > 0) {
            mPlayerAge = Utils.getAgeByFormat(info.birthday, "yyyyMMdd");
        }

        // When checkAge is true (an adult, or a minor with no uniqueId), the method returns
        // without re-posting, which ends the repeating chain.
        if (checkAge()) {
            Log.d(TAG, "未登录或成年人不检查在线时长");
            return;
        }
        // Removing the callback before posting keeps at most one tick pending, no matter how often
        // startCheckLive is called.
        stopCheckLive();
        if (mHandler != null) {
            mHandler.postDelayed(mRunnable, mCheckInterval);
        }
        // The save runs after the next tick is posted. If it raises an alert, showExitAlert calls
        // stopCheckLive, which cancels that tick again.
        saveLiveTime();
    }

    //离线定时器等
    private void stopCheckLive() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        stopDialog();
    }

    /**
     * Returns true when tracking should be skipped. Age 0 returns false at once, so visitors are
     * tracked even with an empty uniqueId. Example: switch on, uniqueId "u1", age 16 gives false
     * and the user is tracked; age 20 gives true and tracking is skipped.
     */
    private boolean checkAge() {
        Log.d(TAG, "checkAge   playerAge = " + mPlayerAge);
        if (mPlayerAge == 0) {
            return false;
        }
        return getOpenRealName() == false ||
                (mPlayerAge >= ADULT_AGE || TextUtils.isEmpty(mUniqueId));
    }

    private UserInfo getUserInfo() {
        if (mStorager == null) {
            return null;
        }
        // Reads the SDK's stored user record. Without one, the callers here treat the case as
        // having no user.
        Map data = mStorager.getStorage("__app_sdk_UserInfo");
        if (data != null) {
            return UserInfo.transFormToUserInfo(data);
        }
        return null;
    }


    /**
     * Called on every tick and on pause or destroy. It accumulates time first, then applies the
     * visitor, child, night-hour and daily-limit rules, in that order.
     */
    private void saveLiveTime() {
        if (this.checkAge()) {
            Log.d(TAG, "未登录或成年人不检查在线时长");
            return;
        }

        // The accumulated total is written to storage before any rule runs, so time is kept even
        // when an alert returns early.
        long onlinTime = calcOnlineTime();
        Log.d(TAG, "Online Time: " + (onlinTime / 1000));

        float dayMaxOnlineTime = 0.0f;

        // 处理游客情况
        if (mPlayerAge == 0 && ENABLE_VISITOR_POLICY) {
            Log.d(TAG, "计时:1 ");
            dayMaxOnlineTime = this.mVistorMaxOnlineTime;
            if (onlinTime >= dayMaxOnlineTime * 60 * 60 * 1000) {
                // 在线时间已经满
                this.stopCheckLive();
                // 调用游客弹窗
                Log.d(TAG, "计时:2 ");
                showRealNameView(mUniqueId, null);
            }
            // Visitors return here, so the child, night-hour and holiday rules never apply to
            // them.
            return;
        }

        Log.d(TAG, "计时:4");
        // 不准登陆（小于儿童限制年龄，直接提示超时处罚）
        if (mPlayerAge > 0 && mPlayerAge < CHILD_AGE) {
            String content = String.format("对不起，您未满 %d 岁，无法进入游戏", CHILD_AGE);
            warnAlert(3, content);
            return;
        }
        Log.d(TAG, "计时:5");
        // 超过22点-次日8点，直接提醒超时
        int hour = getCurrentHour();
        // Examples: hour 23 gives true, hour 7 gives true, and hour 8 gives false.
        boolean isOverTime = (hour >= CHECK_TIME_LATEEST || hour < CHECK_TIME_EARLIEST) ? true : false;
        if (isOverTime) {
            Log.d(TAG, "计时:6");
            String content = String.format("根据国家法律法规有关规定，未成年人每日 %d 点至次日 %d 点禁止进入游戏", CHECK_TIME_LATEEST, CHECK_TIME_EARLIEST);
            warnAlert(1, content);
            return;
        }

        // On a weekend the 3 h limit applies, formatted with %.0f as "3". On a weekday the 1.5 h
        // limit applies, formatted with %.1f as "1.5".
        boolean isHoliday = isHoliday();
        String content = "";
        if (isHoliday) {
            dayMaxOnlineTime = this.mHolidayMaxOnlineTime;
            content = String.format("根据国家法律法规有关规定，未成年人在节假日游戏时间不能超过%.0f小时。", dayMaxOnlineTime);
        }else {
            dayMaxOnlineTime = this.mMaxOnlineTime;
            content = String.format("根据国家法律法规有关规定，未成年人每天游戏时间不能超过%.1f小时。", dayMaxOnlineTime);
        }

        Log.d(TAG, "计时:7");
        // For a weekday minor in production, a total of 5,400,000 ms or more triggers warnAlert
        // with status 2.
        if (onlinTime >= dayMaxOnlineTime * 60 * 60 * 1000) {
            Log.d(TAG, "计时:8");
            warnAlert(2, content);
            return;
        }
    }

    private boolean isHoliday() {
        long nowTime = System.currentTimeMillis();
        // Calendar.getInstance uses the device's default time zone and locale, so the weekend test
        // follows the device clock.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(nowTime);

        int dayOfweek = c.get(Calendar.DAY_OF_WEEK);

        // Only weekends count as holidays here.
        return dayOfweek == Calendar.SUNDAY || dayOfweek == Calendar.SATURDAY;
    }

    // 累加并存储当天的在线时长
    private long calcOnlineTime() {
        // Returns today's running total in milliseconds. The first call after a reset counts a gap
        // of 0, because the timestamp is set to now.
        long nowTime = System.currentTimeMillis();
        if (lastLiveTimeStamp == 0L) {
            lastLiveTimeStamp = nowTime;
        }
        long diff = nowTime - lastLiveTimeStamp;
        String now = Utils.getNowDayStr();
        // 累积在线时长
        Map info = null;
        if (mStorager != null) {
            info = mStorager.getStorage("rLoginOnlineInfo_" + mUniqueId);
        }

        long newOnline = -1L;
        // Adds to the stored total only if the stored day matches today's string. A record from an
        // earlier day is replaced, so the total restarts each day. Example: stored 600,000 for
        // today plus a 60,000 gap gives 660,000; a record from yesterday gives just 60,000.
        if (info != null && now.equals(info.get("day"))) {
            // The value is read through Number, so any numeric type that storage hands back is
            // accepted.
            long online = ((Number) info.get("online")).longValue();
            newOnline = online + diff;
        }
        // newOnline stays at -1 when there is no same-day record, and the raw gap is used instead.
        if (newOnline >= 0L) {
            diff = newOnline;
        }
        Map metaInfo = new HashMap();
        metaInfo.put("day", now);
        metaInfo.put("online", diff);
        if (mStorager != null) {
            mStorager.setStorage("rLoginOnlineInfo_" + mUniqueId, metaInfo);
        }
        // Moving the timestamp forward makes the next call count only the new gap.
        lastLiveTimeStamp = nowTime;

        return diff;
    }

    /**
     * Created in the OK-button handler on the UI thread and used to repeat a non-exit alert.
     */
    private Handler dialogHandler = null;

    /**
     * Shows the last non-exit alert again using tempMsg and tempExit. stopDialog cancels it, and
     * stopDialog runs on pause, login, logout and every stopCheckLive.
     */
    private Runnable dialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (tempMsg == null) {
                tempMsg = "";
            }

            showExitAlert(tempMsg, tempExit);
        }
    };

    private String tempMsg = null;
    private boolean tempExit = false;

    /**
     * Cancels a pending repeat alert, if one was ever scheduled.
     */
    private void stopDialog() {
        if (dialogHandler != null && dialogRunnable != null) {
            dialogHandler.removeCallbacks(dialogRunnable);
        }
    }

    /**
     * Stops the timer before showing, so no further ticks or saves happen while the alert is up.
     * The dialog is built on the UI thread of mContainerAct.
     */
    private void showExitAlert(final String message, final boolean exit) {
        Log.d(TAG, "showExitAlert=" + mContainerAct + " message=" + message);

        stopCheckLive();

        mContainerAct.runOnUiThread(new Runnable() {
            AlertDialog.Builder builder = null;

            @Override
            public void run() {
                builder = new AlertDialog.Builder(mContainerAct)
                        .setTitle("健康提示")
                        .setMessage(message)
                        .setPositiveButton(exit ? "关闭游戏" : "确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // With exit set, the button finishes the activity and then ends
                                // the whole process.
                                if (exit) {
                                    mContainerAct.finish();
                                    try {
                                        //强制结束
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                        System.exit(0);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Without exit, pressing OK schedules the same message again
                                    // after 30,000 ms. A minor who is still blocked therefore sees
                                    // the alert every 30 seconds until stopDialog cancels it.
                                    tempMsg = message;
                                    tempExit = exit;
                                    dialogHandler = new Handler();
                                    dialogHandler.postDelayed(dialogRunnable, 30000);
                                }
                            }
                        });
                // The dialog can't be cancelled, so the only way to dismiss it is the positive
                // button.
                builder.setCancelable(false);
                builder.create();
                builder.show();
            }
        });
    }

    /**
     * Status codes are 1 for forbidden hours, 2 for the daily limit reached and 3 for a child
     * under CHILD_AGE. A listener returning true suppresses the SDK alert.
     */
    private void warnAlert(int status, String msg) {
        boolean result = false;
        if (mListener != null) {
            result = mListener.onWarning(status, msg);
        }
        // 如果返回true，则 sdk 内部不处理
        if (result) {
            return;
        }
        showExitAlert(msg, false);
    }

    private int getCurrentHour() {
        long nowTime = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(nowTime);

        return c.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Lays LoginView full-screen over the decor view. Its completion either passes back a
     * cancellation, using only the meta, or checks age and hours before replying with the login
     * data.
     */
    private boolean handleShowLogin(Map data, ICommandProxy proxy) {
        Log.d(TAG, "版号登录 handleShowLogin");
        try {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            final ViewGroup mainView = (ViewGroup) mContainerAct.getWindow().getDecorView();
            final LoginView view = new LoginView(mContext, mContainerAct, data, mConfig);
            view.setHandler(new CompletionHandler<Map>() {
                @Override
                public void completed(Map data, Command.CommandMeta meta) {
                    Command cmd;

                    if (data == null) {
                        cmd = new Command("recordlogin-show");
                        cmd.meta = meta;
                    } else {
                        // 检测年龄
                        String birthDay = "";
                        // 进行年龄检测
                        if (data.containsKey("birthDay")) {
                            birthDay = (String) data.get("birthDay");
                            mPlayerAge = Utils.getAgeByFormat(birthDay, "yyyyMMdd");

                            // 不准登陆（小于儿童限制年龄，直接提示超时处罚）
                            if (mPlayerAge > 0) {
                                if (mPlayerAge < CHILD_AGE) {
                                    String content = "对不起，您未满" + CHILD_AGE + "岁，无法进入游戏";

                                    // Exit mode: the alert's button ends the process, and error
                                    // 8100 is sent to the caller at the same time.
                                    showExitAlert(content, true);
                                    cmd = CommandUtil.buildError("recordlogin-show", 8100, content);
                                    sendCommand(cmd, proxy);
                                    return;
                                }

                                // 超过22点-次日8点，直接提醒超时
                                if (mPlayerAge < ADULT_AGE ) {
                                    long nowTime = System.currentTimeMillis();
                                    Calendar c = Calendar.getInstance();
                                    c.setTimeInMillis(nowTime);
                                    int hour = c.get(Calendar.HOUR_OF_DAY);
                                    boolean isOverTime = (hour >= CHECK_TIME_LATEEST || hour < CHECK_TIME_EARLIEST) ? true : false;
                                    if (isOverTime) {
                                        showExitAlert("根据国家法律法规有关规定，未成年人每日22点至次日8点禁止进入游戏", true);
                                        cmd = CommandUtil.buildError("recordlogin-show", 8100, "未成年人每日22点至次日8点禁止进入游戏");
                                        sendCommand(cmd, proxy);
                                        return;
                                    }
                                }
                            }
                        }
                        if (data.containsKey("uniqueId")) {
                            mUniqueId = (String) data.get("uniqueId");
                        }
                        // Adds the cached device id and the game id to the result before replying.
                        data.put("deviceId", DeviceUtils.getCacheDeviceID(mContext));
                        data.put("gameId", mConfig.GameID);
                        // Starts tracking for the new uniqueId. Inside startCheckLive, the stored
                        // user record can override it.
                        startCheckLive();
                        cmd = CommandUtil.build("recordlogin-show", data);
                    }

                    // 完成后删除 view
                    sendCommand(cmd, proxy);
                    // The two blocked branches above return before this line, so in those cases
                    // the view stays attached under the exit alert.
                    mainView.removeView(view);
               }
            });
            mainView.addView(view, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reports the command as handled even when building the view threw an exception.
        return true;
    }

    private boolean handleShowRealName(Map data, ICommandProxy proxy) {
        String uniqueId = SafeMap.transformTo(data, "uniqueId", null);
        if (TextUtils.isEmpty(uniqueId)) {
            // -80001 is the error code for a missing uniqueId. The real-name commands use it for
            // this case.
            Command cmd = CommandUtil.buildError("real_name_show_auth", -80001, "uniqueID is empty!");
            sendCommand(cmd, proxy);
            return true;
        }
        showRealNameView(uniqueId, proxy);
        return true;
    }

    private boolean handleCheckRealName(Map data, ICommandProxy proxy) {
        Log.d("TAG", "handleCheckRealName");
        String uniqueId = SafeMap.transformTo(data, "uniqueId", null);
        Log.d("TAG", "uniqueId=" + uniqueId);
        if (TextUtils.isEmpty(uniqueId)) {
            Command cmd = CommandUtil.buildError("real_name_check", -80001, "uniqueID is empty!");
            sendCommand(cmd, proxy);
            return true;
        }
        Map<String, Object> query = new HashMap<>();
        query.put("uniqueId", uniqueId);

        String host = HostUtils.getUserCenterHost(mConfig);
        // A GET to the user-center check endpoint with only uniqueId in the query. The server's
        // result map is passed on unchanged.
        String url = host + "/ucenter-app-server/api/v1/account/name/check";
        Log.d(TAG, "url=" + url);
        IHttpHelper helper = new IHttpHelper(mConfig);
        Log.d("TAG", "uniqueId=" + uniqueId);
        helper.getRequest(url, query, new HttpHandler() {
            @Override
            public void fail(Map errorInfo) {
                Log.e(TAG, "实名认证失败:" + errorInfo.toString());
                // The error map's errCode is unboxed straight to int.
                int errCode = (int) errorInfo.get("errCode");
                String errMsg = (String) errorInfo.get("errMsg");
                Command cmd = CommandUtil.buildError("real_name_check", errCode, errMsg);
                sendCommand(cmd, proxy);
             }
            @Override
            public void success(Map resultInfo) {

                Log.e(TAG, "实名认证结果:" + resultInfo.toString());

                Command cmd = CommandUtil.build("real_name_check", resultInfo);
                sendCommand(cmd, proxy);
            }
        });
        return true;
    }

    /**
     * Checks run in this order: a stored user must exist, then both fields must be non-empty, then
     * the id-card format must be valid, and only then is the request POSTed. The uniqueId comes
     * from storage, not from the command.
     */
    private boolean handleBindUserAuth(Map data, ICommandProxy proxy) {
        String name = SafeMap.transformTo(data, "name", null);
        String idCard = SafeMap.transformTo(data, "idCard", null);
        UserInfo info = getUserInfo();
        if (info == null) {
            Command cmd = CommandUtil.buildError("real_name_save", -80001, "uniqueID is empty!");
            sendCommand(cmd, proxy);
            return true;
        }

        if (TextUtils.isEmpty(idCard) || TextUtils.isEmpty(name)) {
            Command cmd = CommandUtil.buildError("real_name_save", -20001, "id card or name is empty");
            sendCommand(cmd, proxy);
            return true;
        }

        boolean isValid = Utils.checkIdCardValidation(idCard);
        if (!isValid) {
            Command cmd = CommandUtil.buildError("real_name_save", -80002, "idCard format error");
            sendCommand(cmd, proxy);
            return true;
        }

        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("name", name);
        bodyMap.put("idCard", idCard);
        bodyMap.put("gameId", mConfig.GameID);
        bodyMap.put("uniqueId", info.uniqueId);

        String host = HostUtils.getUserCenterHost(mConfig);
        String url = host + "/ucenter-app-server/api/v1/account/name/verification";
        IHttpHelper helper = new IHttpHelper(mConfig);
        helper.postJSON(url, bodyMap, new HttpHandler() {

            @Override
            public void fail(Map errorInfo) {
                Log.e(TAG, "实名认证失败:" + errorInfo.toString());
                int errcode = (int) errorInfo.get("errCode");

                String errmsg = "实名认证失败，请重新尝试";
                // Maps server codes to user text: codes below 2000 get a network message, 10022
                // gets a real-information message, and all others get the generic retry text.
                // Example: 500 gives the network message.
                if (errcode < 2000) {
                    errmsg = "网络请求失败，请稍后重试";
                } else if (errcode == 10022) {
                    errmsg = "实名认证失败，请填写真实信息";
                }

                Command cmd = CommandUtil.buildError("real_name_save", errcode, errmsg);
                sendCommand(cmd, proxy);
            }

            @Override
            public void success(Map resultInfo) {
                Log.e(TAG, "实名认证结果:" + resultInfo.toString());

                Map<String, Object> result = new HashMap<>();
                // Success replies with only the flag. Age and mIsRealNameAuthed are not updated on
                // this path.
                result.put("isRealNameAuthed", true);

                Command cmd = CommandUtil.build("real_name_save", result);
                sendCommand(cmd, proxy);
            }
        });
        return true;
    }

    private boolean handleTryStartAuth(Map<String, Object> data, ICommandProxy proxy) {
        Log.d(TAG, "handleTryStartAuth");
        // If a user is already tracked, the method returns at once and does not restart the timer.
        if (!TextUtils.isEmpty(mUniqueId)) {
            return true;
        }
        UserInfo info = getUserInfo();
        if (info != null) {
            mIsVisitor = !info.authed;
            mUniqueId = info.uniqueId;
            String birthday = info.birthday;
            if (TextUtils.isEmpty(birthday)) {
                // Falls back to the birthday saved by setUserBirthDay after an earlier
                // verification in RealNameView.
                birthday = getUserBirthDay(info.uniqueId);
            }
            mPlayerAge = Utils.getAgeByFormat(birthday, "yyyyMMdd");
        }
        startCheckLive();
        return true;
    }

    private ProcessorResult handleNeedRealNameAuth(Map data) {
        Log.d("TAG", "handleNeedRealNameAuth");
        ProcessorResult pr = new ProcessorResult();
        pr.handle = true;
        // Returns the field as last loaded, without rereading storage.
        pr.result = mOpenRealName;
        return pr;
    }

    private ProcessorResult handlerSetListener(Map data) {
        // The listener is taken from the command map's "listener" entry and is later used by
        // warnAlert and after a successful verification.
        mListener = (RealNameAuthListener)data.get("listener");
        ProcessorResult pr = new ProcessorResult();
        pr.handle = true;
        return pr;
    }

    /**
     * 显示认证View
     */
    private void showRealNameView(final String uniqueId, final ICommandProxy proxy) {
        mContainerAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "mIsRealViewsShowed=" + mIsRealViewsShowed);
                if (mIsRealViewsShowed) {
                    return;
                }

                mIsRealViewsShowed = true;

                UserInfo info = getUserInfo();
                // The view opens only when this session has not verified and the stored user is
                // absent or not real-name. Otherwise the reply reports the user as already
                // verified.
                if (mIsRealNameAuthed == false && (info == null || !info.isRealName)) {
                    Map loginInfo = new HashMap();
                    loginInfo.put("bindUser", true);
                    loginInfo.put("uniqueId", uniqueId);

                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    final ViewGroup mainView = (ViewGroup) mContainerAct.getWindow().getDecorView();
                    final RealNameView view = new RealNameView(mContext, mContainerAct, loginInfo, mConfig, getOpenRealName());
                    view.setHandler(new CompletionHandler<Map>() {
                        @Override
                        public void completed(Map data, Command.CommandMeta meta) {
                            // A null result returns without replying, and mIsRealViewsShowed stays
                            // true, so later calls do nothing until logout.
                            if (data == null) {
                                Log.d(TAG, "实名认证失败");
                                return;
                            }
                            boolean isRealNameAuth = SafeMap.transformTo(data, "isRealNameAuth", false);
                            mIsRealViewsShowed = false;
                            mIsRealNameAuthed = isRealNameAuth;

                            String birthDay = SafeMap.transformTo(data, "birthDay", "");

                            if (isRealNameAuth) {
                                // save user birthday
                                setUserBirthDay(uniqueId, birthDay);
                                mPlayerAge = Utils.getAgeByFormat(birthDay, "yyyyMMdd");
                                mUniqueId = uniqueId;
                                Log.d(TAG, "实名认证成功. " + uniqueId + " mPlayerAge=" + mPlayerAge);
                                startCheckLive();
                                if (mListener != null) {
                                    mListener.onUserAuthed(birthDay);
                                }

                            }
                            Map ret = new HashMap();
                            ret.put("isRealNameAuthed", isRealNameAuth);
                            Command cmd = CommandUtil.build("real_name_show_auth", ret);
                            sendCommand(cmd, proxy);
                            // Removal is posted to the UI thread and skipped if the view already
                            // has no parent.
                            mContainerAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (view.getParent() != null) {
                                        ((ViewGroup)view.getParent()).removeView(view);
                                    }
                                }
                            });
                        }
                    });
                    mainView.addView(view, params);
                    return;
                }

                Log.d(TAG, "The user already authed!");
                mIsRealViewsShowed = false;
                Map ret = new HashMap();
                ret.put("isRealNameAuthed", true);
                Command cmd = CommandUtil.build("real_name_show_auth", ret);
                sendCommand(cmd, proxy);
            }
        });
    }


    private void setUserBirthDay(String uniqueID, String birthDay) {
        // Example: uniqueID "u1" gives the key "real_name_user_birthday_u1".
        String key = String.format(STORAGE_KEY_USER_BIRTHDAY + "_%s", uniqueID);
        mStorager.setString(key, birthDay);
    }

    private String getUserBirthDay(String uniqueID) {
        String key = String.format(STORAGE_KEY_USER_BIRTHDAY + "_%s", uniqueID);
        return mStorager.getString(key, null);
    }

    private void setOpenRealName(boolean open) {
        mOpenRealName = open;
        // Persisting the switch lets getOpenRealName, which reloads from storage, see this value.
        mStorager.setBool(STORAGE_KEY_OPEN_REAL_NAME_AUTH, mOpenRealName);
    }

    private boolean getOpenRealName() {
        if (mStorager == null) {
            return false;
        }

        // Each call overwrites the field with the stored value, and the switch counts as off when
        // nothing is stored.
        mOpenRealName = mStorager.getBool(STORAGE_KEY_OPEN_REAL_NAME_AUTH, false);
        return mOpenRealName;
    }

    private void sendCommand(Command cmd, ICommandProxy proxy) {
        // A null proxy, as in timer-driven calls, falls back to the one saved in digest. If both
        // are null, the reply is dropped.
        ICommandProxy realProxy = (proxy != null) ? proxy : mProxy;
        if (realProxy != null) {
            realProxy.sendCommand(cmd);
        }
    }

}
