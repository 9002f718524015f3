package com.meltavex.meltavex2.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The abstract class {@link BYShopFragment}
 * represent one base implementation for {@link Fragment}s in the shop context
 */
public abstract class BYShopFragment extends Fragment {

    /**
     * The {@link ShopFragmentCallback} the hosting activity
     * must implement
     */
    protected ShopFragmentCallback shopFragmentCallback;

    /**
     * Interface definition for a callback to be invoked
     * when fragment is visible for user.
     */
    public interface ShopFragmentCallback {
        /**
         * Inform the hosting activity that this {@link BYShopFragment}
         * got the current selected fragment
         * @param selectedFragment this fragment
         */
        void setSelectedFragment(BYShopFragment selectedFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is checked when the fragment is created, so a wrong host fails at once rather
        // than later in onResume.
        if (!(getActivity() instanceof ShopFragmentCallback)) {
            throw new ClassCastException("Hosting activity must implement ShopFragmentCallback");
        } else shopFragmentCallback = (ShopFragmentCallback) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reports this fragment as the selected one, so the last fragment to resume
        // becomes the current one.
        shopFragmentCallback.setSelectedFragment(this);
    }

    /**
     * Override this method and return false if the {@link BYShopFragment}
     * should do not anything if the user pressed back on the device
     * @return true if {@link BYShopFragment} does something
     * on device back button was pressed
     */
    public abstract boolean onBackPressed();
}
