package com.meltavex.meltavex2.ui.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.meltavex.meltavex2.R;

/**
 * This is a widget that shows simple message dialogs.
 * It consists of 3 sections: HEADER, BODY, FOOTER.
 * HEADER shows the title and is optional.
 * BODY shows the dialog message and is optional.
 * It is also possible to embed a custom view inside the BODY of the dialog - this way is possible to implement custom dialogs with e.g. edit text fields.
 * Such custom views can be inflated using a ViewStub and a ViewHandler.
 * FOOTER shows buttons and is optional.
 * The same DialogFragment can be used for Simple OK dialogs with only OK button or complete with OK & Cancel Buttons.
 *
 */
public class BYAlertDialog extends DialogFragment {
    
    // KEYS FOR STORING THE DIALOG ATTRIBUTES - USED FOR ARGUMENTS AND SAVE INSTANCE STATE
    private static final String CLASS_PREFIX = BYAlertDialog.class.getSimpleName();
    protected static final String KEY_TITLE_TEXT = CLASS_PREFIX+"_titleText";
    private static final String KEY_MESSAGE_TEXT = CLASS_PREFIX+"_messageText";
    private static final String KEY_POS_BTN_TEXT = CLASS_PREFIX+"_positiveButtonText";
    private static final String KEY_NEUT_BTN_TEXT = CLASS_PREFIX+"_neutralButtonText";
    private static final String KEY_NEG_BTN_TEXT = CLASS_PREFIX+"_negativeButtonText";
    private static final String KEY_POS_BTN_ID = CLASS_PREFIX+"_positiveButtonId";
    private static final String KEY_NEUT_BTN_ID = CLASS_PREFIX+"_neutralButtonId";
    private static final String KEY_NEG_BTN_ID = CLASS_PREFIX+"_negativeButtonId";
    private static final String KEY_DIVIDER_COLOR = CLASS_PREFIX+"_dividerColorRes";
    private static final String KEY_VIEWSTUB = CLASS_PREFIX+"_viewStubRes";
    protected static final String KEY_CANCELABLE = CLASS_PREFIX+"_cancelable";

    /**
     * These values are accepted as the mood of setTitle and select the header divider color. Any
     * other int is treated as neutral.
     */
    public static final int MOOD_POSITIVE = 0;
    public static final int MOOD_NEUTRAL = 1;
    public static final int MOOD_NEGATIVE = 2;

    // HANDLER CALLED AFTER THE CUSTOM VIEW IS INFLATED, E.G. TO ATTACH ONCLICK LISTENERS
    public interface BYViewStubHandler {
        void onPostInflation (View inflated_view);
    }

    /**
     * This defaults to true, matching the fallback used when the flag is restored from saved
     * state.
     */
    protected boolean cancelable = true;
    protected CharSequence titleText;
    protected CharSequence messageText;
    private CharSequence positiveButtonText;
    private CharSequence neutralButtonText;
    private CharSequence negativeButtonText;
    private String positiveButtonId;
    private String neutralButtonId;
    private String negativeButtonId;
    private BYViewStubHandler viewHandler;
    /**
     * -1 is the unset marker that initHeader and initBody check. Any real resource id passed in
     * must therefore differ from -1.
     */
    private int dividerColorRes = -1;
    private int viewStubRes = -1;

