/*
 * Hosts one preference fragment that fills the content area, and themes it from the stored theme
 * before the activity builds its views.
 */
package com.garronex.detectivenotepad;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the preferences from res/xml/preferences.xml. The fragment gives the dialog preferences
 * this activity as their context.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set theme
        setTheme(ThemeUtils.getTheme(this));

        // setTheme has to come before super.onCreate, because the theme is read when the window
        // and views are set up.
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the fragment itself, so only a fresh
        // start adds one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
