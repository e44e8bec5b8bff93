/*
 * Drives the rewarded-ad screen and the main screen's banner under Robolectric. openAdScreen picks
 * the menu item, keeps the intent main started in request and builds AdActivity from it.
 * returnFrom later hands that activity's result back to main, so it must follow openAdScreen. The
 * adfree_time preference holds the end of the ad-free period in epoch milliseconds, and it is the
 * only state the tests seed or inspect.
 */
package com.garronex.detectivenotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AdTest extends AppTest {
    private static final long MINUTE = 60000L;

    private Intent request;

    private AdActivity openAdScreen() {
        menu(R.id.action_watch_ad);
        request = started(main.get(), AdActivity.class);
        return Robolectric.buildActivity(AdActivity.class, request).setup().get();
    }

    private void returnFrom(AdActivity ad) {
        // Separately built activities are not wired together, so the result code and data are
        // passed to main's onActivityResult by hand, matched by the request intent.
        shadowOf(main.get()).receiveResult(request, shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent());
    }

    private boolean bannerShown() {
        View banner = main.get().findViewById(R.id.adView);
        // A banner that exists but is detached from mainView counts as not shown; the checks look
        // at attachment, not visibility.
        return banner != null && banner.getParent() == main.get().findViewById(R.id.mainView);
    }

    @Test
    public void rewardMakesAppAdFreeAndBannerLeaves() {
        start();
        assertTrue(bannerShown());
        AdActivity ad = openAdScreen();
        assertEquals(ad.getString(R.string.not_adfree), ((TextView) ad.findViewById(R.id.timeDisplay)).getText().toString());
        Button watch = ad.findViewById(R.id.watch_video);
        // The watch button stays unclickable until one second of main-looper time has passed.
        assertFalse(watch.isClickable());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(watch.isClickable());
        assertEquals(ad.getString(R.string.watch), watch.getText().toString());

        // The activity reads the clock itself, so the stored end is bracketed: with before = 1000
        // and a 5-minute reward, it must lie between 301000 and after + 300000.
        long before = System.currentTimeMillis();
        // The reward lambda reports an amount of 5, which becomes 5 minutes.
        ad.onRewarded(() -> 5);
        long after = System.currentTimeMillis();

        assertTrue(ad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ad).getResultCode());
        long end = prefs().getLong("adfree_time", 0);
        assertTrue(end >= before + 5 * MINUTE && end <= after + 5 * MINUTE);
        returnFrom(ad);
        assertFalse(bannerShown());
    }

    @Test
    public void rewardWhileAdFreeAddsToStoredEndShownOnAdScreen() {
        long end = System.currentTimeMillis() + 30 * MINUTE;
        prefs().edit().putLong("adfree_time", end).commit();
        start();
        AdActivity ad = openAdScreen();
        // The expected text uses a 12-hour hh:mm clock in the default locale.
        String until = ad.getString(R.string.adfree_until) + " " + new SimpleDateFormat("hh:mm", Locale.getDefault()).format(new Date(end));
        assertEquals(until, ((TextView) ad.findViewById(R.id.timeDisplay)).getText().toString());

        // While the end is still in the future, the reward extends that end, giving exactly end +
        // 300000 rather than a time counted from now.
        ad.onRewarded(() -> 5);

        assertEquals(end + 5 * MINUTE, prefs().getLong("adfree_time", 0));
    }

    @Test
    public void watchingWithoutRewardClosesScreenAndLeavesTimeAsItWas() {
        start();
        AdActivity ad = openAdScreen();
        // A click before the one-second delay does nothing; the second click, after it, closes the
        // screen without a reward.
        ad.findViewById(R.id.watch_video).performClick();
        assertFalse(ad.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        ad.findViewById(R.id.watch_video).performClick();

        assertTrue(ad.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ad).getResultCode());
        assertFalse(prefs().contains("adfree_time"));
        returnFrom(ad);
        assertTrue(bannerShown());
    }

    @Test
    public void cancelClosesAdScreen() {
        start();
        AdActivity ad = openAdScreen();

        ad.findViewById(R.id.cancel_video).performClick();

        assertTrue(ad.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ad).getResultCode());
    }

    @Test
    public void bannerFollowsAdFreeTimeAtStartAndEveryMinute() {
        prefs().edit().putLong("adfree_time", System.currentTimeMillis() + 10 * MINUTE).commit();
        start();
        assertFalse(bannerShown());

        prefs().edit().putLong("adfree_time", 0).commit();
        // Clearing the end does not show the banner at once; the check runs once a minute, so the
        // banner appears only when the 60th second is reached.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertFalse(bannerShown());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(bannerShown());
        LinearLayout mainView = main.get().findViewById(R.id.mainView);
        // The re-added banner goes at the end of mainView.
        assertSame(main.get().findViewById(R.id.adView), mainView.getChildAt(mainView.getChildCount() - 1));

        prefs().edit().putLong("adfree_time", System.currentTimeMillis() + 10 * MINUTE).commit();
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertFalse(bannerShown());

        // After destroy, no scheduled task may remain, so the minute check has to be cancelled
        // along with the screen.
        main.pause().stop().destroy();
        idle();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
