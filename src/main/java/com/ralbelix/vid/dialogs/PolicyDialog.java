/*
 * Shows a blocking terms popup whose texts come from App.getLocales(): plain terms, a second HTML
 * block that opens WebViewActivity when tapped, and an accept button. Call setAcceptListener
 * first, then build, which creates and shows the dialog at once. A tap on accept dismisses the
 * popup and then calls onAccept.
 */
package com.ralbelix.vid.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

import com.ralbelix.vid.App;
import com.ralbelix.vid.R;
import com.ralbelix.vid.activities.WebViewActivity;

public class PolicyDialog {
    private Context context;

    private Dialog dialogView;

    public PolicyDialog(Context context) {
        this.context = context;
    }

    public interface AcceptListener {
        void onAccept();
    }

    private AcceptListener listener;

    public void build(Activity activity) {
        // The dialog uses the constructor's context, while the tap handler starts WebViewActivity
        // from the activity passed to build.
        dialogView = new Dialog(context);
        dialogView.setContentView(R.layout.policy_popup);
        dialogView.setCancelable(false);
        dialogView.setCanceledOnTouchOutside(false);
        dialogView.show();
        TextView textContent = dialogView.findViewById(R.id.text_content);
        textContent.setText(App.getLocales().getString("terms"));

        TextView textContent2 = dialogView.findViewById(R.id.text_content_2);
        // The click handler sits on the whole text view, so a tap anywhere on it opens the page.
        textContent2.setOnClickListener(view -> {
            activity.startActivity(new Intent(activity, WebViewActivity.class));
        });
        textContent2.setText(Html.fromHtml(App.getLocales().getString("terms2")));

        // The accept button is found by the retryButton id from the layout.
        Button acceptButton = dialogView.findViewById(R.id.retryButton);
        acceptButton.setOnClickListener(view -> {
            // With no listener, accept does nothing, and the popup stays because it cannot be
            // cancelled.
            if (listener!=null) {
                dialogView.dismiss();
                listener.onAccept();
            }
        });

        acceptButton.setText(App.getLocales().getString("accept_title"));
    }

    public PolicyDialog setAcceptListener(AcceptListener listener) {
        this.listener = listener;
        return this;
    }
}