    /**
     * Only the cancelable flag goes into the arguments. Title, message, buttons and custom view
     * are set through setters on the instance and survive recreation through onSaveInstanceState.
     */
    public static BYAlertDialog newInstance(boolean cancelable) {
        BYAlertDialog fragment = new BYAlertDialog();
        Bundle args = new Bundle();
        // pass the arguments in a bundle to the fragment
        args.putBoolean(KEY_CANCELABLE, cancelable);
        // associate the arguments with the fragment
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain fragment through orientation change
        setRetainInstance(true);

        // get arguments in bundle
        Bundle arguments = this.getArguments();
        if (null != arguments) {
            if (arguments.containsKey(KEY_CANCELABLE)) {
                this.cancelable = arguments.getBoolean(KEY_CANCELABLE);
            }
            // The title argument is read as an int string-resource id and resolved with getString.
            // setTitle then applies the neutral mood divider. Values from savedInstanceState below
            // replace whatever this sets.
            if (arguments.containsKey(KEY_TITLE_TEXT)) {
                // get title text from bundle and set dialog title
                this.setTitle( getString(arguments.getInt(KEY_TITLE_TEXT)) );
            }
        }
        // retrieve saved values & objects from the savedInstanceState
        if (null != savedInstanceState) {
            // get title text from savedInstanceState and set dialog title (overrides args values in onCreate)
            this.titleText = savedInstanceState.containsKey(KEY_TITLE_TEXT) ? savedInstanceState.getCharSequence(KEY_TITLE_TEXT) : null;
            // Each text falls back to null when its key is absent. The init methods treat null as
            // "not set", so that section or button then stays hidden.
            this.messageText = savedInstanceState.containsKey(KEY_MESSAGE_TEXT) ? savedInstanceState.getCharSequence(KEY_MESSAGE_TEXT) : null;
            this.positiveButtonText = savedInstanceState.containsKey(KEY_POS_BTN_TEXT) ? savedInstanceState.getCharSequence(KEY_POS_BTN_TEXT) : null;
            this.neutralButtonText = savedInstanceState.containsKey(KEY_NEUT_BTN_TEXT) ? savedInstanceState.getCharSequence(KEY_NEUT_BTN_TEXT) : null;
            this.negativeButtonText = savedInstanceState.containsKey(KEY_NEG_BTN_TEXT) ? savedInstanceState.getCharSequence(KEY_NEG_BTN_TEXT) : null;
            this.positiveButtonId = savedInstanceState.containsKey(KEY_POS_BTN_ID) ? savedInstanceState.getString(KEY_POS_BTN_ID) : null;
            this.neutralButtonId = savedInstanceState.containsKey(KEY_NEUT_BTN_ID) ? savedInstanceState.getString(KEY_NEUT_BTN_ID) : null;
            this.negativeButtonId = savedInstanceState.containsKey(KEY_NEG_BTN_ID) ? savedInstanceState.getString(KEY_NEG_BTN_ID) : null;
            // -1 is the "no resource" marker. For the divider it selects _MainColor, and for the
            // stub it skips inflation entirely.
            this.dividerColorRes = savedInstanceState.getInt(KEY_DIVIDER_COLOR, -1);
            this.viewStubRes = savedInstanceState.getInt(KEY_VIEWSTUB, -1);
            // The default of true matches the field's initial value, so state saved without this
            // key still leaves the dialog cancelable.
            this.cancelable = savedInstanceState.getBoolean(KEY_CANCELABLE,true);
        }

        // setCancelable runs only after both the arguments and the saved state have been read, so
        // a saved flag takes precedence after recreation. The same field also decides whether a
        // tap on the root view closes the dialog.
        setCancelable(this.cancelable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // INFLATE THE FULL LAYOUT
        View rootView = inflater.inflate(R.layout.dialog_alert, container, false);
        // HIDE THE TITLE
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ON CLICK CLOSE THE DIALOG EXCEPT WHERE INTERCEPTED BY OTHER VIEWS
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at click time. Only taps on the root area itself reach this
                // listener, because child views with their own listeners consume their taps.
                if (cancelable) dismiss();
            }
        });
        // INIT HEADER
        this.initHeader(rootView);
        // INIT BODY
        this.initBody(rootView);
        // INIT FOOTER
        this.initFooter(rootView);

        // RETURN ROOT VIEW
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // put all vars in a bundle
        outState.putCharSequence(KEY_TITLE_TEXT, this.titleText);
        outState.putCharSequence(KEY_MESSAGE_TEXT, this.messageText);
        outState.putCharSequence(KEY_POS_BTN_TEXT, this.positiveButtonText);
        outState.putCharSequence(KEY_NEUT_BTN_TEXT, this.neutralButtonText);
        outState.putCharSequence(KEY_NEG_BTN_TEXT, this.negativeButtonText);
        outState.putString(KEY_POS_BTN_ID, this.positiveButtonId);
        outState.putString(KEY_NEUT_BTN_ID, this.neutralButtonId);
        outState.putString(KEY_NEG_BTN_ID, this.negativeButtonId);
        // note: for the viewHandler object we don't store a reference in the bundle (it should use local variables it needs to save inside the BYViewStubHandler implementation)
        outState.putInt(KEY_DIVIDER_COLOR, this.dividerColorRes);
        // viewHandler is not stored here. Any state a handler needs must be kept by the handler
        // itself.
        outState.putInt(KEY_VIEWSTUB, this.viewStubRes);
        outState.putBoolean(KEY_CANCELABLE, this.cancelable);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // An IllegalStateException from show is ignored, so in that case the dialog simply
            // does not appear and the caller gets no signal.
            super.show(manager, tag);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void dismiss() {
        try {
            // An IllegalStateException from dismiss is ignored as well, in which case the dialog
            // stays on screen.
            super.dismiss();
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onDestroyView() {
        // use a workaround to avoid crashes when orientation is changed
        if (getDialog() != null && getRetainInstance()) {
            // This only applies while the instance is retained. Clearing the dismiss message stops
            // it from being sent when the view is torn down during a configuration change.
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    /**
     * Initializes the HEADER.
     */
    private void initHeader ( View view ) {
        // when no title text is set don't initialize header
        if ( null == this.titleText) return;
        
        // show the header container
        LinearLayout headerLayout = view.findViewById(R.id.dialog_fragment_header_linearlayout);
        headerLayout.setVisibility(View.VISIBLE);

        // set the color of the divider under the header
        FrameLayout headerDivider = view.findViewById(R.id.dialog_fragment_header_divider);
        // getActivity is dereferenced directly, so the header may only be built while the fragment
        // is attached.
        Resources resources = getActivity().getResources();
        if (this.dividerColorRes == -1) {
            // _MainColor is used only when no divider color was set. Both setTitle overloads
            // always set one, so this branch is reached only when titleText is assigned by other
            // means.
            headerDivider.setBackgroundColor(resources.getColor(R.color._MainColor));
        } else {
            headerDivider.setBackgroundColor(resources.getColor(this.dividerColorRes));
        }

        // set the title text and show the textview
        TextView headerTitle = view.findViewById(R.id.dialog_fragment_header_title_textview);
        headerTitle.setVisibility(View.VISIBLE);
        headerTitle.setText(this.titleText);
    }

    /**
     * Initializes the BODY.
     * Can be used either to show only a {@link #messageText} or a custom {@link #viewStubRes}.
     */
    private void initBody ( View view ) {
        // when neither a message nor a custom view is set don't initialize BODY
        if (this.viewStubRes == -1 && null == this.messageText) {
            return;
        }

        // show the body container
        LinearLayout bodyLayout = view.findViewById(R.id.dialog_fragment_body_linearlayout);
        bodyLayout.setVisibility(View.VISIBLE);

        // handles the custom view stub inflation
        if (this.viewStubRes != -1) {
            ViewStub viewStub = view.findViewById(R.id.dialog_fragment_body_viewstub);
            viewStub.setLayoutResource(this.viewStubRes);
            // A ViewStub can inflate only once. Each onCreateView inflates a fresh layout, so this
            // call runs once per created view.
            viewStub.inflate();

            // An empty handler stands in for null, so the call below needs no null check. After
            // recreation from saved state the handler is always null, because it is never put into
            // the bundle.
            if(viewHandler == null) {
                viewHandler = new BYViewStubHandler() {
                    @Override
                    public void onPostInflation ( View inflated_view ) {
                    }
                };
            }
            // The handler receives the dialog's root view, not the inflated stub, so it must look
            // up its widgets by id starting from the root.
            viewHandler.onPostInflation(view);
        }

        // show the message textview
        if ( null != this.messageText ) {
            TextView bodyMessage = view.findViewById(R.id.dialog_fragment_body_message);
            // LinkMovementMethod makes links inside the message text clickable.
            bodyMessage.setMovementMethod(LinkMovementMethod.getInstance());
            bodyMessage.setVisibility(View.VISIBLE);
            bodyMessage.setText(this.messageText);
        }
    }

    /**
     * Initializes the FOOTER.
     */
    private void initFooter ( View view ) {
        // when no button is set don't initialize footer
        if (
            null == this.positiveButtonText && null == this.neutralButtonText && null == this.negativeButtonText
        ) {
            return;
        }

        // show the footer container
        LinearLayout footerLayout = view.findViewById(R.id.dialog_fragment_footer_linearlayout);
        footerLayout.setVisibility(View.VISIBLE);
        
        // set the positive button text to the button & callback the onButtonClick method of the passed owner activity
        if ( null != this.positiveButtonText ) {
            Button positiveButton = view.findViewById(R.id.dialog_fragment_footer_positive_button);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(this.positiveButtonText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is read when the click happens. A null id still dismisses the dialog
                    // but skips the activity callback.
                    performPositiveOnClick(positiveButtonId);
                }
            });
        }

        // set the neutral button text to the button & callback the onButtonClick method of the passed owner activity
        if ( null != this.neutralButtonText ) {
            Button neutralButton = view.findViewById(R.id.dialog_fragment_footer_neutral_button);
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText(this.neutralButtonText);
            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    performNeutralOnClick(neutralButtonId);
                }
            });
        }
        
        // set the negative button text to the button & callback the onButtonClick method of the passed owner activity
        if ( null != this.negativeButtonText ) {
            Button negativeButton = view.findViewById(R.id.dialog_fragment_footer_negative_button);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(this.negativeButtonText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    performNegativeOnClick(negativeButtonId);
                }
            });
        }
        
    }

    /**
     * Override this method to customize the behavior when positive button is clicked.
     */
    protected void performPositiveOnClick ( String positiveButtonId ) {
        // By default all three buttons go through performOnClick. It notifies the activity, only
        // if the activity implements BYDialogEventReceiver and the id is non-null, and then always
        // dismisses.
        performOnClick( positiveButtonId );
    }

    /**
     * Override this method to customize the behavior when neutral button is clicked.
     */
    protected void performNeutralOnClick ( String neutralButtonId ) {
        performOnClick( neutralButtonId );
    }

    /**
     * Override this method to customize the behavior when negative button is clicked.
     */
    protected void performNegativeOnClick ( String negativeButtonId ) {
        performOnClick( negativeButtonId );
    }

    /**
     * Generic method to call onButtonClick when any of the buttons are clicked.
     */
    protected void performOnClick( String _buttonId ) {
        // callback onButtonClick when a button with an id is clicked
        if ( this.getActivity() instanceof BYDialogEventReceiver && _buttonId != null ) {
            ((BYDialogEventReceiver) this.getActivity()).onButtonClick(_buttonId);
        }
        // close the dialog after callback
        this.dismiss();
    }

    /**
     * Sets the title of the dialog.
     */
    public void setTitle(CharSequence title) {
        this.setTitle( title, MOOD_NEUTRAL );
    }

    /**
     * Sets the title of the dialog.
     */
    public void setTitle(CharSequence title, int mood) {
        this.titleText = title;

        // Any value outside the three MOOD constants falls back to the neutral divider color, so
        // this method always leaves dividerColorRes set.
        switch (mood) {
            case MOOD_POSITIVE: {
                this.dividerColorRes = R.color.dialog_divider_positive_mood_color;
                break;
            }
            case MOOD_NEUTRAL: {
                this.dividerColorRes = R.color.dialog_divider_neutral_mood_color;
                break;
            }
            case MOOD_NEGATIVE: {
                this.dividerColorRes = R.color.dialog_divider_negative_mood_color;
                break;
            }
            default: {
                this.dividerColorRes = R.color.dialog_divider_neutral_mood_color;
                break;
            }
        }
    }

    /**
     * Sets a custom view via a viewStub inside the body section of the dialog.
     */
    public void setCustomView ( int stub_res_id ) {
        // allow optional viewHandler == null
        this.setCustomView(stub_res_id, null );
    }

    /**
     * Sets a custom view via a viewStub inside the body section of the dialog.
     */
    public void setCustomView ( int stub_res_id, BYViewStubHandler viewHandler ) {
        // The id is used as the ViewStub's layout resource, so it must name a layout. Passing -1
        // turns the custom view off again.
        this.viewStubRes = stub_res_id;
        this.viewHandler = viewHandler;
    }

    /**
     * Sets the message of the dialog.
     */
    public void setMessage ( CharSequence message ) {
        this.messageText = message;
    }

    /**
     * Sets the text of the positive button of the dialog.
     */
    public void setPositiveButton ( CharSequence buttonText ) {
        // allow optional buttonId == null
        this.setPositiveButton( buttonText, null  );
    }

    /**
     * Sets the text of the positive button of the dialog.
     */
    public void setPositiveButton ( CharSequence buttonText, String buttonId ) {
        // A null text hides the button. With a null id, a click only dismisses the dialog and
        // sends no activity callback.
        this.positiveButtonText = buttonText;
        this.positiveButtonId = buttonId;
    }

    /**
     * Sets the text of the neutral button of the dialog.
     */
    public void setNeutralButton ( CharSequence buttonText ) {
        // allow optional buttonId == null
        this.setNeutralButton( buttonText, null );
    }

    /**
     * Sets the text of the neutral button of the dialog.
     */
    public void setNeutralButton ( CharSequence buttonText, String buttonId ) {
        this.neutralButtonText = buttonText;
        this.neutralButtonId = buttonId;
    }

    /**
     * Sets the text of the negative button of the dialog.
     */
    public void setNegativeButton ( CharSequence buttonText ) {
        // allow optional buttonId == null
        this.setNegativeButton( buttonText, null );
    }

    /**
     * Sets the text of the negative button of the dialog.
     */
    public void setNegativeButton ( CharSequence buttonText, String buttonId ) {
        this.negativeButtonText = buttonText;
        this.negativeButtonId=buttonId;
    }

}
