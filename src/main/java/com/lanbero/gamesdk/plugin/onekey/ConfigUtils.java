/*
 * Builds the TenDINsvUIConfig objects for the one-key phone-number login screen in three variants:
 * a dialog, a landscape full screen and a portrait full screen. Each variant inflates
 * R.layout.login_dialog_layout as a hidden loading overlay for setLoadingView, loads its drawables
 * from resources, and fills the library builder. Only the dialog variant passes clicks back to the
 * caller; the two full-screen variants add a decorative layout with no click handler. Sizes
 * applied to Android views go through AbScreenUtils.dp2px, while numbers given to the builder are
 * passed unconverted.
 */
package com.lanbero.gamesdk.plugin.onekey;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.tendinsv.listener.TenDINsvCustomInterface;
import com.tencent.tendinsv.tool.TenDINsvUIConfig;

public class ConfigUtils {
    /**
     * clickListener receives the tapped View from both custom views; the caller can tell them
     * apart by getId(): 20000 for the "other number" text and 20001 for the close layout.
     */
    public static TenDINsvUIConfig getDialogUiConfig(Context context, final View.OnClickListener clickListener){
        Drawable background = context.getResources().getDrawable(R.mipmap.back_image);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the root's XML layout attributes are not applied; the
        // explicit MATCH_PARENT params below size it instead, and it starts GONE.
        RelativeLayout loadingRl = (RelativeLayout) inflater
                .inflate(R.layout.login_dialog_layout, null);
        RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        loadingRl.setLayoutParams(loadingLayoutParams);
        loadingRl.setVisibility(View.GONE);


        Drawable loginBtnBg = context.getResources().getDrawable(R.drawable.login_dialog_auth_bt);
        Drawable otherbg = context.getResources().getDrawable(R.drawable.other_btn_click);

        TextView otherView = new TextView(context);
        // Fixed id that clickListener uses to recognise this view.
        otherView.setId(20000);
        otherView.setText("使用其他号码");
        otherView.setTextColor(0xFFE6BF00);
        otherView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        // TextView width and height are in pixels, hence the dp conversion; 250 and 40 are the
        // same numbers passed to setLogBtnWidth and setLogBtnHeight below.
        otherView.setWidth(AbScreenUtils.dp2px(context, 250));
        otherView.setHeight(AbScreenUtils.dp2px(context, 40));
        otherView.setGravity(Gravity.CENTER);
        otherView.setBackground(otherbg);
        RelativeLayout.LayoutParams layoutParamsOther = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed by a 147 dp top margin and centred horizontally.
        layoutParamsOther.setMargins(0, AbScreenUtils.dp2px(context, 147), 0, 0);
        layoutParamsOther.addRule(RelativeLayout.CENTER_HORIZONTAL);
        otherView.setLayoutParams(layoutParamsOther);


        RelativeLayout closeRelativeLayout = (RelativeLayout) inflater.inflate(R.layout.close_view_layout,null);
        // Fixed id 20001, checked by the same listener as id 20000.
        closeRelativeLayout.setId(20001);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // All margins are zero, so with ALIGN_PARENT_RIGHT the close view sits in the top-right
        // corner of its parent.
        layoutParams.setMargins(AbScreenUtils.dp2px(context, 0),
                AbScreenUtils.dp2px(context, 0),  AbScreenUtils.dp2px(context, 0),
                AbScreenUtils.dp2px(context, 0));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeRelativeLayout.setLayoutParams(layoutParams);

        // Dialog width is screen width minus 66 and height 280; for example, if getScreenWidth
        // returns 360, the width passed is 294.
        TenDINsvUIConfig uiConfig = new TenDINsvUIConfig.Builder()
                .setDialogTheme(true,AbScreenUtils.getScreenWidth(context,true)-66,280,0,0,false)
                .setAuthBGImgPath(background)
                .setDialogDimAmount(0.6f)
                .setNavReturnImgHidden(true)
                .setNavReturnBtnWidth(0)
                .setNavReturnBtnHeight(0)
                .setNavColor(Color.parseColor("#ffffff"))
                .setNavText("")
                .setNavTextColor(0xFF080808)
                .setLogoHidden(true)
                .setNumberColor(0xff000000)
                .setNumFieldOffsetY(28)
                .setNumberSize(21)
                .setLogBtnText("一键登录")
                .setLogBtnTextColor(0xFFFFEA80)
                .setLogBtnImgPath(loginBtnBg)
                .setLogBtnOffsetY(95)
                .setLogBtnTextSize(16)
                .setLogBtnWidth(250)
                .setLogBtnHeight(40)
                .setAppPrivacyColor(0xFF666666,0xFF0085D0)
                .setPrivacyOffsetBottomY(6)
                .setCheckBoxHidden(true)
                .setPrivacyOffsetY(200)
                .setPrivacyTextSize(10)
                .setPrivacyOffsetX(4)   //用户协议文案左右偏移距离
                .setPrivacyGravityHorizontalCenter(true)
                .setPrivacyState(true)
                .setPrivacyText("同意","","","","并授权获取本机号码")           //用户协议文案字段，按顺序，“与”“和”“、”...
                .setcheckBoxOffsetXY(0,0)
                .setCheckBoxMargin(10,0,10,10)
                .setSloganTextColor(0xFF999999)
                .setSloganOffsetY(67)
                .setSloganTextSize(9)
                .setSloganHidden(false)
                .setLoadingView(loadingRl)
                .addCustomView(otherView, false, false, new TenDINsvCustomInterface() {
                    // Forwards only the view; the Context argument is ignored.
                    @Override
                    public void onClick(Context context, View view) {
                        clickListener.onClick(view);
                    }
                })
                .addCustomView(closeRelativeLayout, false, false, new TenDINsvCustomInterface() {
                    @Override
                    public void onClick(Context context, View view) {
                        clickListener.onClick(view);
                    }
                })
                .build();
        return uiConfig;
    }

