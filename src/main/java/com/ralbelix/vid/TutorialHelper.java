/*
 * Runs a two-step onboarding overlay and keeps progress in preferences under tutorial_step, so a
 * restarted app resumes at the saved step. init reads the saved step and shows its overlay unless
 * it is finished; it must run first because it sets currentStep. The swipe step ends when
 * onVideoChanged reports a position above 0, and the buttons step ends when its overlay is tapped.
 * Each end goes through finishCurrentStep, which sends a tutorial tracking event, dismisses the
 * overlay, advances the step and saves it.
 */
package com.ralbelix.vid;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.ralbelix.vid.controllers.network.packets.Track;

import java.util.HashMap;

public class TutorialHelper {
    /**
     * Holds only the swipe overlay; the buttons overlay is a local variable in startStep.
     */
    private Dialog dialog = null;

    private final static String tutorialStepKey = "tutorial_step";

    public enum TutorialStep {
        swipe,
        buttons,
        finished;

        /**
         * Maps stored integers 0, 1 and 2 to the steps; any other value gives null.
         */
        public static TutorialStep fromInteger(int x) {
            switch(x) {
                case 0:
                    return swipe;
                case 1:
                    return buttons;
                case 2:
                    return finished;
            }
            return null;
        }

        /**
         * Inverse of fromInteger, giving the value saved to preferences; the -1 fallback is not
         * reached for the three constants.
         */
        public static int toInteger(TutorialStep x) {
            switch(x) {
                case swipe:
                    return 0;
                case buttons:
                    return 1;
                case finished:
                    return 2;
            }
            return -1;
        }
    }

    private TutorialStep currentStep;

    public void init(Activity activity) {
        // With no saved value, the default 0 starts at the swipe step.
        currentStep = TutorialStep.fromInteger(App.getPrefs().getInt(tutorialStepKey, 0));
        if (currentStep == TutorialStep.finished) {
            return;
        }
        startStep(activity);
    }

    public TutorialStep getCurrentStep() {
        return currentStep;
    }

    /**
     * Tracks the step being left, then moves from swipe to buttons, showing the buttons overlay at
     * once, or from buttons to finished, showing nothing. When the step is already finished, only
     * the tracking event is sent.
     */
    public void finishCurrentStep(Activity activity) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("step", TutorialStep.toInteger(currentStep));
        new Track(Track.Action.tutorial).setParams(params).send();
        if (currentStep == TutorialStep.swipe) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            currentStep = TutorialStep.buttons;
            saveStep();
            startStep(activity);
        } else if (currentStep == TutorialStep.buttons) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            currentStep = TutorialStep.finished;
            saveStep();
        }
    }

    private void saveStep() {
        App.getPrefs().putInt(tutorialStepKey, TutorialStep.toInteger(currentStep));
    }

    public void startStep(Activity activity) {
        switch(currentStep) {
            case swipe: {
                dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(R.layout.tutorial_step_1);
                WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
                wlp.windowAnimations = R.style.DialogAnimation;
                dialog.show();
                ((TextView) dialog.findViewById(R.id.tutorial_step1)).setText(App.getLocales().getString("tutorial_swipe_up"));
                View view = dialog.findViewById(R.id.finger);
                // Moves the finger vertically from 10% above to 10% below its place, relative to
                // the parent's height, one second each way, reversing forever.
                TranslateAnimation anim = new TranslateAnimation(
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, 0f,
                        Animation.RELATIVE_TO_PARENT, -0.1f,
                        Animation.RELATIVE_TO_PARENT, +0.1f);
                anim.setDuration(1000);
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setInterpolator(new LinearInterpolator());
                view.setAnimation(anim);

                // Pass touches through the overlay so the user can swipe the content below
                dialog.getWindow().getDecorView().setOnTouchListener((v, e) -> {
                    activity.dispatchTouchEvent(e);
                    // Returning false leaves the event unconsumed by the overlay after it has been
                    // copied to the activity.
                    return false;
                });
                break;
            }
            case buttons: {
                // This local variable shadows the field, so the field stays null; the click
                // handler dismisses this overlay itself before calling finishCurrentStep.
                Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(R.layout.tutorial_step_2);
                ((TextView) dialog.findViewById(R.id.tutorial_step2_like)).setText(App.getLocales().getString("tutorial_like_button"));
                ((TextView) dialog.findViewById(R.id.tutorial_step2_fav)).setText(App.getLocales().getString("tutorial_bookmarks_button"));
                ((TextView) dialog.findViewById(R.id.tutorial_step2_share)).setText(App.getLocales().getString("tutorial_share_button"));
                ((TextView) dialog.findViewById(R.id.tutorial_step2_more)).setText(App.getLocales().getString("tutorial_download_button"));
                WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
                wlp.windowAnimations = R.style.DialogAnimation;
                dialog.show();
                dialog.findViewById(R.id.root_l_2).setOnClickListener(view -> {
                    dialog.dismiss();
                    finishCurrentStep(activity);
                });
                break;
            }
            case finished:
            default:
                break;
        }
    }

    public void onVideoChanged(int pos, Activity activity) {
        // Any move past the first video ends the swipe step; other steps ignore video changes.
        if (currentStep == TutorialStep.swipe && pos > 0) {
            finishCurrentStep(activity);
        }
    }
}
