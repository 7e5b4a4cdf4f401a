/*
 * Bottom sheet of actions for one video. The caller builds it with the video, sets the listener
 * and then shows it. Only the report row is wired: a tap closes the sheet and passes the held
 * video to the listener's onReport. The report label text comes from App.getLocales() and replaces
 * whatever the layout holds.
 */
package com.ralbelix.vid.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ralbelix.vid.App;
import com.ralbelix.vid.R;
import com.ralbelix.vid.data.ContentData;

public class MoreButtonsDialog extends BottomSheetDialogFragment {

    /**
     * Null only when the no-arg constructor is used.
     */
    private ContentData contentData;

    /**
     * Must be set before the report row is tapped, because the click handler calls it with no null
     * check.
     */
    private MoreButtonsDialogListener listener;
    public interface MoreButtonsDialogListener {
        void onSave(ContentData contentData);
        void onReport(ContentData contentData);
        void onUpload();
    }

    public void setMoreButtonsDialogListener(MoreButtonsDialogListener listener) {
        this.listener = listener;
    }

    public MoreButtonsDialog(ContentData contentData) {
        this.contentData = contentData;
    }

    /**
     * Used by the system to restore the sheet, which has then lost its video and listener.
     */
    public MoreButtonsDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored sheet has nothing to report, so it closes.
        if (contentData == null)
            dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_buttons_dialog, container, false);
        View reportButton = view.findViewById(R.id.report);
        reportButton.setOnClickListener(view1 -> {
            // dismiss runs before the callback, so the sheet is already closing when onReport
            // runs.
            dismiss();
            listener.onReport(contentData);
        });


        TextView reportTitle = view.findViewById(R.id.report_title);
        // The title is set from App.getLocales() each time the view is created.
        reportTitle.setText(App.getLocales().getString("report_title"));

        return view;
    }
}
