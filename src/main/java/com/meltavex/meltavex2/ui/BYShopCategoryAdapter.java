/*
 * Displays a list of BYShopCategory items as rows showing only the category name, passing the
 * click listener on to the base adapter. Each row is inflated from listitem_shop_category and
 * wrapped in ShopCategoryViewHolder, whose mTitle carries a @BindView for tv_title that its
 * matching binding class resolves.
 */
package com.meltavex.meltavex2.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYShopCategory;

/**
 * A simple list adapter class for the shop categories
 */
public class BYShopCategoryAdapter extends BYAbstractAdapter<BYShopCategory, BYShopCategoryAdapter.ShopCategoryViewHolder> {

    /**
     * Instantiates a new MeltaVex shop category adapter.
     */
    BYShopCategoryAdapter(AdapterClickListener<BYShopCategory> listener) {
        super(listener);
    }

    @NonNull
    @Override
    public ShopCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShopCategoryViewHolder((inflate(R.layout.listitem_shop_category, parent)));
    }

    @Override
    public void onBindViewHolder(ShopCategoryViewHolder holder, BYShopCategory category) {
        holder.mTitle.setText(category.getName());
    }

    class ShopCategoryViewHolder extends BasicViewHolder {

        @BindView(R.id.tv_title)
        TextView mTitle;

        ShopCategoryViewHolder(View v) {
            super(v);
        }
    }

}
