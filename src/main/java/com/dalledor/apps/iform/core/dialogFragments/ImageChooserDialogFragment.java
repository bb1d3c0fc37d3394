/*
 * Lets the user choose between taking a photo and picking an existing image, and forwards the
 * choice to the host activity through ImageChoiceHandler. The host is cast to that interface on
 * attach. Each button calls the handler and then dismisses the dialog.
 */
package com.dalledor.apps.iform.core.dialogFragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalledor.apps.iform.core.R;

public class ImageChooserDialogFragment extends DialogFragment {
    /**
     * Set only in onAttach(Activity); a host that does not implement ImageChoiceHandler fails the
     * cast there.
     */
    private ImageChoiceHandler mHandler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mHandler = (ImageChoiceHandler) activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_choose_image, null);
        final Button cameraButton = (Button) dialogView.findViewById(R.id.take_picture);
        final Button galleryBtn = (Button) dialogView.findViewById(R.id.pick_image);

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler runs before dismiss, while the fragment is still attached.
                mHandler.onSelectCamera();
                dismiss();
            }
        });

        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.onSelectGallery();
                dismiss();
            }
        });

        // The dialog has no positive or negative buttons, so it closes only through the two view
        // buttons or by being cancelled.
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.image_source_title)
                .setView(dialogView)
                .create();
        // DialogFragment shows the dialog itself in onStart.
        return alertDialog;
    }


    /**
     * The host activity must implement this to receive one of the two choices.
     */
    public interface ImageChoiceHandler {
        void onSelectCamera();
        void onSelectGallery();
    }
}
