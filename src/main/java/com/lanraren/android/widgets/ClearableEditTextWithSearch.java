package com.lanraren.android.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a search icon at its start and, while it holds text, a clear button at its end
 * that empties it when tapped.
 */
public class ClearableEditTextWithSearch extends EditText {

    private Drawable searchIcon;
    private Drawable clearIcon;

    @SuppressWarnings("deprecation")
    public ClearableEditTextWithSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchIcon = getResources().getDrawable(WidgetDrawables.ic_search_grey600_18dp);
        clearIcon = getResources().getDrawable(WidgetDrawables.ic_cancel_grey600_18dp);
        updateIcons();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateIcons();
    }

    private void updateIcons() {
        // Called from the super constructor too, before the icons are loaded.
        if (searchIcon != null) {
            setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, length() > 0 ? clearIcon : null, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable clear = getCompoundDrawables()[2];
        if (clear != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getCompoundPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
