package com.meltavex.meltavex2.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYShopProduct;

/**
 * A simple list adapter class for the products of a shop category
 */
public class BYShopProductAdapter extends BYAbstractAdapter<BYShopProduct, BYShopProductAdapter.ShopProductViewHolder> {

    BYShopProductAdapter(AdapterClickListener<BYShopProduct> listener) {
        super(listener);
    }

    @NonNull
    @Override
    public ShopProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShopProductViewHolder(inflate(R.layout.listitem_shop_category, parent));
    }

    @Override
    public void onBindViewHolder(ShopProductViewHolder holder, BYShopProduct product) {
        holder.mTitle.setText(product.getName());
    }

    class ShopProductViewHolder extends BasicViewHolder {

        @BindView(R.id.tv_title)
        TextView mTitle;

        ShopProductViewHolder(View v) {
            super(v);
        }
    }

}
