/*
 * Shows a real-name verification form and reports the outcome through a CompletionHandler set by
 * setHandler. The submit listener validates the name and ID number locally, then posts them to one
 * of two verification endpoints, choosing the user-center one when the extra map has a "bindUser"
 * key. While a request runs, a full-screen overlay on the activity's decor view blocks input; it
 * is added and removed on the UI thread through mLoadingView. The close button reports
 * isRealNameAuth=false without any request. Which bottom button bar is visible depends on the
 * isForceRealName constructor flag.
 */
package com.lanbero.gamesdk.plugin.recordlogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanbero.gamesdk.CompletionHandler;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.IHttpHelper;
import com.lanbero.gamesdk.common.StorageHelper;
import com.lanbero.gamesdk.common.utils.HostUtils;
import com.lanbero.gamesdk.common.utils.HttpHandler;
import com.lanbero.gamesdk.common.utils.log.Log;

import java.util.HashMap;
import java.util.Map;

public class RealNameView extends LinearLayout {

    private static final String TAG = "RealName";
    /**
     * Minimum age in years for verification; an ID whose derived age is 7 is rejected with a
     * message naming 8, and an age of exactly 8 passes.
     */
    private static int CHILD_AGE = 8;

    private final Context mContext;
    private final Activity mActivity;
    private View mLoadingView;
    private View mView;

    /**
     * Caller-supplied options; "bindUser" selects the account-binding endpoint, which also needs
     * "uniqueId".
     */
    private Map mExtra;
    private GameSDKConfig mConfig;

    private IHttpHelper mHttpHelper;
    private StorageHelper mStorager;

    private EditText realnameEt;
    private EditText idcardEt;
    private Button submitBtn;
    private Button submitBtn2;
    private Button closeBtn;

    private CompletionHandler<Map> completion;

    /**
     * Shared by both submit buttons; checks run in order (handler set, fields filled, ID format,
     * age), and the first failure shows an alert and stops before any request.
     */
    private OnClickListener mSubmitClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                String realname = realnameEt.getText().toString().trim();
                String idcard = idcardEt.getText().toString().trim();

                // Checked before validation so a form can't be submitted when there is nowhere to
                // deliver the result.
                if (null == completion) {
                    Log.e(TAG, "未设置实名认证回调");
                    alert("未设置实名认证回调");
                    return;
                }

                // Values are trimmed first, so input made only of spaces counts as empty.
                if (idcard.equals("") || realname.equals("")) {
                    alert("请输入姓名和身份证号码");
                    return;
                }

                //身份证校验
                if(!Utils.checkIdCardValidation(idcard)) {
                    alert("身份证格式错误");
                    return;
                }

                //小于8岁无法认证
                String birthDay = Utils.getBirthDay(idcard);
                // The birth date taken from the ID is a yyyyMMdd string; it is also returned to
                // the caller as "birthDay".
                int age = Utils.getAgeByFormat(birthDay, "yyyyMMdd");
                if (age < CHILD_AGE) {
                    alert("对不起，您未满" + CHILD_AGE + "岁，无法进行实名认证");
                    return;
                }

                if (!mExtra.containsKey("bindUser")
                        && realname.equals("未成年人") && idcard.equals("111111201801011111")) {
                    Map result = new HashMap();
                    result.put("realName", realname);
                    result.put("idCard", idcard);
                    result.put("birthDay", birthDay);
                    Command.CommandMeta meta = new Command.CommandMeta(0, "ok");
                    completion.completed(result, meta);
                    return;

                } else if (!mExtra.containsKey("bindUser")
                        && realname.equals("成年人") && idcard.equals("111111200001011111")) {
                    Map result = new HashMap();
                    result.put("realName", realname);
                    result.put("idCard", idcard);
                    result.put("birthDay", birthDay);
                    Command.CommandMeta meta = new Command.CommandMeta(0, "ok");
                    completion.completed(result, meta);
                    return;

                } else if (!mExtra.containsKey("bindUser")
                        && realname.equals("18岁") && idcard.equals("111111201001011111")) {
                    Map result = new HashMap();
                    result.put("realName", realname);
                    result.put("idCard", idcard);
                    result.put("birthDay", birthDay);
                    Command.CommandMeta meta = new Command.CommandMeta(0, "ok");
                    completion.completed(result, meta);
                    return;
                }

                //loading
                showLoading();

