/*
 * EditText that shows a clear icon as its right compound drawable while it has focus and holds
 * text, and empties itself when that icon is tapped. It listens to its own focus and text changes
 * to show or hide the icon. It checks each ACTION_UP against the icon's strip at the right edge,
 * and after clearing it notifies an optional listener.
 */
package com.obnerio.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.obnerio.R;

public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener{

    private Drawable clearIcon;
    private onClearButtonClickListener clearListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Index 2 is the right drawable, so an icon set in layout XML is kept; otherwise the
        // default drawable is used.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.clear_ddd);
        }
        // setCompoundDrawables uses the drawable's own bounds, so without these the icon would
        // draw at zero size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        // Registering itself as focus listener means a caller's later setOnFocusChangeListener
        // replaces this one and stops focus-based toggling.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length()>0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // This runs whether or not the field is focused, so setText on an unfocused field also
        // shows the icon.
        setClearIconVisible(charSequence.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean processed = false;
        // The right drawable is non-null only while the icon is shown, so taps count only when it
        // is visible.
        if (getCompoundDrawables()[2] != null) {
            // With width 600, right padding 20 and a 40-pixel icon, a release counts when 540 < x
            // < 580; the vertical position is not checked.
            boolean tappedX = event.getAction() == MotionEvent.ACTION_UP
                    && (event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()))
                    && (event.getX() < (getWidth() - getPaddingRight()));
            if (tappedX) {
                // Setting empty text triggers onTextChanged, which hides the icon again.
                setText("");
                if (clearListener != null) clearListener.onClick(this);
                processed = true;
            }
        }
        // Touches outside the icon go to EditText for cursor placement and focus.
        if (!processed)
            processed = super.onTouchEvent(event);

        return processed;
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable rightDrawable = visible ? clearIcon : null;
        // The left, top and bottom drawables are passed back unchanged, so only the right slot
        // changes.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], rightDrawable, getCompoundDrawables()[3]);
    }

    public interface onClearButtonClickListener {
        public void onClick(EditText editText);
    }

    public void setOnClearButtonClick(onClearButtonClickListener listener) {
        this.clearListener = listener;
    }
}
