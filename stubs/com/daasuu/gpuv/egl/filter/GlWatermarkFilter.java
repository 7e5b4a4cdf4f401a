// Stand-in for the GPU video composer's watermark filter (a renderer, no package served here):
// it only keeps the bitmap and its corner.
package com.daasuu.gpuv.egl.filter;

import android.graphics.Bitmap;

public class GlWatermarkFilter {
    public enum Position {
        RIGHT_BOTTOM
    }

    private final Bitmap bitmap;
    private final Position position;

    public GlWatermarkFilter(Bitmap bitmap, Position position) {
        this.bitmap = bitmap;
        this.position = position;
    }
}
