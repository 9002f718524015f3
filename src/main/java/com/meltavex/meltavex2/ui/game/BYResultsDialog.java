/*
 * Shows a dialog with the local player's result: a title, a colour scheme and an image chosen from
 * the placement and whether points were earned, plus a footer giving the points. Callers must set
 * the score and placement before show, because those fields are read only when onCreateView builds
 * the view. The instance is retained across configuration changes, so the fields survive
 * re-creation. show and dismiss swallow IllegalStateException, so a call made when the fragment
 * state cannot change does nothing.
 */
package com.meltavex.meltavex2.ui.game;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;

public class BYResultsDialog extends DialogFragment
{
    TextView textViewTitle;
    ImageView imageViewBody;
    ConstraintLayout titleLayout;
    ConstraintLayout bodyLayout;
    /**
     * Footer text parsed from HTML by setFooter. It is null until setFooterAndScore is called.
     */
    Spanned footer;
    /**
     * True only for a score above zero. A score of zero or below picks the loser layout, whatever
     * the placement.
     */
    boolean mGotPoints;
    int mPlacement;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this object, and with it the footer, the points flag and the placement, when the
        // activity is re-created. The view is still rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_game_results, container, false);
        // Runs before the fragment's view is attached to the dialog, which requestWindowFeature
        // requires.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        ImageView closeButton = view.findViewById(R.id.dialog_results_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        textViewTitle = view.findViewById(R.id.text_view_dialog_results_title);
        Typeface tf = Typeface.createFromAsset(MeltaVex2.applicationContext.getAssets(), "fonts/Roboto-Light.ttf");
        textViewTitle.setTypeface(tf);
        imageViewBody = view.findViewById(R.id.image_view_dialog_results_ranking);
        TextView textViewFooter = view.findViewById(R.id.text_view_dialog_results_footer);
        textViewFooter.setText(footer);
        titleLayout = view.findViewById(R.id.dialog_results_title_layout);
        bodyLayout = view.findViewById(R.id.dialog_results_body_layout);
        // Called last, because it writes to the title, the image and both layouts looked up above.
        setupDialogForPlacement();
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public void dismiss() {
        // Guards the close button and any other dismiss call in the same way show is guarded.
        try {
            super.dismiss();
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message keeps view destruction during
        // re-creation from dismissing the dialog.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public void setFooterAndScore(int score) {
        mGotPoints = (score > 0);
        setFooter(score);
    }

    private void setFooter(int score) {
        // Formats the points_earned string with the score and then parses it as HTML. For example,
        // a score of 5 fills the string's placeholder with 5.
        String text = String.format(MeltaVex2.applicationContext.getString(R.string.results_dialog_points_earned), score);
        footer = Html.fromHtml(text);
    }

    /**
     * Placements 1 to 3 get their own look when points were earned. Any other value falls to the
     * default case.
     */
    public void setPlacement(int mPlacement) {
        this.mPlacement = mPlacement;
    }

    private void setupDialogForPlacement() {
        String title;
        int titleLayoutColor;
        int bodyLayoutColor;
        int imageBody;

        if (mGotPoints) {
            // The default title takes the placement as its format argument. Cases 1 to 3 overwrite
            // it.
            title = getString(R.string.results_dialog_title_everyone_else, mPlacement);

            // For example, a score of 8 at placement 2 gets the second-place colours, title and
            // image. A score of 8 at placement 5 keeps the default title with 5 filled in and the
            // looser image.
            switch (mPlacement) {
                case 1:
                    titleLayoutColor = R.color.dialog_results_title_color_first;
                    bodyLayoutColor = R.color.dialog_results_body_color_first;
                    title = getString(R.string.results_dialog_title_first_place);
                    imageBody = R.drawable.siegerehrung_1st;
                    break;
                case 2:
                    titleLayoutColor = R.color.dialog_results_title_color_second;
                    bodyLayoutColor = R.color.dialog_results_body_color_second;
                    title = getString(R.string.results_dialog_title_second_place);
                    imageBody = R.drawable.siegerehrung_2nd;
                    break;
                case 3:
                    titleLayoutColor = R.color.dialog_results_title_color_third;
                    bodyLayoutColor = R.color.dialog_results_body_color_third;
                    title = getString(R.string.results_dialog_title_third_place);
                    imageBody = R.drawable.siegerehrung_3rd;
                    break;
                default:
                    titleLayoutColor = R.color.dialog_results_title_color_else;
                    bodyLayoutColor = R.color.dialog_results_body_color_else;
                    imageBody = R.drawable.siegerehrung_looser;
                    break;
            }
        } else {
            // With no points, every placement gets the same layout.
            titleLayoutColor = R.color.dialog_results_title_color_loser;
            bodyLayoutColor = R.color.dialog_results_body_color_loser;
            title = getString(R.string.results_dialog_title_total_loser);
            imageBody = R.drawable.siegerehrung_total_looser;
        }
        // Colour resource IDs are resolved to colour values before they are applied.
        titleLayout.setBackgroundColor(ContextCompat.getColor(MeltaVex2.applicationContext, titleLayoutColor));
        bodyLayout.setBackgroundColor(ContextCompat.getColor(MeltaVex2.applicationContext, bodyLayoutColor));
        textViewTitle.setText(title);
        imageViewBody.setImageResource(imageBody);
    }
}
