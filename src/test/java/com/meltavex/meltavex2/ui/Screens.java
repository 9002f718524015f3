package com.meltavex.meltavex2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYUser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helpers for the screens: the app as after a login, screens started with the intents the
 * app itself sends, the drawer's items, dialogs by tag and views by text.
 */
public final class Screens {

    /** A logged-in user and the first-start help and tour already seen. */
    public static void loggedIn() throws Exception {
        BYUser user = new BYUser();
        user.setUsername("anna@example.org");
        user.setPassword("secret");
        user.setCloudId("c-1");
        MeltaVex2.dataManager().getUserDAO().saveUser(user);
        MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE).edit()
                .putBoolean("firstLaunch", false).putBoolean("introTourRunning", false)
                .putBoolean("introTourRunningStart", false).commit();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates, starts and resumes the screen the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        assertNotNull("no screen was started", intent);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** The screen the given one started last, which must be of the given type. */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens a screen through an item of the drawer of the home screen. */
    public static <T extends Activity> T fromDrawer(int itemId, Class<T> type) throws Exception {
        Activity home = start(new Intent(MeltaVex2.applicationContext, BYHomePieChartActivity.class)).get();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
        return Screens.<T>start(started(home, type)).get();
    }

    public static DialogFragment dialog(FragmentActivity screen, String tag) {
        idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        return dialog;
    }

    /** Taps a button of the app's alert dialogs by its text. */
    public static void tap(DialogFragment dialog, String text) {
        View button = withText(dialog.getDialog().getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
        idle();
    }

    /** The view showing exactly this text, or its nearest clickable parent. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            return clickable.isClickable() ? clickable : view;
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

    private Screens() {
    }
}
