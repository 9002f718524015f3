package com.meltavex.meltavex2.ui.html;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentActivity;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.ui.BYLearningActivity;
import com.meltavex.meltavex2.ui.BYMediaPlayActivity;
import com.meltavex.meltavex2.ui.dialog.BYImageDialog;

import java.io.File;
import java.io.Serializable;

/**
 * The bridge the card pages call as "BYJavaScriptInterface": it keeps which choices of a
 * multiple-choice card the user has ticked, and for a cloze card the user's inputs (as
 * answer elements, see BYHTMLBuilderFilecardAnswer) and whether they were all right; a tapped
 * image opens full screen (BYImageDialog, tag "imageDialog"), a tapped audio or video cover in
 * BYMediaPlayActivity. It is kept in the saved state of the learning screen, so everything but the
 * context is serializable.
 */
public class BYJavaScriptInterface implements Serializable {

    private static String clozeString;

    private transient Context context;
    private boolean[] selections = new boolean[0];
    private boolean clozeCorrect = false;

    public BYJavaScriptInterface(Context context) {
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public static String getClozeString() {
        return clozeString;
    }

    /**
     * Starts a new card with the given number of choices, none ticked.
     */
    public void setNumberOfChoices(int numberOfChoices) {
        selections = new boolean[numberOfChoices];
    }

    public boolean[] getSelections() {
        return selections;
    }

    @JavascriptInterface
    public boolean getSelection(int index) {
        return index >= 0 && index < selections.length && selections[index];
    }

    public void selectChoice(int index, boolean selected) {
        if (index >= 0 && index < selections.length) {
            selections[index] = selected;
        }
    }

    /**
     * The question page ticks or unticks a choice; returns the new state.
     */
    @JavascriptInterface
    public boolean toggleChoice(int index) {
        selectChoice(index, !getSelection(index));
        return getSelection(index);
    }

    public boolean isClozeCorrect() {
        return clozeCorrect;
    }

    public void setIsClozeCorrect(boolean clozeCorrect) {
        this.clozeCorrect = clozeCorrect;
    }

    /**
     * The cloze page's getInputValues() reports the user's inputs here; the learning screen then
     * shows the answer, which is built from them.
     */
    @JavascriptInterface
    public void setInputValues(String inputValues) {
        clozeString = inputValues;
        if (context instanceof BYLearningActivity) {
            final BYLearningActivity activity = (BYLearningActivity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showAnswerCloze();
                }
            });
        }
    }

    /**
     * The page shows a tapped image full screen; src names its decrypted file in the media
     * directory, the base URL of the card pages.
     */
    @JavascriptInterface
    public void showImage(final String src) {
        if (context instanceof FragmentActivity) {
            final FragmentActivity activity = (FragmentActivity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BYImageDialog.newInstance(new File(MeltaVex2.mediaDirectory, src).getPath())
                            .show(activity.getSupportFragmentManager(), "imageDialog");
                }
            });
        }
    }

    /**
     * The page plays a tapped audio or video cover; name is the medium's file name.
     */
    @JavascriptInterface
    public void playMedia(String name) {
        context.startActivity(new Intent(context, BYMediaPlayActivity.class).putExtra("name", name));
    }
}
