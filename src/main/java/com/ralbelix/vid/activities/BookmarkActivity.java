/*
 * Shows the user's liked videos in a three-column grid and pages more of them in from the server
 * as the list is scrolled. onCreate seeds the adapter with the liked list already held by
 * App.getContent(), registers for liked-list changes and requests the next page, and a scroll
 * listener requests further pages near the bottom. Requests go out through GetLikedVideos, and new
 * items reach the screen only through onDataChanged, which appends the part by which the list has
 * grown. The loading flag and oldSize are shared between each request and that callback.
 */
package com.ralbelix.vid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbelix.vid.App;
import com.ralbelix.vid.R;
import com.ralbelix.vid.adapters.BookmarksAdapter;
import com.ralbelix.vid.application.GlobalApplication;
import com.ralbelix.vid.controllers.ContentController;
import com.ralbelix.vid.controllers.Logs;
import com.ralbelix.vid.controllers.network.packets.GetLikedVideos;
import com.ralbelix.vid.data.ContentData;
import com.ralbelix.vid.interfaces.VideoTileInterface;

import java.util.ArrayList;
import java.util.List;

public class BookmarkActivity extends AppCompatActivity implements VideoTileInterface, ContentController.LikedListener {
    private RecyclerView rvVideoTiles;
    private BookmarksAdapter bookmarksAdapter;
    private View progressbar;
    private static final String TAG = "BookmarkActivityTAG";
    private ArrayList<ContentData> customVideoList = new ArrayList<>();
    /**
     * Set while a page request is outstanding so the scroll listener does not fire a second one;
     * cleared in onDataChanged.
     */
    private boolean loading = false;
    /**
     * List size captured just before a request; onDataChanged uses it to tell how many items
     * arrived and where they start.
     */
    private int oldSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without app state the screen cannot be built, so App.restart is called and the rest of
        // setup is skipped.
        if (App.getState() == null) {
            App.restart(this);
            return;
        }
        setContentView(R.layout.activity_bookmark);
        progressbar = findViewById(R.id.pbar2);
        Toolbar toolbar = findViewById(R.id.ywn);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(view -> BookmarkActivity.this.onBackPressed());
        }
        actionBar.setTitle(App.getLocales().getString("favorite_title"));

        //VIDEO TILE
        rvVideoTiles = findViewById(R.id.dvi);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        rvVideoTiles.setLayoutManager(layoutManager);
        rvVideoTiles.setHasFixedSize(true);
        App.getContent().addLikedListener(this);
        // Liked videos already held are shown at once, and the first request starts after them so
        // they are not fetched again.
        customVideoList = App.getContent().getLikedVideos();
        bookmarksAdapter = new BookmarksAdapter(this, this, customVideoList);
        rvVideoTiles.setAdapter(bookmarksAdapter);
        // Both branches ask for 15 items starting at the current list size, since an empty list
        // gives offset 0.
        if (customVideoList.size() == 0) {
            loadVideos(0, 15);
        }
        else {
            loadVideos(customVideoList.size(), 15);
        }

        rvVideoTiles.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end of the list.
                if (dy > 0) {
                    Integer visibleItemCount = layoutManager.getChildCount();
                    Integer totalItemCount = layoutManager.getItemCount();
                    Integer pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    // Loads when the last visible item reaches the end: 12 children shown from
                    // position 18 with 30 items gives 18 + 12 = 30 >= 30, so ten more are
                    // requested from offset 30.
                    if (!loading && ((visibleItemCount + pastVisibleItems) >= totalItemCount)) {
                        loadVideos(totalItemCount, 10);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the content controller from calling back into a destroyed activity.
        App.getContent().removeLikedListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadVideos(int offset, int limit) {
        loading = true;
        Logs.Log("load more [offset:" + offset + "; limit:" + limit + "]");
        progressbar.setVisibility(View.VISIBLE);
        // The request's reply is never read here; results arrive only through onDataChanged.
        oldSize = customVideoList.size();
        new GetLikedVideos().setOffset(offset).setLimit(limit).send();
    }

    @Override
    public void onVideoTileClicked(List<ContentData> adapterList, int position) {
        // Only the tapped position is passed to the preview; the adapter list argument is not
        // sent.
        Intent intent = new Intent(this, BookmarkPreviewActivity.class);
        intent.putExtra("index", position);
        startActivity(intent);
    }

    @Override
    public void onDataChanged() {
        progressbar.setVisibility(View.INVISIBLE);
        loading = false;
        // If the liked list has not grown since the request, the spinner is hidden and the adapter
        // is left untouched.
        if(GlobalApplication.Instance.getContentController().getLikedVideos().size() - oldSize == 0){
            return;
        }
        customVideoList = GlobalApplication.Instance.getContentController().getLikedVideos();
        bookmarksAdapter.refreshList(customVideoList);
        // Reports only the appended range: with oldSize 15 and 25 items now, positions 15 to 24
        // are inserted, count 10.
        bookmarksAdapter.notifyItemRangeInserted(oldSize, customVideoList.size() - oldSize);
    }
}
