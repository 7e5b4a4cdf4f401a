/*
 * Drives the main screen after launch and checks the tabs, the coin counter and the back button.
 * VIP status and start coins come from the settings the server returns, so each test edits
 * server.settings before calling launchToMain. The counter is read around idle calls because it
 * animates towards its target value rather than jumping to it.
 */
package com.ralbelix.vid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.ralbelix.vid.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {
    @Test
    public void vipUserGetsThreeTabsAndAnAnimatedCoinCounter() {
        server.settings.addProperty("is_vip", true);
        server.settings.addProperty("start_coins", 30);
        // No coins for watching within this test's time: the counter shows only its own changes.
        server.settings.getAsJsonObject("vip_video_settings").addProperty("first_coins_show_condition", 100);
        MainActivity main = launchToMain();

        TabLayout tabs = main.findViewById(R.id.tabLayout1);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Categories", tabs.getTabAt(0).getText().toString());
        assertEquals("For you", tabs.getTabAt(1).getText().toString());
        assertEquals(1, ((ViewPager2) main.findViewById(R.id.main_pager)).getCurrentItem());
        TextView coins = main.findViewById(R.id.coins_text);
        // Right after launch the counter is still counting up, so it shows less than the 30 start
        // coins. A second of idling lets it reach 30.
        assertTrue(Integer.parseInt(coins.getText().toString()) < 30);
        idle(1000);
        assertEquals("30", coins.getText().toString());

        // Adding 20 coins leaves the text at 30 at first. After another second the animation has
        // run from 30 to 50.
        App.getState().addCoins(20, -1, "test");
        assertEquals("30", coins.getText().toString());
        idle(1000);
        assertEquals("50", coins.getText().toString());
    }

    @Test
    public void otherUsersGetTwoTabsAndNoCounter() {
        MainActivity main = launchToMain();
        assertEquals(2, ((TabLayout) main.findViewById(R.id.tabLayout1)).getTabCount());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.coins_container).getVisibility());
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = launchToMain();
        // The first press only shows a toast and keeps the activity alive. The second press
        // finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("Tap back again to leave", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
