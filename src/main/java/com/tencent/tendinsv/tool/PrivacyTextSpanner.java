/*
 * Builds the consent line on the auth page by joining the operator agreement name with up to three
 * extra clause names and connecting text from TenDINsvUIConfig. setPrivacyText first assembles the
 * string into the static privacyText and clauseOne..clauseThree fields. It then finds each name in
 * that string with indexOf and marks it with a ClickableSpan. Last, it calls applyLayout to place
 * the containing view in its RelativeLayout and fills the TextView. Tapping a name reports the
 * click to the listeners held in SdkGlobals and opens CTCCPrivacyProtocolActivity with that name's
 * url and title.
 */
package com.tencent.tendinsv.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.tendinsv.SdkGlobals;
import com.tencent.tendinsv.utils.DensityUtils;
import com.tencent.tendinsv.utils.DeviceUtils2;
import com.tencent.tendinsv.utils.LogUtils;
import com.tencent.tendinsv.utils.StringUtils;
import com.tencent.tendinsv.view.CTCCPrivacyProtocolActivity;

import java.util.Objects;

/**
 * 隐私协议文本
 */
public class PrivacyTextSpanner {
    /**
     * Converts dp to pixels by scaling with the display density and adding 0.5 before the int
     * cast, so positive values round to nearest; e.g. 10dp at density 2.75 gives 27.5 + 0.5 = 28.
     * The X and Y results are only used in branches where their dp value is not -1.
     */
    private static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Gives v wrap-content layout params, with margins and RelativeLayout rules chosen by which
     * offsets are -1, the value meaning unset. privacyOffsetBottomY is used only when
     * privacyOffsetY is -1, and the view is then pinned to the bottom; otherwise it is pinned to
     * the top at offset Y. v must already have layout params, because they are read and changed
     * first, and the rules only take effect when its parent is a RelativeLayout.
     */
    private static void applyLayout(Context context, View v, float privacyOffsetY, float privacyOffsetBottomY,
                                    float privacyOffsetX, TenDINsvUIConfig tenDINsvUIConfig) {

        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The margins set below carry into the RelativeLayout params built from this object.
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(layoutParams);
        int mPrivacyOffsetX;
        int mPrivacyOffsetY;
        int mPrivacyOffsetBottomY;

        mPrivacyOffsetBottomY = dpToPx(context, privacyOffsetBottomY);
        mPrivacyOffsetX = dpToPx(context, privacyOffsetX);
        mPrivacyOffsetY = dpToPx(context, privacyOffsetY);
        // Four cases by which of X and Y are -1; e.g. X=16, Y=-1, bottom=20 at density 2 gives a
        // left margin of 32 and a bottom margin of 40.
        if (privacyOffsetX == -1 && privacyOffsetY == -1) {
            // left bottom
            margin.setMargins(0, 0, 0, mPrivacyOffsetBottomY);
        } else if (privacyOffsetX != -1 && privacyOffsetY == -1) {
            // X bottom
            margin.setMargins(mPrivacyOffsetX, 0, 0, mPrivacyOffsetBottomY);
        } else if (privacyOffsetX == -1 && privacyOffsetY != -1) {
            // left Y
            margin.setMargins(0, mPrivacyOffsetY, 0, 0);
        } else if (privacyOffsetX != -1 && privacyOffsetY != -1) {
            // X Y
            margin.setMargins(mPrivacyOffsetX, mPrivacyOffsetY, 0, 0);
        }
        // Built from the margin object so the four margins are kept; the left and right margins
        // are then overwritten per case using DensityUtils.dpToPx.
        RelativeLayout.LayoutParams relativeLayoutParam = new RelativeLayout.LayoutParams(margin);
        if (privacyOffsetX == -1 && privacyOffsetY == -1) {// 都没有

            // No offsets: fixed 40dp left and 60dp right margins, pinned to the parent bottom and
            // centered horizontally.
            relativeLayoutParam.leftMargin = DensityUtils.dpToPx(context, 40);
            relativeLayoutParam.rightMargin = DensityUtils.dpToPx(context, 60);
            relativeLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (privacyOffsetX != -1 && privacyOffsetY == -1) {// 左下
            // X given, Y unset: X is used as both the left and the right margin, so the text keeps
            // the same inset on each side while pinned to the bottom.
            relativeLayoutParam.leftMargin = DensityUtils.dpToPx(context, privacyOffsetX);
            relativeLayoutParam.rightMargin = DensityUtils.dpToPx(context, privacyOffsetX);
            relativeLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            // With no config the view is aligned left; with one, isPrivacyGravityHorizontalCenter
            // chooses between centered and left.
            if (tenDINsvUIConfig != null) {
                if (tenDINsvUIConfig.isPrivacyGravityHorizontalCenter()) {
                    relativeLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                } else {
                    relativeLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
            } else {
                relativeLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        } else if (privacyOffsetX == -1 && privacyOffsetY != -1) {
            // Y given, X unset: the same 40dp and 60dp side margins as the no-offset case, but
            // pinned to the parent top so the top margin of Y applies.
            relativeLayoutParam.leftMargin = DensityUtils.dpToPx(context, 40);
            relativeLayoutParam.rightMargin = DensityUtils.dpToPx(context, 60);
            relativeLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            relativeLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (privacyOffsetX != -1 && privacyOffsetY != -1) {// X Y
            // Both given: X on each side, top margin Y, and alignment chosen the same way as in
            // the X-only case.
            relativeLayoutParam.leftMargin = DensityUtils.dpToPx(context, privacyOffsetX);
            relativeLayoutParam.rightMargin = DensityUtils.dpToPx(context, privacyOffsetX);
            relativeLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            if (tenDINsvUIConfig != null) {
                if (tenDINsvUIConfig.isPrivacyGravityHorizontalCenter()) {
                    relativeLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                } else {
                    relativeLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
            } else {
                relativeLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }

        }
        // A config width other than -1 replaces WRAP_CONTENT with that width converted to pixels.
        if (tenDINsvUIConfig != null) {
            if (tenDINsvUIConfig.getPrivacyWidth() != -1) {
                relativeLayoutParam.width = DensityUtils.dpToPx(context, tenDINsvUIConfig.getPrivacyWidth());
            }
        }
        // Setting the params object is the step that applies the new margins and rules to the
        // view.
        v.setLayoutParams(relativeLayoutParam);
    }

    /**
     * Builds the consent string, attaches one click span per shown name, then positions layout and
     * styles mTvPrivacy. baseColor colors the clickable names and otherColor the rest of the text.
     * Clauses appear in the text only when their names in tenDINsvUIConfig are non-empty, but the
     * spans search for the clauseName arguments, so those arguments need to equal the config's
     * names. The offset ints follow applyLayout's rule that -1 means unset. Any exception is
     * caught and printed, and because setText runs last the text is then not set by this call.
     */
    public static void setPrivacyText(final TenDINsvUIConfig tenDINsvUIConfig, final Context ctx, final TextView mTvPrivacy, final String smhNameArray, final String clauseName, final String clauseNameTwo, final String clauseNameThree,
                                      String smhUrl, String clauseUrl, String clauseUrlTwo, String clauseUrlThree,
                                      int baseColor, int otherColor,
                                      View layout,
                                      int mPrivacyOffsetY, int mPrivacyOffsetBottomY, int mPrivacyOffsetX, String pageName) {
        try {
            String textMidOne;
            String textMidTwo;
            String textMidThree;
            String textHead;
            String textEnd;
            // The built-in wording is used only when all five text parts are empty. If any one is
            // set, every part comes from the config, and unset parts are left out.
            if (StringUtils.isEmpty(tenDINsvUIConfig.getPrivacyTextHead())
                    && StringUtils.isEmpty(tenDINsvUIConfig.getPrivacyTextMidOne())
                    && StringUtils.isEmpty(tenDINsvUIConfig.getPrivacyTextMidTwo())
                    && StringUtils.isEmpty(tenDINsvUIConfig.getPrivacyTextMidThree())
                    && StringUtils.isEmpty(tenDINsvUIConfig.getPrivacyTextEnd())) {
                // Built-in wording; the operator name from DeviceUtils2 goes into the ending.
                textHead = "同意";
                textMidOne = "和";
                textMidTwo = "、";
                textMidThree = "、";
                textEnd = "并授权" + DeviceUtils2.getOperatorName(ctx) + "获取本机号码";
            } else {
                // Objects.toString turns a null part into an empty string, so a missing part adds
                // no text rather than the word null.
                textMidOne = Objects.toString(tenDINsvUIConfig.getPrivacyTextMidOne(), "");
                textMidTwo = Objects.toString(tenDINsvUIConfig.getPrivacyTextMidTwo(), "");
                textMidThree = Objects.toString(tenDINsvUIConfig.getPrivacyTextMidThree(), "");
                textHead = Objects.toString(tenDINsvUIConfig.getPrivacyTextHead(), "");
                textEnd = Objects.toString(tenDINsvUIConfig.getPrivacyTextEnd(), "");
            }
            // Four layouts: names wrapped in 《》 or left bare, and the operator agreement placed
            // first or after the clauses. Connecting text goes before each clause when the
            // agreement is first and after each clause when the agreement is last.
            if(!tenDINsvUIConfig.isPrivacySmhHidden()) {
                if(!tenDINsvUIConfig.isOperatorPrivacyAtLast()) {
                    // Example with built-in wording, agreement S and clauses A and B:
                    // 同意《S》和《A》、《B》 followed by the ending.
                    clauseOne = StringUtils.isNotEmpty(tenDINsvUIConfig.getClauseName()) ? (textMidOne + "《" + tenDINsvUIConfig.getClauseName() + "》") : "";
                    clauseTwo = StringUtils.isNotEmpty(tenDINsvUIConfig.getClauseNameTwo()) ? (textMidTwo + "《" + tenDINsvUIConfig.getClauseNameTwo() + "》") : "";
                    clauseThree = StringUtils.isNotEmpty(tenDINsvUIConfig.getClauseNameThree()) ? (textMidThree + "《" + tenDINsvUIConfig.getClauseNameThree() + "》") : "";
                    privacyText = textHead + "《" + smhNameArray + "》" + clauseOne + clauseTwo + clauseThree + textEnd;
                }else {
                    // With the agreement last each clause carries its joiner after it; e.g. one
                    // clause A with built-in wording gives 同意《A》和《S》 plus the ending.
                    clauseOne = StringUtils.isNotEmpty(tenDINsvUIConfig.getClauseName()) ? ("《" + tenDINsvUIConfig.getClauseName() + "》" + textMidOne) : "";
                    clauseTwo = StringUtils.isNotEmpty(tenDINsvUIConfig.getClauseNameTwo()) ? ("《" + tenDINsvUIConfig.getClauseNameTwo() + "》" + textMidTwo) : "";
                    clauseThree = StringUtils.isNotEmpty(tenDINsvUIConfig.getClauseNameThree()) ? ("《" + tenDINsvUIConfig.getClauseNameThree() + "》" + textMidThree) : "";
                    privacyText = textHead + clauseOne + clauseTwo + clauseThree + "《" + smhNameArray + "》" + textEnd;
                }
            }else {
                if(!tenDINsvUIConfig.isOperatorPrivacyAtLast()) {
                    // Bare names: the empty-string concatenation adds nothing, so a clause is just
                    // its joiner followed by its name.
                    clauseOne = StringUtils.isNotEmpty(tenDINsvUIConfig.getClauseName()) ? (textMidOne + "" + tenDINsvUIConfig.getClauseName()) : "";
                    clauseTwo = StringUtils.isNotEmpty(tenDINsvUIConfig.getClauseNameTwo()) ? (textMidTwo + "" + tenDINsvUIConfig.getClauseNameTwo()) : "";
                    clauseThree = StringUtils.isNotEmpty(tenDINsvUIConfig.getClauseNameThree()) ? (textMidThree + "" + tenDINsvUIConfig.getClauseNameThree()) : "";
                    privacyText = textHead + smhNameArray + clauseOne + clauseTwo + clauseThree + textEnd;
                }else {
                    clauseOne = StringUtils.isNotEmpty(tenDINsvUIConfig.getClauseName()) ? (tenDINsvUIConfig.getClauseName() + textMidOne ) : "";
                    clauseTwo = StringUtils.isNotEmpty(tenDINsvUIConfig.getClauseNameTwo()) ? (tenDINsvUIConfig.getClauseNameTwo() + textMidTwo) : "";
                    clauseThree = StringUtils.isNotEmpty(tenDINsvUIConfig.getClauseNameThree()) ? (tenDINsvUIConfig.getClauseNameThree() + textMidThree) : "";
                    privacyText = textHead + clauseOne + clauseTwo + clauseThree + smhNameArray +  textEnd;
                }
            }

            // A new builder holding privacyText is made on each call, before any span is set.
            spannableText = new SpannableStringBuilder();
            spannableText.append(privacyText);
            // Span for the operator agreement: reports index 0 to both listeners, then opens the
            // protocol page with smhUrl and with smhNameArray as its title.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        // Both listeners are optional globals and each is checked for null before
                        // it is called.
                        if (SdkGlobals.onClickPrivacyListener != null) {
                            SdkGlobals.onClickPrivacyListener.getOnClickPrivacyStatus(0, smhNameArray + "", pageName);
                        }
                        if (SdkGlobals.authPageActionListener != null) {
                            SdkGlobals.authPageActionListener.setAuthPageActionListener(1, 0, smhNameArray + "|" + pageName);
                        }
                        Intent intent = new Intent(ctx,
                                CTCCPrivacyProtocolActivity.class);
                        intent.putExtra("url", smhUrl);
                        intent.putExtra("title", smhNameArray);
                        // A new task is needed when ctx is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.error("ExceptionNSVTask", "clickableSpan1 Exception_e=", e);
                    }
                }
                // Draws the clickable name in baseColor with no shadow, underlined only when the
                // config asks for it; all four spans draw the same way.
                @Override
                public void updateDrawState(TextPaint ds) {
                    try {
                        ds.setUnderlineText(tenDINsvUIConfig != null && tenDINsvUIConfig.isPrivacyNameUnderline());
                        ds.setColor(baseColor);
                        ds.clearShadowLayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Span for clause one: reports index 1 and opens clauseUrl.
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        if(SdkGlobals.onClickPrivacyListener != null) {
                            SdkGlobals.onClickPrivacyListener.getOnClickPrivacyStatus(1, clauseName + "", pageName);
                        }
                        if(SdkGlobals.authPageActionListener != null) {
                            SdkGlobals.authPageActionListener.setAuthPageActionListener(1, 1, clauseName + "|" + pageName);
                        }
                        String titleClauseOne = clauseName;
                        // Title array entries 0, 1 and 2 belong to clauses one, two and three;
                        // when the array is null or too short the clause name is used as the
                        // title.
                        if(tenDINsvUIConfig.getPrivacyTitleArray() != null && tenDINsvUIConfig.getPrivacyTitleArray().length > 0) {
                            titleClauseOne = tenDINsvUIConfig.getPrivacyTitleArray()[0];
                        }
                        Intent intent = new Intent(ctx, CTCCPrivacyProtocolActivity.class);
                        intent.putExtra("url", clauseUrl);
                        intent.putExtra("title", titleClauseOne);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.error("ExceptionNSVTask", "clickableSpan2 Exception_e=", e);
                    }
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    try {
                        ds.setUnderlineText(tenDINsvUIConfig != null && tenDINsvUIConfig.isPrivacyNameUnderline());
                        ds.setColor(baseColor);
                        ds.clearShadowLayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Span for clause two: reports index 2, opens clauseUrlTwo, and takes its title from
            // array entry 1 when the array has at least two entries.
            ClickableSpan clickableSpan3 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        if(SdkGlobals.onClickPrivacyListener != null) {
                            SdkGlobals.onClickPrivacyListener.getOnClickPrivacyStatus(2, clauseNameTwo + "", pageName);
                        }

                        if(SdkGlobals.authPageActionListener != null) {
                            SdkGlobals.authPageActionListener.setAuthPageActionListener(1, 2, clauseNameTwo + "|" + pageName);
                        }
                        String titleClauseTwo = clauseNameTwo;
                        if(tenDINsvUIConfig.getPrivacyTitleArray() != null && tenDINsvUIConfig.getPrivacyTitleArray().length > 1) {
                            titleClauseTwo = tenDINsvUIConfig.getPrivacyTitleArray()[1];
                        }
                        Intent intent = new Intent(ctx, CTCCPrivacyProtocolActivity.class);
                        intent.putExtra("url", clauseUrlTwo);
                        intent.putExtra("title", titleClauseTwo);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.error("ExceptionNSVTask", "clickableSpan3 Exception_e=", e);
                    }

                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    try {
                        ds.setUnderlineText(tenDINsvUIConfig != null && tenDINsvUIConfig.isPrivacyNameUnderline());
                        ds.setColor(baseColor);
                        ds.clearShadowLayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Span for clause three: reports index 3, opens clauseUrlThree, and takes its title
            // from array entry 2 when the array has at least three entries.
            ClickableSpan clickableSpan4 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        if(SdkGlobals.onClickPrivacyListener != null) {
                            SdkGlobals.onClickPrivacyListener.getOnClickPrivacyStatus(3, clauseNameThree + "", pageName);
                        }

                        if(SdkGlobals.authPageActionListener != null) {
                            SdkGlobals.authPageActionListener.setAuthPageActionListener(1, 3, clauseNameThree + "|" + pageName);
                        }
                        String titleClauseThree = clauseNameThree;
                        if(tenDINsvUIConfig.getPrivacyTitleArray() != null && tenDINsvUIConfig.getPrivacyTitleArray().length > 2) {
                            titleClauseThree = tenDINsvUIConfig.getPrivacyTitleArray()[2];
                        }
                        Intent intent = new Intent(ctx,
                                CTCCPrivacyProtocolActivity.class);
                        intent.putExtra("url", clauseUrlThree);
                        intent.putExtra("title", titleClauseThree);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.error("ExceptionNSVTask", "clickableSpan4 Exception_e=", e);
                    }

                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    try {
                        ds.setUnderlineText(tenDINsvUIConfig != null && tenDINsvUIConfig.isPrivacyNameUnderline());
                        ds.setColor(baseColor);
                        ds.clearShadowLayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };


            // Start positions of names found so far. Each search for a name begins past the
            // previous name's start, so an earlier occurrence of the same text is not matched. A
            // position stays 0 when its clause is absent.
            int clausuNameOneIndex = 0;
            int clausuNameTwoIndex = 0;
            int clausuNameThreeIndex = 0;
            // With 《》 each span starts one character before the name and ends one after it
            // (indexOf minus 1, length plus 2). The agreement-first search order is also used when
            // the agreement is set to go last but clause one is empty.
            if(!tenDINsvUIConfig.isPrivacySmhHidden()) {
                // 点击范围包含名称两侧的书名号
                if(!tenDINsvUIConfig.isOperatorPrivacyAtLast() || clauseOne == null || clauseOne.length() == 0) {
                    // Example: head 同意 and an agreement name of length 4 give text starting 同意《…》;
                    // indexOf returns 3, minus 1 is 2, and the span [2, 8) covers 《, the four
                    // characters and 》.
                    int smhNameArrayIndex = privacyText.indexOf(smhNameArray) - 1;
                    spannableText.setSpan(clickableSpan, smhNameArrayIndex, smhNameArrayIndex + smhNameArray.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if(clauseOne != null && clauseOne.length() > 0) {
                        // The search starts past the agreement name's start, so the same text
                        // inside or before the agreement is skipped.
                        clausuNameOneIndex = privacyText.indexOf(clauseName, smhNameArrayIndex + smhNameArray.length()) - 1;
                        spannableText.setSpan(clickableSpan2, clausuNameOneIndex, clausuNameOneIndex + clauseName.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if(clauseTwo != null && clauseTwo.length() > 0) {
                        // When clause one is empty (its name null or empty), no length is added to
                        // the start point.
                        clausuNameTwoIndex = privacyText.indexOf(clauseNameTwo, clausuNameOneIndex + (clauseName == null ? 0 : clauseName.length())) - 1;
                        spannableText.setSpan(clickableSpan3, clausuNameTwoIndex, clausuNameTwoIndex + clauseNameTwo.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Clause three is searched for from clause two's start in the same way.
                    if(clauseThree != null && clauseThree.length() > 0) {
                        clausuNameThreeIndex = privacyText.indexOf(clauseNameThree, clausuNameTwoIndex + (clauseNameTwo == null ? 0 : clauseNameTwo.length())) - 1;
                        spannableText.setSpan(clickableSpan4, clausuNameThreeIndex, clausuNameThreeIndex + clauseNameThree.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }else {
                    // Agreement last with clause one present: clause one is spanned first, each
                    // later name is searched for after the previous one, and the agreement span
                    // follows the last clause found.
                    int clausuNameOneIndex1 = privacyText.indexOf(clauseName) - 1;
                    spannableText.setSpan(clickableSpan2, clausuNameOneIndex1, clausuNameOneIndex1 + clauseName.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    if(clauseTwo != null && clauseTwo.length() > 0) {
                        clausuNameTwoIndex = privacyText.indexOf(clauseNameTwo, clausuNameOneIndex1 + clauseName.length()) - 1;
                        spannableText.setSpan(clickableSpan3, clausuNameTwoIndex, clausuNameTwoIndex + clauseNameTwo.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // Clause three is spanned only within the clause-two branch, and the
                        // agreement is then searched for after clause three.
                        if(clauseThree != null && clauseThree.length() > 0) {
                            clausuNameThreeIndex = privacyText.indexOf(clauseNameThree, clausuNameTwoIndex + clauseNameTwo.length()) - 1;
                            spannableText.setSpan(clickableSpan4, clausuNameThreeIndex, clausuNameThreeIndex + clauseNameThree.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // The variable is reused for the agreement's start; the search begins
                            // after clause three because the agreement follows the clauses in this
                            // order.
                            clausuNameThreeIndex = privacyText.indexOf(smhNameArray, clausuNameThreeIndex + clauseNameThree.length()) - 1;
                            spannableText.setSpan(clickableSpan, clausuNameThreeIndex, clausuNameThreeIndex + smhNameArray.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }else {
                            // No clause three: the agreement is searched for after clause two.
                            clausuNameTwoIndex = privacyText.indexOf(smhNameArray, clausuNameTwoIndex + clauseNameTwo.length()) - 1;
                            spannableText.setSpan(clickableSpan, clausuNameTwoIndex, clausuNameTwoIndex + smhNameArray.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }else {

                        // Clause one only: the agreement is searched for after it.
                        clausuNameOneIndex = privacyText.indexOf(smhNameArray, clausuNameOneIndex1 + clauseName.length()) - 1;
                        spannableText.setSpan(clickableSpan, clausuNameOneIndex, clausuNameOneIndex + smhNameArray.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }else {
                // Bare names: the same search order as the bracketed branch, but each span covers
                // the name exactly, with no one-character widening on either side.
                if(!tenDINsvUIConfig.isOperatorPrivacyAtLast() || clauseOne == null || clauseOne.length() == 0) {
                    // Example: head 同意 and a bare name of length 4: indexOf returns 2 and the span
                    // is [2, 6).
                    int smhNameArrayIndex = privacyText.indexOf(smhNameArray);
                    spannableText.setSpan(clickableSpan, smhNameArrayIndex, smhNameArrayIndex + smhNameArray.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if(clauseOne != null && clauseOne.length() > 0) {
                        clausuNameOneIndex = privacyText.indexOf(clauseName, smhNameArrayIndex + smhNameArray.length());
                        spannableText.setSpan(clickableSpan2, clausuNameOneIndex, clausuNameOneIndex + clauseName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if(clauseTwo != null && clauseTwo.length() > 0) {
                        clausuNameTwoIndex = privacyText.indexOf(clauseNameTwo, clausuNameOneIndex + (clauseName == null ? 0 : clauseName.length()));
                        spannableText.setSpan(clickableSpan3, clausuNameTwoIndex, clausuNameTwoIndex + clauseNameTwo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if(clauseThree != null && clauseThree.length() > 0) {
                        clausuNameThreeIndex = privacyText.indexOf(clauseNameThree, clausuNameTwoIndex + (clauseNameTwo == null ? 0 : clauseNameTwo.length()));
                        spannableText.setSpan(clickableSpan4, clausuNameThreeIndex, clausuNameThreeIndex + clauseNameThree.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }else {
                    // Agreement last with clause one present, bare names; follows the bracketed
                    // branch without the offsets.
                    clausuNameOneIndex = privacyText.indexOf(clauseName);
                    spannableText.setSpan(clickableSpan2, clausuNameOneIndex, clausuNameOneIndex + clauseName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    if(clauseTwo != null && clauseTwo.length() > 0) {
                        clausuNameTwoIndex = privacyText.indexOf(clauseNameTwo, clausuNameOneIndex + clauseName.length());
                        spannableText.setSpan(clickableSpan3, clausuNameTwoIndex, clausuNameTwoIndex + clauseNameTwo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        if(clauseThree != null && clauseThree.length() > 0) {
                            clausuNameThreeIndex = privacyText.indexOf(clauseNameThree, clausuNameTwoIndex + clauseNameTwo.length());
                            spannableText.setSpan(clickableSpan4, clausuNameThreeIndex, clausuNameThreeIndex + clauseNameThree.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            clausuNameThreeIndex = privacyText.indexOf(smhNameArray, clausuNameThreeIndex + clauseNameThree.length());
                            spannableText.setSpan(clickableSpan, clausuNameThreeIndex, clausuNameThreeIndex + smhNameArray.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }else {
                            clausuNameTwoIndex = privacyText.indexOf(smhNameArray, clausuNameTwoIndex + clauseNameTwo.length());
                            spannableText.setSpan(clickableSpan, clausuNameTwoIndex, clausuNameTwoIndex + smhNameArray.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }else {

                        clausuNameOneIndex = privacyText.indexOf(smhNameArray, clausuNameOneIndex + clauseName.length());
                        spannableText.setSpan(clickableSpan, clausuNameOneIndex, clausuNameOneIndex + smhNameArray.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            // Layout is applied after the spans; the int offsets are widened to float for
            // applyLayout.
            applyLayout(ctx, layout, mPrivacyOffsetY, mPrivacyOffsetBottomY, mPrivacyOffsetX, tenDINsvUIConfig);
            // LinkMovementMethod is what lets the ClickableSpans receive taps.
            mTvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
            mTvPrivacy.setTextColor(otherColor);
            // A transparent highlight hides the color that would otherwise show while a link is
            // pressed.
            mTvPrivacy.setHighlightColor(Color.TRANSPARENT);
            // This aligns the lines of text inside the TextView, which is separate from where
            // applyLayout places the view.
            if (tenDINsvUIConfig.isPrivacyOffsetGravityLeft()) {
                mTvPrivacy.setGravity(Gravity.LEFT);
            }else {
                mTvPrivacy.setGravity(Gravity.CENTER);
            }
            // setText is the last step, so the spans, colors and gravity are all set before the
            // text is shown.
            mTvPrivacy.setText(spannableText);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The shared builder is emptied of text and spans after every call, whether or not it
            // succeeded.
            spannableText.clear();
            spannableText.clearSpans();
        }
    }
    /**
     * Static state shared by all calls of setPrivacyText and rewritten during each call.
     */
    private static SpannableStringBuilder spannableText;
    /**
     * Clause parts as placed in the text, with brackets and joiner, or empty when that clause's
     * name in the config is empty.
     */
    private static String clauseOne;
    private static String clauseTwo;
    private static String clauseThree;
    /**
     * The full consent string in which the span positions are located.
     */
    private static String privacyText;
}
