/*
 * Runs one learning session on screen. It shows the current filecard's question or answer in one
 * of two web views, takes the learner's verdict from buttons or from page script through a shared
 * bridge object, and passes it to the BYLearnController singleton. The controller answers through
 * a message receiver that opens finish, abort or statistics dialogs, and the button ids those
 * dialogs return come back through onButtonClick, which repeats, restarts or leaves. The current
 * card and the showsAnswer, showsCrib and twistCards flags are shared by most methods and decide
 * which HTML builder fills which view. On pause the whole controller is serialized to a private
 * file, and on resume it is read back and re-attached.
 */
package com.meltavex.meltavex2.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYRegistrationService;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnController;
import com.meltavex.meltavex2.logical.learnmethod.BYMessage;
import com.meltavex.meltavex2.logical.learnmethod.BYMessageReceiver;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYLearnSession;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.ui.dialog.BYAlertDialog;
import com.meltavex.meltavex2.ui.dialog.BYCribDialog;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.dialog.BYDialogEventReceiver;
import com.meltavex.meltavex2.ui.dialog.BYOnlineStatisticsDialog;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecard;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecardAnswer;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecardCrib;
import com.meltavex.meltavex2.ui.html.BYHTMLBuilderFilecardQuestion;
import com.meltavex.meltavex2.ui.html.BYJavaScriptInterface;
import com.meltavex.meltavex2.ui.util.BYViewUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Activity for learning filecards.
 */

public class BYLearningActivity extends BYAbstractMenuActivity implements BYDialogEventReceiver {


    /**
     * Action ids handed to dialogs and matched with equals in onButtonClick, so each value must
     * stay distinct and must match the id given when the dialog is created.
     */
    public static final String ACTION_ACCEPT_ABORT = "show_statistics";
    public static final String ACTION_LEAVE = "leave";
    private static final String ACTION_REPEAT_ONLY_NOT_KNOWN = "repeat_not_known";
    private static final String ACTION_REPEAT_ALL = "repeat_all";
    /**
     * Public so dialog code can return them; onButtonClick compares them by value, and each branch
     * stores the rated flag or continues the stop flow.
     */
    public static final String POSITIVE_FEEDBACK_YES = "positiveFeedbackYesButton";
    public static final String NEGATIVE_FEEDBACK_YES = "negativeFeedbackYesButton";
    public static final String NEGATIVE_OR_POSITIVE_FEEDBACK_NO = "negativeFeedbackNoButton";
    public static final String POSITIVE_FEEDBACK_LATER = "positiveFeedbackLaterButton";
    /**
     * Used twice: as the name under which the bridge object is exposed to page script in both web
     * views, and as the Bundle key for saving that object.
     */
    public static final String JAVASCRIPT_INTERFACE = "BYJavaScriptInterface";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String FILECARD = "filecard";
    private static final String SHOWED_ANSWER = "showed_answer";
    protected static final String INTENT_PAYLOAD_LEARN_CONTROLLER = "learn_controller";
    private static final String SHOWED_CRIB = "showed_crib";

    /**
     * The main webview containing and displaying filecard's question or answer.
     * Animation is done by flipping between the questionWebView and the answerWebView via a viewswitcher.
     */
    private WebView webViewQuestion;
    /**
     * Renders the answer side. Both web views share the single javaScriptInterface instance.
     */
    private WebView webViewAnswer;
    /**
     * The view switcher flips between the question and answer web views. The button flipper swaps
     * the matching button rows.
     */
    private BYFilecardViewSwitcher filecardViewSwitcher;
    private BYButtonRowViewFlipper buttonRowViewFlipper;
    /**
     * Card currently on screen. It is null before the first card, and it becomes null again when
     * the controller returns no next card.
     */
    private BYFilecard filecard;
    /**
     * Bridge holding multiple-choice selections and the cloze result. It is saved in the Bundle so
     * selections survive a recreation of the activity.
     */
    private BYJavaScriptInterface javaScriptInterface;
    private boolean alreadyAnswered;

    /**
     * Stays null until onCreateOptionsMenu inflates the menu.
     */
    private MenuItem twistedMenuItem = null;

    /**
     * Name of the file in the app's private storage. onPause writes it, onResume reads it, and
     * onCreate deletes it on a fresh start.
     */
    private String learnSessionFilename = "learnSession"; 
    /**
     * True once the answer side is shown. showFilecard and changeTwistedState use it to choose
     * which side to re-render, and showNextQuestion resets it.
     */
    private boolean showsAnswer = false;
    private boolean showsCrib = false;

    /**
     * Kept so the favourite icon can be changed after the menu is built. While it is null,
     * switchFavouriteButtonVisibility does nothing.
     */
    private Menu menu = null;

