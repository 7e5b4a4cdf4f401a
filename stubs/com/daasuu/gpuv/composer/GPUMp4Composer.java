// Stand-in for the GPU video composer (a renderer, no package served here): it copies src to dst
// off the main thread, draws no watermark, and reports progress and completion, or onFailed.
package com.daasuu.gpuv.composer;

import com.daasuu.gpuv.egl.filter.GlWatermarkFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GPUMp4Composer {
    private final String srcPath;
    private final String destPath;
    private GlWatermarkFilter filter;
    private Listener listener;

    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }

    public GPUMp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public GPUMp4Composer filter(GlWatermarkFilter filter) {
        this.filter = filter;
        return this;
    }

    public GPUMp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * This stub has no cancel call, so onCanceled is never invoked. The real composer offers
     * cancel, which ends in onCanceled.
     */
    public GPUMp4Composer start() {
        new Thread(() -> {
            File src = new File(srcPath);
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(destPath)) {
                long total = Math.max(1, src.length());
                long done = 0;
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    done += read;
                    listener.onProgress((double) done / total);
                }
            } catch (IOException e) {
                listener.onFailed(e);
                return;
            }
            listener.onCompleted();
        }).start();
        return this;
    }
}
