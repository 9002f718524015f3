package com.meltavex.meltavex2.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.media.BYMediaManager;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.ui.BYChooseLoginActivity;
import com.meltavex.meltavex2.ui.BYConfigActivity;
import com.meltavex.meltavex2.ui.BYHomePieChartActivity;
import com.meltavex.meltavex2.ui.BYListActivity;
import com.meltavex.meltavex2.ui.BYLoginActivity;
import com.meltavex.meltavex2.ui.AppScreens;
import com.meltavex.meltavex2.ui.BYRegisterActivity;
import com.meltavex.meltavex2.ui.BYSSOLoginActivity;
import com.meltavex.meltavex2.ui.filecards.BYFilecardWebviewFormActivity;
import com.meltavex.meltavex2.ui.filecards.BYPreviewFilecardActivity;
import com.meltavex.meltavex2.ui.filecards.CardEditorTest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** The account jobs of the app against the server stand-in, each from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.start();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private static List<String> categoryNames() {
        return MeltaVex2.dataManager().getCategoryDAO().loadCategories(false).stream()
                .map(BYCategory::getName).collect(Collectors.toList());
    }

    @Test
    public void aNewUserRegistersAndIsLoggedInWithTheNewAccount() {
        app.launch(BYChooseLoginActivity.class).findViewById(R.id.btn_register).performClick();
        BYRegisterActivity register = app.follow(BYRegisterActivity.class);
        app.register(register, "new.user@example.org", "secret1");
        app.tapInDialog(register, "register_success", "OK");

        assertTrue(app.server.hasAccount("new.user@example.org"));
        app.follow(BYLoginActivity.class);
        assertEquals(BYSynchronizerService.MSG_LOGIN_SUCCEEDED, app.runService());
        app.follow(BYHomePieChartActivity.class);
        assertEquals("new.user@example.org", MeltaVex2.dataManager().getUserDAO().loadUser().getUsername());
    }

    @Test
    public void aLoginOpensTheHomeScreenOnce() {
        app.loginFromLauncher();

        BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
        assertEquals("test@testmail.example", user.getUsername());
        assertFalse(user.isAnonymous());
        // only the help page the home screen opens at the first launch; no second home screen
        assertEquals(Arrays.asList("BYHelpActivity"), app.startedScreens());
    }

    @Test
    public void theFirstSyncBringsTheCatalogueToTheHomeScreen() {
        BYHomePieChartActivity home = app.loginFromLauncher();
        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());

        assertEquals(Arrays.asList("Languages", "Science"), categoryNames());
        assertEquals(4, MeltaVex2.dataManager().getFilecardDAO().loadCardIDsWithCloudId().size());
        NumberPicker categories = home.findViewById(R.id.np_categories);
        assertArrayEquals(new String[]{home.getString(R.string.chart_overall_learngoal), "Languages", "Science"},
                categories.getDisplayedValues());
    }

    @Test
    public void aChangeIsUploadedByTheNextSync() {
        BYHomePieChartActivity home = app.loginFromLauncher();
        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());
        app.drawer(home, R.id.nav_catalogue);
        BYListActivity catalogue = app.follow(BYListActivity.class);
        shadowOf(catalogue).clickMenuItem(R.id.menu_catalog_create_category);
        AppDriver.waitFor(() -> AppDriver.dialog(catalogue, "newCategoryDialog") != null);
        ((EditText) AppDriver.dialog(catalogue, "newCategoryDialog").getView()
                .findViewById(R.id.new_lesson_or_category_edit_text)).setText("History");
        app.tapInDialog(catalogue, "newCategoryDialog", catalogue.getString(R.string.catalog_create));
        AppDriver.waitFor(() -> categoryNames().contains("History"));

        app.drawer(catalogue, R.id.nav_synchronize);
        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());
        assertTrue(app.server.getRows("test@testmail.example", "categories").stream()
                .anyMatch(row -> row.get("name").getAsString().equals("History")));
    }

    @Test
    public void newLegalTermsAreAcceptedAtTheLoginAndTheSyncFollows() {
        app.server.setLegalVersion(2);
        BYLoginActivity login = app.openLogin();
        login.findViewById(R.id.onLoginButton).performClick();
        assertEquals(BYSynchronizerService.MSG_AGB_NOT_ACCEPTED, app.runService());

        AppDriver.waitFor(() -> AppDriver.dialog(login, "acceptDialog") != null && AppDriver.dialog(login, "acceptDialog").getView() != null);
        View legals = AppDriver.dialog(login, "acceptDialog").getView();
        ((CheckBox) legals.findViewById(R.id.acceptAGBCheckBox)).setChecked(true);
        ((CheckBox) legals.findViewById(R.id.acceptDataSecurityCheckBox)).setChecked(true);
        app.tapInDialog(login, "acceptDialog", "OK");

        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());
        assertEquals(2, MeltaVex2.dataManager().getUserDAO().loadUser().getAcceptedLegalVersion());
        assertTrue(categoryNames().contains("Languages"));
        app.follow(BYHomePieChartActivity.class);
    }

    @Test
    public void aForgottenPasswordIsMailedByTheServer() {
        BYLoginActivity login = app.openLogin();
        ((TextView) login.findViewById(R.id.login_edit_email)).setText("test@testmail.example");
        login.findViewById(R.id.passwordForgot).performClick();
        app.tapInDialog(login, "passwordResetDialog", "OK");

        assertTrue(app.dialogText(login, "passwordSendDialog").contains(login.getString(R.string.email_sent_password_reset)));
        assertEquals(Arrays.asList("test@testmail.example"), app.server.getPasswordRecoveries());
    }

    @Test
    public void aLogoutSyncsThenWipesTheDeviceAndReturnsToTheLauncher() {
        BYHomePieChartActivity home = app.loginFromLauncher();
        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());
        BYConfigActivity settings = confirmLogout(home);

        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());
        // the launcher opens in a fresh task, closing the settings screen
        Intent restart = app.follow(BYChooseLoginActivity.class).getIntent();
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(MeltaVex2.dataManager().getUserDAO().loadUser());
        assertTrue(categoryNames().isEmpty());
        assertFalse(settings.getApplicationContext().getSharedPreferences(MeltaVex2.packageName, 0)
                .getBoolean("initialSyncSucceeded", false));
    }

    /** Opens the settings from the drawer, taps logout and confirms it. */
    private BYConfigActivity confirmLogout(BYHomePieChartActivity home) {
        app.drawer(home, R.id.nav_settings);
        BYConfigActivity settings = app.follow(BYConfigActivity.class);
        ListView list = settings.getListView();
        int logout = 0;
        while (!BYConfigActivity.LOGOUT.equals(((Preference) list.getAdapter().getItem(logout)).getKey())) {
            logout++;
        }
        list.performItemClick(null, logout, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return settings;
    }

    /** The names of the files under the app's cache and files directories that start with the picture's name. */
    private List<String> pictureFiles() {
        List<File> files = new ArrayList<>(FileUtils.listFiles(app.app.getCacheDir(), null, true));
        files.addAll(FileUtils.listFiles(app.app.getFilesDir(), null, true));
        return files.stream().map(File::getName).filter(name -> name.startsWith("planet")).collect(Collectors.toList());
    }

    @Test
    public void aLogoutLeavesNoDecryptedCopyOfAShownPicture() {
        BYHomePieChartActivity home = app.loginFromLauncher();
        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());
        app.drawer(home, R.id.nav_catalogue);
        ListView cards = AppScreens.browse(app.follow(BYListActivity.class), "Science", "Planets");
        AppScreens.click(cards, AppScreens.row(cards, "Which colour has the planet Mars?"));
        app.follow(BYPreviewFilecardActivity.class);
        assertTrue(pictureFiles().contains("planet"));

        confirmLogout(home);
        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());
        app.follow(BYChooseLoginActivity.class);
        assertEquals(Collections.emptyList(), pictureFiles());
    }

    @Test
    public void aPictureCardMadeHereShowsItsPictureAgainAfterLogoutAndLogin() throws Exception {
        BYHomePieChartActivity home = app.loginFromLauncher();
        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());
        app.drawer(home, R.id.nav_catalogue);
        BYListActivity catalogue = app.follow(BYListActivity.class);
        AppScreens.browse(catalogue, "Science", "Planets");
        AppScreens.menu(catalogue, R.id.menu_lesson_create_filecard);
        BYFilecardWebviewFormActivity editor = app.follow(BYFilecardWebviewFormActivity.class);
        editor.findViewById(R.id.editor_type_text_button).performClick();
        WebView question = editor.findViewById(R.id.webviewQuestion);
        CardEditorTest.tap(editor, question, 0);
        String picture = CardEditorTest.insertPicture(editor, null);
        CardEditorTest.closeFullscreen(editor, 0, "<p><img name=\"" + picture + "\" src=\"" + MeltaVex2.mediaDirectory + "/" + picture + "\" /></p>");
        AppScreens.menu(editor, R.id.action_save_filecard);
        CardEditorTest.reply(question, 0, "1", CardEditorTest.body(question));
        CardEditorTest.reply(editor.findViewById(R.id.webviewAnswer), 1, "1", "<p>Red</p>");
        CardEditorTest.reply(editor.findViewById(R.id.webviewCrib), 2, "1", "");
        app.drawer(catalogue, R.id.nav_synchronize);
        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());

        confirmLogout(home);
        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());
        app.follow(BYChooseLoginActivity.class);
        app.loginFromLauncher();
        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());
        try (InputStream shown = new FileInputStream(BYMediaManager.getInstance().getURI(picture).getPath())) {
            assertArrayEquals(CardEditorTest.PNG, IOUtils.toByteArray(shown));
        }
    }

    @Test
    public void aLogoutWhoseSyncFailsKeepsTheUsersData() {
        BYHomePieChartActivity home = app.loginFromLauncher();
        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());
        BYConfigActivity settings = confirmLogout(home);
        app.server.stop();

        assertEquals(BYSynchronizerService.MSG_SERVER_UNREACHABLE, app.runService());
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(settings.getString(R.string.sync_failed_long)));
        assertEquals("test@testmail.example", MeltaVex2.dataManager().getUserDAO().loadUser().getUsername());
        assertEquals(Arrays.asList("Languages", "Science"), categoryNames());
        assertEquals(Arrays.asList("BYHelpActivity"), app.startedScreens());
    }

    @Test
    public void aStoredUserIsLoggedInAgainWithoutTheForm() {
        app.loginFromLauncher();
        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());
        app.startedScreens();

        app.launch(BYChooseLoginActivity.class).findViewById(R.id.btn_login).performClick();
        app.follow(BYLoginActivity.class);
        app.follow(BYHomePieChartActivity.class);
        // no new login, and the synced catalogue needs no new sync
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    @Test
    public void aServerInMaintenanceOrOutOfReachLogsNobodyIn() {
        BYLoginActivity login = app.openLogin();
        app.server.setMaintenance(true);
        login.findViewById(R.id.onLoginButton).performClick();
        assertEquals(BYSynchronizerService.MSG_MAINTENANCE_MODE, app.runService());
        assertTrue(app.dialogText(login, "precallDialog").contains(login.getString(R.string.error_precall_service_message)));

        app.server.stop();
        login.findViewById(R.id.onLoginButton).performClick();
        assertEquals(BYSynchronizerService.MSG_SERVER_UNREACHABLE, app.runService());
        assertTrue(app.dialogText(login, "createTimeout").contains(login.getString(R.string.error_server_unreachable)));
        assertNull(MeltaVex2.dataManager().getUserDAO().loadUser());
    }

    @Test
    public void aServerInMaintenanceOffersNoSchoolButSaysSo() {
        app.server.setMaintenance(true);
        app.launch(BYChooseLoginActivity.class).findViewById(R.id.btn_login).performClick();
        BYLoginActivity login = app.follow(BYLoginActivity.class);
        Spinner schools = login.findViewById(R.id.searchSpinner);
        AppDriver.waitFor(() -> schools.getCount() > 0);
        assertEquals(login.getString(R.string.error_communication_failed), schools.getItemAtPosition(0).toString());
    }

    @Test
    public void anotherAccountThanTheStoredOneGetsTheWrongUserDialogAlone() {
        app.server.setLegalVersion(2);
        app.server.addAccount("other@example.org", "secret2", false);
        BYLoginActivity login = app.openLogin();
        login.findViewById(R.id.onLoginButton).performClick();
        assertEquals(BYSynchronizerService.MSG_AGB_NOT_ACCEPTED, app.runService());
        // the terms are left unaccepted and another account signs in
        ((TextView) login.findViewById(R.id.login_edit_email)).setText("other@example.org");
        ((TextView) login.findViewById(R.id.login_edit_password)).setText("secret2");
        login.findViewById(R.id.onLoginButton).performClick();
        app.runService();

        assertTrue(app.dialogText(login, "syncErrorDialog").contains(login.getString(R.string.error_login_wrong_user)));
        assertNull(AppDriver.dialog(login, "filecards_exceeded"));
    }

    /** The WebView's report of a failed load of the page itself or of a part of it. */
    private static void loadFails(BYSSOLoginActivity sso, String url, boolean mainFrame) {
        WebView page = sso.findViewById(R.id.ssoWebView);
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame")
                        ? mainFrame : method.getName().equals("getUrl") ? Uri.parse(url) : null);
        shadowOf(page).getWebViewClient().onReceivedError(page, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        });
        AppDriver.idle();
    }

    @Test
    public void theSignOnPageAsksOnceWhenItFailsToLoadAndNotForAMissingPicture() {
        BYSSOLoginActivity sso = app.launch(BYSSOLoginActivity.class);
        int shown = ShadowDialog.getShownDialogs().size();
        loadFails(sso, app.server.getBaseUrl() + "/SSO/logo.png", false);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        loadFails(sso, app.server.getBaseUrl() + "/SSO/login", true);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aTakenAddressOrALicenceCodeTheServerRefusesRegistersNoAccount() {
        app.launch(BYChooseLoginActivity.class).findViewById(R.id.btn_register).performClick();
        BYRegisterActivity register = app.follow(BYRegisterActivity.class);
        app.register(register, "test@testmail.example", "secret1");
        assertTrue(app.dialogText(register, "register_duplicate_account")
                .contains(register.getString(R.string.register_duplicate_account)));

        EditText licence = register.findViewById(R.id.licencekeyRegistrationEdit);
        licence.setText("ABCD-1234");
        app.register(register, "licensed@example.org", "secret1");
        assertTrue(app.dialogText(register, "error_server_user_message")
                .contains(register.getString(R.string.product_coupon_default_error)));
        assertFalse(app.server.hasAccount("licensed@example.org"));
    }

    @Test
    public void startingAnonymouslyLogsInWithAnAccountTheServerMadeUp() {
        app.startAnonymously();

        BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
        assertTrue(user.isAnonymous());
        assertTrue(app.server.hasAccount(user.getUsername()));
    }

    @Test
    public void aWrongPasswordAndEmptyFieldsGetTheAppsOwnMessages() {
        BYLoginActivity login = app.openLogin();
        ((TextView) login.findViewById(R.id.login_edit_password)).setText("wrong");
        login.findViewById(R.id.onLoginButton).performClick();
        assertEquals(BYSynchronizerService.MSG_LOGIN_FAILED, app.runService());
        assertTrue(app.dialogText(login, "loginErrorDialog").contains(login.getString(R.string.error_login_failed)));
        assertNull(MeltaVex2.dataManager().getUserDAO().loadUser());

        ((TextView) login.findViewById(R.id.login_edit_email)).setText("");
        login.findViewById(R.id.passwordForgot).performClick();
        assertTrue(app.dialogText(login, "login_empty_email").contains(login.getString(R.string.email_empty)));

        login.onBackPressed();
        BYRegisterActivity register = app.show(BYRegisterActivity.class, new Intent(login, BYRegisterActivity.class));
        app.register(register, "someone@example.org", "");
        assertTrue(app.dialogText(register, "register_password_too_short")
                .contains(register.getString(R.string.register_password_too_short)));
        assertFalse(app.server.hasAccount("someone@example.org"));
    }
}
