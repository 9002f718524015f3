/*
 * Builds and shows the app's modal alert dialogs. Each public create method fills a BYAlertDialog
 * or BYListenerAlertDialog with a title, a mood, a message and buttons taken from string resources
 * or arguments, then shows it through the support fragment manager of one shared activity under a
 * fixed tag. That activity sits in a static field that every construction overwrites, so all
 * instances, old or new, resolve strings and show dialogs against whichever activity was passed
 * last. Dialogs that need follow-up work take a Callable, either from the caller or built inline.
 * These callbacks may finish the activity, start another screen, open a web page or store listing,
 * or resend a lobby join. Plain dialogs instead attach string ids to their buttons.
 */
package com.meltavex.meltavex2.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.SpannableString;

import androidx.fragment.app.FragmentActivity;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.ui.BYHomePieChartActivity;
import com.meltavex.meltavex2.ui.BYSSOLoginActivity;

import java.util.concurrent.Callable;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Holds no per-instance state, so instances are throwaway handles over the static activity, made
 * through the constructor or getInstance; two instances built for different activities end up
 * pointing at the same, most recent one.
 */
public class BYDialogCreator {
    /**
     * Monitor taken only around the write of activity in the constructor; getActivity, the string
     * helpers, every create method and the inline callbacks read the field without taking this
     * lock.
     */
    private static final Object lock = new Object();
    /**
     * Static, so one activity is shared by all instances. Each constructor call sets it, and it is
     * read both when a dialog is built and again when an inline callback later runs. If another
     * creator is made for a second activity before a callback fires, that callback finishes or
     * launches from the second activity, not the one that showed the dialog.
     */
    private static FragmentActivity activity;
    /**
     * Public id that createLoginFailedDialog attaches to its OK button, so code outside this class
     * can match a button press to the login failure dialog by comparing against this constant
     * instead of a literal.
     */
    public static final String LOGIN_FAILED_OK_BUTTON_ID = "LOGIN_FAILED_OK_BUTTON_ID";

    /**
     * Replaces the shared static activity for every instance. A null argument is stored as is, and
     * the next create call then fails with a NullPointerException from getString or
     * getSupportFragmentManager.
     */
    public BYDialogCreator(FragmentActivity activity) {
        synchronized (lock) {
            BYDialogCreator.activity = activity;
        }
    }

    /**
     * Returns a new creator on every call with no caching, so its only lasting effect is the same
     * replacement of the shared activity that the constructor performs.
     */
    public static BYDialogCreator getInstance(FragmentActivity activity) {
        return new BYDialogCreator(activity);
    }

    /**
     * Resolves a resource string through the shared activity, so the text follows that activity's
     * current locale and configuration at the moment the dialog is built.
     */
    private String getString(int id) {
        return activity.getString(id);
    }

    /**
     * Formats the resource string with param as its single format argument;
     * createDoYouLikeOurAppDialog and createGiveAppFeedbackDialog pass the app_name text this way
     * into their rating messages.
     */
    private String getString(int id, String param) {
        return activity.getString(id, param);
    }

    /**
     * Uses getText rather than getString so that styled spans in the resource, such as links, are
     * kept; the max-devices, card-limit and quota dialogs pass this CharSequence straight to
     * setMessage.
     */
    private CharSequence getStringWithLink(int id) {
        return activity.getText(id);
    }

    /**
     * Exposes the shared activity to other code; it returns null until some creator has been
     * constructed, and afterwards whatever activity was passed most recently.
     */
    public static FragmentActivity getActivity() {
        return activity;
    }

