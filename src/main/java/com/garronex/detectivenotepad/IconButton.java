/*
 * Plain image button with two public fields that grid code reads and writes directly; the
 * (Context, AttributeSet) constructor is the one that layout inflation calls.
 */
package com.garronex.detectivenotepad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A grid or picker button that remembers the drawable id it shows and its place in the tap cycle.
 * A new button holds the blank icon at cycle position 0.
 */
public class IconButton extends ImageButton {
    public int iconId = R.drawable.blank_icon_24dp;
    public int iconIdCounter = 0;

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
