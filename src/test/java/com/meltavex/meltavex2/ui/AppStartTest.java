package com.meltavex.meltavex2.ui;

import static com.meltavex.meltavex2.cloud.AppDriver.dialog;
import static com.meltavex.meltavex2.cloud.AppDriver.drawer;
import static com.meltavex.meltavex2.cloud.AppDriver.idle;
import static com.meltavex.meltavex2.cloud.AppDriver.texts;
import static com.meltavex.meltavex2.cloud.AppDriver.waitFor;
import static com.meltavex.meltavex2.cloud.AppDriver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.iap.BYIAPBillingActivity;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.ui.game.BYJoinLobbyActivity;
import com.meltavex.meltavex2.ui.game.BrainBattleActivity;
import com.meltavex.meltavex2.ui.statistics.BYStatisticsActivity;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's start (issue 4): the launcher, the way to a home screen, its drawer, the pages and
 * the tour, each from the manifest's launcher as a user goes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final StartDriver app = new StartDriver();

    @Before
    public void setUp() throws Exception {
        app.start();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private static String url(Activity page, int webViewId) {
        return shadowOf((WebView) page.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void theLauncherOffersItsThreeWaysInAndTwoBacksInARowLeaveTheApp() {
        BYChooseLoginActivity launcher = app.launch(BYChooseLoginActivity.class);

        assertEquals(launcher.getString(R.string.app_name), launcher.getTitle().toString());
        assertEquals(launcher.getString(R.string.app_name), launcher.getSupportActionBar().getTitle().toString());
        String shown = texts(launcher.findViewById(android.R.id.content));
        assertEquals(launcher.getString(R.string.login) + "\n" + launcher.getString(R.string.register) + "\n"
                + launcher.getString(R.string.start_now) + "\n", shown);

        launcher.onBackPressed();
        assertEquals(launcher.getString(R.string.exit_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(launcher.isFinishing());
        launcher.onBackPressed();
        assertTrue(launcher.isFinishing());
        assertTrue(BYExitNotifier.getInstance().isExitting());
    }

    @Test
    public void startingNowLeadsToTheHomeScreenWhoseDrawerOpensEveryScreen() throws Exception {
        BYHomePieChartActivity home = app.startAnonymously();
        // the first menu screen opens the help page over itself
        Intent helpPage = app.started(BYHelpActivity.class);

        // before the first sync the empty state covers the charts, and the home screen asks for it
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_home_emptystate).getVisibility());
        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());
        assertEquals(View.GONE, home.findViewById(R.id.iv_home_emptystate).getVisibility());
        NumberPicker categories = home.findViewById(R.id.np_categories);
        assertEquals(home.getString(R.string.chart_overall_learngoal), categories.getDisplayedValues()[0]);
        assertEquals(3, categories.getDisplayedValues().length);
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.vp_pie_charts)).getAdapter().getCount());

        // the action bar's menu button opens the drawer, back closes it
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        StartDriver.settle(home);
        DrawerLayout drawerLayout = home.findViewById(R.id.drawer_layout);
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        home.onBackPressed();
        StartDriver.settle(home);
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());

        // an anonymous user is offered to register, not to synchronize
        NavigationView navigation = home.findViewById(R.id.navigation_view);
        assertTrue(navigation.getMenu().findItem(R.id.nav_register).isVisible());
        assertFalse(navigation.getMenu().findItem(R.id.nav_synchronize).isVisible());
        Map<Integer, Class<? extends Activity>> items = new LinkedHashMap<>();
        items.put(R.id.nav_catalogue, BYListActivity.class);
        items.put(R.id.nav_learn, BYLearnSelectionActivity.class);
        items.put(R.id.nav_statistics, BYStatisticsActivity.class);
        items.put(R.id.nav_glossary, BYGlossaryActivity.class);
        items.put(R.id.nav_todos, BYTodosActivity.class);
        items.put(R.id.nav_game, BYJoinLobbyActivity.class);
        items.put(R.id.nav_brainbattle, BrainBattleActivity.class);
        items.put(R.id.nav_shop, BYShopActivity.class);
        items.put(R.id.nav_settings, BYConfigActivity.class);
        items.put(R.id.nav_register, BYRegisterActivity.class);
        for (Map.Entry<Integer, Class<? extends Activity>> item : items.entrySet()) {
            drawer(home, item.getKey());
            Activity screen = app.show(item.getValue(), app.started(item.getValue()));
            assertFalse(item.getValue().getSimpleName(), screen.isFinishing());
            app.show(BYHomePieChartActivity.class, new Intent(app.app, BYHomePieChartActivity.class));
        }
        BYHelpActivity help = app.show(BYHelpActivity.class, helpPage);
        assertEquals(help.getString(R.string.helpUrl), url(help, R.id.info_webview));
    }

    @Test
    public void theRegistrationFormOpensTheLegalPagesWithTheServersTexts() throws Exception {
        app.launch(BYChooseLoginActivity.class).findViewById(R.id.btn_register).performClick();
        BYRegisterActivity register = app.follow(BYRegisterActivity.class);
        File terms = new File(MeltaVex2.fileSystemDirectory, register.getString(R.string.businessTermsUrl));
        File withdrawal = new File(MeltaVex2.fileSystemDirectory, register.getString(R.string.withDrawalUrl));
        waitFor(() -> terms.exists() && withdrawal.exists());
        assertFalse(FileUtils.readFileToString(terms, StandardCharsets.UTF_8).isEmpty());

        register.findViewById(R.id.acceptAGB).performClick();
        assertEquals("file://" + terms.getAbsolutePath(), url(app.follow(BYBusinessTermsActivity.class), R.id.info_webview));
        register.findViewById(R.id.acceptDataSecurity).performClick();
        assertEquals(register.getString(R.string.dataSecurityUrl),
                url(app.follow(BYDataSecurityActivity.class), R.id.info_webview));
        register.findViewById(R.id.acceptWithDrawal).performClick();
        assertEquals("file://" + withdrawal.getAbsolutePath(), url(app.follow(BYWithDrawalActivity.class), R.id.info_webview));
    }

    /**
     * The info page has its tile on the classic home screen, the one the login opens in builds without the pie charts;
     * a build that sells its full version opens the purchase screen there until release mode is on.
     */
    @Test
    public void theInfoTileShowsTheLegalNoticeAndTheBugReportMailsTheLog() {
        app.startAnonymously();
        BYLogger.log("AppStartTest", BYLogSettings.Module.UI, BYLogSettings.Level.e, "something went wrong");
        BYLogger.log("AppStartTest", BYLogSettings.Module.EPUB, BYLogSettings.Level.e, "no epub directory");
        BYHomeActivity home = app.show(BYHomeActivity.class, new Intent(app.app, BYHomeActivity.class));
        withText(home.findViewById(android.R.id.content), home.getString(R.string.info)).performClick();
        assertEquals(BYIAPBillingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        BYInfoActivity info = app.show(BYInfoActivity.class, new Intent(home, BYInfoActivity.class));
        assertEquals(info.getString(R.string.legalNoticeUrl), url(info, R.id.info_webview));

        info.findViewById(R.id.infoSupportButton).performClick();
        Intent chooser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:" + info.getString(R.string.rating_feedback_support_email)));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.startsWith(MeltaVex2.dataManager().getUserDAO().loadUser().getUsername()));
        assertTrue(body.contains("something went wrong") && body.contains("no epub directory"));
    }

    /** The tour starts on the home screen once the first sync has brought content, and goes on into the drawer. */
    @Test
    public void theIntroTourExplainsTheHomeScreenThenTheDrawerAndEndsInTheCatalogue() {
        BYHomePieChartActivity home = app.startAnonymously();
        app.started(BYHelpActivity.class);
        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());
        idle();

        String[] expected = {
                home.getString(R.string.intro_statistics_ring), home.getString(R.string.intro_numberpicker),
                home.getString(R.string.intro_navigationmenu), home.getString(R.string.intro_navmenu_hint),
                home.getString(R.string.intro_navmenu_statistics)};
        for (String step : expected) {
            // the tour starts shortly after the sync's news reaches the screen
            waitFor(() -> texts(home.getWindow().getDecorView()).contains(step));
            // back on the tour's overlay moves on to the next step
            Dialog overlay = ShadowDialog.getLatestDialog();
            assertTrue(overlay.isShowing());
            if (step.equals(expected[3])) {
                StartDriver.settle(home);
                assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
            }
            overlay.cancel();
            idle();
        }
        app.started(BYListActivity.class);
    }

    /** The legal terms accepted at a login open the home screen once (the dialog's finish ran twice). */
    @Test
    public void acceptingNewLegalTermsOpensTheHomeScreenOnce() throws Exception {
        BYLoginActivity login = app.newAnonymousAccount();
        // the server has new terms by the time the new account signs in
        app.server.setLegalVersion(2);
        assertEquals(BYSynchronizerService.MSG_AGB_NOT_ACCEPTED, app.runService());

        waitFor(() -> dialog(login, "acceptDialog") != null && dialog(login, "acceptDialog").getView() != null);
        View legals = dialog(login, "acceptDialog").getView();
        ((CheckBox) legals.findViewById(R.id.acceptAGBCheckBox)).setChecked(true);
        ((CheckBox) legals.findViewById(R.id.acceptDataSecurityCheckBox)).setChecked(true);
        withText(legals, "OK").performClick();
        waitFor(() -> shadowOf(app.app).peekNextStartedActivity() != null && shadowOf(app.app).peekNextStartedService() != null);
        Thread.sleep(500);
        idle();

        assertEquals(BYHomePieChartActivity.class.getName(), shadowOf(app.app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app.app).getNextStartedActivity());
        assertEquals(BYSynchronizerService.CMD_SYNC_AFTER_LEGALS, shadowOf(app.app).getNextStartedService().getIntExtra("INTENT_CMD_KEY", -1));
        assertNull(shadowOf(app.app).getNextStartedService());
    }

    /** A rotation the home screen handles itself keeps its charts and drawer (it loaded the classic home layout). */
    @Test
    public void theHomeScreenKeepsItsChartsWhenTurned() {
        BYHomePieChartActivity home = app.startAnonymously();
        Configuration landscape = new Configuration(home.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        home.onConfigurationChanged(landscape);
        idle();

        assertNotNull(home.findViewById(R.id.vp_pie_charts));
        assertNotNull(home.findViewById(R.id.np_categories));
        assertNotNull(home.findViewById(R.id.drawer_layout));
    }
}
