package com.meltavex.meltavex2.ui;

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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.intro.BYTourGuide;
import com.meltavex.meltavex2.websocket.GameWebSocketClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import gameserverstub.GameServerStub;
import serverstub.MeltavexServerStub;

/**
 * Test helper for the app's start: the server stand-ins on free ports of this machine, screens
 * shown from the intents the app starts them with (the one shown before pauses), the sync service
 * run for the intents the app sends it, its result broadcasts recorded, and the static state of
 * the app reset after each test as in a new process.
 */
public class StartDriver {

    public final MeltavexServerStub server = new MeltavexServerStub(0);
    private GameServerStub gameServer;
    /** The INTENT_MSG_KEY of every "updateBroadcast" other than progress, in order. */
    public final List<Integer> results = new CopyOnWriteArrayList<>();
    public final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<?> shown;
    private final Thread.UncaughtExceptionHandler uncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int message = intent.getIntExtra("INTENT_MSG_KEY", -1);
            if (message != BYSynchronizerService.MSG_PROGRESS) {
                results.add(message);
            }
        }
    };

    public void start() throws Exception {
        server.start();
        System.setProperty(BYRESTConnector.SERVER_URL_PROPERTY, server.getBaseUrl());
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, new IntentFilter("updateBroadcast"));
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        gameServer = GameServerStub.start(port);
        System.setProperty(GameWebSocketClient.SERVER_URL_PROPERTY, "ws://127.0.0.1:" + port);
    }

    public void stop() throws Exception {
        if (shown != null) {
            shown.pause();
        }
        idle();
        server.stop();
        System.clearProperty(BYRESTConnector.SERVER_URL_PROPERTY);
        if (MeltaVex2.getGameWebsocketClient() != null) {
            MeltaVex2.getGameWebsocketClient().setShouldClose(true);
        }
        reset(MeltaVex2.class, "gameWebsocketClient", null);
        gameServer.stopServer();
        System.clearProperty(GameWebSocketClient.SERVER_URL_PROPERTY);
        BYExitNotifier.getInstance().doExit(false);
        // The settings screen puts in an uncaught-exception handler that outlives it.
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
        reset(BYSynchronizerService.class, "lastSyncSucceededAt", -1L);
        reset(BYRESTConnector.class, "instance", null);
        reset(LocalBroadcastManager.class, "mInstance", null);
        reset(BYTourGuide.class, "mInstance", null);
    }

    private static void reset(Class<?> owner, String field, Object value) throws Exception {
        Field staticField = owner.getDeclaredField(field);
        staticField.setAccessible(true);
        staticField.set(null, value);
    }

    /** Shows the screen as Android would for this intent; the screen shown before pauses. */
    public <T extends Activity> ActivityController<T> show(Class<T> screen, Intent intent) {
        if (shown != null) {
            shown.pause();
        }
        shown = Robolectric.buildActivity(screen, intent).setup();
        idle();
        @SuppressWarnings("unchecked")
        ActivityController<T> controller = (ActivityController<T>) shown;
        return controller;
    }

    public <T extends Activity> T launch(Class<T> screen) {
        return show(screen, new Intent(app, screen)).get();
    }

    /** The next screen the app started, which must be the given one, not shown. */
    public Intent started(Class<? extends Activity> screen) {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Shows the next screen the app started, which must be the given one. */
    public <T extends Activity> T follow(Class<T> screen) {
        return show(screen, started(screen)).get();
    }

    /** Runs the sync service for the next intent the app started it with, and returns its result. */
    public int runService() {
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(BYSynchronizerService.class.getName(), intent.getComponent().getClassName());
        int before = results.size();
        Robolectric.buildService(BYSynchronizerService.class, intent).create().startCommand(0, 1);
        waitFor(() -> results.size() > before);
        return results.get(results.size() - 1);
    }

    /** The launcher's "start now": the server makes an account up; returns the login screen that signs it in. */
    public BYLoginActivity newAnonymousAccount() {
        launch(BYChooseLoginActivity.class).findViewById(R.id.btn_start_now).performClick();
        BYRegisterActivity register = follow(BYRegisterActivity.class);
        withText(register.findViewById(android.R.id.content), register.getString(R.string.start_now)).performClick();
        tap(register, "initialize_success", "OK");
        return follow(BYLoginActivity.class);
    }

    /** The launcher's registration form, sent as it comes filled in outside release mode; returns the login screen. */
    public BYLoginActivity newRegisteredAccount() {
        launch(BYChooseLoginActivity.class).findViewById(R.id.btn_register).performClick();
        BYRegisterActivity register = follow(BYRegisterActivity.class);
        withText(register.findViewById(android.R.id.content), register.getString(R.string.register)).performClick();
        tap(register, "register_success", "OK");
        return follow(BYLoginActivity.class);
    }

    /** Runs the sign-in the login screen started and shows the home screen it opens. */
    public BYHomePieChartActivity home() {
        assertEquals(BYSynchronizerService.MSG_LOGIN_SUCCEEDED, runService());
        return follow(BYHomePieChartActivity.class);
    }

    public BYHomePieChartActivity startAnonymously() {
        newAnonymousAccount();
        return home();
    }

    /** Taps the button with this text in the dialog the screen shows under the tag. */
    public static void tap(FragmentActivity screen, String tag, String button) {
        waitFor(() -> dialog(screen, tag) != null && dialog(screen, tag).getView() != null);
        withText(dialog(screen, tag).getView(), button).performClick();
        idle();
    }

    /**
     * Lets the screen's animations (the drawer's slide) run to their end: the clock goes on and
     * the views are drawn, as frame by frame on a device.
     */
    public static void settle(Activity screen) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Picks an entry of the screen's drawer, as a tap on it does. */
    public static void drawer(Activity screen, int item) {
        ((NavigationView) screen.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** The dialog the app shows under this tag, or null. */
    public static DialogFragment dialog(FragmentActivity screen, String tag) {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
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

    /** Lets the main looper and the clock run until the condition holds, for at most 20 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }
}
