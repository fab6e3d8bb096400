/*
 * Shrinks the view's text in 1-pixel steps until one line of it fits the width inside padding and
 * compound drawables, stopping at the minimum size. Each pass starts again from the size the view
 * was created with. Every text change, size change and call to setMinTextSize reruns the fit, so
 * the text can grow back when it gets shorter.
 */
package com.lanraren.android.widgets;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text until it fits its width, never below the min text size (sp).
 */
public class AutoResizeTextView extends TextView {

    /**
     * Read once, after the super constructor, so it keeps the inflated size even after resizeText
     * has lowered the current one.
     */
    private final float maxTextSize;
    /**
     * In sp. It stays 0 until setMinTextSize is called, which lets the text shrink as far as 0 px.
     */
    private float minTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        resizeText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText();
    }

    private void resizeText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Called from the super constructor too, before maxTextSize is set.
        if (width <= 0 || maxTextSize <= 0) {
            return;
        }
        float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minTextSize,
                getResources().getDisplayMetrics());
        String text = getText().toString();
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        // Example: text starting at 40 px with a minimum of 24 px is tried at 40, 39, 38 and so on
        // until it fits, but never below 24. Math.max keeps the last step from going past a
        // fractional minimum.
        while (size > min && paint.measureText(text) > width) {
            size = Math.max(min, size - 1);
            paint.setTextSize(size);
        }
        // Set in pixels because size is already in pixels; passing it as sp would scale it a
        // second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
