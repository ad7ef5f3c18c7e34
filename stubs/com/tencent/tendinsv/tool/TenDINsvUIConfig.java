/*
 * Stand-in for the one-key sign-in SDK (com.tencent.tendinsv, not served): what the auth page
 * shows and where. Sizes and offsets are in dp, text sizes in sp; an offset left at -1 is not
 * used (offsetY counts from the top of the page body, offsetBottomY from its bottom).
 */
package com.tencent.tendinsv.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.tendinsv.listener.TenDINsvCustomInterface;

import java.util.ArrayList;
import java.util.List;

public class TenDINsvUIConfig {
    /** A view of the app's own on the page; a click reaches listener with the view. */
    public static class CustomView {
        public View view;
        public boolean finishOnClick;
        public boolean inNavBar;
        public TenDINsvCustomInterface listener;
    }

    public boolean dialog, dialogBottom, statusBarHidden;
    public int dialogWidth, dialogHeight, dialogOffsetX, dialogOffsetY;
    public float dimAmount = 0.5f;
    public Drawable background;
    public String enterAnim, exitAnim;

    public boolean navReturnHidden, logoHidden;
    public int navReturnWidth = 25, navReturnHeight = 25, navColor = 0xFFFFFFFF, navTextColor = 0xFF000000;
    public Drawable navReturnImg;
    public String navText = "";

    public int numberColor = 0xFF000000, numberOffsetY = -1, numberOffsetBottomY = -1, numberOffsetX = -1;
    public int numberHeight = -1, numberSize = 18;

    public String logBtnText = "本机号码一键登录";
    public int logBtnTextColor = 0xFFFFFFFF, logBtnOffsetY = -1, logBtnOffsetBottomY = -1, logBtnTextSize = 15;
    public int logBtnWidth = 280, logBtnHeight = 45;
    public Drawable logBtnImg;

    public int privacyColor = 0xFF666666, privacyClauseColor = 0xFF0085D0, privacyOffsetY = -1;
    public int privacyOffsetBottomY = -1, privacyOffsetX, privacyTextSize = 10;
    public boolean privacyCenter, privacyAgreed;
    public String[] privacyText = {"同意", "和", "、", "、", "并授权获取本机号码"};

    public boolean checkBoxHidden;
    public int checkBoxOffsetX, checkBoxOffsetY;
    public int[] checkBoxMargin = {0, 0, 0, 0};

    public int sloganColor = 0xFF999999, sloganOffsetY = -1, sloganTextSize = 10;
    public boolean sloganHidden;

    public View loadingView;
    public final List<CustomView> customViews = new ArrayList<>();

    public static class Builder {
        private final TenDINsvUIConfig c = new TenDINsvUIConfig();

        public Builder setDialogTheme(boolean dialog, int width, int height, int offsetX, int offsetY, boolean bottom) {
            c.dialog = dialog;
            c.dialogWidth = width;
            c.dialogHeight = height;
            c.dialogOffsetX = offsetX;
            c.dialogOffsetY = offsetY;
            c.dialogBottom = bottom;
            return this;
        }

        public Builder setAuthBGImgPath(Drawable d) { c.background = d; return this; }
        public Builder setDialogDimAmount(float a) { c.dimAmount = a; return this; }
        public Builder setStatusBarHidden(boolean b) { c.statusBarHidden = b; return this; }

        /** Names of anim resources of the app for the page's entry and exit. */
        public Builder setActivityTranslateAnim(String enter, String exit) {
            c.enterAnim = enter;
            c.exitAnim = exit;
            return this;
        }

        public Builder setNavReturnImgHidden(boolean b) { c.navReturnHidden = b; return this; }
        public Builder setNavReturnBtnWidth(int w) { c.navReturnWidth = w; return this; }
        public Builder setNavReturnBtnHeight(int h) { c.navReturnHeight = h; return this; }
        public Builder setNavReturnImgPath(Drawable d) { c.navReturnImg = d; return this; }
        public Builder setNavColor(int color) { c.navColor = color; return this; }
        public Builder setNavText(String text) { c.navText = text; return this; }
        public Builder setNavTextColor(int color) { c.navTextColor = color; return this; }
        public Builder setLogoHidden(boolean b) { c.logoHidden = b; return this; }

