/*
 * Walks the first-run tutorial and the rate-us dialog on the main feed. The tutorial_step and
 * rate_us preferences hold the state that carries over between launches. Swipes on the feed of
 * page 1 drive both flows, and each dialog is read through ShadowDialog.getLatestDialog.
 */
package com.ralbelix.vid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralbelix.vid.activities.MainActivity;
import com.ralbelix.vid.player.ExoRecycler;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TutorialAndRateUsTest extends AppTestBase {
    @Test
    public void tutorialGoesFromSwipeToButtonsToFinished() {
        MainActivity main = launchToMain();
        Dialog swipeStep = ShadowDialog.getLatestDialog();
        assertEquals("Swipe up to see the next video", ((TextView) swipeStep.findViewById(R.id.tutorial_step1)).getText().toString());

        swipe(feed(main, 1));
        assertFalse(swipeStep.isShowing());
        Dialog buttonsStep = ShadowDialog.getLatestDialog();
        assertEquals("Like", ((TextView) buttonsStep.findViewById(R.id.tutorial_step2_like)).getText().toString());
        // After the swipe step the stored step is 1. Clicking root_l_2 closes the buttons step and
        // stores 2, and two tutorial tracks are sent, the second one with step 1.
        assertEquals(1, App.getPrefs().getInt("tutorial_step", 0));

        buttonsStep.findViewById(R.id.root_l_2).performClick();
        assertFalse(buttonsStep.isShowing());
        assertEquals(2, App.getPrefs().getInt("tutorial_step", 0));
        waitFor("tutorial tracks", () -> tracks("tutorial").size() == 2);
        assertEquals(1, tracks("tutorial").get(1).get("step").getAsInt());
    }

    @Test
    public void rateUsShowsOnTheTenthVideoChangeOnly() {
        // Start at tutorial_step 2, the value the tutorial ends on, and rate_us 8. The launch
        // counts one video change, giving 9, and the next swipe makes the tenth, which shows the
        // dialog and stores -1.
        App.getPrefs().putInt("tutorial_step", 2);
        App.getPrefs().putInt("rate_us", 8);
        MainActivity main = launchToMain();
        assertEquals(9, App.getPrefs().getInt("rate_us", 0));
        ExoRecycler feed = feed(main, 1);

        swipe(feed);
        assertEquals(-1, App.getPrefs().getInt("rate_us", 0));
        Dialog rateUs = ShadowDialog.getLatestDialog();
        assertEquals("Do you like the app?", ((TextView) rateUs.findViewById(R.id.text_content)).getText().toString());
        ((RatingBar) rateUs.findViewById(R.id.ratingBar)).setRating(3);
        assertFalse(rateUs.isShowing());
        waitFor("rate track", () -> !tracks("rate").isEmpty());
        assertEquals(3, tracks("rate").get(0).get("stars").getAsInt());

        swipe(feed);
        assertSame(rateUs, ShadowDialog.getLatestDialog());
        // Once rate_us is -1, another swipe opens no dialog: the latest dialog is still the
        // rate-us one.
        assertTrue(App.getPrefs().getInt("rate_us", 0) == -1);
    }
}
