/*
 * Carries only a content type, telling an ad entry from a video.
 */
package com.ralbelix.vid.data;

public class HolderData {
    public ContentType contentType;
}
