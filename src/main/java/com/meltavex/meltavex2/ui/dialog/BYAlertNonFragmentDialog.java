package com.meltavex.meltavex2.ui.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.meltavex2.R;

/**
 * The BYAlertDialog look for screens that host framework fragments only, such as the settings
 * screen (a PreferenceActivity): a framework DialogFragment on the layout dialog_alert with a
 * title over a divider coloured by the mood, a message and one button that closes the dialog.
 * A tap outside the button closes it as well.
 */
public class BYAlertNonFragmentDialog extends DialogFragment {

    private static final String CLASS_PREFIX = BYAlertNonFragmentDialog.class.getSimpleName();
    private static final String KEY_TITLE_TEXT = CLASS_PREFIX + "_titleText";
    private static final String KEY_MESSAGE_TEXT = CLASS_PREFIX + "_messageText";
    private static final String KEY_POS_BTN_TEXT = CLASS_PREFIX + "_positiveButtonText";
    private static final String KEY_DIVIDER_COLOR = CLASS_PREFIX + "_dividerColorRes";

    private CharSequence titleText;
    private CharSequence messageText;
    private CharSequence positiveButtonText;
    /**
     * -1 means no title was set.
     */
    private int dividerColorRes = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the texts come back from the saved state.
        if (savedInstanceState != null) {
            titleText = savedInstanceState.getCharSequence(KEY_TITLE_TEXT);
            messageText = savedInstanceState.getCharSequence(KEY_MESSAGE_TEXT);
            positiveButtonText = savedInstanceState.getCharSequence(KEY_POS_BTN_TEXT);
            dividerColorRes = savedInstanceState.getInt(KEY_DIVIDER_COLOR, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_alert, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Header: title and divider, only when a title is set.
        if (titleText != null) {
            LinearLayout headerLayout = rootView.findViewById(R.id.dialog_fragment_header_linearlayout);
            headerLayout.setVisibility(View.VISIBLE);
            FrameLayout headerDivider = rootView.findViewById(R.id.dialog_fragment_header_divider);
            headerDivider.setBackgroundColor(getResources().getColor(dividerColorRes));
            TextView headerTitle = rootView.findViewById(R.id.dialog_fragment_header_title_textview);
            headerTitle.setVisibility(View.VISIBLE);
            headerTitle.setText(titleText);
        }

        // Body: the message, with clickable links.
        if (messageText != null) {
            LinearLayout bodyLayout = rootView.findViewById(R.id.dialog_fragment_body_linearlayout);
            bodyLayout.setVisibility(View.VISIBLE);
            TextView bodyMessage = rootView.findViewById(R.id.dialog_fragment_body_message);
            bodyMessage.setMovementMethod(LinkMovementMethod.getInstance());
            bodyMessage.setVisibility(View.VISIBLE);
            bodyMessage.setText(messageText);
        }

        // Footer: the positive button, which only closes the dialog.
        if (positiveButtonText != null) {
            LinearLayout footerLayout = rootView.findViewById(R.id.dialog_fragment_footer_linearlayout);
            footerLayout.setVisibility(View.VISIBLE);
            Button positiveButton = rootView.findViewById(R.id.dialog_fragment_footer_positive_button);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveButtonText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence(KEY_TITLE_TEXT, titleText);
        outState.putCharSequence(KEY_MESSAGE_TEXT, messageText);
        outState.putCharSequence(KEY_POS_BTN_TEXT, positiveButtonText);
        outState.putInt(KEY_DIVIDER_COLOR, dividerColorRes);
    }

    /**
     * Sets the title; the mood is one of BYAlertDialog.MOOD_POSITIVE, MOOD_NEUTRAL or
     * MOOD_NEGATIVE and picks the divider colour. Other values count as neutral.
     */
    public void setTitle(CharSequence title, int mood) {
        this.titleText = title;
        switch (mood) {
            case BYAlertDialog.MOOD_POSITIVE:
                this.dividerColorRes = R.color.dialog_divider_positive_mood_color;
                break;
            case BYAlertDialog.MOOD_NEGATIVE:
                this.dividerColorRes = R.color.dialog_divider_negative_mood_color;
                break;
            default:
                this.dividerColorRes = R.color.dialog_divider_neutral_mood_color;
                break;
        }
    }

    public void setMessage(CharSequence message) {
        this.messageText = message;
    }

    public void setPositiveButton(CharSequence buttonText) {
        this.positiveButtonText = buttonText;
    }
}