    /**
     * boolean for detecting if animation should be done or not.
     * Animation is not done when showing the first card, because in that case the user has no previous view to compare the animation.
     */
    private boolean animationActivated = false; 
    /**
     * Set by onClickHomeButton. When ACTION_LEAVE arrives in onButtonClick, it makes the activity
     * open the home screen before finishing, and is then cleared.
     */
    private boolean homeButtonPressed = false;
    /**
     * When true on a text card, the question view gets the answer builder and the answer view gets
     * the question builder.
     */
    private boolean twistCards = false;   /// per default: don't twist cards.
    /**
     * Loaded in onCreate. When true, crib HTML is appended to both sides, and the flag is passed
     * to the question button row.
     */
    private boolean showAlwaysCrib = false;

	/**
	 * Maps controller message ids to UI reactions. The dialogs opened here report their button ids
	 * back to onButtonClick, and ids not listed in the switch are ignored.
	 */
	private BYMessageReceiver messageReceiver  = new BYMessageReceiver(){
		@Override
		public void sendMessage(BYMessage message) {
			switch (message.getMessageId()) {
			case BYLearnController.MSG_END_LEARNING:
				finish();
			break;
			case BYLearnController.MSG_CONFIRM_ABORT:
                BYDialogCreator.getInstance(BYLearningActivity.this).createConfirmAbortOfExam(ACTION_ACCEPT_ABORT);
			break;
			// With session voting built in, both finish messages open the voting statistics.
			// Otherwise long-term mode gets a plain finished dialog, and the exam gets the repeat
			// choices.
			case BYLearnController.MSG_LONG_TERM_MEMORY_FINISHED:
                if (BuildConfig.ENABLE_SESSION_VOTING) {
                    showStatisticAndVoting();
                } else {
                    BYDialogCreator.getInstance(BYLearningActivity.this).createLongTermMemoryModeFinished(BYLearningActivity.ACTION_LEAVE);
                }
			break;
			case BYLearnController.MSG_SHOW_STATS:
				showOnlineStatistics();
			break;
			case BYLearnController.MSG_CHOOSE_OPTIONS_ON_FINISH_EXAM:
                if (BuildConfig.ENABLE_SESSION_VOTING) {
                    showStatisticAndVoting();
                } else {
                    showOnlineStatisticsAndEndExam();
                }
			break;
			case BYLearnController.MSG_EXAM_FINISHED:
				showOnlineStatisticsAndDismiss(R.string.learning_exam_finished_short);
			break;
	}
            }
	};

    /**
     * Registers the receiver under the RECEIVER_UI key. onResume repeats this registration after
     * it restores controller state from the file.
     */
    private void initLearnController() {
    	 BYLearnController.getInstance().addMessageReceiver(BYLearnController.RECEIVER_UI, messageReceiver);
    }

	/**
	 * Serializes the whole controller singleton into the private file and overwrites any earlier
	 * snapshot. Any failure is only logged, which leaves no new snapshot behind.
	 */
	@Override
    public void onPause() {
        super.onPause();
        BYLogger.log("BYLearnController",  BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i, "BYLearning Activty onPause");
        // The pause mark and the preparation must come before writeObject, so that the written
        // object already carries both.
        BYLearnController.getInstance().getSession().beginPause();
        BYLearnController.getInstance().prepareForSerialization();
        try {
        	FileOutputStream os = getApplicationContext().openFileOutput(learnSessionFilename, MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(os);
            oos.writeObject(BYLearnController.getInstance());
            oos.close();
        } catch (Exception e) {
        	BYLogger.log(getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e));
        }
        
    }
    