    /**
     * Landscape full-screen variant with a bottom-anchored background strip and no caller
     * callbacks.
     */
    public static TenDINsvUIConfig getFullScreenLandConfig(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.login_phobackground, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The 180 dp bottom margin and 330 dp width match setNumFieldOffsetBottomY(180) and
        // setLogBtnWidth(330) below.
        layoutParams.setMargins(0, 0, 0, AbScreenUtils.dp2px(context, 180));
        layoutParams.width = AbScreenUtils.dp2px(context,330);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayout.setLayoutParams(layoutParams);

        Drawable leftBg = context.getResources().getDrawable(R.drawable.login_return_left_bg);
        Drawable loginBtnBg = context.getResources().getDrawable(R.drawable.login_auth_bt);
        Drawable phoBg = context.getResources().getDrawable(R.drawable.new_back);

        RelativeLayout loadingRl = (RelativeLayout) inflater
                .inflate(R.layout.login_dialog_layout, null);
        RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        loadingRl.setLayoutParams(loadingLayoutParams);
        loadingRl.setVisibility(View.GONE);

        // Custom view is added with a null listener, so taps on it are not reported anywhere.
        TenDINsvUIConfig config = new TenDINsvUIConfig.Builder()
                .setActivityTranslateAnim("login_fade_in_anim", "login_fade_out_anim")
                .setNavColor(Color.parseColor("#ffffff"))
                .setNavText("")
                .setNavTextColor(0xFF080808)
                .setNavReturnBtnWidth(35)
                .setNavReturnBtnHeight(32)
                .setNavReturnImgPath(leftBg) //导航返回图标
                .setAuthBGImgPath(phoBg)
                .setDialogDimAmount(0.9f)
                .setStatusBarHidden(true)
                .setLogoHidden(true)
                .setNumberColor(0xFFFFFFFF)
                .setNumFieldOffsetBottomY(180)    //号码栏相对于屏幕底部的偏移
                .setNumberSize(18) //字体大小，单位sp
                .setNumFieldHeight(50)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(0xFFFFFFFF)
                .setLogBtnImgPath(loginBtnBg)
                .setLogBtnOffsetBottomY(120)
                .setLogBtnTextSize(15)
                .setLogBtnWidth(330)
                .setLogBtnHeight(45)
                .setAppPrivacyColor(Color.parseColor("#000000"),Color.parseColor("#60C4FC"))
                .setPrivacyOffsetBottomY(40)
                .setPrivacyTextSize(10)
                .setPrivacyState(true)
                .setCheckBoxHidden(true)
                .setcheckBoxOffsetXY(0,0)
                .setCheckBoxMargin(10,0,10,10)
                .setSloganHidden(true)
                .setLoadingView(loadingRl)
                .addCustomView(relativeLayout, false, false, null)
                .build();
        return config;
    }


