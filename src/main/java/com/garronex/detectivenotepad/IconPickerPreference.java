/*
 * Shows a settings dialog with a grid of the drawable ids in SelectIconActivity.iconIds and stores
 * the chosen id as an int preference when OK is pressed. onSetInitialValue loads lastIconId from
 * storage or from the XML default. Each time the dialog opens, onBindDialogView rebuilds the grid
 * and highlights lastIconId. Clicks move the highlight and set currentIconId, and onDialogClosed
 * persists that id only on a positive result. A non-persistent instance carries currentIconId
 * through a SavedState when it is recreated.
 */
package com.garronex.detectivenotepad;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class IconPickerPreference extends DialogPreference {
    /**
     * Last committed icon, highlighted when the dialog opens; Integer.MAX_VALUE when nothing is
     * stored, which matches no button tag, so nothing is highlighted.
     */
    private int lastIconId;
    /**
     * Drawable id of the highlighted button in the open dialog; it becomes lastIconId only when OK
     * is pressed.
     */
    private int currentIconId;
    private IconButton currentIconButton;
    private View mainView;

    public IconPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDialogLayoutResource(R.layout.dialog_select_icon);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // A null button means nothing was highlighted in this dialog, for example when the stored
        // id is not in the grid and nothing was clicked, so OK saves nothing.
        if (positiveResult && currentIconButton != null) {
            lastIconId = currentIconId;

            persistInt(currentIconId);
        }
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            // Integer.MAX_VALUE is the same fallback that onGetDefaultValue uses.
            lastIconId = getPersistedInt(Integer.MAX_VALUE);
        } else {
            // defaultValue is the Integer that onGetDefaultValue returned, unboxed by the cast.
            lastIconId = (int) defaultValue;
            persistInt(lastIconId);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInteger(index, Integer.MAX_VALUE);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        mainView = view;

        // Every button is tagged with its drawable id, which lets onIconClick(int) find it.
        populateViewWithIcons(SelectIconActivity.iconIds, view);

        // A button from an earlier, cancelled dialog must not count as a pick in this one.
        currentIconButton = null;
        onIconClick(lastIconId);
    }

    private void onIconClick(View v) {
        // Clears the previous highlight so only one button is marked at a time.
        if (currentIconButton != null) {
            currentIconButton.setBackgroundColor(getContext().getResources().getColor(R.color.colorTransparent));
        }

        currentIconButton = (IconButton) v;
        currentIconId = currentIconButton.iconId;

        int highlightColor = ThemeUtils.getColorByTheme(ThemeUtils.COLOR_PRIMARY_FADED, getContext());

        currentIconButton.setBackgroundColor(highlightColor);
    }

    private void onIconClick(int iconId) {
        // Looks a button up by the Integer tag set in populateViewWithIcons; an id outside the
        // grid, such as Integer.MAX_VALUE, leaves the highlight unchanged.
        IconButton ib = mainView.findViewWithTag(iconId);

        if (ib != null) {
            onIconClick(ib);
        }
    }

    private void populateViewWithIcons(int[] iconIds, View view) {
        LinearLayout root = view.findViewById(R.id.icon_select);
        // The cast requires the preference's context to be an Activity.
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();

        int column = 1;

        LinearLayout currentLayout = new LinearLayout(getContext());
        currentLayout.setOrientation(LinearLayout.HORIZONTAL);
        currentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        int tint = ThemeUtils.getColorByTheme(ThemeUtils.COLOR_ACCENT, getContext());

        for (int i : iconIds) {
            IconButton ib = (IconButton) inflater.inflate(R.layout.iconbutton_selector_template, null);

            ib.setImageResource(i);
            ib.setColorFilter(tint);
            ib.iconId = i;
            ib.setTag(i);
            ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onIconClick(v);
                }
            });

            currentLayout.addView(ib);

            column++;

            // column starts at 1 and rises after each add, so every row holds seven buttons. With 21
            // icons that makes three full rows, and the layout added after the loop is empty.
            if (column >= 8) {
                root.addView(currentLayout);
                column = 1;
                currentLayout = new LinearLayout(getContext());
                currentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }

        root.addView(currentLayout);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();

        // A persistent preference already holds its value in storage, so only the superclass state
        // is needed.
        if (isPersistent()) {
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.value = currentIconId;

        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an exact SavedState is unpacked here; anything else goes to the superclass
        // unchanged.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;

        super.onRestoreInstanceState(myState.getSuperState());

        // Re-highlights the saved icon. mainView is null while no dialog has been bound yet.
        if (mainView != null) {
            onIconClick(myState.value);
        }
    }

    /**
     * Writes currentIconId after the superclass state, and the Parcel constructor reads it back in
     * that same order.
     */
    private static class SavedState extends Preference.BaseSavedState {
        int value;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source) {
            super(source);

            value = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(value);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
