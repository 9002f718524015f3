/*
 * Shows the statistics of a learn session in a dialog: seen, right and wrong answer counts, a
 * success percentage, the elapsed time and the card count of six boxes, with the current box
 * highlighted. The session must be handed in with setSession before the layout is inflated,
 * because the post-inflation handler reads it at once; after recreation it comes back from the
 * saved instance state instead. When updating is on, a Timer refreshes the duration every second
 * through the Handler until the dialog is dismissed. If rating is shown, a click on one of five
 * voting buttons sends a vote of 1 to 5 to BYLearnController, then either ends the exam or leaves.
 */
package com.meltavex.meltavex2.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnController;
import com.meltavex.meltavex2.model.BYLearnSession;
import com.meltavex.meltavex2.ui.BYLearningActivity;

import java.util.Timer;
import java.util.TimerTask;

public class BYOnlineStatisticsDialog extends BYAlertDialog {

    /**
     * Prefix for the bundle key, so the saved session entry carries the class name.
     */
    private static final String CLASS_PREFIX =
            BYOnlineStatisticsDialog.class.getSimpleName();
    private static final String KEY_SESSION = CLASS_PREFIX + "_session";

    private TextView[] boxTextViews;
    private TextView durationTextView;
    private TextView seenFilecardsTextView;
    private TextView rightAnswersTextView;
    private TextView wrongAnswersTextView;
    private TextView repeatTextView;
    private TextView progressTextView;

    private BYLearnSession session;

    /**
     * Defaults to true: the duration starts ticking once the layout is inflated unless
     * setIsUpdating(false) is called before then.
     */
    private boolean isUpdating = true;
    /**
     * Kept so that onDismiss can cancel the ticks started by runTimeUpdater.
     */
    private TimerTask timeUpdater;
    private Timer timer;
    /**
     * Bound to the looper of the thread that constructs the dialog; timer ticks post through it,
     * so the TextView is changed on that thread and not on the Timer's own thread.
     */
    private final Handler handler = new Handler();
    private boolean positiveButton = false;
    private boolean showRepeatText = false;
    private boolean showRating = false;

    @Nullable
    private Unbinder unbinder;

    public static BYOnlineStatisticsDialog newInstance(boolean cancelable, boolean showRating) {
        return newInstance(cancelable, showRating, R.string.statistics);
    }