    /**
     * Portrait full-screen variant; unlike the landscape one, its overlay width follows the screen
     * width.
     */
    public static TenDINsvUIConfig getFullScreenPortConfig(Context context){
        Drawable loginBtnBg = context.getResources().getDrawable(R.drawable.login_auth_bt);
        Drawable phoBg = context.getResources().getDrawable(R.drawable.login_auth_no_bg);
        Drawable leftBg = context.getResources().getDrawable(R.drawable.login_return_left_bg);

        RelativeLayout loadingRl = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.login_dialog_layout, null);
        RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        loadingRl.setLayoutParams(loadingLayoutParams);
        loadingRl.setVisibility(View.GONE);

        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.login_phobackground, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The 250 dp bottom margin matches setNumFieldOffsetBottomY(250) below; the top margin is
        // 100 dp.
        layoutParams.setMargins(0, AbScreenUtils.dp2px(context, 100),
                0, AbScreenUtils.dp2px(context, 250));
        // Screen width minus 100 dp; for example, if getScreenWidth returns 1080 and dp2px(100)
        // returns 300, the width is 780.
        layoutParams.width = AbScreenUtils.getScreenWidth(context,false) - AbScreenUtils.dp2px(context, 100);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayout.setLayoutParams(layoutParams);

        // The login button width is screen width minus 50, computed with the true flag of
        // getScreenWidth, whereas the overlay above used false.
        TenDINsvUIConfig config = new TenDINsvUIConfig.Builder()
                .setActivityTranslateAnim("login_fade_in_anim", "login_fade_out_anim")  //进入和退出页面的动画请配对使用,
                .setNavColor(Color.parseColor("#ffffff"))  //导航栏的背景颜色
                .setNavText("")  //导航栏标题文案
                .setNavReturnBtnWidth(35)
                .setNavReturnBtnHeight(35)
                .setAuthBGImgPath(phoBg)
                .setLogoHidden(true)
                .setDialogDimAmount(0.0f)
                .setNavReturnImgPath(leftBg) //导航返回图标
                .setStatusBarHidden(true)
                .setNumberColor(Color.parseColor("#ffffff"))   //手机号码字体颜色
                .setNumFieldOffsetBottomY(250) //号码栏相对于屏幕底部的偏移
                .setNumberSize(15)     //字体大小，单位sp
                .setNumFieldHeight(50)
                .setNumFieldOffsetX(155)  //手机号码左右偏移
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(Color.parseColor("#ffffff"))
                .setLogBtnImgPath(loginBtnBg)
                .setLogBtnTextSize(15)
                .setLogBtnHeight(45)
                .setLogBtnOffsetBottomY(180)
                .setLogBtnWidth(AbScreenUtils.getScreenWidth(context,true)-50)
                .setPrivacyState(true)
                .setAppPrivacyColor(Color.parseColor("#000000"),Color.parseColor("#60C4FC"))
                .setPrivacyOffsetBottomY(20)  //协议文案相对于屏幕底部的偏移
                .setPrivacyTextSize(10)
                .setSloganHidden(true)  //隐藏运营商slogan
                .setcheckBoxOffsetXY(0,0)
                .setCheckBoxMargin(10,0,10,10)
                .addCustomView(relativeLayout,false,false,null)
                .setLoadingView(loadingRl)
                .build();
        return config;
    }
}
