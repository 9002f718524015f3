package com.meltavex.meltavex2.iap;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.AppDriver;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.ui.BYChooseLoginActivity;
import com.meltavex.meltavex2.ui.BYHomePieChartActivity;
import com.meltavex.meltavex2.ui.BYListActivity;
import com.meltavex.meltavex2.ui.BYRegisterActivity;
import com.meltavex.meltavex2.ui.BYShopActivity;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The shop and its purchases, against the server stand-in and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    /** A store that sells: every purchase flow ends with the product bought. */
    private static class PaidStore extends PlayStore {
        final List<Purchase> owned = new ArrayList<>();

        @Override
        public List<SkuDetails> querySkuDetails(String skuType, List<String> skus) {
            return UNPAID.querySkuDetails(skuType, skus);
        }

        @Override
        public List<Purchase> queryPurchases(String skuType) {
            return owned;
        }

        @Override
        public void purchase(Activity activity, SkuDetails skuDetails, PurchasesUpdatedListener listener) {
            owned.add(bought(skuDetails.getSku()));
            listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK)
                    .build(), Collections.singletonList(owned.get(owned.size() - 1)));
        }

        static Purchase bought(String sku) {
            try {
                return new Purchase(new JSONObject().put("productId", sku).put("purchaseToken", "token-" + sku)
                        .toString(), "signature");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A store whose purchase flows end with the given response code. */
    private static class RefusingStore extends PaidStore {
        int code;

        @Override
        public void purchase(Activity activity, SkuDetails skuDetails, PurchasesUpdatedListener listener) {
            listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), null);
        }
    }

    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.start();
        // Android creates the providers of the manifest when the app starts; Robolectric only on demand.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.meltavex.meltavex2.com.squareup.picasso");
    }

    @After
    public void tearDown() throws Exception {
        PlayStore.current = PlayStore.UNPAID;
        app.stop();
    }

    /** Taps the first row of the shop list shown now. */
    private static void tapFirstRow(BYShopActivity shop) {
        AppDriver.waitFor(() -> list(shop) != null && list(shop).getChildCount() > 0);
        list(shop).getChildAt(0).performClick();
        AppDriver.idle();
    }

    private static RecyclerView list(BYShopActivity shop) {
        return shop.findViewById(R.id.rv_shop);
    }

    /** From the home screen after the first sync: the shop from the drawer, its first category, its first product. */
    private BYShopActivity openProduct(BYHomePieChartActivity home) {
        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());
        app.drawer(home, R.id.nav_shop);
        BYShopActivity shop = app.follow(BYShopActivity.class);
        AppDriver.waitFor(() -> list(shop).getChildCount() > 0);
        assertEquals("Languages", ((TextView) list(shop).getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        tapFirstRow(shop);
        AppDriver.waitFor(() -> list(shop).getChildCount() > 0
                && "English course".equals(((TextView) list(shop).getChildAt(0)).getText().toString()));
        tapFirstRow(shop);
        Button buy = shop.findViewById(R.id.btn_purchase);
        AppDriver.waitFor(() -> buy.isEnabled());
        return shop;
    }

    @Test
    public void theShopFromTheDrawerShowsCategoriesAndAProductWithItsDetails() {
        BYShopActivity shop = openProduct(app.loginFromLauncher());

        assertEquals("English course", ((TextView) shop.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(PlayStore.DEMO_PRICE, ((Button) shop.findViewById(R.id.btn_purchase)).getText().toString());
        String page = shadowOf((WebView) shop.findViewById(R.id.webview_product)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Everyday English in 200 cards.") && page.contains("Words and phrases"));
        // the product's picture, loaded from the server by Picasso, not the placeholder
        ViewSwitcher image = shop.findViewById(R.id.view_switcher);
        AppDriver.waitFor(() -> image.getCurrentView().getId() == R.id.iv_product);
        assertTrue(((ImageView) image.getCurrentView()).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void buyingFromTheUnpaidStoreGetsTheAppsAnswer() {
        BYShopActivity shop = openProduct(app.loginFromLauncher());
        shop.findViewById(R.id.btn_purchase).performClick();

        assertTrue(app.dialogText(shop, "error_server_user_message").contains(shop.getString(R.string.error_while_purchasing)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    @Test
    public void aPaidPurchaseLeadsToTheSyncAndTheSuccessDialog() {
        PlayStore.current = new PaidStore();
        BYShopActivity shop = openProduct(app.loginFromLauncher());
        shop.findViewById(R.id.btn_purchase).performClick();

        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());
        assertTrue(app.dialogText(shop, "successful_purchase")
                .contains(shop.getString(R.string.dialog_product_verification_success)));
    }

    @Test
    public void theRestoreOnStartFindsNoPurchaseAndTheLauncherGoesOn() {
        // the unpaid store knows of no purchase
        BYChooseLoginActivity launcher = app.launch(BYChooseLoginActivity.class);
        Dialog spinner = ShadowDialog.getLatestDialog();
        AppDriver.waitFor(() -> !spinner.isShowing());
        // a store that knows of a purchase: the server finds no account for it
        PaidStore store = new PaidStore();
        store.owned.add(PaidStore.bought("com.meltavex.meltavex2.english_course"));
        PlayStore.current = store;
        launcher = app.launch(BYChooseLoginActivity.class);
        Dialog secondSpinner = ShadowDialog.getLatestDialog();
        AppDriver.waitFor(() -> !secondSpinner.isShowing());

        assertNull(AppDriver.dialog(launcher, "error_server_user_message"));
        assertTrue(app.startedScreens().isEmpty());
        assertTrue(launcher.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void aCanceledPurchaseSaysNothingAndAnOwnedProductIsNamedSo() {
        RefusingStore store = new RefusingStore();
        PlayStore.current = store;
        BYShopActivity shop = openProduct(app.loginFromLauncher());
        store.code = BillingClient.BillingResponseCode.USER_CANCELED;
        shop.findViewById(R.id.btn_purchase).performClick();
        AppDriver.waitFor(() -> true);
        assertNull(AppDriver.dialog(shop, "error_server_user_message"));

        store.code = BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
        shop.findViewById(R.id.btn_purchase).performClick();
        assertTrue(app.dialogText(shop, "error_server_user_message").contains(shop.getString(R.string.error_product_already_owned)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    @Test
    public void anAnonymousBuyerIsSentToTheUpgradeRegistration() {
        BYShopActivity shop = openProduct(app.startAnonymously());
        shop.findViewById(R.id.btn_purchase).performClick();
        app.tapInDialog(shop, "full_account_required_for_in_app_purchase", "OK");

        BYRegisterActivity register = app.follow(BYRegisterActivity.class);
        app.register(register, "buyer@example.org", "secret1");
        AppDriver.waitFor(() -> AppDriver.dialog(register, "register_success") != null);
        assertTrue(app.server.hasAccount("buyer@example.org"));
        assertFalse(MeltaVex2.dataManager().getUserDAO().loadUser().isAnonymous());
        assertEquals("buyer@example.org", MeltaVex2.dataManager().getUserDAO().loadUser().getUsername());
    }

    @Test
    public void theCataloguesUnlockRowOpensThePurchaseScreenUntilTheProductIsBought() {
        BYHomePieChartActivity home = app.loginFromLauncher();
        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, app.runService());
        app.drawer(home, R.id.nav_catalogue);
        BYListActivity catalogue = app.follow(BYListActivity.class);
        ListView rows = catalogue.findViewById(R.id.list);
        AppDriver.waitFor(() -> rows.getCount() > 1);
        assertTrue(rows.getAdapter().getItem(0) instanceof BYIAPlistitem);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals(BYIAPBillingActivity.class.getName(),
                shadowOf(catalogue).getNextStartedActivity().getComponent().getClassName());

        RuntimeEnvironment.getApplication().getSharedPreferences(MeltaVex2.packageName, 0).edit()
                .putBoolean("productShared", true).commit();
        app.drawer(home, R.id.nav_catalogue);
        ListView again = app.follow(BYListActivity.class).findViewById(R.id.list);
        AppDriver.waitFor(() -> again.getCount() > 1);
        assertFalse(again.getAdapter().getItem(0) instanceof BYIAPlistitem);
    }
}
