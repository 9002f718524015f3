package com.meltavex.meltavex2.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;

import serverstub.MeltavexServerStub;

/**
 * Test steps shared by the screen tests: waiting for background work, following the screens the
 * app starts, the drawer, the rows of a list, and the catalogue synced from the server stand-in.
 */
public final class AppScreens {

    public static final String USER = "test@testmail.example";
    public static final String PASSWORD = "TEST_PASSWORD_PLACEHOLDER";

    private AppScreens() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (at most 10 s of real time). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    public static void prefs(String key, boolean value) {
        MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).commit();
    }

    /** The next screen the activity started of the given class (others it started are passed over). */
    public static Intent started(Activity from, Class<?> screen) {
        return started(from, screen.getName());
    }

    public static Intent started(Activity from, String screen) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen)) {
                return intent;
            }
        }
        fail(screen + " was not started");
        return null;
    }

    /** Starts the screen the app started with this intent, and idles. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return start(screen, intent).get();
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    /** Chooses the drawer entry of a screen with the navigation menu; the intent of the screen it starts. */
    public static Intent drawer(Activity from, int item, Class<?> screen) {
        NavigationView navigation = from.findViewById(R.id.navigation_view);
        navigation.getMenu().performIdentifierAction(item, 0);
        return started(from, screen);
    }

    public static BYHomePieChartActivity home() {
        return open(BYHomePieChartActivity.class, new Intent(MeltaVex2.applicationContext, BYHomePieChartActivity.class));
    }

    /** Chooses an entry of the screen's options menu; it must be shown. */
    public static void menu(Activity screen, int item) {
        idle();
        Menu menu = shadowOf(screen).getOptionsMenu();
        assertNotNull("no options menu", menu);
        assertTrue("menu entry hidden", menu.findItem(item).isVisible());
        menu.performIdentifierAction(item, 0);
        idle();
    }

    /** The view of the dialog the screen shows under the tag. */
    public static View dialog(FragmentActivity screen, String tag) {
        idle();
        Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " is not shown", dialog);
        return dialog.getView();
    }

    /** Presses a button of the dialog shown under the tag. */
    public static void press(FragmentActivity screen, String tag, int button) {
        dialog(screen, tag).findViewById(button).performClick();
        idle();
    }

    public static BYListActivity catalogue() {
        return open(BYListActivity.class, drawer(home(), R.id.nav_catalogue, BYListActivity.class));
    }

    public static ListView list(BYListActivity catalogue) {
        idle();
        return catalogue.findViewById(R.id.list);
    }

    /** Opens the rows with these texts one after the other. */
    public static ListView browse(BYListActivity catalogue, String... rows) {
        for (String text : rows) {
            ListView list = list(catalogue);
            click(list, row(list, text));
        }
        return list(catalogue);
    }

    /** The position of the first row showing the text, or -1. */
    public static int find(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (shows(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    /** The position of the first row showing the text. */
    public static int row(ListView list, String text) {
        int position = find(list, text);
        assertTrue("no row shows " + text, position >= 0);
        return position;
    }

    public static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * Starts the server stand-in, signs in with its test account and syncs its catalogue through
     * the app's sync service, as the login does.
     */
    public static MeltavexServerStub syncedCatalogue() throws Exception {
        MeltavexServerStub server = new MeltavexServerStub(0);
        server.start();
        System.setProperty("meltavex.server_url", server.getBaseUrl());
        Intent login = new Intent(MeltaVex2.applicationContext, BYSynchronizerService.class);
        login.putExtra("INTENT_CMD_KEY", BYSynchronizerService.CMD_LOGIN);
        login.putExtra("CMD_LOGIN_USERNAME_KEY", USER);
        login.putExtra("CMD_LOGIN_PASSWORD_KEY", PASSWORD);
        Intent sync = new Intent(MeltaVex2.applicationContext, BYSynchronizerService.class);
        sync.putExtra("INTENT_CMD_KEY", BYSynchronizerService.CMD_SYNC);
        Robolectric.buildService(BYSynchronizerService.class, login).create().startCommand(0, 1)
                .withIntent(sync).startCommand(0, 2);
        waitFor(() -> MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE)
                .getBoolean(BYSharedPreferences.INITIAL_SYNC_SUCCEEDED, false) && !BYSynchronizerService.isSyncing());
        assertNotNull(MeltaVex2.dataManager().getUserDAO().loadUser());
        return server;
    }

    public static void stop(MeltavexServerStub server) throws Exception {
        System.clearProperty("meltavex.server_url");
        if (server != null) {
            server.stop();
        }
        reset();
    }

    /**
     * Static state kept for the life of the process: the receivers of the previous test's screens,
     * the time of its last sync, which would cover the next test's sync, and the FileProvider's
     * folders, which are the previous test's.
     */
    public static void reset() throws Exception {
        set(LocalBroadcastManager.class, "mInstance", null);
        set(BYSynchronizerService.class, "lastSyncSucceededAt", -1L);
        set(FileProvider.class, "sCache", new HashMap<>());
    }

    private static void set(Class<?> owner, String field, Object value) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
