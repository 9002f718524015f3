package com.meltavex.meltavex2.ui;

import android.os.Bundle;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYShopCategory;
import com.meltavex.meltavex2.model.BYShopProduct;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;

/**
 * The shop screen: hosts the shop fragments, one per level (the categories, the products of a
 * category, the details of a product); opening a level puts the next fragment on the back stack,
 * Back returns to the level above. After a purchase the sync's success shows the purchase dialog.
 */
public class BYShopActivity extends BYAbstractMenuActivity implements BYShopFragment.ShopFragmentCallback {

    /**
     * The fragment shown now; it gets the back press first.
     */
    private BYShopFragment mSelectedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.shop_fragment_container, BYShopListFragment.newInstance(null))
                    .commit();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.contentview_shop;
    }

    @Override
    protected int getMenu() {
        return R.menu.navmenu_shop;
    }

    @Override
    public void setSelectedFragment(BYShopFragment selectedFragment) {
        mSelectedFragment = selectedFragment;
    }

    /**
     * Opens the list of the category's products.
     */
    public void showCategory(BYShopCategory category) {
        showFragment(BYShopListFragment.newInstance(category));
    }

    /**
     * Opens the details of the product, with its buy button.
     */
    public void showProduct(BYShopProduct product) {
        showFragment(BYProductDetailFragment.newInstance(product));
    }

    private void showFragment(BYShopFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.shop_fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Called by the ActivityStateHandler when the sync after a purchase has succeeded.
     */
    public void showPurchaseSuccessDialog() {
        BYDialogCreator.getInstance(this).createSuccessfulPurchaseDialog();
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed by the base class; otherwise the fragment shown decides first.
        if ((NAV_MENU_IS_ENABLED && navMenu.isShown()) || mSelectedFragment == null
                || !mSelectedFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
