/*
 * Lets the user pick a game version from the "-template.txt" files in app storage, shown as radio
 * buttons in a preference dialog. lastVersion holds the committed choice and currentVersion the
 * pending pick. OK persists the pick and sets the "recreate" flag, and Cancel drops it. The
 * neutral Edit button and the trailing add row both open EditVersionActivity and cancel the
 * dialog; Edit passes the picked version and the add row passes none. Versions also found among
 * the assets cannot be edited, and a notice is shown instead.
 */
package com.garronex.detectivenotepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import java.util.List;

public class GameVersionPreference extends DialogPreference {
    // Class Variables
    private String lastVersion, currentVersion;
    private RadioButton currentRadioButton;
    private View mainView;

    public GameVersionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reuses the theme selector layout; createRadioButtons fills its linearLayout.
        setDialogLayoutResource(R.layout.theme_selector_template);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        // This preference is the neutral button's listener, so Edit arrives in onClick as the
        // default case.
        builder.setNeutralButton("Edit", this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Lets DialogPreference record which button closed the dialog.
        super.onClick(dialog, which);

        // Handle button presses
        switch(which) {
            case DialogInterface.BUTTON_NEGATIVE:
                // Do nothing
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // Nothing is persisted if no radio button was picked in this dialog.
                if(currentRadioButton != null) {
                    lastVersion = currentVersion;
                    persistString(currentVersion);
                    getSharedPreferences().edit().putBoolean("recreate", true).apply();
                }
                break;
            default:
                // Asset-bundled versions are refused. With no pick, currentVersion is null and
                // matches no name, so Edit opens the editor for a new version.
                if(!IOUtils.isInGameVersionFiles(currentVersion, this.getContext())) {
                    startEditActivity(currentVersion);
                }
                else {
                    AlertDialog.Builder alertDialog = DialogUtils.buildDialog(getContext().getString(R.string.cannot_edit),
                            getContext().getString(R.string.cannot_edit_data), getContext().getString(android.R.string.ok),
                            null, null, null, false, getContext());
                    alertDialog.show();
                }
                break;
        }
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if(restoreValue) {
            // Null when nothing was ever saved; onBindDialogView then checks no button.
            lastVersion = getPersistedString(null);
        }
        else {
            // Comes from the XML default read by onGetDefaultValue, and is persisted at once.
            lastVersion = (String) defaultValue;
            persistString(lastVersion);
        }
    }

    /**
     * The buttons sit in a plain LinearLayout, not a RadioGroup, so the previous one is unchecked
     * by hand to keep a single choice.
     */
    private void onButtonClick(View v) {
        if(currentRadioButton != null) currentRadioButton.setChecked(false);
        currentRadioButton = (RadioButton) v;
        currentRadioButton.setChecked(true);
        // The tag is the version name set in createRadioButtons.
        currentVersion = (String) currentRadioButton.getTag();
    }

    private void onButtonClick(String version) {
        RadioButton rb = mainView.findViewWithTag(version);
        // A version whose file no longer exists has no button, so nothing is checked.
        if(rb != null) {
            onButtonClick(rb);
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Kept for later findViewWithTag lookups, including after a state restore.
        mainView = view;

        // Generate layout
        createRadioButtons(IOUtils.getGameVersionFiles(getContext()));

        // Select the button that was last active. A pick from an earlier, cancelled dialog is
        // dropped first.
        currentRadioButton = null;
        currentVersion = null;
        onButtonClick(lastVersion);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    private void createRadioButtons(List<String> gameVersions) {
        LinearLayout v = mainView.findViewById(R.id.linearLayout);
        // Needs an Activity context for the inflater.
        LayoutInflater inflater = ((Activity) this.getContext()).getLayoutInflater();
        // Create buttons
        for(String g: gameVersions) {
            RadioButton rb = (RadioButton) inflater.inflate(R.layout.theme_radiobutton_template, null);
            // Set values
            rb.setTag(g);
            rb.setText(g);
            // Listeners
            rb.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onButtonClick(v);
                }
            });
            v.addView(rb);
        }

        // Create add button
        LinearLayout addButton = (LinearLayout) inflater.inflate(R.layout.add_button_template, null);
        // Set listener
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditActivity(null);
            }
        });
        v.addView(addButton);
    }

    private void startEditActivity(String editThis) {
        Intent editVersion = new Intent(getContext(), EditVersionActivity.class);
        // Without the extra, EditVersionActivity starts a new version.
        if(editThis != null)
            editVersion.putExtra("version", editThis);
        // Started as new Activity so can input data
        getContext().startActivity(editVersion);

        // Close dialog
        getDialog().cancel();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // Check if preference is persistent. If it is, then no need to save value
        if (isPersistent()) {
            // A persistent preference restores its value from storage, so no extra state is
            // written.
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        // Saves the pending pick, not the committed one.
        myState.value = currentVersion;
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Check whether we saved the state in onSaveInstanceState
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        // Cast state to custom BaseSavedState and pass to superclass
        SavedState myState = (SavedState) state;
        // The superclass gets only its own wrapped state.
        super.onRestoreInstanceState(myState.getSuperState());

        // Set this Preference's widget to reflect the restored state, once a dialog has been bound
        if(mainView != null) {
            // Re-selects the saved pick in the open dialog; before any bind there are no buttons
            // to check.
            onButtonClick(myState.value);
        }
    }

    private static class SavedState extends Preference.BaseSavedState {
        // Member that holds the setting's value
        String value;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in the same order that writeToParcel writes: the superclass state first, then the
         * value.
         */
        public SavedState(Parcel source) {
            super(source);
            // Get the current preference's value
            value = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Write the preference's value
            dest.writeString(value);
        }

        // Standard creator object using an instance of this class
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {

                    // Used by the platform to rebuild the state from a Parcel.
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
