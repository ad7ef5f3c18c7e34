/*
 * Checks the game's edit box: opening an input through Cocos2dxEditBox shows a bar with a text
 * field and a button at the bottom of the visible window. Typed text joins the initial text, and
 * closing the input hides all three. The main looper is idled after each call so that posted UI
 * work runs before the checks.
 */
package com.lanbero.yngl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.lanbero.gamesdk.SdkTestBase;

import org.cocos2dx.lib.Cocos2dxEditBox;
import org.junit.Test;

public class MyGameEditBoxTest extends SdkTestBase {
    @Test
    public void openingAnInputShowsTheBarOverTheGameAndClosingHidesIt() {
        Cocos2dxEditBox.openInput("昵称", 12, false, false, "done", "text");
        shadowOf(Looper.getMainLooper()).idle();

        EditText field = find(activity.getWindow().getDecorView(), MyGameEditBox.MyCocos2dxEditText.class);
        // The bar is taken to be the field's parent, so the checks on it depend on that layout.
        View bar = (View) field.getParent();
        Button button = find(activity.getWindow().getDecorView(), Button.class);
        assertTrue("keys go to the field", field.isFocused());
        assertTrue(bar.isShown() && field.isShown() && button.isShown());
        assertEquals("done", button.getText().toString());
        Rect visible = new Rect();
        bar.getWindowVisibleDisplayFrame(visible);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        assertEquals("the bar sits on the bottom of what the keyboard leaves", visible.bottom, at[1] + bar.getHeight());

        // The text is committed through the field's input connection, as a keyboard would commit
        // it, and it ends up after the initial text 昵称.
        field.onCreateInputConnection(new EditorInfo()).commitText("小明", 1);
        assertEquals("昵称小明", field.getText().toString());

        Cocos2dxEditBox.closeInput();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bar.isShown() || field.isShown() || button.isShown());
    }

    /**
     * Searches depth-first from the given view and returns the first view of the type in child
     * order, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
