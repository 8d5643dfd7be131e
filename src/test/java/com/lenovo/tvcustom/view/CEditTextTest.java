/*
 * Puts a CEditText inside a focusable FrameLayout of a Robolectric activity and checks its key and
 * input handling. Enter focuses the field and shows the soft keyboard, Back and a private IME
 * command hand focus to the parent, and touches are consumed without giving the field focus.
 */
package com.lenovo.tvcustom.view;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CEditTextTest {

    @Test
    public void enterOpensTheKeyboardAndBackGivesFocusToTheParent() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout parent = new FrameLayout(activity);
        parent.setFocusable(true);
        // The parent must accept focus, in touch mode too, or the focus checks on it could never
        // pass.
        parent.setFocusableInTouchMode(true);
        CEditText edit = new CEditText(activity);
        parent.addView(edit);
        activity.setContentView(parent);

        // onKeyUp is called directly, so only the field's own key handling is tested, not key
        // dispatch.
        edit.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(edit.hasFocus());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        edit.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(parent.isFocused());

        // Focus goes back to the field first so the IME command has focus to move.
        edit.requestFocus();
        assertTrue(edit.onPrivateIMECommand("com.lenovo.ime.closed.up", null));
        assertTrue(parent.isFocused());
        // touches are swallowed: the field takes no focus from them
        assertTrue(edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        // The field lost focus at the IME command, and the consumed touch did not bring it back.
        assertFalse(edit.hasFocus());
    }
}