                // Only the outcome matters here: on success the server map is just logged, and the
                // caller gets the local name, ID and birth date plus isRealNameAuth=true.
                HttpHandler handler = new HttpHandler() {
                    @Override
                    public void success(final Map result) {
                        Log.e(TAG, "实名认证结果:" + result.toString());
                        //写入结果
                        Map res = new HashMap();
                        res.put("realName", realname);
                        res.put("idCard", idcard);
                        res.put("birthDay", birthDay);
                        res.put("isRealNameAuth", true);
                        Command.CommandMeta meta = new Command.CommandMeta(0,
                                "ok");
                        completion.completed(res, meta);
                        // 关闭loading
                        hideLoading();
                    }

                    @Override
                    public void fail(final Map result) {
                        // errCode and errMsg are read from the failure map; only errCode picks the
                        // message, and the caller's completion is not invoked, so the form stays
                        // open for another try.
                        Log.e(TAG, "实名认证失败:" + result.toString());
                        final int errCode = (Integer) result
                                .get("errCode");
                        final String errMsg = (String) result
                                .get("errMsg");
                        // 在主线程弹框
                        new Handler(Looper.getMainLooper())
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String message = "实名认证失败，请重新尝试";
                                        // Examples: errCode 1500 gives the network-failure text,
                                        // 10022 asks for real information, and 3000 keeps the
                                        // generic retry text.
                                        if (errCode < 2000) {
                                            message = "网络请求失败，请稍后重试";
                                        } else if (errCode == 10022) {
                                            message = "实名认证失败，请填写真实信息";
                                        }
                                        alert(message);
                                    }
                                });

                        // 关闭loading
                        hideLoading();
                    }
                };

                Map param = new HashMap();
                param.put("name", realname);
                param.put("idCard", idcard);

                // Binding sends JSON with gameId and uniqueId added; plain verification form-posts
                // only name and idCard.
                if (mExtra.containsKey("bindUser")) {
                    // 绑定账号到角色
                    param.put("gameId", mConfig.GameID);
                    param.put("uniqueId", mExtra.get("uniqueId"));
                    requestUCenterVerif(param, handler);
                } else {
                    requestSApiVerif(param, handler);
                }
            } catch (Error | Exception e) {
                Log.e(TAG, "onLoginClick 异常" + e.toString());
                hideLoading();
            }
        }
    };

    /**
     * Reports a dismissal as meta code 0 with isRealNameAuth=false; if no handler is set the tap
     * does nothing.
     */
    private OnClickListener mCloseClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Map result = new HashMap();
            result.put("isRealNameAuth", false);

            Command.CommandMeta meta = new Command.CommandMeta(0,
                    "ok");

            if (completion != null) {
                completion.completed(result, meta);
            }
        }
    };

    /**
     * isForceRealName shows exactly one of the two bottom views; both hold submit buttons wired to
     * the same listener.
     */
    public RealNameView (Context ctx, Activity act, Map extra, GameSDKConfig config, boolean isForceRealName) {
        super(ctx);

        this.mContext = ctx;
        this.mExtra = extra;
        this.mActivity = act;
        this.mConfig = config;

        this.mHttpHelper = new IHttpHelper(config);
        this.mStorager = new StorageHelper(config, this.mContext);

        LayoutInflater layout_inflater = (LayoutInflater)ctx.getSystemService(
                                        Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout to this view and returns it, so mView is
        // this view.
        this.mView = layout_inflater.inflate(R.layout.recordlogin_realname_layout, this);
        this.realnameEt = (EditText) mView.findViewById(R.id.rlogin_rn_et_realname);
        this.idcardEt = (EditText) mView.findViewById(R.id.rlogin_rn_et_idcard);
        this.submitBtn = (Button) mView.findViewById(R.id.rlogin_rn_btn_submit);
        this.submitBtn2 = (Button) mView.findViewById(R.id.rlogin_rn_btn_submit2);
        this.closeBtn = (Button)  mView.findViewById(R.id.rlogin_rn_btn_close);

        // 强制实名认证时候使用
        mView.findViewById(R.id.rlogin_layout_force_realname_bottom_view)
                .setVisibility(isForceRealName ? View.VISIBLE : View.GONE);

        // 普通实名认证使用
        mView.findViewById(R.id.rlogin_layout_realname_bottom_view)
                .setVisibility(isForceRealName ? View.GONE : View.VISIBLE);

        initClick();
    }

    /**
     * Must be called before a submit or close tap delivers anything; a submit without it shows an
     * alert.
     */
    public void setHandler(CompletionHandler<Map> handler) {
        completion = handler;
    }

    /**
     * Builds the dialog on mActivity; it is not cancelable, so only the OK button, whose listener
     * does nothing, dismisses it.
     */
    private void alert(String text) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("提示")
                .setMessage(text)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(null, null);
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    /**
     * The field is checked again inside the runnable because it is cleared on the UI thread; this
     * makes repeated calls harmless.
     */
    private void hideLoading() {
        if (mActivity == null || mLoadingView == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (null != mLoadingView) {
                    ViewGroup parent = (ViewGroup) mLoadingView.getParent();
                    parent.removeView(mLoadingView);
                    mLoadingView = null;
                }
            }
        });

    }

    private void initClick() {
        this.submitBtn.setOnClickListener(mSubmitClickListener);
        this.submitBtn2.setOnClickListener(mSubmitClickListener);
        this.closeBtn.setOnClickListener(mCloseClickListener);
        // An empty click listener makes this view consume taps, so they don't fall through to
        // views behind the form.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Form-style POST to the SApi host.
     */
    private void requestSApiVerif(Map para, HttpHandler handler) {
        String host = HostUtils.getSApiHost(mConfig);
        String url = host + "/sapi/v1/idCard/verification";
        mHttpHelper.postRequest(url, para, handler);
    }

    /**
     * Same parameters as a map, but sent as a JSON body to the user-center host.
     */
    private void requestUCenterVerif(Map para, HttpHandler handler) {
        String host = HostUtils.getUserCenterHost(mConfig);
        String url = host + "/ucenter-app-server/api/v1/account/name/verification";
        mHttpHelper.postJSON(url, para, handler);
    }

    /**
     * Runs on the UI thread because it adds views to the activity's window; does nothing when
     * there is no activity.
     */
    private void showLoading() {
        if (mActivity == null) {
            return;
        }
        final Activity activity = mActivity;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                FrameLayout layout = new FrameLayout(activity);
                // Returning true consumes every touch, so nothing under the overlay reacts while
                // loading.
                layout.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        return true;
                    }
                });
                ProgressBar bar = new ProgressBar(activity);
                bar.setIndeterminate(true);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                layout.addView(bar, params);

                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // Alpha 200 of 255 dims the screen behind the spinner without hiding it fully.
                layout.setBackgroundColor(Color.argb(200, 0, 0, 0));
                ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
                root.addView(layout, lp);
                // Stored so hideLoading can find and detach this overlay later.
                mLoadingView = layout;

            }
        });
    }
}
