/*
 * Hosts one MainFragment in "bookmark" mode, adding it under a fixed tag only when the fragment
 * manager has not already restored it, and removes it again when the activity is destroyed.
 */
package com.ralbelix.vid.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ralbelix.vid.R;
import com.ralbelix.vid.fragments.MainFragment;

public class BookmarkPreviewActivity extends AppCompatActivity {
    private Fragment currentFragment;
    private String TAG = "bookmarks_preview";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark_preview_activity);
        Bundle args = new Bundle();
        args.putString("mode", "bookmark");
        // After a configuration change the system has already restored the fragment.
        currentFragment = getSupportFragmentManager().findFragmentByTag(TAG);
        if (currentFragment == null) {
            currentFragment = MainFragment.newInstance(args);
            getSupportFragmentManager().beginTransaction().add(R.id.bookmark_preview_container, currentFragment, TAG).commit();
        }
    }

    @Override
    protected void onDestroy() {
        // commitAllowingStateLoss is used because by destroy time the activity state may already
        // be saved, when a plain commit would throw.
        getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
        super.onDestroy();
    }
}
