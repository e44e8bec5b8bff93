/*
 * Base for the screen tests: it runs them under Robolectric and keeps the main-screen controller
 * that start() creates. Every instance helper reads that controller, so start() must run first or
 * they throw a NullPointerException. The static helpers work at any time.
 */
package com.garronex.detectivenotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app at MainActivity and follows it to the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<MainActivity> main;

    MainActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    static void idle() {
        // Runs the main-looper tasks that are already due; delayed tasks stay queued until a test
        // advances the clock.
        ShadowLooper.idleMainLooper();
    }

    static SharedPreferences prefs() {
        // These are the same default preferences the app reads, so tests can seed keys before
        // start() or inspect them afterwards.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Picks a toolbar menu item, as a tap on it does. */
    void menu(int itemId) {
        // The toolbar menu gets its items only after queued work runs.
        idle();
        Toolbar toolbar = main.get().findViewById(R.id.toolbar);
        // performIdentifierAction returns false for an unknown id, so the test fails here.
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
    }

    IconButton button(int tag) {
        // Buttons carry Integer tags, which are matched with equals; the result is null when no
        // button has the tag.
        return main.get().findViewById(R.id.scrollView).findViewWithTag(tag);
    }

    LinearLayout grid() {
        ScrollView scrollView = main.get().findViewById(R.id.scrollView);
        return (LinearLayout) scrollView.getChildAt(0);
    }

    /** The intent that {@code from} started last, which must be for {@code target}. */
    static Intent started(Activity from, Class<? extends Activity> target) {
        // Takes the oldest unread started intent off the queue, so repeated calls walk through the
        // intents in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Leaves the main screen for another one and comes back to it, as the user does. */
    MainActivity comeBack() {
        // Follows the stop-and-restart path rather than destroy, as when the user returns from
        // another screen.
        main.pause().stop().restart().resume();
        idle();
        return main.get();
    }
}
