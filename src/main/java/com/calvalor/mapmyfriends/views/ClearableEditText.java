/*
 * Uses the end compound drawable as a clear icon. A text watcher shows the icon whenever the text
 * is non-empty, and a touch listener empties the field when a finger lifts over the icon. Emptying
 * the text fires the watcher again, which hides the icon.
 */
package com.calvalor.mapmyfriends.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText with a clear control at its end, shown while it holds text.
 */
public class ClearableEditText extends EditText {

    /**
     * A text watcher whose users override only onTextChanged.
     */
    public abstract static class TextWatcher implements android.text.TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private final Drawable clearDrawable;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // Bounds are set once here because setCompoundDrawables draws with the bounds a drawable
        // already has.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearIconVisible(s.length() > 0);
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clears only on ACTION_UP, only while the icon is shown, and only within the
                // icon's width just inside the right padding. For example, a width of 400, right
                // padding of 16 and an icon width of 48 clear for x above 336. Returning true
                // consumes that event.
                if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP
                        && event.getX() > getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
                    setText("");
                    return true;
                }
                return false;
            }
        });
    }

    private void setClearIconVisible(boolean visible) {
        // Keeps the start, top and bottom drawables and swaps only the end slot.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                visible ? clearDrawable : null, getCompoundDrawables()[3]);
    }
}
