package com.meltavex.meltavex2.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meltavex.meltavex2.model.BYCategory;

import java.util.List;

/**
 *  Custom adapter for BYLernMethoden-TextView
 */

public class LearnMethodSpinAdapter extends ArrayAdapter<BYCategory> {

    private List<BYCategory> mCategories;

    /**
     *
     * @param context Activity
     * @param resource layout-Id
     * @param cat Categories from Database
     */
    public LearnMethodSpinAdapter(@NonNull Context context, int resource, List<BYCategory> cat) {
        // The superclass gets no backing list; counts and items come only from mCategories, which
        // is why getCount and getItem are overridden.
        super(context, resource);

        mCategories = cat;
    }

    @Override
    public int getCount() {
        return  mCategories.size();
    }

    // Used to get category-object from list
    @Nullable
    @Override
    public BYCategory getItem(int position) {
        return mCategories.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the resource layout passed to the constructor to have a TextView as
        // its root.
        TextView view = (TextView) super.getView(position, convertView, parent);

        //Set display view to category name
        view.setText(mCategories.get(position).getName());

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Same TextView requirement applies to the drop-down rows.
        TextView view = (TextView) super.getDropDownView(position,convertView,parent);

        //Set each item in drop down view to its category name
        view.setText(mCategories.get(position).getName());

        return view;
    }
}
