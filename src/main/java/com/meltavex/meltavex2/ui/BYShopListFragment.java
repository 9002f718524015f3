package com.meltavex.meltavex2.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.cloud.util.AsyncTaskResult;
import com.meltavex.meltavex2.exceptions.BYMaintenanceModeException;
import com.meltavex.meltavex2.model.BYShopCategory;
import com.meltavex.meltavex2.model.BYShopProduct;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

/**
 * A list of the shop, loaded from the server: without a category the shop's categories, with one
 * the category's products. Tapping a row opens the next level in the BYShopActivity.
 */
public class BYShopListFragment extends BYShopFragment {

    private static final String CATEGORY = "CATEGORY";

    private BYShopCategory mCategory;
    private BYShopCategoryAdapter mCategoryAdapter;
    private BYShopProductAdapter mProductAdapter;

    public BYShopListFragment() {

    }

    /**
     * @param category the category whose products are listed, or null for the categories
     */
    public static BYShopListFragment newInstance(BYShopCategory category) {
        BYShopListFragment fragment = new BYShopListFragment();

        Bundle args = new Bundle();
        args.putSerializable(CATEGORY, category);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_shop_list, container, false);
        RecyclerView recyclerView = fragmentView.findViewById(R.id.rv_shop);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mCategory = (BYShopCategory) getArguments().getSerializable(CATEGORY);
        if (mCategory == null) {
            mCategoryAdapter = new BYShopCategoryAdapter(new BYAbstractAdapter.AdapterClickListener<BYShopCategory>() {
                @Override
                public void onItemClicked(BYShopCategory item) {
                    ((BYShopActivity) getActivity()).showCategory(item);
                }
            });
            recyclerView.setAdapter(mCategoryAdapter);
        } else {
            mProductAdapter = new BYShopProductAdapter(new BYAbstractAdapter.AdapterClickListener<BYShopProduct>() {
                @Override
                public void onItemClicked(BYShopProduct item) {
                    ((BYShopActivity) getActivity()).showProduct(item);
                }
            });
            recyclerView.setAdapter(mProductAdapter);
        }

        new LoadShopListAsync().execute();

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(mCategory == null ? getString(R.string.nav_shop) : mCategory.getName());
    }

    @Override
    public boolean onBackPressed() {
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
            return true;
        }

        return false;
    }

    /**
     * Requests the categories, or the products of the category, from the server.
     */
    private class LoadShopListAsync extends AsyncTask<Void, Void, AsyncTaskResult<List<?>>> {

        @Override
        protected AsyncTaskResult<List<?>> doInBackground(Void... voids) {
            try {
                BYRESTConnector connector = BYRESTConnector.getInstance(MeltaVex2.applicationContext);
                List<?> result;
                if (mCategory == null) {
                    Type type = new TypeToken<List<BYShopCategory>>() {
                    }.getType();
                    result = (List<?>) connector.requestResource("/Shop/categories", type, null, false);
                } else {
                    Type type = new TypeToken<List<BYShopProduct>>() {
                    }.getType();
                    result = (List<?>) connector.requestResource("/Shop/products?category="
                            + URLEncoder.encode(mCategory.getName(), "UTF-8"), type, null, false);
                }
                return new AsyncTaskResult<List<?>>(result);
            } catch (Exception e) {
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(AsyncTaskResult<List<?>> result) {
            if (getActivity() == null || !isAdded()) {
                return;
            }
            if (result.getError() != null) {
                Exception exception = result.getError();
                String message = getString(R.string.error_shop_not_loaded);
                if (exception instanceof IOException) {
                    message = getString(R.string.error_server_unreachable);
                } else if (exception instanceof BYMaintenanceModeException) {
                    message = getString(R.string.error_precall_service_message);
                }
                BYDialogCreator.getInstance(getActivity()).createServerUserMessageError(message);
            } else if (result.getResult() != null) {
                if (mCategoryAdapter != null) {
                    mCategoryAdapter.setData((List<BYShopCategory>) result.getResult());
                } else {
                    mProductAdapter.setData((List<BYShopProduct>) result.getResult());
                }
            }
        }
    }
}
