/*
 * Callback for a tapped video tile, given a content list and a position.
 */
package com.ralbelix.vid.interfaces;

import com.ralbelix.vid.data.ContentData;

import java.util.List;

public interface VideoTileInterface {
    public void onVideoTileClicked(List<ContentData> newList, int pos);
}
