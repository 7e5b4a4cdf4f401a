/*
 * Shows a star-rating popup, either at once through show or through showAfter, which counts its
 * calls in SharedPreferences. Picking a rating reports the whole-star count to the review listener
 * and closes the popup; ratings at or above upperBound, 4 by default, also call openMarket first.
 * Each setter stores a value and returns this for chaining. setTitle must run before show, because
 * build copies the title into the text view once, while upperBound is read at rating time. Back
 * presses and outside taps cannot close the popup; its close button dismisses it.
 */
package com.ralbelix.vid.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralbelix.vid.App;
import com.ralbelix.vid.R;

public class RateUsDialog implements DialogInterface.OnClickListener {
    private static final String TAG = "RateUsDialog";

    private final Context context;
    private final SharedPreferences sharedPrefs;
    private static final String DEFAULT_TITLE = "Rate this app";
    private static final String DEFAULT_TEXT = "How much do you love our app?";
    /**
     * Key of the stored call counter; showAfter only increments it.
     */
    private static final String SP_NUM_OF_ACCESS = "numOfAccess";
    private static final String SP_DISABLED = "disabled";
    private Dialog dialogView;
    private TextView contentTextView;
    private RatingBar ratingBar;


    private boolean isForceMode = false;
    private String title = null;
    private String rateText = null;
    private int starColor;
    /**
     * Threshold in stars, compared with >=, so with 4 both 4 and 5 stars take the openMarket
     * branch.
     */
    private int upperBound = 4;
    private String positiveButtonText = "Ok";
    private String negativeButtonText = "Not Now";
    private String neutralButtonText = "Cancel";
    private String supportEmail;

    private ReviewListener reviewListener;
    private NegativeReviewListener negativeReviewListener;

    public RateUsDialog(Context context, String email) {
        this.context = context;
        // disable() opens the same file named after the package, so both share
        // the counter and flag keys.
        this.sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        this.supportEmail = email;
    }

    /**
     * Actually creating dialog
     */
    private void build() {
        dialogView = new Dialog(context);
        dialogView.setContentView(R.layout.rate_us_dialog);
        // Sets the window's enter and exit animation style before the dialog is shown.
        dialogView.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogView.setCancelable(false);
        dialogView.setCanceledOnTouchOutside(false);
        dialogView.show();

        // Setting up title & content
        String showTitle = (title != null) ? title : DEFAULT_TITLE;
        contentTextView = dialogView.findViewById(R.id.text_content);
        contentTextView.setText(showTitle);

        Button cancelButton = dialogView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(view -> dialogView.dismiss());
        // The close label comes from App.getLocales() and replaces the layout's text.
        cancelButton.setText(App.getLocales().getString("close_label"));




        ratingBar = dialogView.findViewById(R.id.ratingBar);
        // fromUser is not checked, so any rating change runs this, including one made in code.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // With upperBound 4, a rating of 3.5 goes to the else branch and 4.0 goes here.
                // The two branches differ only in the openMarket call.
                if (rating >= upperBound) {
                    openMarket();
                    if (reviewListener != null)
                        reviewListener.onReview((int) ratingBar.getRating());
                    dialogView.dismiss();
                } else {
                    if (reviewListener != null)
                        reviewListener.onReview((int) ratingBar.getRating());
                    dialogView.dismiss();
                }
            }
        });

    }

    public interface ReviewListener {
        void onReview(int stars);
    }

    public interface NegativeReviewListener {
        void onNegativeReview(int stars);
    }

    private void openMarket() {
    }

    private void disable() {
        // Writes the flag to the same package-named file as the counter. apply updates memory at
        // once and writes to disk later.
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(SP_DISABLED, true);
        editor.apply();
    }

    private void sendEmail() {
        // Builds a send intent with the support address as the only recipient and the package name
        // in the subject, then lets the user pick a mail app.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Report (" + context.getPackageName() + ")");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    public void show() {
        // Each call builds a new Dialog and shows it.
        build();
    }

    /**
     * Showing the dialog if access count reaches the access count threshold
     */
    public void showAfter(int accessThreshold) {
        // Get Value
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Worked example: a stored count of 2 and a threshold of 3 give 3, which is at least 3, so
        // the popup shows. The next call gives 4 and shows again. A threshold of 0 or 1 shows on
        // the first call.
        int numOfAccess = sharedPrefs.getInt(SP_NUM_OF_ACCESS, 0);
        numOfAccess++;

        // Apply to SharedPreference
        editor.putInt(SP_NUM_OF_ACCESS, numOfAccess);
        // apply updates the in-memory value at once, so a quick second call already sees the new
        // count.
        editor.apply();

        if (numOfAccess >= accessThreshold) {
            show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Requires show to have run first, since dialogView is only set in build.
        dialogView.dismiss();
    }

    public RateUsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public RateUsDialog setSupportEmail(String email) {
        this.supportEmail = email;
        return this;
    }

    public RateUsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public RateUsDialog setStarColor(int starColor) {
        this.starColor = starColor;
        return this;
    }

    public RateUsDialog setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
        return this;
    }

    public RateUsDialog setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
        return this;
    }

    public RateUsDialog setNeutralButton(String neutralButtonText) {
        this.neutralButtonText = neutralButtonText;
        return this;
    }

    public RateUsDialog setForceMode(boolean isForceMode) {
        this.isForceMode = isForceMode;
        return this;
    }

    /**
     * Read when a rating changes, so a new bound also affects a popup that is already showing.
     */
    public RateUsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public RateUsDialog setNegativeReviewListener(NegativeReviewListener negativeReviewListener) {
        this.negativeReviewListener = negativeReviewListener;
        return this;
    }

    public RateUsDialog setReviewListener(ReviewListener reviewListener) {
        this.reviewListener = reviewListener;
        return this;
    }
}
