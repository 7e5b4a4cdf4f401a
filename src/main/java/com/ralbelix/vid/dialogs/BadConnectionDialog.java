/*
 * Shows a blocking popup whose only action is retry. Callers set the listener with
 * setRetryListener, which returns this for chaining, and then call build, which creates and shows
 * the dialog at once.
 */
package com.ralbelix.vid.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.ralbelix.vid.R;

public class BadConnectionDialog {
    private Context context;

    private Dialog dialogView;

    public interface RetryListener {
        void onRetry();
    }

    private RetryListener listener;

    public BadConnectionDialog(Context context) {
        this.context = context;
    }

    public void build() {
        dialogView = new Dialog(context);
        dialogView.setContentView(R.layout.bad_connection_popup);
        // Back presses and outside taps cannot close it, so the retry button is the only way out.
        dialogView.setCancelable(false);
        dialogView.setCanceledOnTouchOutside(false);
        dialogView.show();
        View retryButton = dialogView.findViewById(R.id.retryButton);
        retryButton.setOnClickListener(view -> {
            // With no listener the tap does nothing and the popup stays open.
            if (listener != null) {
                dialogView.dismiss();
                listener.onRetry();
            }
        });
    }

    public BadConnectionDialog setRetryListener(RetryListener listener) {
        this.listener = listener;
        return this;
    }
}
