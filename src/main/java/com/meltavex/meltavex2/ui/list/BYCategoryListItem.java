package com.meltavex.meltavex2.ui.list;

import android.view.View;
import android.widget.TextView;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYCategory;

/**
 * A category row of the catalogue: the name above, the number of lessons below. Opening it is
 * done by the list fragment.
 */
public class BYCategoryListItem extends BYAbstractListItem {

    private BYCategory category;
    private TextView topTextView;
    private TextView bottomTextView;

    public BYCategoryListItem(BYCategory category) {
        super(R.layout.listitem_category);
        this.category = category;
    }

    @Override
    public void fillListItem(View v) {
        topTextView = v.findViewById(R.id.listitem_category_name);
        bottomTextView = v.findViewById(R.id.listitem_category_info);

        topTextView.setText(category.getName());
        int lessons = category.getNumberOfLessons();
        bottomTextView.setText(activity.getResources().getQuantityString(R.plurals.catalog_number_of_lessons, lessons, lessons));
    }

    public BYCategory getCategory() {
        return category;
    }

    public TextView getTopTextView() {
        return topTextView;
    }

    public TextView getBottomTextView() {
        return bottomTextView;
    }

    @Override
    public long getId() {
        return category.getCategoryId();
    }
}
