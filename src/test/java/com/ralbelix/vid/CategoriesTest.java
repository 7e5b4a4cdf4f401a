/*
 * Covers the categories tab in two ways. After a full launch, the spinner over the categories feed
 * lists nine localized names, and choosing one records the choice and pages that category's
 * videos. In a bare FragmentActivity hosting CategoriesFragment, the grid fills from the server's
 * category list.
 */
package com.ralbelix.vid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonObject;
import com.ralbelix.vid.activities.MainActivity;
import com.ralbelix.vid.data.ContentData;
import com.ralbelix.vid.data.VideoCategory;
import com.ralbelix.vid.fragments.CategoriesFragment;
import com.ralbelix.vid.player.ExoRecycler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class CategoriesTest extends AppTestBase {
    @Test
    public void spinnerListsLocalizedCategoriesAndLoadsTheChosenOne() {
        // A page size of 4 makes the category requests carry limit 4 and lets the next page be
        // asked for after only a few swipes.
        server.settings.addProperty("video_limit", 4);
        MainActivity main = launchToMain();
        ((ViewPager2) main.findViewById(R.id.main_pager)).setCurrentItem(0, false);
        idle(300);
        ExoRecycler feed = feed(main, 0);
        Spinner spinner = ((View) feed.getParent()).findViewById(R.id.spinner1);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Nine entries, the same nine categories the grid test counts in the content controller.
        assertEquals(9, spinner.getAdapter().getCount());
        assertEquals("Comedy", ((TextView) spinner.getAdapter().getView(2, null, spinner)).getText().toString());

        // Position 2 is Comedy, which the request sends as cat_id 3 and the track and user state
        // record as 3.
        spinner.setSelection(2);
        waitFor("comedy videos", () -> received("GET /api/video {\"offset\":\"0\",\"limit\":\"4\",\"cat_id\":\"3\"}"));
        idle(500);
        List<JsonObject> chosen = tracks("choose_category");
        assertEquals(3, chosen.get(chosen.size() - 1).get("category_id").getAsInt());
        assertEquals(3, App.getState().getUserState().selectedCategory);
        int loaded = App.getContent().getCategoryVideos().size();
        // At least one page of 4 has arrived; loaded is then the offset that the next page request
        // must carry.
        assertTrue(loaded >= 4);
        for (ContentData video : App.getContent().getCategoryVideos())
            assertEquals(VideoCategory.Comedy, video.getCategory());

        // Swiping near the end asks for the next page of the chosen category.
        String nextPage = "GET /api/video {\"offset\":\"" + loaded + "\",\"limit\":\"4\",\"cat_id\":\"3\"}";
        // At most one swipe per loaded video, stopping as soon as the next-page request is seen,
        // so a missing request ends the loop and fails the assert.
        for (int i = 0; i < loaded && !received(nextPage); i++)
            swipe(feed);
        assertTrue(received(nextPage));
    }

    @Test
    public void categoriesGridInflatesAndFills() {
        // App is initialized directly here because no SplashActivity runs before the fragment is
        // added.
        App.get().init();
        FragmentActivity host = start(FragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, CategoriesFragment.newInstance()).commitNow();
        RecyclerView grid = host.findViewById(R.id.recyclerView);
        // The server's nine categories and the fragment's six placeholders, which stay out of
        // the controller's list.
        waitFor("categories", () -> grid.getAdapter().getItemCount() == 15);
        idle(100);

        assertEquals(9, App.getContent().getCategories().size());
        TextView first = (TextView) grid.findViewHolderForAdapterPosition(0).itemView;
        // The first grid cell shows the category name in lower case, unlike the spinner's
        // localized Comedy.
        assertEquals("animals", first.getText().toString());
    }
}