        public Builder setNumberColor(int color) { c.numberColor = color; return this; }
        public Builder setNumFieldOffsetY(int y) { c.numberOffsetY = y; return this; }
        public Builder setNumFieldOffsetBottomY(int y) { c.numberOffsetBottomY = y; return this; }
        public Builder setNumFieldOffsetX(int x) { c.numberOffsetX = x; return this; }
        public Builder setNumFieldHeight(int h) { c.numberHeight = h; return this; }
        public Builder setNumberSize(int sp) { c.numberSize = sp; return this; }

        public Builder setLogBtnText(String text) { c.logBtnText = text; return this; }
        public Builder setLogBtnTextColor(int color) { c.logBtnTextColor = color; return this; }
        public Builder setLogBtnImgPath(Drawable d) { c.logBtnImg = d; return this; }
        public Builder setLogBtnOffsetY(int y) { c.logBtnOffsetY = y; return this; }
        public Builder setLogBtnOffsetBottomY(int y) { c.logBtnOffsetBottomY = y; return this; }
        public Builder setLogBtnTextSize(int sp) { c.logBtnTextSize = sp; return this; }
        public Builder setLogBtnWidth(int w) { c.logBtnWidth = w; return this; }
        public Builder setLogBtnHeight(int h) { c.logBtnHeight = h; return this; }

        public Builder setAppPrivacyColor(int base, int clause) {
            c.privacyColor = base;
            c.privacyClauseColor = clause;
            return this;
        }

        public Builder setPrivacyOffsetBottomY(int y) { c.privacyOffsetBottomY = y; return this; }
        public Builder setPrivacyOffsetY(int y) { c.privacyOffsetY = y; return this; }
        public Builder setPrivacyOffsetX(int x) { c.privacyOffsetX = x; return this; }
        public Builder setPrivacyTextSize(int sp) { c.privacyTextSize = sp; return this; }
        public Builder setPrivacyGravityHorizontalCenter(boolean b) { c.privacyCenter = b; return this; }
        /** Whether the terms start out agreed to. */
        public Builder setPrivacyState(boolean agreed) { c.privacyAgreed = agreed; return this; }

        /** The words around the terms' names: before, between them, and after. */
        public Builder setPrivacyText(String head, String one, String two, String three, String end) {
            c.privacyText = new String[]{head, one, two, three, end};
            return this;
        }

        public Builder setCheckBoxHidden(boolean b) { c.checkBoxHidden = b; return this; }

        public Builder setcheckBoxOffsetXY(int x, int y) {
            c.checkBoxOffsetX = x;
            c.checkBoxOffsetY = y;
            return this;
        }

        public Builder setCheckBoxMargin(int left, int top, int right, int bottom) {
            c.checkBoxMargin = new int[]{left, top, right, bottom};
            return this;
        }

        public Builder setSloganTextColor(int color) { c.sloganColor = color; return this; }
        public Builder setSloganOffsetY(int y) { c.sloganOffsetY = y; return this; }
        public Builder setSloganTextSize(int sp) { c.sloganTextSize = sp; return this; }
        public Builder setSloganHidden(boolean b) { c.sloganHidden = b; return this; }

        /** Shown (made VISIBLE) while the login button fetches the token. */
        public Builder setLoadingView(View v) { c.loadingView = v; return this; }

        public Builder addCustomView(View view, boolean finishOnClick, boolean inNavBar, TenDINsvCustomInterface listener) {
            CustomView custom = new CustomView();
            custom.view = view;
            custom.finishOnClick = finishOnClick;
            custom.inNavBar = inNavBar;
            custom.listener = listener;
            c.customViews.add(custom);
            return this;
        }

        public TenDINsvUIConfig build() {
            return c;
        }
    }
}
