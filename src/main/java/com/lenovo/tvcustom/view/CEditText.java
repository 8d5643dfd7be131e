/*
 * Text field driven by keys only: Enter opens the soft keyboard, and Back or one private IME
 * command hands focus to the parent. Every touch is swallowed.
 */
package com.lenovo.tvcustom.view;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

public class CEditText extends EditText{
	InputMethodManager imm;
	Context context;
    public CEditText(Context context) {
        super(context);
        this.context=context;
        // Kept so onKeyUp can show the soft keyboard without looking the service up again.
        imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }
    @Override  
    public boolean onPrivateIMECommand(String action, Bundle data) {  
        if(action.equals("com.lenovo.ime.closed.up")){
        	((FrameLayout)getParent()).requestFocus();
        	return true;
        }
        return super.onPrivateIMECommand(action, data);
    }
    
    public boolean onKeyUp(int keyCode, KeyEvent event) {
	 // The background is redrawn on every key-up, before the key is looked at.
	 this.getBackground().invalidateSelf();
        switch (keyCode) {
        case KeyEvent.KEYCODE_ENTER:
        	requestFocus();
        	imm.showSoftInput(this, 0);
            return true;
        case KeyEvent.KEYCODE_BACK:
        	((FrameLayout)getParent()).requestFocus();
        	return true;
        default:
        	return super.onKeyUp(keyCode, event);
        }
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Returns true without calling super, so every touch is consumed here and onTouchEvent
    	// never runs.
    	return true;
    }
    public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
 
}