    /**
     * Cancelable and title go into the arguments and survive recreation, but showRating is only a
     * field, so a recreated dialog falls back to false.
     */
    public static BYOnlineStatisticsDialog newInstance(
            boolean cancelable, boolean showRating, @StringRes int title
    ) {
        BYOnlineStatisticsDialog frag = new BYOnlineStatisticsDialog();
        frag.showRating = showRating;

        Bundle args = new Bundle();
        args.putBoolean(KEY_CANCELABLE, cancelable);
        args.putInt(KEY_TITLE_TEXT, title);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Binds the voting click handlers against the dialog; the binder is kept for
        // onDestroyView.
        unbinder = ButterKnife.bind(this, getDialog());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation there is nothing to restore and the session comes from setSession.
        if (savedInstanceState == null) {
            return;
        }
        // Restores the session written by onSaveInstanceState, so setTextViewValues has data after
        // recreation.
        if (savedInstanceState.containsKey(KEY_SESSION)) {
            session = (BYLearnSession) savedInstanceState.getSerializable(KEY_SESSION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs once the custom layout is inflated: views are looked up first, because the value
        // setting and the timer both write into them.
        super.setCustomView(R.layout.dialog_online_statistics, new BYViewStubHandler() {
            @Override
            public void onPostInflation(View inflatedView) {
                findTextViews(inflatedView);
                setTextViewValues();
                if (isUpdating) {
                    runTimeUpdater();
                }
                // The rating overlay needs both the build flag and the showRating passed to
                // newInstance.
                if(BuildConfig.ENABLE_SESSION_VOTING && showRating) {
                    inflatedView.findViewById(R.id.dialog_online_statistics_overlay).setVisibility(View.VISIBLE);
                    inflatedView.findViewById(R.id.voting_question).setVisibility(View.VISIBLE);
                    inflatedView.findViewById(R.id.voting_view).setVisibility(View.VISIBLE);
                }
                if(showRepeatText){
                    inflatedView.findViewById(R.id.dialog_online_statistics_repeat_text).setVisibility(View.VISIBLE);
                }
            }
        });
        // setPositiveButton(boolean) must be called before the view is created; the "leave" tag
        // matches the one that voting passes to performNegativeOnClick.
        if(positiveButton){
            super.setPositiveButton(getString(android.R.string.ok), "leave");
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setPositiveButton(boolean b) {
        positiveButton = b;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(KEY_SESSION, session);
    }

    private void findTextViews(View inflatedView) {
        durationTextView = inflatedView.findViewById(R.id.dialog_online_statistics_duration);
        seenFilecardsTextView = inflatedView.findViewById(R.id.dialog_online_statistics_seen);
        rightAnswersTextView = inflatedView.findViewById(R.id.dialog_online_statistics_right);
        wrongAnswersTextView = inflatedView.findViewById(R.id.dialog_online_statistics_wrong);
        progressTextView = inflatedView.findViewById(R.id.dialog_online_statistics_progress);
        repeatTextView = inflatedView.findViewById(R.id.dialog_online_statistics_repeat_text);
        // Index 0 to 5 holds box1 to box6.
        boxTextViews = new TextView[6];
        boxTextViews[0] = inflatedView.findViewById(R.id.dialog_online_statistics_box1);
        boxTextViews[1] = inflatedView.findViewById(R.id.dialog_online_statistics_box2);
        boxTextViews[2] = inflatedView.findViewById(R.id.dialog_online_statistics_box3);
        boxTextViews[3] = inflatedView.findViewById(R.id.dialog_online_statistics_box4);
        boxTextViews[4] = inflatedView.findViewById(R.id.dialog_online_statistics_box5);
        boxTextViews[5] = inflatedView.findViewById(R.id.dialog_online_statistics_box6);
    }

    /**
     * Requires a non-null session; getNumberOfFilecardsInBoxes must return at least six entries
     * for the loop below.
     */
    private void setTextViewValues() {
        int seen;
        int progress;

        int rightAnswers = session.getRightAnsweredCount();
        int wrongAnswers = session.getWrongAnsweredCount();

        seen = rightAnswers + wrongAnswers;

        int currentBox = session.getCurrentBox();
        int[] currentBoxCount = session.getNumberOfFilecardsInBoxes();

        seenFilecardsTextView.setText(String.valueOf(seen));
        rightAnswersTextView.setText(String.valueOf(rightAnswers));
        wrongAnswersTextView.setText(String.valueOf(wrongAnswers));
        durationTextView.setText(calculateCurrentDuration());

        // Both counts at 0 means seen is 0, so the division is skipped to avoid 100d / 0.
        if (rightAnswers == 0 && wrongAnswers == 0) {
            progress = 0;
        } else {
            // The cast truncates: 7 right of 9 seen gives 100 / 9 * 7 = 77.77, shown as 77 %.
            progress = (int) (100d / seen * rightAnswers);
        }

        progressTextView.setText(progress + " %");

        // Sets the default text first, so a dialog outside long-term memory mode never keeps the
        // long-term text.
        repeatTextView.setText(R.string.repeat);

        if(BYLearnController.getInstance().isLongTermMemoryMode() ){
            repeatTextView.setText(R.string.learning_longterm_finished_long);
        }

        // The counter is advanced inside setSelected: the prefix increment turns the 0-based index
        // into a 1-based box number, so a current box of 3 highlights boxTextViews[2].
        for (int currentBoxNumber = 0; currentBoxNumber < 6; ) {
            boxTextViews[currentBoxNumber].setText(
                    String.valueOf(currentBoxCount[currentBoxNumber])
            );

            boxTextViews[currentBoxNumber].setSelected(currentBox == ++currentBoxNumber);
        }
    }

    /**
     * Asks the session to recompute its duration before reading it. Example: 3,725,000 ms gives
     * 3725 s, so seconds 5, minutes 62 % 60 = 2 and hours 1, shown as "01:02:05". Hours wrap at
     * 24.
     */
    private String calculateCurrentDuration() {
        session.calculateNewStatisticDuration();

        long duration = session.getStatisticDuration();

        int seconds = (int) (duration / 1000) % 60;
        int minutes = (int) (duration / (60 * 1000) % 60);
        int hours = (int) (duration / (60 * 60 * 1000) % 24);

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * The Timer first fires after one second and then every second.
     */
    private void runTimeUpdater() {
        timeUpdater = new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            if (durationTextView != null) {
                                // calculate the new duration
                                durationTextView.setText(calculateCurrentDuration());
                            }
                        }
                    });
                }
            }
        };

        timer = new Timer();
        timer.schedule(timeUpdater, 1000, 1000);
    }

    public void setSession(BYLearnSession mSession) {
        this.session = mSession;
    }

    public void setIsUpdating(boolean isUpdating) {
        this.isUpdating = isUpdating;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Cancelling stops further ticks, and clearing the field makes a repeated dismiss do
        // nothing.
        if (timeUpdater != null) {
            timeUpdater.cancel();
            timer.cancel();
            timeUpdater = null;
        }
    }

    public void setShowRepeatText(boolean b){
        showRepeatText = b;
    }


    /**
     * Maps the five buttons to votes 1 (very bad) to 5 (very positive); the vote stays 0 only for
     * an id not listed.
     */
    @OnClick({R.id.voting_very_bad, R.id.voting_bad, R.id.voting_neutral, R.id.voting_positive, R.id.voting_very_positive})
    public void voting(ImageButton btn) {
        int vote = 0; // error
        switch (btn.getId()) {
            case R.id.voting_very_bad:
                vote = 1;
                break;
            case R.id.voting_bad:
                vote = 2;
                break;
            case R.id.voting_neutral:
                vote = 3;
                break;
            case R.id.voting_positive:
                vote = 4;
                break;
            case R.id.voting_very_positive:
                vote = 5;
                break;
        }
        BYLearnController.getInstance().votingLearnSessionStatistic(vote);

        // In exam mode the host activity, cast to BYLearningActivity, ends the exam and the dialog
        // dismisses itself; otherwise the negative action runs with the "leave" tag.
        if(BYLearnController.getInstance().isExamMode()){
            ((BYLearningActivity) getActivity()).showRepeatDialogAndEndExam();
            dismiss();
        } else {
            super.performNegativeOnClick("leave");
        }
    }

}
