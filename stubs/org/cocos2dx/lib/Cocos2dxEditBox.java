/*
 * Stand-in for the Cocos2d-x engine's edit box: a text field and a confirm button over the game's
 * frame layout, shown when the game opens an input and hidden when it closes it.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class Cocos2dxEditBox {
    /** The text field; it sits at mTopMargin from the top of the game view. */
    protected class Cocos2dxEditText extends EditText {
        protected int mTopMargin;

        public Cocos2dxEditText(Cocos2dxActivity activity) {
            super(activity);
        }

        protected void setTopMargin(int topMargin) {
            mTopMargin = topMargin;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            params.topMargin = topMargin - getHeight();
            setLayoutParams(params);
        }
    }

    private static Cocos2dxEditBox sThis;
    protected final int mEditTextID = View.generateViewId();
    protected final int mButtonLayoutID = View.generateViewId();
    protected Cocos2dxEditText mEditText;
    private Button mButton;
    private final Cocos2dxActivity mActivity;
    private boolean mConfirmHold;

    public Cocos2dxEditBox(Cocos2dxActivity activity, FrameLayout frameLayout) {
        mActivity = activity;
        sThis = this;
        addItems(activity, frameLayout);
        // keeps the field just above the soft keyboard: the visible part of the window ends there
        frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            frameLayout.getWindowVisibleDisplayFrame(visible);
            int[] at = new int[2];
            frameLayout.getLocationInWindow(at);
            if (mEditText.mTopMargin != visible.bottom - at[1]) {
                mEditText.setTopMargin(visible.bottom - at[1]);
            }
        });
    }

    /** The game opens an input (the engine calls this from the GL thread). */
    public static void openInput(String defaultValue, int maxLength, boolean isMultiline, boolean isConfirmHold, String confirmType, String inputType) {
        sThis.mActivity.runOnUiThread(() -> sThis.show(defaultValue, maxLength, isMultiline, isConfirmHold, confirmType, inputType));
    }

    /** The game closes its input. */
    public static void closeInput() {
        sThis.mActivity.runOnUiThread(() -> sThis.hide());
    }

    protected void addItems(Cocos2dxActivity activity, FrameLayout frameLayout) {
        RelativeLayout layout = new RelativeLayout(activity);
        addEditText(activity, layout);
        addButton(activity, layout);
        frameLayout.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    protected void addEditText(Cocos2dxActivity activity, RelativeLayout layout) {
        mEditText = new Cocos2dxEditText(activity);
        mEditText.setVisibility(View.INVISIBLE);
        mEditText.setId(mEditTextID);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.LEFT_OF, mButtonLayoutID);
        layout.addView(mEditText, params);
    }

    protected void addButton(Cocos2dxActivity activity, RelativeLayout layout) {
        RelativeLayout buttonLayout = new RelativeLayout(activity);
        buttonLayout.setId(mButtonLayoutID);
        mButton = new Button(activity);
        mButton.setBackground(getRoundRectShape());
        mButton.setTextColor(Color.WHITE);
        mButton.setVisibility(View.INVISIBLE);
        // This button only hides the field, while the engine's edit box also hands the typed text
        // to the game on confirm, so the game never receives the text here.
        mButton.setOnClickListener(v -> {
            if (!mConfirmHold) {
                hide();
            }
        });
        buttonLayout.addView(mButton);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(buttonLayout, params);
    }

    protected Drawable getRoundRectShape() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.rgb(0x1f, 0x7a, 0x3c));
        shape.setCornerRadius(12);
        return shape;
    }

    protected void show(String defaultValue, int maxLength, boolean isMultiline, boolean isConfirmHold, String confirmType, String inputType) {
        mConfirmHold = isConfirmHold;
        mEditText.setFilters(maxLength > 0 ? new InputFilter[]{new InputFilter.LengthFilter(maxLength)} : new InputFilter[0]);
        int type = "number".equals(inputType) ? InputType.TYPE_CLASS_NUMBER
                : "phone".equals(inputType) ? InputType.TYPE_CLASS_PHONE
                : "password".equals(inputType) ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : "email".equals(inputType) ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                : InputType.TYPE_CLASS_TEXT;
        mEditText.setInputType(isMultiline ? type | InputType.TYPE_TEXT_FLAG_MULTI_LINE : type);
        mEditText.setText(defaultValue);
        mEditText.setSelection(mEditText.getText().length());
        mButton.setText(confirmType == null || confirmType.isEmpty() ? "done" : confirmType);
        mEditText.setVisibility(View.VISIBLE);
        mButton.setVisibility(View.VISIBLE);
        mEditText.requestFocus();
        inputMethods().showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    protected void hide() {
        inputMethods().hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        mEditText.clearFocus();
        mEditText.setVisibility(View.INVISIBLE);
        mButton.setVisibility(View.INVISIBLE);
    }

    private InputMethodManager inputMethods() {
        return (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
