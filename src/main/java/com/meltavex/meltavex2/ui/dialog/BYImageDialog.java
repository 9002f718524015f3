package com.meltavex.meltavex2.ui.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.interfaces.BYActionHandler;

/**
 * Shows one image of a card full screen in a BYImageView, to pan and zoom; a single tap closes it.
 * It is shown with the tag "imageDialog"; an image file that is missing gets the media player's
 * message instead.
 */
public class BYImageDialog extends DialogFragment {

    private static final String KEY_IMAGE_PATH = "imagePath";

    /**
     * @param imagePath absolute path of the (decrypted) image file
     */
    public static BYImageDialog newInstance(String imagePath) {
        BYImageDialog dialog = new BYImageDialog();
        Bundle args = new Bundle();
        args.putString(KEY_IMAGE_PATH, imagePath);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Drawable drawable = Drawable.createFromPath(getArguments().getString(KEY_IMAGE_PATH));
        if (drawable == null) {
            BYDialogCreator.getInstance(getActivity()).createServerUserMessageError(getString(R.string.error_media_file_not_found));
            dismiss();
            return null;
        }
        BYImageView imageView = new BYImageView(getActivity());
        imageView.setDrawable(drawable);
        imageView.registerFinishHandler(new BYActionHandler() {
            @Override
            public void handle() {
                dismiss();
            }
        });
        return imageView;
    }
}
