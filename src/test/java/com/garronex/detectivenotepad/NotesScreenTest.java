/*
 * Exercises the notes grid on the main screen: the tap cycle of each IconButton, the long-press
 * icon chooser, saving and restoring names and icons, the clear and help dialogs and the feedback
 * mail. openChooser stores the intent main started in request and returnFrom answers it, so each
 * chooser has to be returned from before another is opened. Buttons are found by integer tag, and
 * player name fields by the string tags P1 to P6 inside players_header.
 */
package com.garronex.detectivenotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NotesScreenTest extends AppTest {

    private static EditText player(Activity activity, int n) {
        return activity.findViewById(R.id.players_header).findViewWithTag("P" + n);
    }

    private Intent request;

    /** Long-presses a grid button and opens the SelectIconActivity it asks for. */
    private SelectIconActivity openChooser(IconButton ib) {
        // performLongClick is true only if a listener handled the press.
        assertTrue(ib.performLongClick());
        request = started(main.get(), SelectIconActivity.class);
        return Robolectric.buildActivity(SelectIconActivity.class, request).setup().get();
    }

    /** Hands the chooser's result back to the main screen, as the system does when it finishes. */
    private void returnFrom(SelectIconActivity select) {
        shadowOf(main.get()).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /** Long-presses a grid button and picks icon {@code index} on the SelectIconActivity it opens. */
    private void pickIcon(IconButton ib, int index) {
        SelectIconActivity select = openChooser(ib);
        // Icons sit in rows of seven: index 20 is row 2, column 6, and index 12 is row 1, column
        // 5.
        LinearLayout rows = select.findViewById(R.id.icon_select);
        ((LinearLayout) rows.getChildAt(index / 7)).getChildAt(index % 7).performClick();
        // Tapping an icon finishes the chooser at once, with no confirm step.
        assertTrue(select.isFinishing());
        returnFrom(select);
    }

    @Test
    public void firstStartCopiesTemplateAndShowsGridToolbarPlayersAndBanner() {
        MainActivity activity = start();

        // The first start writes the US template into the app's files directory.
        assertTrue(new File(activity.getFilesDir(), "US-template.txt").exists());
        List<String> subheaders = new ArrayList<>();
        int cards = 0;
        for (int r = 0; r < grid().getChildCount(); r++) {
            LinearLayout row = (LinearLayout) grid().getChildAt(r);
            // Rows with two children are section subheaders; card rows have seven children, with
            // an IconButton last.
            if (row.getChildCount() == 2) {
                subheaders.add(((TextView) row.getChildAt(0)).getText().toString());
            } else {
                assertEquals(7, row.getChildCount());
                assertTrue(row.getChildAt(6) instanceof IconButton);
                cards++;
            }
        }
        assertEquals(List.of("Suspects", "Weapons", "Rooms"), subheaders);
        // The grid has three sections and 21 card rows.
        assertEquals(21, cards);
        // Child 0 is the Suspects subheader, so child 1 is the first card row.
        assertEquals("Butler", ((TextView) ((LinearLayout) grid().getChildAt(1)).findViewWithTag("text_view")).getText().toString());
        assertEquals(R.drawable.blank_icon_24dp, button(125).iconId);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        // Idle before counting, because the toolbar menu is filled by queued work.
        idle();
        assertEquals(5, toolbar.getMenu().size());
        for (int n = 1; n <= 6; n++) {
            assertNotNull(player(activity, n));
        }
        AdView banner = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void tapCyclesBlankFirstSecondBlank() {
        start();
        IconButton ib = button(3);

        // With no icon preferences stored, the cycle runs blank, check, x, blank.
        ib.performClick();
        assertEquals(R.drawable.ic_check_black_24dp, ib.iconId);
        ib.performClick();
        assertEquals(R.drawable.ic_x_black_24dp, ib.iconId);
        ib.performClick();
        assertEquals(R.drawable.blank_icon_24dp, ib.iconId);
        // A tap changes only the tapped button; its neighbour stays blank.
        assertEquals(R.drawable.blank_icon_24dp, button(4).iconId);
    }

    @Test
    public void longPressPutsPickedIconOnButtonAndNextTapBlanksIt() {
        start();
        IconButton ib = button(7);
        ib.performClick();

        // Index 20 is the key icon; after a pick, the next tap blanks the button whatever step it
        // was on.
        pickIcon(ib, 20);
        assertEquals(R.drawable.ic_key_black_24dp, ib.iconId);
        ib.performClick();
        assertEquals(R.drawable.blank_icon_24dp, ib.iconId);
    }

    @Test
    public void iconPickedAfterMainScreenWasRecreatedLandsOnPressedButton() {
        start();
        SelectIconActivity select = openChooser(button(5));
        // Recreating main while the chooser is open drops the old instance, so the record of which
        // button asked has to outlast it for the pick to land on button 5. The pick below, row 2
        // column 6, is index 20, the key icon.
        main.recreate();
        ((LinearLayout) ((LinearLayout) select.findViewById(R.id.icon_select)).getChildAt(2)).getChildAt(6).performClick();

        returnFrom(select);

        assertEquals(R.drawable.ic_key_black_24dp, button(5).iconId);
    }

    @Test
    public void selectIconShowsTwentyOneIconsInRowsOfSevenAndBackPutsNothing() {
        start();
        IconButton ib = button(0);
        SelectIconActivity select = openChooser(ib);
        LinearLayout rows = select.findViewById(R.id.icon_select);
        assertEquals(7, ((LinearLayout) rows.getChildAt(0)).getChildCount());
        assertEquals(7, ((LinearLayout) rows.getChildAt(2)).getChildCount());

        // Back gives the chooser no result data, so the button stays blank.
        select.onBackPressed();
        returnFrom(select);

        assertEquals(R.drawable.blank_icon_24dp, ib.iconId);
    }

    @Test
    public void namesIconsAndCyclePositionsComeBackAfterStop() {
        MainActivity activity = start();
        for (int n = 1; n <= 6; n++) {
            // Player 4 stays empty, to show that an empty name keeps its place and later names do
            // not shift up.
            player(activity, n).setText(n == 4 ? "" : "Name " + n);
        }
        button(0).performClick();
        button(1).performClick();
        button(1).performClick();
        pickIcon(button(2), 12);

        // Destroying and starting a new activity makes names, icons and cycle steps come back from
        // storage, not from the old instance.
        main.pause().stop().destroy();
        activity = start();

        for (int n = 1; n <= 6; n++) {
            assertEquals(n == 4 ? "" : "Name " + n, player(activity, n).getText().toString());
        }
        assertEquals(R.drawable.ic_check_black_24dp, button(0).iconId);
        assertEquals(R.drawable.ic_x_black_24dp, button(1).iconId);
        assertEquals(R.drawable.ic_lightbulb_black_24dp, button(2).iconId);
        assertEquals(R.drawable.blank_icon_24dp, button(3).iconId);
        // Restored cycle steps show in the next tap: check goes to x, x and the picked icon go to
        // blank, and blank goes to check.
        button(0).performClick();
        button(1).performClick();
        button(2).performClick();
        button(3).performClick();
        assertEquals(R.drawable.ic_x_black_24dp, button(0).iconId);
        assertEquals(R.drawable.blank_icon_24dp, button(1).iconId);
        assertEquals(R.drawable.blank_icon_24dp, button(2).iconId);
        assertEquals(R.drawable.ic_check_black_24dp, button(3).iconId);
    }

    @Test
    public void savedFileWithFewerNamesThanFieldsFillsTheFirstOnes() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = context.openFileOutput("notes.txt", Context.MODE_PRIVATE)) {
            // The written notes file holds one icon id line, an @break line and two names. Button
            // 0 gets x and every other button stays blank; players 1 and 2 get Ann and Bob, and
            // the rest stay empty.
            out.write((R.drawable.ic_x_black_24dp + "\n@break\nAnn\nBob\n").getBytes());
        }

        MainActivity activity = start();

        assertEquals("Bob", player(activity, 2).getText().toString());
        assertEquals("", player(activity, 3).getText().toString());
        assertEquals(R.drawable.ic_x_black_24dp, button(0).iconId);
        assertEquals(R.drawable.blank_icon_24dp, button(1).iconId);
    }

    @Test
    public void clearYesBlanksEveryButtonAndKeepsNamesCancelChangesNothing() {
        MainActivity activity = start();
        player(activity, 1).setText("Ann");
        button(0).performClick();
        button(125).performClick();
        // Two taps leave button 125 on x.
        button(125).performClick();

        menu(R.id.action_clear);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.clear_notes_data), shadowOf(dialog).getMessage().toString());
        // Negative leaves every icon as it was.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(R.drawable.ic_check_black_24dp, button(0).iconId);

        menu(R.id.action_clear);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(R.drawable.blank_icon_24dp, button(0).iconId);
        assertEquals(R.drawable.blank_icon_24dp, button(125).iconId);
        assertEquals("Ann", player(activity, 1).getText().toString());
        // Clearing also resets the cycle step, so the next tap gives check, not blank.
        button(125).performClick();
        assertEquals(R.drawable.ic_check_black_24dp, button(125).iconId);
    }

    @Test
    public void helpShowsHelpText() {
        MainActivity activity = start();

        menu(R.id.action_help);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.help), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.help_data), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void feedbackOffersMailToAppAddressWithSubject() {
        MainActivity activity = start();

        menu(R.id.action_feedback);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent sits inside a chooser as its EXTRA_INTENT, addressed through a mailto
        // URI to the app's email_address string.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals(activity.getString(R.string.email_address), email.getData().getSchemeSpecificPart());
        assertEquals(activity.getString(R.string.feedback), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
