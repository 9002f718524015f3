package com.meltavex.meltavex2.ui.list;

import android.app.Activity;
import android.view.View;

/**
 * Base of every row shown by BYAbstractListViewAdapter: inflates its layout, lets the subclass
 * fill it and reacts to clicks when the row is clickable.
 */
public abstract class BYAbstractListItem {

    protected Activity activity;
    private int layoutId;
    private boolean clickable = false;

    public BYAbstractListItem(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public View createView() {
        View v = activity.getLayoutInflater().inflate(layoutId, null);
        fillListItem(v);
        return v;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void onClick() {
    }

    public void onLongClick() {
    }

    public abstract void fillListItem(View v);

    public abstract long getId();
}
