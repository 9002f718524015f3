package com.meltavex.meltavex2.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYStatisticOverview;

/**
 * One page of the pie chart home screen: the learn method's name and a pie of how far the cards
 * of the learn selection have come towards the learning goal, for one category or (category 0)
 * for all of them.
 */
public class BYPieChartFragment extends Fragment {

    private static final String ARG_LEARN_METHOD_ID = "learnMethodId";
    private static final String ARG_LEARN_METHOD_NAME = "learnMethodName";
    private static final String ARG_CATEGORY_ID = "categoryId";

    public static BYPieChartFragment newInstance(int learnMethodId, String learnMethodName, long categoryId) {
        Bundle args = new Bundle();
        args.putInt(ARG_LEARN_METHOD_ID, learnMethodId);
        args.putString(ARG_LEARN_METHOD_NAME, learnMethodName);
        args.putLong(ARG_CATEGORY_ID, categoryId);
        BYPieChartFragment fragment = new BYPieChartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pie_chart, container, false);
        Bundle args = requireArguments();
        int learnMethodId = args.getInt(ARG_LEARN_METHOD_ID);
        long categoryId = args.getLong(ARG_CATEGORY_ID);

        BYStatisticOverview overview;
        if (categoryId == 0) {
            overview = MeltaVex2.dataManager().getPieChartStatisticsDAO().loadPieChartStatistics(learnMethodId);
        } else {
            overview = MeltaVex2.dataManager().getPieChartStatisticsDAO().loadPieChartStatistics(learnMethodId, categoryId);
        }

        ((TextView) view.findViewById(R.id.tv_pie_chart_title)).setText(args.getString(ARG_LEARN_METHOD_NAME));
        ((BYPieChartView) view.findViewById(R.id.pie_chart)).setPercent(overview == null ? 0 : overview.getTarget());
        return view;
    }
}
