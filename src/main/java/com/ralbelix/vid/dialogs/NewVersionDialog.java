package com.ralbelix.vid.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.ralbelix.vid.R;

/**
 * Shown when the server no longer supports this version. It can't be dismissed; its button opens
 * the app's store page.
 */
public class NewVersionDialog {
    public static void show(Activity activity) {
        Dialog dialogView = new Dialog(activity);
        dialogView.setContentView(R.layout.new_version_popup);
        dialogView.setCancelable(false);
        dialogView.setCanceledOnTouchOutside(false);
        dialogView.show();
        dialogView.findViewById(R.id.updateButton).setOnClickListener(view -> activity.startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()))));
    }
}
