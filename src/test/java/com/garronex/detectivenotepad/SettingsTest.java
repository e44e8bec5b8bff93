/*
 * Covers the settings screen and what its four dialog preferences change on the main screen:
 * theme, game version with its template editor, and the two default icons of the tap cycle.
 * openSettings starts main, picks the settings item and keeps the resulting activity in settings,
 * which open and the editor checks rely on, so it must run before open. Versions are files named
 * <version>-template.txt in the files directory, and writeTemplate puts MINI there so that the
 * version list has a custom entry. press clicks a dialog button and then idles, so work posted by
 * the click has run before any assertion.
 */
package com.garronex.detectivenotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.DialogPreference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

public class SettingsTest extends AppTest {
    /**
     * Headers start with a dash, but after the third header a dash line is read as a card. So
     * -Cellar is a room, and the grid gets 3 subheaders plus 5 card rows, 8 rows in all.
     */
    private static final String MINI = "$CLUENOTES\n-Who\nAnn\n-What\nRope\n-Where\nHall\nAttic\n-Cellar\n";

    private SettingsActivity settings;

    private static int color(int colorId) {
        // Context.getColor resolves the resource to its ARGB int, which can be compared with
        // background and text colors.
        return RuntimeEnvironment.getApplication().getColor(colorId);
    }

