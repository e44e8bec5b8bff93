/*
 * A dialog preference that lets the user pick one app theme from a list of radio buttons and
 * stores the theme's string resource id as an int. Binding the dialog builds one button per
 * ThemeUtils.themeNameIds entry and then checks the button for lastTheme. Clicks move the single
 * check and update currentTheme, but only a positive close commits it to lastTheme, persists it
 * and sets a "recreate" flag. When the preference is not persistent, currentTheme survives
 * instance-state saves through SavedState.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class ThemePickerPreference extends DialogPreference {
    /**
     * Id of the theme whose button is checked in the open dialog; it is committed only on OK.
     */
    private int currentTheme;
    /**
     * Last committed theme id; Integer.MAX_VALUE when nothing was persisted yet.
     */
    private int lastTheme;
    /**
     * Button checked in the current dialog; null until a button is checked after binding.
     */
    private RadioButton currentRadioButton;

    /**
     * Dialog view from the latest bind; null before the first bind.
     */
    private View mainView;

    public ThemePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This layout must hold the LinearLayout with id linearLayout that createRadioButtons
        // fills.
        setDialogLayoutResource(R.layout.theme_selector_template);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // A null button means nothing was checked in this dialog (for example, lastTheme matched
        // no tag), so OK then stores nothing.
        if (positiveResult && currentRadioButton != null) {
            lastTheme = currentTheme;
            persistInt(currentTheme);
            // The flag is set to true here and never cleared in this class.
            getSharedPreferences().edit().putBoolean("recreate", true).apply();
        }
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            // With nothing stored this gives Integer.MAX_VALUE, and bind then checks no button.
            lastTheme = this.getPersistedInt(Integer.MAX_VALUE);
        } else {
            lastTheme = (int) defaultValue;
            persistInt(lastTheme);
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        this.mainView = view;
        // Buttons must exist before onButtonClick(lastTheme) looks one up by tag; with lastTheme =
        // R.string.pink_theme the pink button is found, checked, and currentTheme becomes that id.
        createRadioButtons();

        // A button from an earlier, cancelled dialog must not count as a pick in this one.
        this.currentRadioButton = null;
        onButtonClick(lastTheme);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Integer.MAX_VALUE is the same fallback onSetInitialValue uses when nothing is persisted.
        return a.getInteger(index, Integer.MAX_VALUE);
    }

    /**
     * The buttons sit in a plain LinearLayout, not a RadioGroup, so the previous button is
     * unchecked by hand to keep a single check.
     */
    private void onButtonClick(final View v) {
        if (this.currentRadioButton != null) {
            this.currentRadioButton.setChecked(false);
        }

        this.currentRadioButton = (RadioButton) v;
        this.currentRadioButton.setChecked(true);

        // The tag is the Integer set in createRadioButtons, unboxed to the theme id.
        this.currentTheme = (int) this.currentRadioButton.getTag();
    }

    private void onButtonClick(int themeID) {
        // findViewWithTag compares tags with equals, so the boxed id matches the button's Integer
        // tag; an unknown id finds nothing and leaves the selection unchanged.
        RadioButton rb = this.mainView.findViewWithTag(themeID);

        if (rb != null) {
            onButtonClick(rb);
        }
    }

    private void createRadioButtons() {
        LinearLayout linearLayout = this.mainView.findViewById(R.id.linearLayout);

        // The context must be an Activity, or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();

        for (int id : ThemeUtils.themeNameIds) {
            RadioButton rb = (RadioButton) inflater.inflate(R.layout.theme_radiobutton_template,null);
            String s = getContext().getResources().getString(id);
            rb.setTag(id);
            rb.setText(s);
            // Each label is drawn in its own theme's primary colour, not the current theme's.
            rb.setTextColor(ThemeUtils.getColorByTheme(ThemeUtils.COLOR_PRIMARY, id, getContext()));
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(v);
                }
            });

            linearLayout.addView(rb);
        }
    }

    // Save current state
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        // Only the uncommitted pick is carried; lastTheme is not saved here.
        myState.value = this.currentTheme;
        return myState;
    }

    // Restore current state
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // An exact class match is required, so a subclass or foreign state goes straight to the
        // superclass.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // This reads mainView, which is null while no dialog has been bound yet.
        if (this.mainView != null) {
            onButtonClick(myState.value);
        }
    }

    private static class SavedState extends Preference.BaseSavedState {
        // Member that holds the setting's value
        int value;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source) {
            super(source);
            // Get the current preference's value
            value = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The int is written after the superclass data, matching the read order in the Parcel
            // constructor.
            dest.writeInt(value);
        }

        /**
         * Android rebuilds SavedState from a Parcel through this creator.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
