/*
 * Drives the client side of a multiplayer multiple-choice quiz: it shows each card's question and
 * answer in two web views, sends this player's answer over the game web socket and reacts to the
 * server's broadcast messages. handleMessage is the hub: NEXT runs a progress bar for the
 * remaining delay and then calls showNextCard, START_TIMER starts a countdown that blocks late
 * answers, and END_GAME runs a short animation before opening the results screen. The shared state
 * is the lobby, the card index and the flags answered and showTimer, which showNextCard resets for
 * each card and which onSaveInstanceState keeps across re-creation. Leaving, by a quick double
 * back press or by running past the last card, goes through exitLobby.
 */
package com.meltavex.meltavex2.ui.game;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnController;
import com.meltavex.meltavex2.model.BYChoice;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.game.Answer;
import com.meltavex.meltavex2.model.game.BYLobby;
import com.meltavex.meltavex2.model.game.BYLobbyUserStatus;
import com.meltavex.meltavex2.model.game.NextCard;
import com.meltavex.meltavex2.ui.BYFilecardViewSwitcher;
import com.meltavex.meltavex2.ui.BYWebViewActivity;
import com.meltavex.meltavex2.ui.dialog.BYDialogEventReceiver;
import com.meltavex.meltavex2.ui.dialog.BYImageDialog;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecardAnswer;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecardQuestion;
import com.meltavex.meltavex2.ui.html.BYJavaScriptInterface;
import com.meltavex.meltavex2.util.JsonUtils;
import com.meltavex.meltavex2.websocket.WebSocketMessage;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BYGameActivity extends BYAbstractGameBroadcastActivity implements BYDialogEventReceiver {

    /**
     * Intent extra holding the NextCard the server announced first; its index chooses the opening
     * card.
     */
    public static final String NEXT_CARD_EXTRA = "nextCardExtra";
    /**
     * Name under which the shared BYJavaScriptInterface is exposed to the page scripts in both web
     * views.
     */
    public static final String JAVASCRIPT_INTERFACE = "BYJavaScriptInterface";

    private static final String NOT_ANSWERED_CROSS = "\u00D7";
    /**
     * Multiplier that getRedHue applies per second left to shift the timer colour.
     */
    private static final int COLOR_STEP = 9;

    private WebView webViewQuestion, webViewAnswer;
    private FrameLayout answerNotificationLayout;
    private ProgressBar progressBar;
    private Button answerButton;
    private TextView textViewTime;
    private BYFilecardViewSwitcher filecardViewSwitcher;
    private CountDownTimer countDownTimer;
    /**
     * Whole seconds left on the answer countdown, written by the timer's callbacks and read by
     * timeIsUp.
     */
    private long timeLeft;
    /**
     * True once this player has answered the current card; it blocks further answers and makes the
     * timer colour black.
     */
    private boolean answered;
    /**
     * True only while a countdown has been started for the current card, so timeIsUp stays false
     * until START_TIMER arrives.
     */
    private boolean showTimer;
    /**
     * Time of the last back press, used to require a second press within the threshold before
     * leaving.
     */
    private long lastBackPress;
    private String mNickname;
    /**
     * Values shown in the custom action bar; updateActionbar fills score and placement,
     * showNextCard sets the card index.
     */
    private int mScore, mPlacement, mCurrentCard, mMaxCards;
    private TextView tvScore, tvPlacement, tvCards;
    private ActionBar mActionBar;
    private ObjectAnimator mAnimation;
    private BYJavaScriptInterface javaScriptInterface;
    private List<BYFilecardMultipleChoice> mFilecards;
    private BYFilecard mCurrentFilecard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // Both the lobby and the card list must be present; otherwise the fields stay null and the
        // error dialog is shown.
        if (intent.hasExtra("lobbyObject")
                && intent.hasExtra("filecardList")) {
            // A re-created screen goes on with the lobby it saved, not the one it was started with.
            mCurrentLobby = (BYLobby) (savedInstanceState != null ? savedInstanceState.getSerializable("lobbyObject") : intent.getSerializableExtra("lobbyObject"));
            mFilecards = (List<BYFilecardMultipleChoice>)intent.getSerializableExtra("filecardList");
        } else {
            showErrorDialog(getString(R.string.toast_game_lobby_error));
        }
        this.filecardViewSwitcher = findViewById(R.id.learning_lobby_filecard_viewswitcher);
        this.textViewTime = findViewById(R.id.text_view_timer);
        this.answerButton = findViewById(R.id.game_answer_button);
        this.answerNotificationLayout = findViewById(R.id.answer_notification_layout);
        this.progressBar = findViewById(R.id.progress_bar_next_card);
        this.mActionBar = getSupportActionBar();
        this.mActionBar.setDisplayShowHomeEnabled(false);
        this.mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(R.layout.actionbar_game, null);
        this.mActionBar.setCustomView(customView);
        this.mActionBar.setDisplayShowCustomEnabled(true);
        this.tvPlacement = findViewById(R.id.tv_placement);
        this.tvScore = findViewById(R.id.tv_score);
        this.tvCards = findViewById(R.id.tv_cards);
        // The nickname identifies this player in the lobby and in sent answers; it is read from
        // the app's shared preferences.
        this.mNickname = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE).getString("gameNickname", null);
        // The interface must exist before configureWebViews, which registers it with both web
        // views.
        this.javaScriptInterface = new BYJavaScriptInterface(this);
        configureWebViews();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Without the extras only the error dialog is shown.
        if (mCurrentLobby == null || mFilecards == null) {
            return;
        }
        mMaxCards = mFilecards.size();
        if (intent.hasExtra(NEXT_CARD_EXTRA)) {
            NextCard firstCard = (NextCard) intent.getSerializableExtra(NEXT_CARD_EXTRA);
            // After re-creation the saved card index wins over the first card from the intent, so
            // a rotated screen stays on the same card.
            showNextCard(savedInstanceState != null ? savedInstanceState.getInt("currentCard") : firstCard.getIndex());
        }
        // The button is locked when the lobby already marks this player as answered or the saved
        // state says so; showNextCard above would otherwise have left it enabled.
        if (mCurrentLobby.getUserStatus(mNickname).isAnswered()
                || savedInstanceState != null && savedInstanceState.getBoolean("answered")) {
            answered = true;
            answerButton.setText(getString(R.string.waiting_for_players));
            answerButton.setEnabled(false);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.contentview_game;
    }

    /**
     * Recomputes score and placement, then asks for the menu to be prepared again, which is where
     * the action bar texts are written.
     */
    private void updateActionbar() {
        try {
            mScore = mCurrentLobby.getScore(mNickname);
            List<Integer> sortedScores = BYLobbyHandler.sortScores(mCurrentLobby);
            // indexOf gives the first position equal to this score, so players with the same score
            // get the same placement; a score not in the list gives index -1 and placement 0.
            int index = sortedScores.indexOf(mScore);
            mPlacement = index + 1;
        } catch (Exception e) {
            // Any failure, such as a missing lobby, leaves the previous score and placement and
            // still refreshes the bar.
            Log.d("BYGameActivity", "updateActionbar - noting to update");
        }
        invalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Resources res = getResources();
        // Placements 1 to 3 have their own strings; every other value, including 0, is formatted
        // into a general string.
        switch (mPlacement) {
            case 1:
                tvPlacement.setText(R.string.tv_placement_first);
                break;
            case 2:
                tvPlacement.setText(R.string.tv_placement_second);
                break;
            case 3:
                tvPlacement.setText(R.string.tv_placement_third);
                break;
            default:
                tvPlacement.setText(res.getString(R.string.tv_placement_else, mPlacement));
                break;
        }
        tvScore.setText(res.getQuantityString(R.plurals.tv_score, mScore, mScore));
        // The index is zero-based, so card index 0 of 10 cards is shown as 1 and 10.
        tvCards.setText(res.getString(R.string.tv_cards, mCurrentCard + 1, mMaxCards));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        int threshold = MeltaVex2.applicationContext.getResources().getInteger(R.integer.back_press_threshold);
        // The first press, or one after the threshold has passed, only shows the hint; a second
        // press within the threshold leaves the lobby.
        if (now - lastBackPress > threshold) {
            lastBackPress = now;
            showHint(getString(R.string.confirm_leave));
        } else {
            exitLobby();
        }
    }

    @Override
    protected void onResume() {
        // Resetting to 0 makes the first back press after resuming always show the hint instead of
        // leaving.
        this.lastBackPress = 0L;
        updateActionbar();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The lobby, the card shown and whether it was answered; onCreate reads them back, and the
        // card list from the launching intent.
        outState.putSerializable("lobbyObject", mCurrentLobby);
        outState.putInt("currentCard", mCurrentCard);
        outState.putBoolean("answered", answered);
    }

    @Override
    protected void cleanUpBlockingRequest() {
        // do nothing
    }

    @Override
    protected void handleMessage(final WebSocketMessage.Subject subject, final String message, int age) {
        switch(subject) {
            case NEXT:
                closeImageDialog();
                if (showTimer) {
                    cancelAnswerTimer();
                }
                final NextCard nextCard = JsonUtils.parseJson(message, NextCard.class);
                // Example: a duration of 3000 ms with an age of 3500 ms gives -500, so
                // prepareForNextCard skips the progress bar and shows the card at once.
                nextCard.setDuration(nextCard.getDuration() - age);
                prepareForNextCard(nextCard);
                break;
            case START_TIMER:
                closeImageDialog();
                // A value of zero or below after subtracting age makes startAnswerTimer do
                // nothing.
                final int timerDuration = JsonUtils.parseJson(message, Integer.class) - age;
                startAnswerTimer(timerDuration);
                break;
            case ANSWER:
                // Answers older than 5000 ms are dropped so no stale notifications are animated.
                if (age < 5000) {
                    final Answer answer = JsonUtils.parseJson(message, Answer.class);
                    displayAnswer(answer);
                }
                break;
            case LEAVE:
                final String leftPlayer = JsonUtils.parseJson(message, String.class);
                // A LEAVE about this player's own nickname is ignored; other players are removed
                // and announced.
                if (!leftPlayer.equals(mNickname)) {
                    mCurrentLobby.removeUser(leftPlayer);
                    showHint(getString(R.string.toast_player_left, leftPlayer));
                }
                break;
            case USER_STATUS:
                final BYLobbyUserStatus status = JsonUtils.parseJson(message, BYLobbyUserStatus.class);
                mCurrentLobby.updateUser(status);
                if (!status.isConnected()) {
                    showHint(getString(R.string.toast_player_disconnected, status.getNickname()));
                }
                break;
            case JOIN:
                final BYLobby reconnectedLobby = JsonUtils.parseJson(message, BYLobby.class);
                // The new player's name is taken from comparing the old and new lobbies, so this
                // must run before the old lobby is replaced.
                final String reconnectedPlayer = BYLobbyHandler.getNewPlayer(mCurrentLobby, reconnectedLobby);
                mCurrentLobby = reconnectedLobby;
                showHint(getString(R.string.toast_player_reconnected, reconnectedPlayer));
                break;
            case END_GAME:
                // Unregistering first stops further broadcasts from arriving while the results
                // animation runs.
                unregisterBroadcastReceiver();
                closeImageDialog();
                cancelAnswerTimer();
                mCurrentLobby = JsonUtils.parseJson(message, BYLobby.class);
                prepareForResultActivity(mCurrentLobby);
                break;
        }
    }

    /**
     * When no dialog with that tag exists the lookup returns null; the exception that follows is
     * caught and only logged.
     */
    private void closeImageDialog() {
        try {
            BYImageDialog imageDialog = (BYImageDialog) getSupportFragmentManager().findFragmentByTag("imageDialog");
            imageDialog.dismiss();
        } catch (Exception e) {
            Log.d("BYGameActivity", "no dialog found");
        }
    }

    private void prepareForNextCard(final NextCard nextCard) {
        if (nextCard.getDuration() < 0) {
            showNextCard(nextCard.getIndex());
            return;
        }
        answerButton.setText(R.string.button_prepare_next);
        // The bar fills from 0 to its maximum over exactly the remaining delay, and its end is
        // what triggers showing the card.
        mAnimation = ObjectAnimator.ofInt(progressBar, "progress", 0, progressBar.getMax());
        mAnimation.setDuration(nextCard.getDuration());
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d("mAnimation", "onAnimationStart");
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("mAnimation", "onAnimationEnd");
                progressBar.setVisibility(View.GONE);
                // The card index comes from the captured message, not from a field, so it stays
                // correct for this animation.
                showNextCard(nextCard.getIndex());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d("mAnimation", "onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        Log.d("mAnimation", "mAnimation.start()");
        mAnimation.start();
    }

    /**
     * An index past the end of the card list ends the game for this player through exitLobby.
     */
    private void showNextCard(final int index) {
        closeImageDialog();
        if (index < mFilecards.size()) {
            mCurrentCard = index;
            mCurrentFilecard = mFilecards.get(mCurrentCard);
            textViewTime.setVisibility(View.GONE);
            answerButton.setText(getString(R.string.answer));
            answerButton.setEnabled(true);
            // The learn controller must hold the current card before onClickAnswer compares the
            // selections against it.
            BYLearnController.getInstance().setCurrentFilecard(mCurrentFilecard);
            // Both flags are reset per card, so a new card starts answerable and timeIsUp is false
            // until a new timer begins.
            answered = false;
            showTimer = false;
            if (mCurrentFilecard instanceof BYFilecardMultipleChoice) {
                final List<BYChoice> choices = ((BYFilecardMultipleChoice) mCurrentFilecard).getChoices();
                // The choices are shuffled in place and set back, and the interface is told their
                // count so it tracks the same number of selections.
                Collections.shuffle(choices);
                ((BYFilecardMultipleChoice) mCurrentFilecard).setChoices(choices);
                javaScriptInterface.setNumberOfChoices(choices.size());
            }
            // Loading empty content first clears the previous card before the new question HTML is
            // built and loaded.
            webViewQuestion.loadData("", "text/html", "UTF-8");
            BYHTMLBuilderFilecardQuestion builder = new BYHTMLBuilderFilecardQuestion(this, javaScriptInterface);
            BYWebViewActivity.loadContentToWebview(webViewQuestion, mCurrentFilecard, builder, BYWebViewActivity.BODY_STYLE_CLASS_LEARN);
            filecardViewSwitcher.showQuestionView(true);
            updateActionbar();
        } else {
            exitLobby();
        }
    }

    private void prepareForResultActivity(final BYLobby lobby) {
        answerButton.setText(R.string.button_evaluation_running);
        mAnimation = ObjectAnimator.ofInt(progressBar, "progress", 0, progressBar.getMax());
        // A fixed two-second bar before the results screen; both the end and the cancel callbacks
        // open that screen.
        mAnimation.setDuration(TimeUnit.SECONDS.toMillis(2));
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d("mAnimation", "onAnimationStart");
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("mAnimation", "onAnimationEnd");
                progressBar.setVisibility(View.GONE);
                startResultActivity(lobby);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d("mAnimation", "onAnimationCancel");
                progressBar.setVisibility(View.GONE);
                startResultActivity(lobby);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        Log.d("mAnimation", "mAnimation.start()");
        mAnimation.start();
    }

    private void startResultActivity(final BYLobby lobby) {
        final Intent intent = new Intent(this, BYResultsActivity.class);
        intent.putExtra("lobbyObject", lobby);
        startActivity(intent);
    }

    public void onClickAnswer(View view) {
        // Answers are accepted only once per card and not after the countdown has finished.
        if (!answered && !timeIsUp()) {
            Log.d("ANSWER BUTTON", "onClickAnswer: pressed answer");
            boolean[] choiceSelected = javaScriptInterface.getSelections();
            // The selections come from the shared JavaScript interface that the question page
            // writes to; the controller judges them against the card set in showNextCard.
            boolean isCorrectResult = BYLearnController.getInstance().compareMultipleChoiceResult(choiceSelected);
            answered = true;
            showAnswer(mCurrentFilecard, true);
            // The server gets nickname, card index and correctness, which is what it broadcasts
            // back as an ANSWER message.
            mGameWebSocketClient.sendAnswerMessage(new Answer(mNickname, mCurrentCard, isCorrectResult));
            answerButton.setEnabled(false);
            answerButton.setText(getString(R.string.waiting_for_players));
        }
    }

    public void showAnswer(final BYFilecard card, boolean isNotLastFilecard) {
        webViewAnswer.loadData("", "text/html", "UTF-8");
        BYHTMLBuilderFilecardAnswer builder = new BYHTMLBuilderFilecardAnswer(this, javaScriptInterface);
        BYWebViewActivity.loadContentToWebview(webViewAnswer, card, builder, BYWebViewActivity.BODY_STYLE_CLASS_LEARN);
        filecardViewSwitcher.showAnswerView(isNotLastFilecard);
    }

    /**
     * Builds a row of a check or cross icon and the bold nickname, adds it to the notification
     * layer and animates it toward the layer's bottom-right corner.
     */
    private void displayAnswer(Answer answer) {
        TextView nicknameTextView = new TextView(this);
        nicknameTextView.setText(answer.getNickname());
        nicknameTextView.setTextColor(ContextCompat.getColor(this, R.color.game_answer_text_color));
        nicknameTextView.setTypeface(null, Typeface.BOLD);
        nicknameTextView.setGravity(Gravity.BOTTOM);
        nicknameTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView resultImageView = new ImageView(this);
        if (answer.isCorrect()) {
            resultImageView.setImageResource(R.drawable.ic_game_answer_check);
        } else {
            resultImageView.setImageResource(R.drawable.ic_game_answer_cross);
        }

        LinearLayout layout = new LinearLayout(this);
        layout.addView(resultImageView);
        layout.addView(nicknameTextView);
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        answerNotificationLayout.addView(layout);

        Point animationEndPoint = new Point();
        // The end point is the layer's current width and height, read after the row is added.
        animationEndPoint.set(answerNotificationLayout.getWidth(), answerNotificationLayout.getHeight());
        new BYAnswerAnimator(layout, animationEndPoint).start();
    }

    private void startAnswerTimer(int timeLeftMillis) {
        if (timeLeftMillis <= 0) {
            return;
        }
        showTimer = true;
        textViewTime.setVisibility(View.VISIBLE);
        // Ticks come every 1000 ms; timeLeft is whole seconds by integer division, so 9400 ms left
        // shows 9.
        countDownTimer = new CountDownTimer(timeLeftMillis, 1000) {
            public void onTick(long millisUntilFinished) {
                timeLeft = millisUntilFinished / 1000;
                textViewTime.setTextColor(getRedHue((int) timeLeft));
                textViewTime.setText(String.valueOf(timeLeft));
            }

            public void onFinish() {
                timeLeft = 0;
                if (answered) {
                    textViewTime.setText("");
                } else {
                    // A cross is shown only when time ran out without an answer; an answered
                    // player gets an empty text.
                    textViewTime.setText(NOT_ANSWERED_CROSS);
                }
            }
        }.start();
    }

    private void cancelAnswerTimer() {
        // The timer is null until the first START_TIMER, so the check keeps cancelling safe from
        // exitLobby and END_GAME.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The view is hidden even when no timer ran, so a stale count is never shown on the next
        // card.
        textViewTime.setVisibility(View.GONE);
    }

    /**
     * Maps seconds left to a colour with half alpha. With COLOR_STEP 9 the colour moves from grey
     * toward red as time runs out: 10 s gives (165, 90, 90) and 0 s gives pure red. From 28 s up
     * the colour stays at that of 28 s. Once the player has answered the colour is always
     * translucent black.
     */
    private int getRedHue(int seconds) {
        int value = Math.min(seconds, 28) * COLOR_STEP;
        int alpha = 128;
        if (answered) {
            return Color.argb(alpha, 0, 0, 0);
        }
        return Color.argb(alpha, 255 - value, value, value);
    }

    /**
     * timeLeft is updated by onTick and set to 0 when the timer finishes, so it keeps that value
     * until a new timer starts.
     */
    public boolean timeIsUp() {
        return showTimer && timeLeft <= 0;
    }

    private void configureWebViews() {
        webViewQuestion = findViewById(R.id.learning_lobby_question_webview);
        webViewQuestion.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webViewQuestion.getSettings().setJavaScriptEnabled(true);
        // Both views share one interface object, so what the question page records is what
        // onClickAnswer reads and what the answer page builder uses.
        webViewQuestion.addJavascriptInterface(javaScriptInterface, JAVASCRIPT_INTERFACE);
        // Console and alert logging are attached only outside release mode.
        if (!MeltaVex2.RELEASE_MODE) {
            webViewQuestion.setWebChromeClient(createDebugWebChromeClient());
        }
        webViewAnswer = findViewById(R.id.learning_lobby_answer_webview);
        webViewAnswer.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webViewAnswer.getSettings().setJavaScriptEnabled(true); // enable javascript
        webViewAnswer.addJavascriptInterface(javaScriptInterface, JAVASCRIPT_INTERFACE);
        if (!MeltaVex2.RELEASE_MODE) {
            webViewAnswer.setWebChromeClient(createDebugWebChromeClient());

        }
    }

    private WebChromeClient createDebugWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(final ConsoleMessage message) {
                BYLogger.log(this.getClass().getName(),
                        BYLogSettings.Module.UI,
                        BYLogSettings.Level.d,
                        "console: " + message.message() + " -- From line "
                                + message.lineNumber() + " of "
                                + message.sourceId());

                // Returning true marks the console message as handled after it is logged.
                return true;
            }

            @Override
            public boolean onJsAlert(final WebView view, final String url,
                                     final String message, final JsResult result) {
                BYLogger.log(this.getClass().getName(),
                        BYLogSettings.Module.UI,
                        BYLogSettings.Level.d,
                        "jsAlert: " + message + " -- URL " + url);

                // Alerts are logged and then left to the default handling.
                return super.onJsAlert(view, url, message, result);
            }
        };
    }

    private void exitLobby() {
        unregisterBroadcastReceiver();
        cancelAnswerTimer();
        // A leave message is sent only when a lobby was loaded; the receiver and timer are stopped
        // before navigating to the join screen.
        if (mCurrentLobby != null) {
            mGameWebSocketClient.sendLeaveMessage(mCurrentLobby);
        }
        goToJoinLobby();
    }
}