    private static File template(String version) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), version + "-template.txt");
    }

    private static void writeTemplate(String version, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(template(version))) {
            out.write(text.getBytes());
        }
    }

    private PreferenceFragment openSettings() {
        start();
        menu(R.id.action_settings);
        settings = Robolectric.buildActivity(SettingsActivity.class, started(main.get(), SettingsActivity.class)).setup().get();
        // Idle so any pending fragment work has run before the fragment is looked up.
        idle();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps a preference's row in the settings list, which opens its dialog. */
    private AlertDialog open(String key) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        DialogPreference preference = (DialogPreference) fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Uses the preference's order as its list position, which holds while the four top-level
        // preferences keep their XML order.
        list.performItemClick(null, preference.getOrder(), 0);
        return (AlertDialog) preference.getDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private EditVersionActivity editor(Intent intent) {
        return Robolectric.buildActivity(EditVersionActivity.class, intent).setup().get();
    }

    @Test
    public void settingsShowsFourPreferencesInChosenTheme() {
        // The theme preference holds a string resource id as an int.
        prefs().edit().putInt("theme", R.string.mint_theme).commit();

        PreferenceFragment fragment = openSettings();

        assertEquals(4, fragment.getPreferenceScreen().getPreferenceCount());
        assertTrue(fragment.findPreference("theme") instanceof ThemePickerPreference);
        assertTrue(fragment.findPreference("game_version") instanceof GameVersionPreference);
        assertTrue(fragment.findPreference("first_default_icon") instanceof IconPickerPreference);
        assertTrue(fragment.findPreference("second_default_icon") instanceof IconPickerPreference);
        TypedValue primary = new TypedValue();
        settings.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        // colorPrimary resolved from the settings theme shows that the stored theme was applied.
        assertEquals(color(R.color.colorPrimaryMint), primary.data);
    }

    @Test
    public void themePickerShowsTwelveThemesAndMainScreenTakesThePick() {
        openSettings();
        AlertDialog dialog = open("theme");
        LinearLayout buttons = dialog.findViewById(R.id.linearLayout);
        // There are twelve radio buttons, one per theme; child 7 is plum, labelled in its own
        // primary color.
        assertEquals(12, buttons.getChildCount());
        RadioButton plum = (RadioButton) buttons.getChildAt(7);
        assertEquals(settings.getString(R.string.plum_theme), plum.getText().toString());
        assertEquals(color(R.color.colorPrimaryPlum), plum.getCurrentTextColor());
        // With no theme stored, the first button is not checked.
        assertFalse(((RadioButton) buttons.getChildAt(0)).isChecked());

        plum.performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals(R.string.plum_theme, prefs().getInt("theme", 0));
        // Reopening the picker marks the stored theme.
        assertTrue(((RadioButton) ((LinearLayout) open("theme").findViewById(R.id.linearLayout)).getChildAt(7)).isChecked());
        // After leaving and returning, the main screen shows the new theme: the toolbar is plum,
        // grid buttons are faded plum, and the accent resolves to colorText.
        MainActivity activity = comeBack();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(color(R.color.colorPrimaryPlum), ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(color(R.color.colorPrimaryFadedPlum), ((ColorDrawable) button(0).getBackground()).getColor());
        assertEquals(color(R.color.colorText), ThemeUtils.getColorByTheme(ThemeUtils.COLOR_ACCENT, activity));
    }

    @Test
    public void themePickerCancelStoresNothing() {
        openSettings();
        AlertDialog dialog = open("theme");
        ((LinearLayout) dialog.findViewById(R.id.linearLayout)).getChildAt(3).performClick();

        press(dialog, DialogInterface.BUTTON_NEGATIVE);

        // Cancel leaves both the theme key and the recreate flag unset.
        assertFalse(prefs().contains("theme"));
        assertFalse(prefs().getBoolean("recreate", false));
    }

    @Test
    public void storedThemeIdThatIsNoLongerAStringFallsBackToDefault() {
        prefs().edit().putInt("theme", R.string.white_theme | 0xffff).commit();

        // getThemeId falls back to default_theme instead of failing on the unusable stored id.
        assertEquals(R.string.default_theme, ThemeUtils.getThemeId(start()));
    }

    @Test
    public void selectedVersionWithoutTemplateStartsWithEmptyGrid() {
        prefs().edit().putString("game_version", "Gone").commit();

        start();

        // A selected version whose template file is missing still starts, with an empty grid.
        assertEquals(0, grid().getChildCount());
    }

    @Test
    public void versionPickerListsTemplatesAndMainScreenRebuildsFromThePick() throws IOException {
        writeTemplate("Mini", MINI);
        openSettings();
        AlertDialog dialog = open("game_version");
        LinearLayout list = dialog.findViewById(R.id.linearLayout);
        // The rows are US, Mini and a last row that starts a new version.
        assertEquals(3, list.getChildCount());
        RadioButton us = list.findViewWithTag("US");
        // US is checked when no game_version is stored.
        assertTrue(us.isChecked());

        list.findViewWithTag("Mini").performClick();
        assertFalse(us.isChecked());
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals("Mini", prefs().getString("game_version", null));
        comeBack();
        // MINI gives 8 grid rows; child 4 is the Where subheader and child 7 is the -Cellar card
        // row.
        assertEquals(8, grid().getChildCount());
        assertEquals("Where", ((TextView) ((LinearLayout) grid().getChildAt(4)).getChildAt(0)).getText().toString());
        assertEquals(7, ((LinearLayout) grid().getChildAt(7)).getChildCount());
    }

    @Test
    public void editRefusesBuiltInVersionAndOpensEditorForCustomOrNewOne() throws IOException {
        writeTemplate("Mini", MINI);
        openSettings();

        // With US selected, Edit shows the cannot_edit dialog and starts nothing.
        press(open("game_version"), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(settings.getString(R.string.cannot_edit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(settings).getNextStartedActivity());

        AlertDialog dialog = open("game_version");
        dialog.findViewById(R.id.linearLayout).findViewWithTag("Mini").performClick();
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        // Editing a custom version passes its name as the version extra; a new version is opened
        // without that extra.
        assertEquals("Mini", started(settings, EditVersionActivity.class).getStringExtra("version"));

        LinearLayout list = open("game_version").findViewById(R.id.linearLayout);
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertFalse(started(settings, EditVersionActivity.class).hasExtra("version"));
    }

    @Test
    public void editorSavesNewVersionWithoutDeletedRowsAndMainScreenShowsIt() throws IOException {
        openSettings();
        LinearLayout list = open("game_version").findViewById(R.id.linearLayout);
        list.getChildAt(list.getChildCount() - 1).performClick();
        EditVersionActivity editor = editor(started(settings, EditVersionActivity.class));
        EditText title = editor.findViewById(R.id.editTextVersion);
        assertEquals(editor.getString(R.string.game_version_custom), title.getText().toString());
        assertEquals("Suspects", ((EditText) editor.findViewById(R.id.editTextSuspects)).getText().toString());
        // A new version has no delete button, and its suspects list starts with seven children.
        assertNull(editor.findViewById(R.id.delete_button));
        LinearLayout suspects = editor.findViewById(R.id.linearLayoutSuspects);
        assertEquals(7, suspects.getChildCount());

        title.setText("Mini");
        ((EditText) editor.findViewById(R.id.editTextRooms)).setText("Places");
        // Deletes the first suspect, taps the last child to add a row, then names the new row, now
        // second to last, Pilot.
        suspects.getChildAt(0).findViewWithTag("delete_button").performClick();
        suspects.getChildAt(suspects.getChildCount() - 1).performClick();
        ((EditText) suspects.getChildAt(suspects.getChildCount() - 2).findViewWithTag("edit_text")).setText("Pilot");
        editor.findViewById(R.id.save_button).performClick();

        assertTrue(editor.isFinishing());
        List<String> lines = Files.readAllLines(template("Mini").toPath());
        // There are 25 lines: the marker, three headers, 6 suspects ending with Pilot, 6 weapons
        // and 9 rooms. That puts -Places at index 15, after 1 + 1 + 6 + 1 + 6 lines.
        assertEquals(25, lines.size());
        assertEquals(List.of("$CLUENOTES", "-Suspects", "Cook"), lines.subList(0, 3));
        assertEquals(List.of("Pilot", "-Weapons"), lines.subList(7, 9));
        assertEquals(List.of("-Places", "Kitchen"), lines.subList(15, 17));
        // Saving also selects the saved version.
        assertEquals("Mini", prefs().getString("game_version", null));
        comeBack();
        // The grid has 24 rows, 3 subheaders and 21 cards; child 6 is the sixth suspect.
        assertEquals(24, grid().getChildCount());
        assertEquals("Pilot", ((TextView) grid().getChildAt(6).findViewWithTag("text_view")).getText().toString());
    }

    @Test
    public void editorRefusesEmptyTitleOrHeaderAndWritesNothing() {
        start();
        EditVersionActivity editor = editor(new Intent(RuntimeEnvironment.getApplication(), EditVersionActivity.class));
        EditText weapons = editor.findViewById(R.id.editTextWeapons);
        weapons.setText("");
        editor.findViewById(R.id.save_button).performClick();
        assertEquals(editor.getString(R.string.cannot_save), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        weapons.setText("Weapons");
        ((EditText) editor.findViewById(R.id.editTextVersion)).setText("");
        // Reset drops the first refusal dialog, so the isShowing check below proves that the later
        // saves raised their own.
        ShadowAlertDialog.reset();
        editor.findViewById(R.id.save_button).performClick();
        ((EditText) editor.findViewById(R.id.editTextVersion)).setText("A/B");
        // A title with a slash is refused as well.
        editor.findViewById(R.id.save_button).performClick();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(editor.isFinishing());
        // The default title is game_version_custom, so a save that went through would have created
        // that file.
        assertFalse(template(editor.getString(R.string.game_version_custom)).exists());
        assertFalse(prefs().getBoolean("recreate", false));
    }

    @Test
    public void deleteAsksThenRemovesVersionAndFallsBackToUs() throws IOException {
        writeTemplate("Mini", MINI);
        prefs().edit().putString("game_version", "Mini").commit();
        start();
        assertEquals(8, grid().getChildCount());
        EditVersionActivity editor = editor(new Intent(main.get(), EditVersionActivity.class).putExtra("version", "Mini"));
        // Editing an existing version shows a delete button, unlike a new one.
        View delete = editor.findViewById(R.id.delete_button);

        delete.performClick();
        // Negative on the confirm dialog keeps the file.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(template("Mini").exists());
        delete.performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        assertTrue(editor.isFinishing());
        assertFalse(template("Mini").exists());
        // With its version gone, the selection falls back to US, whose grid has 24 rows.
        assertEquals("US", prefs().getString("game_version", null));
        comeBack();
        assertEquals(24, grid().getChildCount());
    }

    @Test
    public void editorCancelWritesNothing() throws IOException {
        writeTemplate("Mini", MINI);
        start();
        EditVersionActivity editor = editor(new Intent(main.get(), EditVersionActivity.class).putExtra("version", "Mini"));
        LinearLayout rooms = editor.findViewById(R.id.linearLayoutRooms);
        // The editor also lists -Cellar as a room, matching the grid.
        assertEquals("-Cellar", ((EditText) rooms.getChildAt(2).findViewWithTag("edit_text")).getText().toString());
        ((EditText) editor.findViewById(R.id.editTextSuspects)).setText("Changed");

        // Cancel discards the header edit, so the file stays byte for byte equal to MINI.
        editor.findViewById(R.id.cancel_button).performClick();

        assertTrue(editor.isFinishing());
        assertEquals(MINI, new String(Files.readAllBytes(template("Mini").toPath())));
    }

    @Test
    public void iconPickerOkAfterCancelledPickStoresNothing() {
        openSettings();
        AlertDialog dialog = open("first_default_icon");
        // Icons in the picker are tagged with their drawable ids.
        dialog.findViewById(R.id.icon_select).findViewWithTag(R.drawable.ic_key_black_24dp).performClick();
        press(dialog, DialogInterface.BUTTON_NEGATIVE);

        // Reopened after a cancel, the picker has no pending pick, so OK writes nothing.
        press(open("first_default_icon"), DialogInterface.BUTTON_POSITIVE);

        assertFalse(prefs().contains("first_default_icon"));
    }

    @Test
    public void iconPickersStoreThePickHighlightItAndTheTapCycleUsesThem() {
        openSettings();
        AlertDialog dialog = open("first_default_icon");
        LinearLayout rows = dialog.findViewById(R.id.icon_select);
        int icons = 0;
        for (int r = 0; r < rows.getChildCount(); r++) {
            icons += ((LinearLayout) rows.getChildAt(r)).getChildCount();
        }
        assertEquals(21, icons);
        rows.findViewWithTag(R.drawable.ic_key_black_24dp).performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        dialog = open("second_default_icon");
        dialog.findViewById(R.id.icon_select).findViewWithTag(R.drawable.ic_eye_black_24dp).performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals(R.drawable.ic_key_black_24dp, prefs().getInt("first_default_icon", 0));
        View stored = open("first_default_icon").findViewById(R.id.icon_select).findViewWithTag(R.drawable.ic_key_black_24dp);
        // The stored icon is marked with a colorPrimaryFaded background.
        assertEquals(color(R.color.colorPrimaryFaded), ((ColorDrawable) stored.getBackground()).getColor());
        comeBack();
        // The tap cycle now runs key, then eye, instead of the built-in check and x.
        button(0).performClick();
        assertEquals(R.drawable.ic_key_black_24dp, button(0).iconId);
        button(0).performClick();
        assertEquals(R.drawable.ic_eye_black_24dp, button(0).iconId);
    }
}
