package com.ralbelix.vid;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

/**
 * Tells single taps from double taps. A second tap within DOUBLE_TAP_MS is a double tap and drops
 * the pending single tap; otherwise the single tap fires once that interval has passed.
 */
public abstract class ImprovedClickListener implements View.OnClickListener {
    private static final long DOUBLE_TAP_MS = 300;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable singleClick = this::onSingleClick;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (lastClickTime > 0 && now - lastClickTime < DOUBLE_TAP_MS) {
            handler.removeCallbacks(singleClick);
            lastClickTime = 0;
            onDoubleClick();
        } else {
            lastClickTime = now;
            handler.postDelayed(singleClick, DOUBLE_TAP_MS);
        }
    }

    public abstract void onSingleClick();

    public abstract void onDoubleClick();
}
