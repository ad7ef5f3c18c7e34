/*
 * Builds a cocos2d-x text input row as a full-width gray strip containing a framed edit field,
 * sized from the screen dimensions and kept hidden until input starts. addItems creates a
 * bottom-aligned RelativeLayout, fills it through addEditText and then addButton, and adds it to
 * the frame layout. show and hide switch the strip's visibility before delegating to the base
 * class, and the inner edit text subclass moves the strip whenever the base class sets a top
 * margin. All of these use mEditTextLayout, which is only assigned in addEditText, so that method
 * must have run first.
 */
package com.lanbero.yngl;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbeza.yngl.R;

import java.lang.reflect.Field;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxHelper;

public class MyGameEditBox extends Cocos2dxEditBox {
    /**
     * Edit text whose top margin positions the surrounding strip rather than the text field
     * itself.
     */
    protected class MyCocos2dxEditText extends Cocos2dxEditText {
        public MyCocos2dxEditText(Cocos2dxActivity cocos2dxActivity) {
            super(cocos2dxActivity);
        }

        /**
         * Stores the margin and sets the strip's top to it minus the strip's current height, so
         * the strip's bottom edge rests at topMargin. For example a margin of 900 with a 103-pixel
         * strip gives a top of 797. Before the first layout getHeight returns 0, so the strip's
         * top, not its bottom, lands at the margin.
         */
        @Override
        protected void setTopMargin(final int topMargin) {
            this.mTopMargin = topMargin;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mEditTextLayout.getLayoutParams();
            layoutParams.topMargin = this.mTopMargin - mEditTextLayout.getHeight();
            mEditTextLayout.setLayoutParams(layoutParams);
            mEditTextLayout.requestLayout();
        }
    }


    /**
     * Outer strip that holds the frame images and the edit text; created in addEditText.
     */
    private RelativeLayout mEditTextLayout;

    public MyGameEditBox(Cocos2dxActivity context, FrameLayout frameLayout) {
        super(context, frameLayout);
    }

    @Override
    protected void addButton(Cocos2dxActivity cocos2dxActivity, RelativeLayout relativeLayout) {
        super.addButton(cocos2dxActivity, relativeLayout);

    }

    /**
     * Every size scales with the display: widths by x/1623 and heights by y/750, multiplied before
     * dividing so integer division drops only the final fraction. On a 2340 by 1080 display the
     * strip is 103 high, the frame and edit text 1730 by 86, the centre piece 1658 wide and each
     * end cap 86 by 86.
     */
    protected void addEditText(final Cocos2dxActivity cocos2dxActivity, RelativeLayout relativeLayout) {
        final WindowManager windowManager = (WindowManager) cocos2dxActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);

        mEditTextLayout = new RelativeLayout(Cocos2dxHelper.getActivity());
        // Starts hidden; show makes it visible and hide hides it again.
        mEditTextLayout.setVisibility(View.INVISIBLE);
        mEditTextLayout.setBackgroundResource(R.drawable.ui_di_gray_90);
        RelativeLayout.LayoutParams bgRl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, outPoint.y * 72/750);

        RelativeLayout innerBgRl = new RelativeLayout(Cocos2dxHelper.getActivity());
        RelativeLayout.LayoutParams innerBgRlParams = new RelativeLayout.LayoutParams(outPoint.x * 1200/1623, outPoint.y * 60/750);
        innerBgRlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        innerBgRl.setLayoutParams(innerBgRlParams);

        ImageView leftBg = new ImageView(cocos2dxActivity);
        ImageView rightBg = new ImageView(cocos2dxActivity);
        ImageView centerBg = new ImageView(cocos2dxActivity);
        leftBg.setBackgroundResource(R.drawable.ui_jianpan_kuang);
        rightBg.setBackgroundResource(R.drawable.ui_jianpan_kuang);
        centerBg.setBackgroundResource(R.drawable.ui_jianpan_kuang_2);

        // Mirrors the right cap horizontally so the same image serves both ends.
        rightBg.setScaleX(-1);

        RelativeLayout.LayoutParams centerBgParams = new RelativeLayout.LayoutParams(outPoint.x * 1150/1623, outPoint.y * 60/750);
        centerBgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout.LayoutParams leftBgParams = new RelativeLayout.LayoutParams(outPoint.x * 60/1623, outPoint.y * 60/750);
        leftBgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        RelativeLayout.LayoutParams rightBgParams = new RelativeLayout.LayoutParams(outPoint.x * 60/1623, outPoint.y * 60/750);
        rightBgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        leftBg.setLayoutParams(leftBgParams);
        rightBg.setLayoutParams(rightBgParams);
        centerBg.setLayoutParams(centerBgParams);

        innerBgRl.addView(leftBg);
        innerBgRl.addView(rightBg);
        // The centre piece is added last so it draws over the inner edges of the caps where they
        // overlap.
        innerBgRl.addView(centerBg);
        mEditTextLayout.addView(innerBgRl);

        mEditText = new MyCocos2dxEditText(cocos2dxActivity);
        // API 29 added setTextCursorDrawable; older versions set the private TextView cursor
        // resource field through reflection instead.
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            mEditText.setTextCursorDrawable(R.drawable.edittext_cursor);
        } else {
            try {
                Field cursor = TextView.class.getDeclaredField("mCursorDrawableRes");
                cursor.setAccessible(true);
                cursor.set(mEditText, R.drawable.edittext_cursor);
            } catch (Exception e) {
                // the default cursor is kept when the field is not accessible
            }
        }
        mEditText.setVisibility(View.INVISIBLE);
        mEditText.setId(mEditTextID);

        // Same size and centring as the inner frame, so the text sits inside the drawn border.
        RelativeLayout.LayoutParams editTextLp = new RelativeLayout.LayoutParams(outPoint.x * 1200/1623, outPoint.y * 60/750);
        editTextLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        editTextLp.addRule(RelativeLayout.LEFT_OF, mButtonLayoutID);
        mEditTextLayout.addView(mEditText, editTextLp);

        // Attached with the full-width, screen-scaled height built earlier in bgRl.
        relativeLayout.addView(mEditTextLayout, bgRl);
    }

    protected void addItems(Cocos2dxActivity cocos2dxActivity, FrameLayout frameLayout) {
        RelativeLayout relativeLayout = new RelativeLayout(cocos2dxActivity);
        addEditText(cocos2dxActivity, relativeLayout);
        addButton(cocos2dxActivity, relativeLayout);

        // Width fills the frame, height wraps its children, and the row is pinned to the bottom
        // edge.
        RelativeLayout.LayoutParams relativeLayoutLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        frameLayout.addView(relativeLayout, relativeLayoutLp);
    }

    protected Drawable getRoundRectShape() {
        return super.getRoundRectShape();
    }

    protected void hide() {
        // The strip is hidden first, then the base class runs its own hide.
        mEditTextLayout.setVisibility(View.INVISIBLE);
        super.hide();
    }

    protected void show(String defaultValue, final int maxLength, final boolean ismulti, final boolean isConfirmHold, final String confirmType, final String inputType) {
        // The strip is made visible before the base class shows and fills the edit text.
        mEditTextLayout.setVisibility(View.VISIBLE);
        super.show(defaultValue, maxLength, ismulti, isConfirmHold, confirmType, inputType);
    }
}