    /**
     * Restores the controller from the snapshot file if one exists, re-attaches the UI receiver
     * and ends the session pause. It then makes sure a card is on screen. A failed restore is only
     * logged, and the card refresh below still runs.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	BYLogger.log("BYLearnController",  BYLogSettings.Module.LEARNMETHOD, BYLogSettings.Level.i, "BYLearning Activty onResume");
    	try {
    		 File file  = getApplicationContext().getFileStreamPath(learnSessionFilename);
    		 // This return also skips the card refresh at the end of the method; on a fresh start,
    		 // onCreate has already shown the first card and deleted the file.
    		 if (file.exists() == false) return;
    		 FileInputStream is = getApplicationContext().openFileInput(learnSessionFilename);
    		 ObjectInputStream ois = new ObjectInputStream(is);
    		 BYLearnController restoredController = (BYLearnController) ois.readObject();
    		 ois.close();
    		 BYLearnController.getInstance().setLearnControllerAfterRestore(restoredController);
    		 BYLearnController.getInstance().restoreLearnController(restoredController);
    		 BYLearnController.getInstance().addMessageReceiver(BYLearnController.RECEIVER_UI, messageReceiver);
    		 BYLearnController.getInstance().getSession().endPause();
    	} catch (Exception e) {
    		BYLogger.log(getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e));
    	}
    	
    	// With no card, the next one is fetched and shown. Otherwise only the question view's HTML
    	// is reloaded; the visible side is not switched.
    	if (filecard==null) {
            BYLogger.crashlyticsLog(new Exception("filecard is null (keine Ahnung warum)"));
    		showNextQuestion();
    	} else {
    		loadQuestion(filecard);
    	}

    }

    /**
     * Restores the card, the side flags and the bridge from the Bundle. It wires the web views,
     * buttons and settings, registers the message receiver, and on a fresh start shows the first
     * card and removes any old snapshot.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState!=null) {
            filecard = (BYFilecard) savedInstanceState.getSerializable(FILECARD);
            showsAnswer = savedInstanceState.getBoolean(SHOWED_ANSWER, false);
            showsCrib =  savedInstanceState.getBoolean(SHOWED_CRIB, false);
            // setContext(this) points the restored bridge at the new activity instance.
            javaScriptInterface = (BYJavaScriptInterface) savedInstanceState.getSerializable(JAVASCRIPT_INTERFACE);
            if (javaScriptInterface != null) {
                javaScriptInterface.setContext(this);
                BYLogger.log(getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.d, Arrays.toString(javaScriptInterface.getSelections()));
            }
        }

        // The bridge must exist before configureWebViews, which registers this object in both web
        // views.
        if (javaScriptInterface == null) {
            javaScriptInterface = new BYJavaScriptInterface(this);
        }

        configureWebViews();

        filecardViewSwitcher = findViewById(R.id.learning_filecard_viewswitcher);
        buttonRowViewFlipper = findViewById(R.id.learning_buttonrow_viewswitcher);

        // Buttons are keyed by their resource id, so the flipper receives each button together
        // with its id.
        SparseArray<Button> buttonList = new SparseArray<>();
        buttonList.put(R.id.learning_crib_button, findViewById(R.id.learning_crib_button));
        buttonList.put(R.id.learning_answer_button, findViewById(R.id.learning_answer_button));
        buttonList.put(R.id.learning_notknown_button, findViewById(R.id.learning_notknown_button));
        buttonList.put(R.id.learning_known_button, findViewById(R.id.learning_known_button));
        buttonList.put(R.id.learning_continuelearning_button, findViewById(R.id.learning_continuelearning_button));

        buttonRowViewFlipper.setButtons(buttonList);

        // The two settings are decoded differently: twisting is on only when the stored value is
        // 0, and always-crib only when it is 1. A stored 2 turns both off.
        twistCards = (MeltaVex2.dataManager().getSettingsDAO().loadIntegerValue("twist_question_answer") == 0);
        showAlwaysCrib = (MeltaVex2.dataManager().getSettingsDAO().loadIntegerValue("always_show_crib") == 1);

        initLearnController();

        // On a fresh start filecard is still null here, so the first card is shown with
        // animationActivated still false and therefore without animation. The flag is set
        // afterwards, so later cards animate.
        if (savedInstanceState==null) {

            if (filecard == null) {
                showNextQuestion();
                animationActivated = true;
            } else {
                if (showsAnswer) {
                    showAnswer(filecard, false);
                } else {
                    showQuestion(filecard, false);
                }
            }
        }

        forceShowTopMenuIcon();

        // A fresh start deletes any leftover snapshot so onResume does not restore an old session.
        // On recreation the file is kept, so onResume can restore from it.
        if (savedInstanceState==null) {
            File file  = getApplicationContext().getFileStreamPath(learnSessionFilename);
            if (file.exists()) file.delete();
        }
    }

    /**
     * Both views get the same setup: JavaScript on, the bridge registered under
     * JAVASCRIPT_INTERFACE, and a logging chrome client outside release mode.
     */
    private void configureWebViews(){
        webViewQuestion = findViewById(R.id.learning_question_webview);
        webViewQuestion.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webViewQuestion.getSettings().setJavaScriptEnabled(true);
        webViewQuestion.addJavascriptInterface(javaScriptInterface, JAVASCRIPT_INTERFACE);
        if (!MeltaVex2.RELEASE_MODE) {
            webViewQuestion.setWebChromeClient(createDebugWebChromeClient());
        }

        webViewAnswer = findViewById(R.id.learning_answer_webview);
        webViewAnswer.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webViewAnswer.getSettings().setJavaScriptEnabled(true);
        webViewAnswer.addJavascriptInterface(javaScriptInterface, JAVASCRIPT_INTERFACE);
        if (!MeltaVex2.RELEASE_MODE) {
            webViewAnswer.setWebChromeClient(createDebugWebChromeClient());
        }
    }

