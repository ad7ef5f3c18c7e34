/*
 * Builds a login screen inside the host activity: the constructor inflates the layout, picks and
 * scales the background image and wires the login button. A click checks the typed name and
 * password against name:password entries taken from extra's authUsers or a built-in list, then
 * looks for a stored real-name record for that name. With a stored birthday it reports straight to
 * the handler set by setHandler; otherwise it overlays a RealNameView on the window, saves that
 * view's result and then reports. setHandler must be called before the button is pressed, or the
 * click only shows an alert.
 */
package com.lanbero.gamesdk.plugin.recordlogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanbero.gamesdk.CompletionHandler;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.StorageHelper;
import com.lanbero.gamesdk.common.utils.SystemUtils;
import com.lanbero.gamesdk.common.utils.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoginView extends LinearLayout {
    private static final String TAG = "RecordLogin";
    /**
     * Fallback credential list in name:password form, used whenever extra has no usable authUsers
     * value.
     */
    private static final String[] DEFAULT_AUTH_USERS = new String[]{"1:123456",
                                                                    "2:123456",
                                                                    "3:123456",
                                                                    "4:123456",
                                                                    "5:123456",
                                                                    "6:123456",
                                                                    "7:123456",
                                                                    "8:123456",
                                                                    "9:123456",};

    private Context mContext;
    private View mView;
    private Map mExtra;
    private EditText usernameEt;
    private EditText passwordEt;
    private Button loginBtn;
    private Activity mActivity;
    private GameSDKConfig mConfig;
    /**
     * Trimmed text from the last click; username also keys the stored real-name record and is
     * returned as uniqueId.
     */
    private String username;
    private String password;
    private StorageHelper mStorager;
    private CompletionHandler<Map> completion;
    private String birthDay;

    public LoginView(Context context, Activity activity, final Map extra, GameSDKConfig config) {
        super(context);
        mContext = context;
        mExtra = extra;
        mActivity = activity;
        mConfig = config;
        mStorager = new StorageHelper(config, mContext);
        mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.recordlogin_login_layout, this);
        usernameEt = (EditText) mView.findViewById(R.id.rlogin_et_username);
        passwordEt = (EditText) mView.findViewById(R.id.rlogin_et_psw);
        loginBtn = (Button) mView.findViewById(R.id.rlogin_btn_login);
        int bgResId = R.drawable.rlogin_bg;
        // A bgResId entry overrides the default background only when non-zero; its value must be
        // an Integer, since the cast unboxes it.
        if(extra.containsKey("bgResId")) {
            int tmpResId = (int) extra.get("bgResId");
            if(tmpResId != 0) {
                bgResId = tmpResId;
            }
        }
        Log.d(TAG, "bgResId=" + bgResId + " extra=" + extra);

        final int screenWidth = SystemUtils.getWindowMetrics(mContext).widthPixels;
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decoding with opts fills outWidth and outHeight with the image's pixel size, which
        // drives the scaling below.
        BitmapFactory.decodeResource(this.getResources(), bgResId, opts);
        ImageView loginBgIv =(ImageView) mView.findViewById(R.id.rlogin_bg);
        loginBgIv.setImageResource(bgResId);
        Log.d("LoginView", "width="+opts.outWidth + " " + opts.outHeight);
        // outWidth stays 0 when decoding fails, so this check also keeps the height calculation
        // from dividing by zero.
        if(opts.outWidth != 0) {
            ViewGroup.LayoutParams lp = loginBgIv.getLayoutParams();
            lp.width = screenWidth;
            // Height keeps the image's aspect ratio at full screen width: a 750x1334 image on a
            // 1080-pixel-wide screen gives 1080*1334/750 = 1920 after integer division.
            lp.height = (screenWidth * opts.outHeight) / opts.outWidth;
            loginBgIv.setLayoutParams(lp);
        }

        initClick();
    }

    public void setHandler(CompletionHandler<Map> completion) {
        this.completion = completion;
    }

    // 登录
    private void initClick() {
        loginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any Exception or Error raised during the click is caught and only logged, so a
                // failure leaves the screen unchanged with no message or completion call.
                try {
                    username = usernameEt.getText().toString().trim();
                    password = passwordEt.getText().toString().trim();
                    Log.d(TAG, "登录 用户名：" + username);
                    // Wrong credentials stop here with an alert and no completion call.
                    if(!checkPassword(username, password)) {
                        alert("账号或密码错误");
                        return;
                    }
                    // 未实名过的账号先实名，拿到生日再回调
                    if (checkIsReal()) {
                        callback();
                    } else {
                        showRealNameView();
                    }
                } catch (Error | Exception e) {
                    Log.e(TAG, "onLoginClick 异常" + e.toString());
                }
            }
        });
    }

    private boolean checkPassword(String username, String password) {
        Object obj = mExtra.get("authUsers");
        String[] authUsers = null;
        // Accepts a String[] as is or copies an ArrayList element by element; null, any other type
        // or a failed copy falls back to DEFAULT_AUTH_USERS.
        if(obj == null) {
            authUsers = DEFAULT_AUTH_USERS;
            Log.e(TAG, "使用默认用户认证信息");
        } else if(obj instanceof String[]) {
            authUsers = (String[]) obj;
        } else if(obj instanceof ArrayList) {
            try {
                ArrayList<String> strs = (ArrayList<String>) obj;
                authUsers = new String[strs.size()];
                for (int i = 0; i < strs.size(); i++) {
                    authUsers[i] = strs.get(i);
                }
            } catch (Exception | Error e) {
                authUsers = DEFAULT_AUTH_USERS;
                Log.e(TAG, "转换ArrayList错误，使用默认用户认证信息");
            }
        } else {
            Log.e(TAG, "未知类型，使用默认用户认证信息");
            authUsers = DEFAULT_AUTH_USERS;
        }
        // Empty entries are skipped; every other entry must split on ':' into exactly a name and a
        // password. For example user:pw matches only name user with password pw, a:b:c splits into
        // three parts and never matches, and user: gives one part because split drops trailing
        // empty strings.
        for (String item: authUsers) {
            if(item.equals("")) {
                continue;
            }
            String[] tmp = item.split(":");
            if(tmp[0].equals(username) && tmp.length == 2 && tmp[1].equals(password)) {
                return true;
            }
        }
        return false;
    }

    /**
     * birthDay is set by checkIsReal or by the real-name view; it stays null when the real-name
     * view is closed without verifying.
     */
    private void callback() {
        // Without a handler the user only sees an alert and the login result is lost.
        if(completion == null) {
            Log.e(TAG, "未设置版号登录回调");
            alert("未设置版号登录回调");
            return;
        }
        // Reply carries the login name as uniqueId and the birthday, with a meta of code 0 and
        // message ok.
        Map respMap = new HashMap();
        respMap.put("uniqueId", username);
        respMap.put("birthDay", birthDay);
        Command.CommandMeta resp = new Command.CommandMeta(0, "ok");
        completion.completed(respMap, resp);
    }

    /**
     * Returns true only when a record stored under realname_ plus the name exists and contains
     * birthDay; as a side effect it copies that birthday into the field that callback reports.
     */
    private boolean checkIsReal() {
        Log.d(TAG, "检查是否有实名认证:" + username);
        Map realInfo = mStorager.getStorage("realname_" + username);
        if(realInfo == null) {
            return false;
        }
        if(realInfo.containsKey("birthDay")) {
            birthDay = (String) realInfo.get("birthDay");
        } else {
            return false;
        }
        return true;
    }

    private void alert(String msg) {
        AlertDialog.Builder alt = new AlertDialog.Builder(mActivity).setTitle("提示").setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        // The dialog cannot be dismissed by back or an outside touch; only the button closes it.
        alt.setCancelable(false);
        alt.create();
        alt.show();
    }

    private void showRealNameView() {
        try {
            Map initData = new HashMap();
            initData.put("uniqueId", username);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The RealNameView is added full-size on top of the activity's decor view, covering
            // this login view until it reports.
            final ViewGroup mainView = (ViewGroup) mActivity.getWindow().getDecorView();
            final RealNameView view = new RealNameView(mContext, mActivity, initData, mConfig, false);
            // Created on the click's thread, so removing the overlay and calling callback run
            // there even if RealNameView reports from another thread.
            final Handler handler = new Handler();
            view.setHandler(new CompletionHandler<Map>() {
                @Override
                public void completed(Map resultObject, Command.CommandMeta resultMeta) {
                    // A null result stores nothing and leaves birthDay as it was; callback still
                    // runs afterwards in both cases.
                    if(resultObject == null) {
                        Log.d(TAG, "实名认证失败");
                    } else {
                        Log.d(TAG, "实名认证成功. " + username);
                        if(resultObject.containsKey("birthDay")) {
                            birthDay = (String) resultObject.get("birthDay");
                        }
                        // The whole result map is saved under realname_ plus the name; checkIsReal
                        // accepts it on later logins only if it holds birthDay.
                        mStorager.setStorage("realname_" + username, resultObject);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mainView.removeView(view);
                            callback();
                        }
                    });
                }
            });
            mainView.addView(view, lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
