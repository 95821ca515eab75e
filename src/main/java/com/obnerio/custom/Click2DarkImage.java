/*
 * ImageView subclass whose three constructors call the matching ImageView constructors and add no
 * behaviour, so it draws and handles touches like the base class.
 */
package com.obnerio.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class Click2DarkImage extends ImageView {
    public Click2DarkImage(Context context) {
        super(context);
    }

    public Click2DarkImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Click2DarkImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