    /**
     * Debug-only client that writes page console output and alert texts to the log.
     * onConsoleMessage returns true to mark the message as handled, while alerts still get the
     * default handling.
     */
    private WebChromeClient createDebugWebChromeClient(){
        return new WebChromeClient(){

            public boolean onConsoleMessage(ConsoleMessage cmsg)
            {
                BYLogger.log(getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.d,
                        "console: "+ cmsg.message() + " -- From line "
                        + cmsg.lineNumber() + " of "
                        + cmsg.sourceId());
                return true;
            }

            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                BYLogger.log(getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.d,
                        "jsAlert: "+ message + " -- URL " + url);
                return super.onJsAlert(view, url, message, result);
            }
        };
    }

    /**
     * Stores the menu and the twist item first, because updateTwistedMenuItem and
     * switchFavouriteButtonVisibility both depend on them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu_p) {
        getMenuInflater().inflate(R.menu.menu_learning, menu_p);
        twistedMenuItem = menu_p.findItem(R.id.menu_learning_twisted);
        this.menu = menu_p;
        updateTwistedMenuItem();
        switchFavouriteButtonVisibility();
        return super.onCreateOptionsMenu(menu_p);
    }


    /**
     * The item is visible only for text cards and only when the build flag allows twisting. Icon 1
     * means not twisted and icon 2 means twisted.
     */
    private void updateTwistedMenuItem() {
        if ( (filecard instanceof BYFilecardText) && BuildConfig.ENABLE_TWIST_CARDS) {
            twistedMenuItem.setVisible(true);
            if (twistCards == false){
                BYViewUtil.tintItemIcon(this, ContextCompat.getDrawable(this, R.drawable.ic_question_answer_twisted_1), R.color.ActionBarItemColor);
                twistedMenuItem.setIcon(R.drawable.ic_question_answer_twisted_1);
            }else{
                BYViewUtil.tintItemIcon(this, ContextCompat.getDrawable(this, R.drawable.ic_question_answer_twisted_2), R.color.ActionBarItemColor);
                twistedMenuItem.setIcon(R.drawable.ic_question_answer_twisted_2);
            }
        }  else {
            twistedMenuItem.setVisible(false);
        }
    }

    /**
     * Every handled item still falls through to the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_learning_stop :
                	learningStopped();
                    break;

                case R.id.action_favourite :
                    favouriteFilecard();
                    break;

                case R.id.menu_learning_statistics :
                    showOnlineStatistics();
                    break;

                case R.id.menu_learning_twisted :
                    changeTwistedState();
            }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Continues the stop flow after the rating dialog has been answered. It matches the second
     * half of learningStopped without the rating check, so the rating dialog is not shown again.
     */
    public void learningStoppedAfterRateDialog(){
        BYLearnController.getInstance().saveHistory();
    	if (BYLearnController.getInstance().isExamMode()) {
            BYDialogCreator.getInstance(this).createConfirmAbortOfExam(ACTION_ACCEPT_ABORT);
    	} else { 
    		showOnlineStatisticsAndDismiss(0);
    	}
        
    }
    
    /**
     * Saves history and, after a session longer than 2 * 60 * 1000 = 120000 ms that has not been
     * rated, shows the rating dialog and returns. For example, a 90-second session skips the
     * rating prompt. After the prompt, the flow resumes from onButtonClick.
     */
    public void learningStopped(){
        if(BYLearnController.getInstance() != null) {
            BYLearnController.getInstance().saveHistory();
            if (BYLearnController.getInstance().getSession().getDuration() > 2 * 60 * 1000) {
                SharedPreferences prefs = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, MODE_PRIVATE);
                if (prefs.getBoolean("app_rated_on_store", false) == false) {
                    BYDialogCreator.getInstance(this).createDoYouLikeOurAppDialog();
                    return;
                }
            }
        }

        // Exam mode asks for confirmation first. Otherwise the closing statistics open with 0,
        // meaning no extra message.
        if (BYLearnController.getInstance().isExamMode()) {
            BYDialogCreator.getInstance(this).createConfirmAbortOfExam(ACTION_ACCEPT_ABORT);
        } else {
            showOnlineStatisticsAndDismiss(0);
        }
    }

    /**
     * Toggles the flag on the card object, stores it by card id and refreshes the statistics
     * overview. The icon is then read back from storage, not from the object.
     */
    private void favouriteFilecard() {
        filecard.setFavourite(!filecard.isFavourite());
        MeltaVex2.dataManager().getFilecardUserDataDAO().favouriteFilecard(filecard.getFilecardId(), filecard.isFavourite());
        MeltaVex2.dataManager().getStatisticsOverviewDAO().updateStatisticsOverviewTable();
        switchFavouriteButtonVisibility();
    }

    /**
     * The star icon is chosen by a storage lookup on the current card's id, filled when the card
     * is a favourite.
     */
    public void switchFavouriteButtonVisibility(){
        if(menu != null) {
            int iconId;
            if (MeltaVex2.dataManager().getFilecardUserDataDAO().loadFavouriteByCardId(filecard.getFilecardId())) {
                iconId = R.drawable.ic_action_star_filled;
            } else {
                iconId = R.drawable.ic_action_star;
            }
            menu.findItem(R.id.action_favourite).setIcon(ContextCompat.getDrawable(this,iconId));
        }
    }

	/**
	 * Saves history and clears the controller's exam learn history when the activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();		
		BYLearnController.getInstance().saveHistory();
		BYLearnController.getInstance().setExamLearnHistory(null);
	}

	/**
	 * The flag is set before branching. In exam mode, an abort message goes to the engine instead
	 * of leaving at once; otherwise the home screen chosen by PIE_CHART_HOME_SCREEN opens and this
	 * activity finishes.
	 */
	private void onClickHomeButton() {
    	homeButtonPressed = true;
    	if (BYLearnController.getInstance() != null) {
    		if(BYLearnController.getInstance().isExamMode()) {
    			BYLearnController.getInstance().sendMessage(new BYMessage(BYLearnController.RECEIVER_ENGINE, BYLearnController.MSG_ABORT_LEARNING));
    		} else {
                startActivity(BuildConfig.PIE_CHART_HOME_SCREEN ? new Intent(this, BYHomePieChartActivity.class) : new Intent(this, BYHomeActivity.class));
    			finish();
    		}
    	}
	}

    /**
     * Hides the keyboard and records the answer time before the null check. Multiple choice is
     * graded and marked at once; cloze asks the page for its inputs and leaves showing and marking
     * to showAnswerCloze; text cards only flip, and the known buttons mark them later.
     */
    public void onClickAnswer(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(getCurrentFocus()!=null && imm!=null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        BYLearnController.getInstance().getAnswerStatistics().setAnswerTime(System.currentTimeMillis());

        if(filecard == null) return;

        if(filecard instanceof BYFilecardMultipleChoice) {
            boolean[] selections = javaScriptInterface.getSelections();
            boolean rightAnswered = BYLearnController.getInstance().compareMultipleChoiceResult(selections);
            try {
                BYLearnController.getInstance().markCurrentFilecard(rightAnswered);
                new SharedPreferencesUtil(getApplicationContext()).increaseChangedCounter();
            } catch(Exception e) {
                BYLogger.log("BYLearningActivity:onClickAnswer learnController.markCurrentFilecard(rightAnswered);", BYLogSettings.Module.UI,BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e));
                BYDialogCreator.getInstance(this).createUnexpectedExceptionBugReport();
            }
        } else if (filecard instanceof BYFilecardCloze) {
            // A javascript: URL runs getInputValues() inside the question page rather than loading
            // a new page.
            webViewQuestion.loadUrl("javascript:getInputValues()");
        }

        if(!(filecard instanceof BYFilecardCloze)) {
            showAnswer(filecard,true);
        }
    }

    /**
     * Shows the answer first, then marks the card with the bridge's cloze result. If marking
     * fails, it is logged, a bug-report dialog opens, and the answer stays visible.
     */
    public void showAnswerCloze() {
        showAnswer(this.filecard, true);
        try {
            BYLearnController.getInstance().markCurrentFilecard(javaScriptInterface.isClozeCorrect());
            new SharedPreferencesUtil(getApplicationContext()).increaseChangedCounter();
        } catch(Exception e) {
            BYLogger.log("BYLearningActivity:onClickAnswer learnController.markCurrentFilecard(rightAnswered);", BYLogSettings.Module.UI,BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e));
            BYDialogCreator.getInstance(this).createUnexpectedExceptionBugReport();
        }
    }

    /**
     * Saves the bridge, the card and both side flags, which onCreate reads back under the same
     * keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(JAVASCRIPT_INTERFACE, javaScriptInterface);
        outState.putSerializable(FILECARD, filecard);
        outState.putSerializable(SHOWED_ANSWER, showsAnswer);
        outState.putSerializable(SHOWED_CRIB, showsCrib);
    }

    public void onClickCrib(View view) {
        showCrib(filecard);
    }

    /**
     * Gives the crib dialog this activity and the card before showing it with the tag cribDialog.
     */
    public void showCrib(BYFilecard filecard) {
        BYCribDialog dialog = new BYCribDialog();
        dialog.setActivity(this);
        dialog.setFilecard(filecard);
        dialog.show(getSupportFragmentManager(), "cribDialog");
    }

    /**
     * The twist icon is refreshed after advancing, because the new card may be of a different
     * type.
     */
    public void onClickContinue(View view) {
        showNextQuestion();
        updateTwistedMenuItem();
    }

    /**
     * Marks the card as known and advances. If marking throws, a bug-report dialog opens, but the
     * next card is still shown.
     */
    public void onClickKnown(View view) {
        try {
            BYLearnController.getInstance().markCurrentFilecard(true);
            new SharedPreferencesUtil(getApplicationContext()).increaseChangedCounter();
        } catch (Exception e) {
            BYLogger.log("BYLearningActivity:onClickKnown learnController.markCurrentFilecard(true);", BYLogSettings.Module.UI, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e));
            BYDialogCreator.getInstance(this).createUnexpectedExceptionBugReport();
        }
        showNextQuestion();
        updateTwistedMenuItem();
    }

    public void onClickNotKnown(View view) {
        try {
            BYLearnController.getInstance().markCurrentFilecard(false);
            new SharedPreferencesUtil(getApplicationContext()).increaseChangedCounter();
        } catch (Exception e) {
            BYLogger.log("BYLearningActivity:onClickNotKnown learnController.markCurrentFilecard(false);", BYLogSettings.Module.UI, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e));
            BYDialogCreator.getInstance(this).createUnexpectedExceptionBugReport();
        }
        showNextQuestion();
        updateTwistedMenuItem();
    }

    /**
     * Fetches the controller's current card, not the next one, only when none is held, and tells
     * the bridge the number of choices for multiple choice. It re-renders the side given by
     * showsAnswer without switching views, and clears both views when there is no card.
     */
    public void showFilecard() {
        if(filecard == null) {
            filecard = BYLearnController.getInstance().getCurrentFilecard();
            if(filecard != null && filecard instanceof BYFilecardMultipleChoice) {
                javaScriptInterface.setNumberOfChoices(((BYFilecardMultipleChoice) filecard).getChoices().size());
            }
        }

        if(filecard != null) {
            if(showsAnswer == true) {
                loadAnswer(filecard);
            } else {
                loadQuestion(filecard);
            }
        } else {
            didFinishLearning();
        }
    }

    /**
     * Sets the flag and blanks the answer view before loading, so the old answer is not seen
     * during the flip. It then switches the view and the button row.
     */
    public void showAnswer(BYFilecard fc, boolean animation) {
        showsAnswer = true;
        webViewAnswer.loadData("", "text/html", "UTF-8");
        loadAnswer(fc);
        filecardViewSwitcher.showAnswerView(animation);
        buttonRowViewFlipper.showAnswerButtons(animation, fc);
    }

    /**
     * Does not reset showsAnswer; only showNextQuestion does that.
     */
    public void showQuestion(BYFilecard fc, boolean animation) {
        webViewQuestion.loadData("", "text/html", "UTF-8");
        loadQuestion(fc);
        filecardViewSwitcher.showQuestionView(animation);
        buttonRowViewFlipper.showQuestionButtons(animation, fc, showAlwaysCrib);
    }

    /**
     * A null from the controller still overwrites the field, but leaves the flags, the views and
     * the favourite icon as they were. A new card resets all side flags before it is rendered.
     */
    public void showNextQuestion() {
        filecard = BYLearnController.getInstance().nextFilecard();
        if (filecard != null) {
            showsAnswer = false;
            showsCrib = false;
            alreadyAnswered = false;

            // The bridge is told the number of choices before the question is rendered.
            if(filecard != null && filecard instanceof BYFilecardMultipleChoice) {
                javaScriptInterface.setNumberOfChoices(((BYFilecardMultipleChoice) filecard).getChoices().size());
            }

            showQuestion(filecard, animationActivated);
            switchFavouriteButtonVisibility();
        }
    }

    /**
     * Shows the running session's statistics in a dialog that does not end the session.
     */
    public void showOnlineStatistics() {
        BYOnlineStatisticsDialog dialog = BYOnlineStatisticsDialog.newInstance(true, false);
        dialog.setSession(BYLearnController.getInstance().getSession());
        dialog.show(getSupportFragmentManager(), "onlineStatisticsDialog");
    }

    /**
     * errorMessage is a string resource id. A value above 0 selects the overload that shows it,
     * and 0, as passed from the stop flow, means no message. Without session voting, the positive
     * button is enabled.
     */
    public void showOnlineStatisticsAndDismiss(int errorMessage) {
        BYOnlineStatisticsDialog dialog;
        if (errorMessage > 0) {
            dialog = BYOnlineStatisticsDialog.newInstance(false, true, errorMessage);
        } else {
            dialog = BYOnlineStatisticsDialog.newInstance(false, true);
        }
        dialog.setSession(BYLearnController.getInstance().getSession());
        if (!BuildConfig.ENABLE_SESSION_VOTING) {
            dialog.setPositiveButton(true);
        }
        dialog.setIsUpdating(false);
        dialog.show(getSupportFragmentManager(), "onlineStatisticsDialogDismiss");
    }

    /**
     * Offers the repeat choices. Repeating only wrong answers is offered only when the wrong count
     * is above 0; with 0 wrong, only repeat all and end remain. Each button returns its action id
     * to onButtonClick.
     */
    public void showOnlineStatisticsAndEndExam() {
        BYOnlineStatisticsDialog dialog = BYOnlineStatisticsDialog.newInstance(false, false);
        BYLearnSession session = BYLearnController.getInstance().getSession();
        dialog.setSession(session);
        if (session.getWrongAnsweredCount() > 0) {
            dialog.setPositiveButton(getString(R.string.learning_exam_unfinished_only_wrong), ACTION_REPEAT_ONLY_NOT_KNOWN);
        }
        dialog.setNeutralButton(getString(R.string.learning_exam_unfinished_all), ACTION_REPEAT_ALL);
        dialog.setNegativeButton(getString(R.string.learning_exam_unfinished_end), ACTION_LEAVE);
        dialog.setIsUpdating(false);
        dialog.setShowRepeatText(true);
        dialog.show(getSupportFragmentManager(), "onlineStatisticsDialogExamFinished");
    }

    /**
     * Offers the same three choices as showOnlineStatisticsAndEndExam, in a plain alert dialog
     * with a negative mood title.
     */
    public void showRepeatDialogAndEndExam() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.learning_exam_finished_short), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.repeat));
        if (BYLearnController.getInstance().getSession().getWrongAnsweredCount() > 0) {
            dialog.setPositiveButton(getString(R.string.learning_exam_unfinished_only_wrong), ACTION_REPEAT_ONLY_NOT_KNOWN);
        }
        dialog.setNeutralButton(getString(R.string.learning_exam_unfinished_all), ACTION_REPEAT_ALL);
        dialog.setNegativeButton(getString(R.string.learning_exam_unfinished_end), ACTION_LEAVE);
        dialog.show(getSupportFragmentManager(), "onlineStatisticsDialogExamFinished");
    }

    /**
     * The repeat text is shown only in long-term memory mode.
     */
    void showStatisticAndVoting() {
        BYOnlineStatisticsDialog dialog = BYOnlineStatisticsDialog.newInstance(false, true);
        dialog.setSession(BYLearnController.getInstance().getSession());
        dialog.setIsUpdating(false);
        dialog.setShowRepeatText(false);
        if (BYLearnController.getInstance().isLongTermMemoryMode()) {
            dialog.setShowRepeatText(true);
        }
        dialog.show(getSupportFragmentManager(), "onlineStatisticsDialogExamFinished");
    }

	/**
	 * Only text cards can be twisted. The flag flips, the icon updates, and the current side is
	 * re-rendered with animation.
	 */
	public void changeTwistedState(){
        if (!(filecard instanceof BYFilecardText)) {
            return;
        }
        twistCards = !twistCards;
        updateTwistedMenuItem();
        if (showsAnswer == false) {
            showQuestion(filecard, true);
        } else {
            showAnswer(filecard, true);
        }
	}

    /**
     * For a text card with twisting on, the answer view is filled by the question builder; in
     * every other case the answer builder is used.
     */
    public void loadAnswer(BYFilecard filecard) {
        BYHTMLBuilderFilecard htmlBuilderFilecard;
        if ((filecard instanceof BYFilecardText) && (twistCards == true)) {
            htmlBuilderFilecard = new BYHTMLBuilderFilecardQuestion(this,javaScriptInterface);
        } else {
            htmlBuilderFilecard = new BYHTMLBuilderFilecardAnswer(this,javaScriptInterface);
        }
        showCribInCaseOfShowAlwaysCribIsActivated(htmlBuilderFilecard);
        BYWebViewActivity.loadContentToWebview(webViewAnswer, filecard, htmlBuilderFilecard, BYWebViewActivity.BODY_STYLE_CLASS_LEARN);
    }

    public void loadQuestion(BYFilecard filecard) {
		BYHTMLBuilderFilecard htmlBuilderFilecard;
        if ((filecard instanceof BYFilecardText) && (twistCards == true)) {
            htmlBuilderFilecard = new BYHTMLBuilderFilecardAnswer(this,javaScriptInterface);
        } else {
            htmlBuilderFilecard = new BYHTMLBuilderFilecardQuestion(this,javaScriptInterface);
        }
        showCribInCaseOfShowAlwaysCribIsActivated(htmlBuilderFilecard);
        BYWebViewActivity.loadContentToWebview(webViewQuestion, filecard, htmlBuilderFilecard, BYWebViewActivity.BODY_STYLE_CLASS_LEARN);
	}

    /**
     * Reads the field filecard, not the card passed to loadAnswer or loadQuestion; the two match
     * when those are called with the current card.
     */
    public void showCribInCaseOfShowAlwaysCribIsActivated(BYHTMLBuilderFilecard htmlBuilderFilecard) {
        if(showAlwaysCrib == true) {
            BYHTMLBuilderFilecardCrib cribBuilder = new BYHTMLBuilderFilecardCrib(this);
            htmlBuilderFilecard.setAdditionalBodyContaint(cribBuilder.addGribIfAvailable(filecard));
        }
    }

    /**
     * Blanks both views once the controller has no card left.
     */
    public void didFinishLearning() {
        webViewQuestion.loadData("", "text/html", "UTF-8");
        webViewAnswer.loadData("", "text/html", "UTF-8");
    }

    /**
     * onStart and onStop only call the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    /**
     * Back goes through the same stop flow as the menu's stop item instead of closing directly.
     */
    @Override
    public void onBackPressed() {
        learningStopped();
    }

    /**
     * Handles every button id returned by the rating, abort and statistics dialogs. The rating
     * answers first store the rated flag, except for later, and continue the stop flow. The
     * remaining ids show statistics, leave, or restart questions.
     */
    @Override
    public void onButtonClick(String buttonInteractionId) {
        if(buttonInteractionId.equals(NEGATIVE_OR_POSITIVE_FEEDBACK_NO)) {
            SharedPreferences prefs = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean("app_rated_on_store", true);
            // commit writes synchronously, so the flag is stored before the stop flow continues.
            prefsEditor.commit();
            learningStoppedAfterRateDialog();
            return;
        } else if (buttonInteractionId.equals(NEGATIVE_FEEDBACK_YES)) {
            SharedPreferences prefs = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean("app_rated_on_store", true);
            prefsEditor.commit();

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.rating_feedback_support_email)});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.rating_feedback_title));
            // The stop flow continues before the mail chooser opens, which carries the support
            // address and subject.
            learningStoppedAfterRateDialog();
            startActivity(Intent.createChooser(intent, ""));
        }
        // Plain if is used instead of else-if, but the ids are distinct, so at most one branch
        // matches.
        if (buttonInteractionId.equals(POSITIVE_FEEDBACK_YES)) {
            SharedPreferences prefs = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean("app_rated_on_store", true);
            prefsEditor.commit();
            learningStoppedAfterRateDialog();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(BYRegistrationService.APPSTORE_LINK));
            startActivity(intent);
        }
        // Later does not store the rated flag, so the next stop after a long session asks again.
        if(buttonInteractionId.equals(POSITIVE_FEEDBACK_LATER)) {
            learningStoppedAfterRateDialog();
            return;
        }
        if(buttonInteractionId.equals(ACTION_ACCEPT_ABORT)) {
            if (BuildConfig.ENABLE_SESSION_VOTING) {
                showStatisticAndVoting();
            } else {
                showOnlineStatisticsAndEndExam();
            }
        }
        // Ends learning in the controller before finishing, and opens the home screen only if the
        // home button started this exit.
        if(buttonInteractionId.equals(ACTION_LEAVE)) {
        	BYLearnController.getInstance().endLearning();
        	if (homeButtonPressed) {
        		homeButtonPressed = false;
                startActivity(BuildConfig.PIE_CHART_HOME_SCREEN ? new Intent(this, BYHomePieChartActivity.class) : new Intent(this, BYHomeActivity.class));
        	}
        	finish();
        	return;
        }
        // Asks the engine to repeat only wrongly answered cards, then shows the first of them.
        if(buttonInteractionId.equals(ACTION_REPEAT_ONLY_NOT_KNOWN)) {
        	BYLearnController.getInstance().sendMessage(new BYMessage(BYLearnController.RECEIVER_ENGINE, BYLearnController.MSG_REPEAT_WRONG_ANSWERED));
        	showNextQuestion();
        	return;
        }
        if(buttonInteractionId.equals(ACTION_REPEAT_ALL)) {
        	// The restart goes to the controller receiver, not the engine, before the next card is
        	// shown.
        	BYLearnController.getInstance().sendMessage(new BYMessage(BYLearnController.RECEIVER_CONTROLLER, BYLearnController.MSG_RESTART));
        	showNextQuestion();
        	return;
        }
    }

    /**
     * Layout resource for this screen, supplied through the base-class hook.
     */
    @Override
    protected int getLayout() {
        return R.layout.contentview_learning;
    }

    /**
     * Navigation menu resource for this screen.
     */
    @Override
    protected int getMenu() {
        return R.menu.navmenu_learning;
    }
}
