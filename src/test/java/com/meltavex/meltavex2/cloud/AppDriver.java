package com.meltavex.meltavex2.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.ActivityStateHandler;
import com.meltavex.meltavex2.ui.BYChooseLoginActivity;
import com.meltavex.meltavex2.ui.BYExitNotifier;
import com.meltavex.meltavex2.ui.BYHelpActivity;
import com.meltavex.meltavex2.ui.BYHomePieChartActivity;
import com.meltavex.meltavex2.ui.BYLoginActivity;
import com.meltavex.meltavex2.ui.BYRegisterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import serverstub.MeltavexServerStub;

/**
 * Test helper: runs the server stand-in on a free port of this machine and drives the app as
 * Android would: screens started from the intents the app sends (the one shown is paused before
 * the next resumes), the sync service run for the intents the app starts it with, and the
 * service's result broadcasts recorded.
 */
public class AppDriver {

    public final MeltavexServerStub server = new MeltavexServerStub(0);
    /** The INTENT_MSG_KEY of every "updateBroadcast", in order. */
    public final List<Integer> messages = new CopyOnWriteArrayList<>();
    public final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<?> shown;
    private final Thread.UncaughtExceptionHandler uncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            messages.add(intent.getIntExtra("INTENT_MSG_KEY", -1));
        }
    };

    public void start() throws Exception {
        server.start();
        System.setProperty(BYRESTConnector.SERVER_URL_PROPERTY, server.getBaseUrl());
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, new IntentFilter("updateBroadcast"));
    }

    public void stop() throws Exception {
        if (shown != null) {
            shown.pause();
        }
        idle();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
        server.stop();
        System.clearProperty(BYRESTConnector.SERVER_URL_PROPERTY);
        BYExitNotifier.getInstance().doExit(false);
        // The settings screen puts in a handler of its own that outlives it.
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
        // As in a new process: the autosync the last pause timed would start in the next test, the
        // service's memory of the last sync would cover the next test's first sync, and the
        // singletons would keep this test's application.
        Field autosync = ActivityStateHandler.class.getDeclaredField("backgroundSyncTimer");
        autosync.setAccessible(true);
        ((Timer) autosync.get(null)).cancel();
        reset(BYSynchronizerService.class, "lastSyncSucceededAt", -1L);
        for (String flag : new String[]{"syncing", "gameSync", "loggingIn", "abortRequested"}) {
            reset(BYSynchronizerService.class, flag, false);
        }
        reset(BYRESTConnector.class, "instance", null);
        reset(LocalBroadcastManager.class, "mInstance", null);
    }

    protected static void reset(Class<?> owner, String field, Object value) throws Exception {
        Field staticField = owner.getDeclaredField(field);
        staticField.setAccessible(true);
        staticField.set(null, value);
    }

    /** Shows the screen as the app would start it with this intent; the one shown before pauses. */
    public <T extends Activity> T show(Class<T> screen, Intent intent) {
        ActivityController<?> previous = shown;
        shown = null;
        if (previous != null) {
            previous.pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shown = controller;
        idle();
        return controller.get();
    }

    public <T extends Activity> T launch(Class<T> screen) {
        return show(screen, new Intent(app, screen));
    }

    /**
     * Follows the next screen the app started, which must be the given one; the help page a menu
     * screen opens over itself at the first launch is passed by.
     */
    public <T extends Activity> T follow(Class<T> screen) {
        // Some screens are started from a background task, maybe after the help page.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            while (next[0] == null && shadowOf(app).peekNextStartedActivity() != null) {
                Intent intent = nextStarted();
                if (!intent.getComponent().getClassName().equals(BYHelpActivity.class.getName())) {
                    next[0] = intent;
                }
            }
            return next[0] != null;
        });
        Intent intent = next[0];
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return show(screen, intent);
    }

    public Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The simple names of the screens started and not followed yet, in order. */
    public List<String> startedScreens() {
        List<String> screens = new ArrayList<>();
        for (Intent intent = nextStarted(); intent != null; intent = nextStarted()) {
            screens.add(intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        return screens;
    }

    /**
     * Runs the sync service for the next intent the app started it with, as Android would, and
     * returns the result it broadcast (the last code other than progress).
     */
    public int runService() {
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(BYSynchronizerService.class.getName(), intent.getComponent().getClassName());
        int before = results().size();
        Robolectric.buildService(BYSynchronizerService.class, intent).create().startCommand(0, 1);
        waitFor(() -> results().size() > before);
        List<Integer> results = results();
        return results.get(results.size() - 1);
    }

    private List<Integer> results() {
        List<Integer> results = new ArrayList<>();
        for (int message : messages) {
            if (message != BYSynchronizerService.MSG_PROGRESS) {
                results.add(message);
            }
        }
        return results;
    }

    /** Logs in the stand-in's test account from the launcher and returns the home screen. */
    public BYHomePieChartActivity loginFromLauncher() {
        BYLoginActivity login = openLogin();
        ((TextView) login.findViewById(R.id.login_edit_email)).setText("test@testmail.example");
        ((TextView) login.findViewById(R.id.login_edit_password)).setText("TEST_PASSWORD_PLACEHOLDER");
        login.findViewById(R.id.onLoginButton).performClick();
        assertEquals(BYSynchronizerService.MSG_LOGIN_SUCCEEDED, runService());
        return follow(BYHomePieChartActivity.class);
    }

    /** Starts without an account from the launcher and returns the home screen. */
    public BYHomePieChartActivity startAnonymously() {
        BYChooseLoginActivity chooser = launch(BYChooseLoginActivity.class);
        chooser.findViewById(R.id.btn_start_now).performClick();
        BYRegisterActivity register = follow(BYRegisterActivity.class);
        withText(register.findViewById(android.R.id.content), register.getString(R.string.start_now)).performClick();
        tapInDialog(register, "initialize_success", "OK");
        follow(BYLoginActivity.class);
        assertEquals(BYSynchronizerService.MSG_LOGIN_SUCCEEDED, runService());
        return follow(BYHomePieChartActivity.class);
    }

    /** Fills in the registration form and taps its register button. */
    public void register(BYRegisterActivity register, String email, String password) {
        ((TextView) register.findViewById(R.id.emailForRegistrationEdit)).setText(email);
        ((TextView) register.findViewById(R.id.passwordForRegistrationEdit)).setText(password);
        ((CheckBox) register.findViewById(R.id.acceptAGBCheckBox)).setChecked(true);
        ((CheckBox) register.findViewById(R.id.acceptDataSecurityCheckBox)).setChecked(true);
        withText(register.findViewById(android.R.id.content), register.getString(R.string.register)).performClick();
        idle();
    }

    /** Opens the login screen from the launcher and picks the stand-in in its school list. */
    public BYLoginActivity openLogin() {
        BYChooseLoginActivity chooser = launch(BYChooseLoginActivity.class);
        chooser.findViewById(R.id.btn_login).performClick();
        BYLoginActivity login = follow(BYLoginActivity.class);
        Spinner schools = login.findViewById(R.id.searchSpinner);
        waitFor(() -> schools.getCount() > 1);
        schools.setSelection(1);
        // the screen takes the pick when the spinner reports it, after its next layout
        waitFor(() -> app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getString("SERVER_URL", null) != null);
        return login;
    }

    /** Picks an entry of the screen's drawer, as a tap on it would. */
    public static void drawer(Activity screen, int item) {
        NavigationView navigation = screen.findViewById(R.id.navigation_view);
        navigation.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** The dialog the app shows under this tag, or null. */
    public static DialogFragment dialog(FragmentActivity screen, String tag) {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Waits for the dialog and returns its texts, one string. */
    public String dialogText(FragmentActivity screen, String tag) {
        waitFor(() -> dialog(screen, tag) != null && dialog(screen, tag).getView() != null);
        return texts(dialog(screen, tag).getView());
    }

    /** Taps the dialog's button with this text. */
    public void tapInDialog(FragmentActivity screen, String tag, String button) {
        waitFor(() -> dialog(screen, tag) != null && dialog(screen, tag).getView() != null);
        withText(dialog(screen, tag).getView(), button).performClick();
        idle();
    }

    /** All visible texts in the view and its children, one per line. */
    public static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** The visible view showing exactly this text, or null. */
    public static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most 60 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // The clock goes on as on a device, so delayed work (frames, posted tasks) runs too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                idle();
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
