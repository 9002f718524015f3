package com.meltavex.meltavex2.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.meltavex.meltavex2.R;

/**
 * Pages of the pie chart home screen: one pie chart per learn method, the page's position being
 * the learn method id. updateItems shows the charts of another category (0 for all of them).
 */
public class BYPieChartTabsPagerAdapter extends FragmentStatePagerAdapter {

    private final String[] learnMethods;
    private long categoryId = 0;

    public BYPieChartTabsPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        learnMethods = context.getResources().getStringArray(R.array.settings_learnmethods);
    }

    public void updateItems(long categoryId) {
        this.categoryId = categoryId;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return BYPieChartFragment.newInstance(position, learnMethods[position], categoryId);
    }

    @Override
    public int getCount() {
        return learnMethods.length;
    }

    /**
     * Every page is made anew on an update, so it shows the chosen category.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return learnMethods[position];
    }
}
