/*
 * Stand-in for the one-key sign-in SDK (com.tencent.tendinsv, not served): the auth page. It is
 * built from the UI config OneKeyLoginManager holds: nav bar, masked number, carrier slogan,
 * login button, terms line with its check box, the loading view and the app's custom views.
 */
package com.tencent.tendinsv.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tendinsv.OneKeyLoginManager;
import com.tencent.tendinsv.tool.TenDINsvUIConfig;

public class LoginAuthActivity extends Activity {
    private TenDINsvUIConfig config;
    private CheckBox agree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        OneKeyLoginManager manager = OneKeyLoginManager.getInstance();
        config = manager.pageConfig(getResources().getConfiguration().orientation);
        setContentView(buildPage(manager.maskedNumber()));
        Window window = getWindow();
        if (config.dialog) {
            window.setLayout(dp(config.dialogWidth), dp(config.dialogHeight));
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.gravity = config.dialogBottom ? Gravity.BOTTOM : Gravity.CENTER;
            attrs.x = dp(config.dialogOffsetX);
            attrs.y = dp(config.dialogOffsetY);
            window.setAttributes(attrs);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(config.dimAmount);
        } else if (config.statusBarHidden) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        transition(config.enterAnim, null);
        manager.onPageOpened(this);
    }

    @Override
    public void onBackPressed() {
        OneKeyLoginManager.getInstance().onBack();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        if (config != null) {
            transition(null, config.exitAnim);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OneKeyLoginManager.getInstance().onPageClosed(this);
    }

    private View buildPage(String number) {
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackground(config.background);
        RelativeLayout nav = new RelativeLayout(this);
        nav.setBackgroundColor(config.navColor);
        if (!config.navReturnHidden) {
            ImageView back = new ImageView(this);
            back.setImageDrawable(config.navReturnImg);
            back.setContentDescription("返回");
            back.setOnClickListener(v -> onBackPressed());
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(dp(config.navReturnWidth), dp(config.navReturnHeight));
            p.addRule(RelativeLayout.CENTER_VERTICAL);
            nav.addView(back, p);
        }
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-2, -2);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        nav.addView(text(config.navText, config.navTextColor, 17), titleParams);
        RelativeLayout body = new RelativeLayout(this);
        // A bar with nothing on it is left out.
        boolean navShown = !config.navReturnHidden || !config.navText.isEmpty();
        page.addView(nav, new LinearLayout.LayoutParams(-1, navShown ? dp(50) : 0));
        page.addView(body, new LinearLayout.LayoutParams(-1, -1));

        if (!config.logoHidden) {
            ImageView logo = new ImageView(this);
            logo.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
            place(body, logo, dp(60), dp(60), 10, -1, -1);
        }
        TextView numberView = text(number, config.numberColor, config.numberSize);
        numberView.setGravity(Gravity.CENTER_VERTICAL);
        place(body, numberView, -2, config.numberHeight < 0 ? -2 : dp(config.numberHeight),
                config.numberOffsetY, config.numberOffsetBottomY, config.numberOffsetX);
        if (!config.sloganHidden) {
            place(body, text(operator() + "提供认证服务", config.sloganColor, config.sloganTextSize),
                    -2, -2, config.sloganOffsetY, -1, -1);
        }
        Button login = new Button(this);
        login.setText(config.logBtnText);
        login.setTextColor(config.logBtnTextColor);
        login.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.logBtnTextSize);
        if (config.logBtnImg != null) {
            login.setBackground(config.logBtnImg);
        }
        login.setOnClickListener(v -> login());
        place(body, login, dp(config.logBtnWidth), dp(config.logBtnHeight), config.logBtnOffsetY, config.logBtnOffsetBottomY, -1);
        place(body, terms(), -1, -2, config.privacyOffsetY, config.privacyOffsetBottomY, -1);

        if (config.loadingView != null) {
            body.addView(config.loadingView);
        }
        for (TenDINsvUIConfig.CustomView custom : config.customViews) {
            custom.view.setOnClickListener(v -> {
                if (custom.listener != null) {
                    custom.listener.onClick(this, v);
                }
                if (custom.finishOnClick) {
                    finish();
                }
            });
            (custom.inNavBar ? nav : body).addView(custom.view);
        }
        return page;
    }

    /** The check box (unless hidden) and "head《terms》end" in the terms' colours. */
    private View terms() {
        LinearLayout line = new LinearLayout(this);
        line.setGravity(config.privacyCenter ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        line.setPadding(dp(config.privacyOffsetX), 0, dp(config.privacyOffsetX), 0);
        agree = new CheckBox(this);
        agree.setChecked(config.privacyAgreed);
        if (!config.checkBoxHidden) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-2, -2);
            int[] m = config.checkBoxMargin;
            p.setMargins(dp(m[0] + config.checkBoxOffsetX), dp(m[1] + config.checkBoxOffsetY), dp(m[2]), dp(m[3]));
            line.addView(agree, p);
        }
        // Only the head and end words are used, around the carrier's terms, so the three joining
        // words set by setPrivacyText never appear. The real page places them between the
        // carrier's terms and up to three terms of the app's own.
        SpannableStringBuilder words = new SpannableStringBuilder(config.privacyText[0]);
        int start = words.length();
        words.append("《").append(operator()).append("认证服务条款》");
        words.setSpan(new ForegroundColorSpan(config.privacyClauseColor), start, words.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        words.append(config.privacyText[4]);
        TextView text = text("", config.privacyColor, config.privacyTextSize);
        text.setText(words);
        line.addView(text);
        return line;
    }

    private void login() {
        if (!agree.isChecked()) {
            Toast.makeText(this, "请先同意服务条款", Toast.LENGTH_SHORT).show();
            return;
        }
        if (config.loadingView != null) {
            config.loadingView.setVisibility(View.VISIBLE);
        }
        OneKeyLoginManager.getInstance().onLogin();
    }

    /** Puts the view centred (or offsetX from the left) offsetY from the top or offsetBottomY from the bottom. */
    private void place(ViewGroup body, View view, int width, int height, int offsetY, int offsetBottomY, int offsetX) {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, height);
        if (offsetX < 0) {
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        if (offsetY < 0 && offsetBottomY >= 0) {
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        p.setMargins(dp(Math.max(offsetX, 0)), dp(Math.max(offsetY, 0)), 0, dp(Math.max(offsetBottomY, 0)));
        body.addView(view, p);
    }

    private TextView text(String words, int color, int sp) {
        TextView view = new TextView(this);
        view.setText(words);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return view;
    }

    private String operator() {
        String name = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
        return name == null || name.isEmpty() ? "运营商" : name;
    }

    /** The app's anim resources of these names (none for null). */
    private void transition(String enter, String exit) {
        if (enter != null || exit != null) {
            overridePendingTransition(anim(enter), anim(exit));
        }
    }

    private int anim(String name) {
        return name == null ? 0 : getResources().getIdentifier(name, "anim", getPackageName());
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
