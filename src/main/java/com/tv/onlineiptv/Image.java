/*
 * A focus-aware ImageView: the listener set at construction tints it with focusedColor on gaining
 * focus and unfocusedColor on losing it.
 */
package com.tv.onlineiptv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class Image extends ImageView {
    private int focusedColor;
    private int unfocusedColor;

    public Image(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initFocusListener();
    }

    // Tints the image with the focused or unfocused color whenever focus changes.
    private void initFocusListener() {
        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                setColorFilter(hasFocus ? focusedColor : unfocusedColor);
            }
        });
    }

    /**
     * Takes effect at the next focus change; until it is called, both colors hold 0.
     */
    public void setColors(int unfocusedColor, int focusedColor) {
        this.unfocusedColor = unfocusedColor;
        this.focusedColor = focusedColor;
    }
}