    /**
     * The mood passed with each title is handed to BYAlertDialog unchanged. Across this class,
     * error titles pass MOOD_NEGATIVE, notes mostly pass MOOD_NEUTRAL, and neutral or success
     * titles pass MOOD_POSITIVE.
     */
    public void createUnexpectedExceptionBugReport() {
        // Plain BYAlertDialog built with the no-argument constructor: OK gets neither a Callable
        // nor a button id, so a press only closes it.
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.error_unexpected_bugReport));
        dialog.setPositiveButton(getString(android.R.string.ok));
        // The tag error_unexpected_bugReport is also used by createLessonDeletedCannotShareDialog
        // and createLessonPreviouslySharedBugReport, so a FragmentManager lookup by this tag
        // cannot tell those three dialogs apart.
        dialog.show(activity.getSupportFragmentManager(), "error_unexpected_bugReport");
    }

    /**
     * Same shape as the other fixed-text error dialogs: error title, MOOD_NEGATIVE, one OK button;
     * only the message resource and the tag sharing_failed_not_synchronized differ.
     */
    public void createLessonCannotBeSharedNotSynchronizedDialog() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.sharing_failed_not_synchronized));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "sharing_failed_not_synchronized");
    }

    public void createLessonDeletedCannotShareDialog() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.sharing_failed_lesson_deleted));
        dialog.setPositiveButton(getString(android.R.string.ok));
        // Shown under error_unexpected_bugReport, the tag shared with two other methods, instead
        // of a tag of its own.
        dialog.show(activity.getSupportFragmentManager(), "error_unexpected_bugReport");
    }

    /**
     * Error for a lesson that has already been shared; apart from the message resource it is
     * identical to createLessonDeletedCannotShareDialog, tag included.
     */
    public void createLessonPreviouslySharedBugReport() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.sharing_lesson_shared_already));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "error_unexpected_bugReport");
    }

    public void createUnexpectedExceptionMail(String errorMessage) {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        // The resource text is followed by the literal " error: " and then the caller's text. For
        // example, "timeout" ends the message with " error: timeout", and a null errorMessage is
        // appended as the word null by string concatenation.
        dialog.setMessage(getString(R.string.error_unexpected_mail) + " error: " + errorMessage);
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "error_unexpected_mail");
    }

    /**
     * Shows the caller's message verbatim, with no resource lookup, under tag
     * error_server_user_message; the overload below adds a callback under the same tag.
     */
    public void createServerUserMessageError(String message) {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "error_server_user_message");
    }

    public void createServerUserMessageError(String message, Callable<Void> listener) {
        // Same dialog as the one-argument overload, but built by BYListenerAlertDialog.newInstance
        // with the caller's listener and both flags false, the same flags used by
        // noCardsInDatabase and the license dialogs.
        BYAlertDialog dialog = BYListenerAlertDialog.newInstance(listener, false, false);
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "error_server_user_message");
    }

    /**
     * Error with no callback under the tag createNoLessonForCreatingFileCard; the message resource
     * is the only text specific to it.
     */
    public void createNoLessonForCreatingFileCard() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.error_no_lesson_for_creating_fileard));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "createNoLessonForCreatingFileCard");
    }

    /**
     * If initialize is true, the initialize message is shown under the tag "initialize_success".
     * Otherwise the register message is picked from
     * MeltaVex2.SERVER_AUTO_ACTIVATES_ON_REGISTRATION and shown under "register_success".
     */
    public void createRegistrationSuccess(Callable<?> listener, boolean initialize) {
        // Both branches share the caller's listener, the welcome_to_by title and MOOD_POSITIVE;
        // the listener is passed with flags true, false, the same as createRenamingSuccessDialog.
        BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(listener, true, false);
        dialog.setTitle(getString(R.string.welcome_to_by), BYAlertDialog.MOOD_POSITIVE);
        if (initialize) {
            dialog.setMessage(getString(R.string.initialize_success));
            dialog.setPositiveButton(getString(android.R.string.ok));
            dialog.show(activity.getSupportFragmentManager(), "initialize_success");
        } else {
            // The server flag is read each time the dialog is built: true selects
            // register_success_active, false selects register_success_inactive.
            dialog.setMessage(getString(MeltaVex2.SERVER_AUTO_ACTIVATES_ON_REGISTRATION ? R.string.register_success_active : R.string.register_success_inactive));
            dialog.setPositiveButton(getString(android.R.string.ok));
            dialog.show(activity.getSupportFragmentManager(), "register_success");
        }
    }

    public void createRenamingSuccessDialog(Callable<?> listener) {
        BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(listener, true, false);
        dialog.setTitle(getString(R.string.welcome_to_by), BYAlertDialog.MOOD_POSITIVE);
        dialog.setMessage(getString(R.string.renaming_success));
        dialog.setPositiveButton(getString(android.R.string.ok));
        // Reuses the welcome title and the register_success tag of createRegistrationSuccess, so a
        // renaming dialog and a registration dialog share one fragment tag.
        dialog.show(activity.getSupportFragmentManager(), "register_success");
    }

    /**
     * First of the registration input errors (invalid email, empty email, short password,
     * duplicate account, AGB and data-security consent); these differ only in message resource and
     * tag, and none takes a callback.
     */
    public void createInvalidEmail() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.register_invalid_email));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "register_invalid_email");
    }

    public void createEmptyEmail() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.email_empty));
        dialog.setPositiveButton(getString(android.R.string.ok));
        // This tag starts with login_ while its siblings start with register_, so any lookup by
        // tag must use this exact string.
        dialog.show(activity.getSupportFragmentManager(), "login_empty_email");
    }

    public void createPasswordTooShort() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.register_password_too_short));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "register_password_too_short");
    }

    public void createUsernameAlreadyExists() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.register_duplicate_account));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "register_duplicate_account");
    }

    public void createAGBNotAccepted() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.register_agb_not_accepted));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "register_agb_not_accepted");
    }

    public void createDataSecurityNotAccepted() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.register_datasecurity_not_accepted));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "register_datasecurity_not_accepted");
    }

    public void createAddAllSubLessonSelectionDialog(Callable<?> listener) {
        // Confirmation with OK and No; the caller's listener is passed with flags true, true, like
        // the other selection confirmations next to it.
        BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(listener, true, true);
        dialog.setTitle(getString(R.string.catalog_learnselection), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.catalog_learnselection_add));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.setNegativeButton(getString(android.R.string.no));
        dialog.show(activity.getSupportFragmentManager(), "add_all_sublessons_from_selection");
    }

    public void createRemoveAllSubLessonSelection(Callable<?> listener) {
        // Mirror of the add dialog with the remove message and its own tag; the same listener
        // flags and buttons apply.
        BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(listener, true, true);
        dialog.setTitle(getString(R.string.catalog_learnselection), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.catalog_learnselection_remove));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.setNegativeButton(getString(android.R.string.no));
        dialog.show(activity.getSupportFragmentManager(), "remove_all_sublessons_from_selection");
    }

    public void createRemoveAllSelectedItems(Callable<?> listener) {
        BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(listener, true, true);
        // Uses the delete title resource while keeping the OK/No layout and listener flags of the
        // selection dialogs above.
        dialog.setTitle(getString(R.string.delete), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.catalog_selection_remove));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.setNegativeButton(getString(android.R.string.no));
        dialog.show(activity.getSupportFragmentManager(), "remove_all_selected_items");
    }

    public void createLoginFailedDialog() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.error_login_failed));
        // OK carries LOGIN_FAILED_OK_BUTTON_ID, and this is the only place in the class that
        // constant is used.
        dialog.setPositiveButton(getString(android.R.string.ok), LOGIN_FAILED_OK_BUTTON_ID);
        dialog.show(activity.getSupportFragmentManager(), "loginErrorDialog");
    }

    public void createConfirmAbortOfExam(String resultId) {
        // Created through BYAlertDialog.newInstance(false) rather than the plain constructor, and
        // no Callable is attached.
        BYAlertDialog dialog = BYAlertDialog.newInstance(false);
        dialog.setTitle(getString(R.string.learning_exam_cancel_short), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.learning_exam_cancel_long));
        // Yes carries the caller's resultId as its button id, while No carries none, so only a
        // confirmed abort is reported with that id.
        dialog.setPositiveButton(getString(android.R.string.yes), resultId);
        dialog.setNegativeButton(getString(android.R.string.no));
        dialog.show(activity.getSupportFragmentManager(), "confirmAbort");
    }

    public void createMediaPlayDialogFileNotFound() {
        // The inline callback calls finish on the shared activity, read when the callback runs;
        // flags false, true match the other inline callbacks that end or redirect the screen.
        BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                activity.finish();
                return null;
            }
        }, false, true);

        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.error_media_file_not_found));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "error_media_file_not_found");
    }

    public void createMediaPlayErrorDialog() {
        // Same finishing callback as the file-not-found dialog, with the generic media-play
        // message and the tag mediaPlayErrorDialog.
        BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                activity.finish();
                return null;
            }
        }, false, true);

        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.error_mediaplay));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "mediaPlayErrorDialog");
    }

    public void createLongTermMemoryModeFinished(String result) {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.learning_longterm_finished_short), BYAlertDialog.MOOD_POSITIVE);
        dialog.setMessage(getString(R.string.learning_longterm_finished_long));
        // The caller's result string goes on OK as its button id; there is no Callable, so any
        // follow-up depends on whoever receives that id.
        dialog.setPositiveButton(getString(android.R.string.ok), result);
        dialog.show(activity.getSupportFragmentManager(), "longTermMemoryFinished");
    }

    public void createWrongUserDialog() {
        BYAlertDialog dialog = BYListenerAlertDialog.newInstance(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // finish is called before the login screen is started; finish only schedules the
                // activity's end, so the same activity can still act as the Intent's context and
                // launch BYSSOLoginActivity in place of the current screen.
                activity.finish();
                Intent dialogIntent = new Intent(activity, BYSSOLoginActivity.class);
                activity.startActivity(dialogIntent);
                return null;
            }
        }, false, true);
        // Uses the sync-failed title and the syncErrorDialog tag that createSyncErrorDialog also
        // uses, so the two share a tag.
        dialog.setTitle(getString(R.string.sync_failed_short), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.error_login_wrong_user));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "syncErrorDialog");
    }

    /**
     * Shows the caller's text as the message with no callback, so pressing OK only closes the
     * dialog.
     */
    public void createSyncErrorDialog(String clientMessage) {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.sync_failed_short), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(clientMessage);
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "syncErrorDialog");
    }

    public void createSyncErrorDialog() {
        // Delegates with the default sync_failed_long text, so both overloads share title, mood,
        // tag and button.
        createSyncErrorDialog(getString(R.string.sync_failed_long));
    }

    public void createSyncErrorDialogForLobby(final String lobbyID) {
        BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // lobbyID is final so the anonymous Callable can capture it; on the retry path the
                // join message for that lobby is sent again through the app-wide game websocket
                // client.
                MeltaVex2.getGameWebsocketClient().sendJoinMessage(lobbyID);
                return null;
            }
        }, false, true);
        dialog.setTitle(getString(R.string.sync_failed_short), BYAlertDialog.MOOD_NEGATIVE);
        // Reads strings through activity directly instead of the getString helper; the resulting
        // text is the same.
        dialog.setMessage(activity.getString(R.string.lobby_sync_failed));
        dialog.setPositiveButton(activity.getString(R.string.try_again));
        // The abort button gets no separate callback here; only the single Callable passed above
        // is attached.
        dialog.setNegativeButton(activity.getString(R.string.abortButton));
        dialog.show(activity.getSupportFragmentManager(), "syncErrorDialogLobby");
    }

    public void createSyncSuccessDialog() {
        BYAlertDialog dialog = BYListenerAlertDialog.newInstance(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // continue the running intro tour on the pie chart home screen
                SharedPreferences pref = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
                // getBoolean defaults to true, so when introTourRunning has never been stored the
                // tour counts as running. Both that preference and the build-time
                // PIE_CHART_HOME_SCREEN flag must be true before BYHomePieChartActivity starts;
                // otherwise OK only closes.
                if (pref.getBoolean("introTourRunning", true) && BuildConfig.PIE_CHART_HOME_SCREEN) {
                    Intent intent = new Intent(activity, BYHomePieChartActivity.class);
                    activity.startActivity(intent);
                }
                return null;
            }
        }, false, false);
        // Unlike the other inline callbacks, this one is passed with flags false, false, and it
        // leaves the current activity running.
        dialog.setTitle(getString(R.string.sync_succeeded_short), BYAlertDialog.MOOD_POSITIVE);
        dialog.setMessage(getString(R.string.sync_succeeded_long));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "syncSuccessDialog");
    }

    public void createLongtermmemoryRemindDialog(SpannableString message) {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.notification_content_title), BYAlertDialog.MOOD_POSITIVE);
        // The SpannableString goes to setMessage as a CharSequence, so its spans reach the dialog
        // instead of being flattened to plain text.
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "NotificationDialog");
    }

    public void createNothingToLearnDialog() {
        BYAlertDialog dialog = new BYAlertDialog();
        // Informational dialog with MOOD_POSITIVE; createNoCardsInLessonDialog reuses this title
        // resource with a different message.
        dialog.setTitle(getString(R.string.catalog_learn_nothing_to_learn_short), BYAlertDialog.MOOD_POSITIVE);
        dialog.setMessage(getString(R.string.catalog_learn_nothing_to_learn_long));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "nothingToLearnDialog");
    }

    public void createNotEnoughCardsToLearnDialog() {
        BYAlertDialog dialog = new BYAlertDialog();
        // Informational dialog for a selection with too few cards; no callback, OK only.
        dialog.setTitle(getString(R.string.catalog_learn_not_enough_selected_short), BYAlertDialog.MOOD_POSITIVE);
        dialog.setMessage(getString(R.string.catalog_learn_not_enough_selected_long));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "notEnoughCardsToLearnDialog");
    }

    public void createNoCardsInLessonDialog() {
        BYAlertDialog dialog = new BYAlertDialog();
        // Shares the nothing-to-learn title with createNothingToLearnDialog and differs only in
        // message and tag.
        dialog.setTitle(getString(R.string.catalog_learn_nothing_to_learn_short), BYAlertDialog.MOOD_POSITIVE);
        dialog.setMessage(getString(R.string.catalog_learn_no_cards_in_lesson));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "noCardsInLessonDialog");
    }

    public void noCardsInDatabase(Callable<Void> listener) {
        // Error dialog that passes the caller's listener with both flags false under the tag
        // noCardsInDatabase.
        BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(listener, false, false);
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.catalog_no_cards_in_database));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "noCardsInDatabase");
    }


    public void createSelectLessonDialog() {
        BYAlertDialog dialog = new BYAlertDialog();
        // Calls the one-argument setTitle without a mood, as the later password, registration and
        // in-app purchase dialogs do; the mood then applied is whatever BYAlertDialog uses by
        // default.
        dialog.setTitle(getString(R.string.catalog_select_category_short));
        dialog.setMessage(getString(R.string.catalog_select_category_long));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "selectLessonDialog");
    }

    public void createNoLearnSelection() {
        BYAlertDialog dialog = new BYAlertDialog();
        // Title from the learn-selection resources, message from the chart resources; shown
        // without a mood or callback.
        dialog.setTitle(getString(R.string.catalog_learn_no_lessons_selected_short));
        dialog.setMessage(getString(R.string.chart_empty_learnselection));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "noLearnSelectionDialog");
    }

    public void createNoInternetConnectionAvailable() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        // Offline error with no callback under the tag nointernetDialog.
        dialog.setMessage(getString(R.string.error_no_internet));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "nointernetDialog");
    }

    public void connectionToServerFailed() {
        BYAlertDialog dialog = new BYAlertDialog();
        // Communication failure error under the tag communicationFailed; no callback.
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.error_communication_failed));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "communicationFailed");
    }

    public void createServerUnreachable() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.error_server_unreachable));
        dialog.setPositiveButton(getString(android.R.string.ok));
        // Tag createTimeout is shared with createServerUnreachableWithId, which shows the same
        // text.
        dialog.show(activity.getSupportFragmentManager(), "createTimeout");
    }

    public void createServerUnreachableWithId(String resultId) {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.error_server_unreachable));
        // Identical to createServerUnreachable except that OK carries the caller's resultId.
        dialog.setPositiveButton(getString(android.R.string.ok), resultId);
        dialog.show(activity.getSupportFragmentManager(), "createTimeout");
    }

    public void createAlreadyRegistered() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.error_already_registered));
        dialog.setPositiveButton(getString(android.R.string.ok));
        // Error for an account that is already registered, shown under its own method name as the
        // tag.
        dialog.show(activity.getSupportFragmentManager(), "createAlreadyRegistered");
    }

    public void createNoFileCardTypeSelected() {
        BYAlertDialog dialog = new BYAlertDialog();
        // The note dialogs in this block pair the note title with MOOD_NEUTRAL and have no
        // callback.
        dialog.setTitle(getString(R.string.note), BYAlertDialog.MOOD_NEUTRAL);
        dialog.setMessage(getString(R.string.error_no_filecard_type_selected));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "createNoFileCardTypeSelected");
    }

    public void createAtLeastOneMultipleChoiceAnswer() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.note), BYAlertDialog.MOOD_NEUTRAL);
        dialog.setMessage(getString(R.string.error_at_least_one_multiplechoice_answer));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "createAtLeastOneMultipleChoiceAnswer");
    }

    public void createFilecardFormattingNotAllowed() {
        BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The callback reads link_premium and opens it with ACTION_VIEW, so whichever app
                // handles the link shows the page; any exception from startActivity propagates out
                // of call, which is declared to throw Exception.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.link_premium)));
                activity.startActivity(browserIntent);
                return null;
            }
        }, true, true);
        // Passes the literal mood 0, as createNotPremium and createSuccessfulPurchaseDialog do.
        dialog.setTitle(getString(R.string.note), 0);
        dialog.setMessage(getString(R.string.filecardformatting_only_for_premium));
        dialog.setPositiveButton(getString(R.string.more));
        dialog.setNegativeButton(getString(R.string.back));
        // Shown under createNotPremium, the same tag used by the method of that name.
        dialog.show(activity.getSupportFragmentManager(), "createNotPremium");
    }

    public void createNotPremium() {
        // Same link-opening callback as the formatting dialog, but with OK and Cancel buttons and
        // the only_for_premium message.
        BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.link_premium)));
                activity.startActivity(browserIntent);
                return null;
            }
        }, true, true);
        dialog.setTitle(getString(R.string.note), 0);
        dialog.setMessage(getString(R.string.only_for_premium));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.setNegativeButton(getString(android.R.string.cancel));
        dialog.show(activity.getSupportFragmentManager(), "createNotPremium");
    }

    public void createAccountNotActivated() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        // Error for an account that is not activated; no callback, OK only.
        dialog.setMessage(getString(R.string.error_account_not_activated));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "createAccountNotActivated");
    }

    public void createUserRoleExpired(Callable<Void> listener) {
        BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(listener, false, false);
        // Passes the literal mood 2, as createMaxDevicesCountReached, the quota dialogs, the three
        // license dialogs and createFullAccountRequiredDialog do.
        dialog.setTitle(getString(R.string.error), 2);
        dialog.setMessage(getString(R.string.error_user_role_expired));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "createUserRoleExpired");
    }

    public void createAuthorNeedsSafeSync() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        // Error with no callback under the tag createAuthorNeedsSafeSync.
        dialog.setMessage(getString(R.string.error_author_needs_safe_sync));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "createAuthorNeedsSafeSync");
    }

    public void createMediaTypeNotSupported() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.note), BYAlertDialog.MOOD_NEUTRAL);
        dialog.setMessage(getString(R.string.error_not_supporting_mediatype));
        dialog.setPositiveButton(getString(android.R.string.ok));
        // The tag createVideoNotSupported differs from this method's name, so lookups must use
        // that tag string.
        dialog.show(activity.getSupportFragmentManager(), "createVideoNotSupported");
    }

    public void createFilecardNotEditable() {
        BYAlertDialog dialog = new BYAlertDialog();
        // Pairs the note title with MOOD_NEGATIVE, as createFilecardNotDeletable and
        // createSaveFilecard do.
        dialog.setTitle(getString(R.string.note), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.error_filecard_not_editable));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "error_filecard_not_editable");
    }

    public void createFilecardNotDeletable() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.note), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.error_filecard_not_deletable));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "error_filecard_not_deletable");
    }

    public void createSyncAborted() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        // Sync-aborted error with the generic error title; no callback.
        dialog.setMessage(getString(R.string.sync_aborted));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "sync_abortedDialog");
    }

    public void createPreCallServiceCheckFailed() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.error_precall_service_message));
        dialog.setPositiveButton(getString(android.R.string.ok));
        // Shown under the short tag precallDialog with no callback.
        dialog.show(activity.getSupportFragmentManager(), "precallDialog");
    }

    public void createMaxDevicesCountReached() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), 2);
        // setCancelable(false) makes the dialog fragment ignore back presses and outside taps, so
        // only OK closes it; the two quota dialogs below do the same.
        dialog.setCancelable(false);
        // The message comes from getStringWithLink, so spans defined in the resource are kept.
        dialog.setMessage(getStringWithLink(R.string.error_max_devices_reached));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "max_count_reachedDialog");
    }

    public void createFilecardExceededError() {
        BYAlertDialog dialog = new BYAlertDialog();
        // Titled with the data synchronisation error resource rather than the generic error title,
        // and not cancelable.
        dialog.setTitle(getString(R.string.error_data_synchronisation), 2);
        dialog.setCancelable(false);
        dialog.setMessage(getStringWithLink(R.string.error_filecards_exceeded));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "filecards_exceeded");
    }

    public void createQuotaExceededError() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error_data_synchronisation), 2);
        dialog.setCancelable(false);
        // Same not-cancelable layout as the card-limit dialog, with the quota message and tag
        // quota_exceeded.
        dialog.setMessage(getStringWithLink(R.string.error_quota_exceeded));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "quota_exceeded");
    }

    /**
     * The callback opens the app's store entry, presumably so the user can update it. The store
     * lookup runs through openMeltavexInMarket, which catches its own failures.
     */
    public void createDialogWrongDBVersion() {
        // call returns null after the store attempt and does not finish the activity, so the
        // current screen stays behind the store.
        BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                openMeltavexInMarket();
                return null;
            }
        }, false, true);
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.error_wrong_db));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "wrongDBDialog");
    }

    public void createDialogWrongAPILevel() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        // Error with no callback under the tag wrongAPIVersion.
        dialog.setMessage(getString(R.string.error_wrong_api));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "wrongAPIVersion");
    }

    public void createSaveFilecard(Callable<Void> listener) {
        // The caller's listener is passed with flags true, true and the dialog offers No and OK
        // under a note title.
        BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(listener, true, true);
        dialog.setTitle(getString(R.string.note), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.error_save_filecard));
        dialog.setNegativeButton(getString(android.R.string.no));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "createSaveFilecard");
    }

    public void openMeltavexInMarket() {

        final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + MeltaVex2.packageName));
        try {
            activity.startActivity(browserIntent);
        } catch (Exception e) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.e, "Could not find meltavex in market:" + ExceptionUtils.getStackTrace(e));
        }
    }

    public void createErrorWhileSaving() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.error), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.error_save_failed));
        dialog.setPositiveButton(getString(android.R.string.ok));
        // Shown under wrongDBDialog, the same tag used by createDialogWrongDBVersion.
        dialog.show(activity.getSupportFragmentManager(), "wrongDBDialog");
    }

    public void createNoValidLicense(Callable<Void> listener, int status) {
        BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(listener, false, false);
        dialog.setTitle(getString(R.string.error), 2);
        // The status is appended in parentheses after the text; for example, status 5 ends the
        // message with " (5)".
        dialog.setMessage(getString(R.string.dont_allow_license_message) + " (" + status + ")");
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "createNoValidLicense");
    }

    public void createLicenseServerUnavailable(Callable<Void> listener, int status) {
        BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(listener, false, false);
        dialog.setTitle(getString(R.string.error), 2);
        // Same layout and listener flags as createNoValidLicense, with the server-unavailable text
        // and the status appended the same way.
        dialog.setMessage(getString(R.string.license_server_unavailable) + " (" + status + ")");
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "createLicenseServerUnavailable");
    }

    public void createErrorInLicenseCheck(Callable<Void> listener, int status) {
        BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(listener, false, false);
        dialog.setTitle(getString(R.string.error), 2);
        // Third license dialog; only the message resource and tag differ from the two above.
        dialog.setMessage(getString(R.string.error_license_message) + " (" + status + ")");
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "createErrorInLicenseCheck");
    }

    public void syncBeforShare() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.note), BYAlertDialog.MOOD_NEUTRAL);
        // Note dialog with MOOD_NEUTRAL and no callback under the tag syncBeforShare.
        dialog.setMessage(getString(R.string.error_sync_before_share));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "syncBeforShare");
    }

    public void createDoYouLikeOurAppDialog() {
        // Uses the two-Callable overload: the first runs createRateDialog and the second runs
        // createGiveAppFeedbackDialog, both through this same creator and so on the shared
        // activity.
        BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                createRateDialog();
                return null;
            }
        }, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                createGiveAppFeedbackDialog();
                return null;
            }
        }, false, true);
        dialog.setTitle(getString(R.string.rating_opinion_matters), BYAlertDialog.MOOD_POSITIVE);
        // getString with a parameter fills the app_name text into the question's format argument.
        dialog.setMessage(getString(R.string.rating_do_you_like, getString(R.string.app_name)));
        // Uses the app's own yes and no resources, not the android.R ones used by most other
        // dialogs here.
        dialog.setPositiveButton(getString(R.string.yes));
        dialog.setNegativeButton(getString(R.string.no));
        dialog.show(activity.getSupportFragmentManager(), "doYouLikeOurApp");
    }

    public void createGiveAppFeedbackDialog() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.rating_opinion_matters), BYAlertDialog.MOOD_POSITIVE);
        dialog.setMessage(getString(R.string.rating_negative, getString(R.string.app_name)));
        // The buttons carry the string ids negativeFeedbackYesButton and negativeFeedbackNoButton
        // instead of callbacks, so a receiver has to match on those ids.
        dialog.setPositiveButton(getString(R.string.rating_send_feedback), "negativeFeedbackYesButton");
        dialog.setNegativeButton(getString(R.string.rating_no_thanks), "negativeFeedbackNoButton");
        // Shown under doYouLikeOurApp, the tag of the question dialog that opens it, which
        // createRateDialog also uses.
        dialog.show(activity.getSupportFragmentManager(), "doYouLikeOurApp");
    }

    public void createRateDialog() {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.rating_opinion_matters), BYAlertDialog.MOOD_POSITIVE);
        dialog.setMessage(getString(R.string.rating_positive));
        dialog.setPositiveButton(getString(R.string.rating_rate_now), "positiveFeedbackYesButton");
        dialog.setNegativeButton(getString(R.string.rating_no_thanks), "negativeFeedbackNoButton");
        // The only dialog here with a neutral button; its ids are positiveFeedbackYesButton,
        // negativeFeedbackNoButton (the same id as the feedback dialog's No) and
        // positiveFeedbackLaterButton.
        dialog.setNeutralButton(getString(R.string.rating_remind_later), "positiveFeedbackLaterButton");
        dialog.show(activity.getSupportFragmentManager(), "doYouLikeOurApp");
    }

    public void createPasswordConfirmationDialog(Callable<Void> listener) {
        // Confirmation with a title but no mood; the listener is passed with flags true, true.
        BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(listener, true, true);
        dialog.setTitle(getString(R.string.password_reset));
        dialog.setMessage(getString(R.string.password_reset_confirmation));
        dialog.setNegativeButton(getString(android.R.string.no));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "passwordResetDialog");
    }

    public void createFilecardDeletionConfirmationDialog(Callable<Void> listener) {
        // Deletion confirmation with the same flags and buttons as the password reset dialog,
        // under the tag fielcardDeleteDialog.
        BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(listener, true, true);
        dialog.setTitle(getString(R.string.delete_filecard));
        dialog.setMessage(getString(R.string.delete_filecard_confirmation));
        dialog.setNegativeButton(getString(android.R.string.no));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "fielcardDeleteDialog");
    }

    public void createAnonymousRegistrationSuccessfulDialog(Callable<Void> listener) {
        BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(listener, true, true);
        dialog.setTitle(getString(R.string.welcome_to_by));
        // Title and message both use welcome_to_by, and the tag registerReminderDialog is shared
        // with createRememberToRegisterDialog.
        dialog.setMessage(getString(R.string.welcome_to_by));
        dialog.setNegativeButton(getString(android.R.string.no));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "registerReminderDialog");
    }

    public void createRememberToRegisterDialog(Callable<Void> listener){
        // Same layout and flags as the dialog above, with the register title and
        // please_register_message.
        BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(listener, true, true);
        dialog.setTitle(getString(R.string.register));
        dialog.setMessage(getString(R.string.please_register_message));
        dialog.setNegativeButton(getString(android.R.string.no));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "registerReminderDialog");
    }

    public void createPasswordSentDialog() {
        // Plain dialog with no mood and no callback after a password reset mail.
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.password_reset));
        dialog.setMessage(getString(R.string.email_sent_password_reset));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "passwordSendDialog");
    }

    public void createDeviceNotSupportetDialog(Callable<Void> listener) {
        // Note-titled dialog that passes the caller's listener with flags false, false.
        BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(listener, false, false);
        dialog.setTitle(getString(R.string.note));
        dialog.setMessage(getString(R.string.error_loading_lib));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "deviceNotSupportetDialog");
    }

    public void createBundleAppLessonSuccessfullySharedDialog() {
        BYAlertDialog dialog = new BYAlertDialog();
        // The dialog shown is the one returned by BYAlertDialog.newInstance(false), the factory
        // createConfirmAbortOfExam also uses.
        dialog = BYAlertDialog.newInstance(false);
        dialog.setTitle(getString(R.string.iap_success_dialog_title));
        dialog.setMessage(getString(R.string.iap_success_dialog_message));
        // OK carries the id goToCatalog and no Callable.
        dialog.setPositiveButton(getString(android.R.string.ok), "goToCatalog");
        dialog.show(activity.getSupportFragmentManager(), "bundleAppLessonSuccessfullySharedDialog");
    }

    public void createBundleAppRegistrationErrorDialog(String errorMessage) {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog = BYAlertDialog.newInstance(false);
        dialog.setTitle(getString(R.string.iap_error));
        // Shows the caller's errorMessage verbatim under the iap_error title with no callback.
        dialog.setMessage(errorMessage);
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "bundleAppRegistrationErrorDialog");
    }

    public void changeCurrentLearnEngine(Callable<Void> yesAction) {
        // Unlike the other OK/No confirmations that take a caller's Callable, this one passes it
        // with flags false, false.
        BYListenerAlertDialog dialog = BYListenerAlertDialog.newInstance(yesAction, false, false);
        dialog.setTitle(getString(R.string.chart_change_modus_title), BYAlertDialog.MOOD_NEGATIVE);
        dialog.setMessage(getString(R.string.chart_change_modus_message));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.setNegativeButton(getString(android.R.string.no));
        dialog.show(activity.getSupportFragmentManager(), "changeCurrentLearnEngine");
    }

    public void createFullAccountRequiredDialog(Callable<Void> yesAction) {
        // Declared as BYAlertDialog but built by BYListenerAlertDialog.newInstance, so yesAction
        // stays attached while only base-class setters are called.
        BYAlertDialog dialog = BYListenerAlertDialog.newInstance(yesAction, false, false);
        dialog.setTitle(getString(R.string.error), 2);
        dialog.setMessage(getString(R.string.error_full_account_required));
        dialog.setPositiveButton(getString(android.R.string.ok));
        // The negative button uses the app's later resource instead of a system string.
        dialog.setNegativeButton(getString(R.string.later));
        dialog.show(activity.getSupportFragmentManager(), "full_account_required_for_in_app_purchase");
    }

    public void createRestoreAccountDialog(String mails) {
        BYAlertDialog dialog = new BYAlertDialog();
        dialog.setTitle(getString(R.string.title_multiple_mails_found_title), BYAlertDialog.MOOD_POSITIVE);
        // mails is appended right after the resource text with no separator, so any spacing or
        // punctuation must come from the resource or the argument.
        dialog.setMessage(getString(R.string.dialog_multiple_mails_found) + mails);
        dialog.setPositiveButton(getString(android.R.string.ok));
        // Not cancelable, so back presses and outside taps leave it open until OK is pressed.
        dialog.setCancelable(false);
        dialog.show(activity.getSupportFragmentManager(), "multiple_mails_restored");
    }

    public void createSuccessfulPurchaseDialog() {
        BYAlertDialog dialog = new BYAlertDialog();
        // Passes the literal mood 0 for the purchase confirmation; no callback, OK only.
        dialog.setTitle(getString(R.string.title_product_verification_success), 0);
        dialog.setMessage(getString(R.string.dialog_product_verification_success));
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show(activity.getSupportFragmentManager(), "successful_purchase");
    }

}
