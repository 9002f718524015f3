/*
 * Backs an Android list with BYAbstractListItem objects and keeps a parallel list of Boolean
 * selection flags, where flag i belongs to item i. The adapter is also the list's click and
 * long-click listener. addObject gives each item the activity, appends it with a false flag and
 * refreshes the list. getView asks the item to build its own view and, in delete mode, colors that
 * view by its flag. setObjects and removeAllObjects replace the items but leave the flags as they
 * are; unselectAll rebuilds the flags to match the current items.
 */
package com.meltavex.meltavex2.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.ui.list.BYAbstractListItem;
import com.meltavex.meltavex2.ui.list.BYCategoryListItem;
import com.meltavex.meltavex2.ui.list.BYLessonsListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BYAbstractListViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private Activity activity;
	private List<BYAbstractListItem> objects;
    private List<Boolean> selected;
    /**
     * Only when this is true does setItemColor change any colors; otherwise views keep the look
     * createView gave them.
     */
    private boolean delete = false;
	
	public BYAbstractListViewAdapter(Activity activity) {
		
		this.activity = activity;
		objects = new ArrayList<BYAbstractListItem>();
        selected = new ArrayList<Boolean>();
	}

    public void setDelete(boolean delete) {
        this.delete = delete;

    }

	@Override
	public int getCount() {
		
		// objects can only be null after setObjects(null); the list then shows as empty instead of
		// throwing.
		if (objects == null) {
			
			BYLogger.log(this.getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.e,
					"Objects not initialized, returning size = 0");
			
			return 0;
		}
		return objects.size();
	}
    protected void addObject(BYAbstractListItem object) {

        object.setActivity(activity);
        objects.add(object);
        // Adding the flag here keeps selected the same length as objects, so index lookups in
        // setItemColor stay in range.
        selected.add(false);
        notifyDataSetChanged();
    }
	protected void setSelected(int position){
        // Flips the flag, for example false becomes true. It does not call notifyDataSetChanged,
        // so the new color appears only on the next getView.
        boolean check=!selected.get(position);
        selected.set(position,check);
    }

    protected void setSelection(HashMap<Integer,Boolean> selectedMap){
        // Only positions present as keys change. Each key must be below the size of selected, or
        // List.set throws.
        for (Integer position:selectedMap.keySet()){
            selected.set(position,selectedMap.get(position));
        }
    }
    protected List<Boolean> getSelection(){
        // Returns the live list, so a caller's changes alter the adapter's own state.
        return selected;
    }
    protected void unselectAll(){
        // Rebuilds one false flag per current object, which also realigns the flags after objects
        // was replaced.
        selected.clear();
        for(int i=0;i<objects.size();i++){
            selected.add(false);
        }

    }
    protected void setObjects(List<BYAbstractListItem> objects) {

        this.objects = objects;
    }

    protected List<BYAbstractListItem> getObjects() {

        return this.objects;
    }
	
	/**
	 * Removes all objects and notifies the changes to the adapter.
	 */
	protected void removeAllObjects() {
		
		objects = new ArrayList<BYAbstractListItem>();
		notifyDataSetChanged();
	}

@Override
	public BYAbstractListItem getItem(int position) {

		return objects.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	BYAbstractListItem item = objects.get(position);
		
		if (item != null) {

			// Any recycled convertView is discarded, because the item builds a fresh view on every
			// call. If the item is null, convertView is returned as it was passed in.
			convertView = item.createView();
            setItemColor(convertView,position);
		} else {
			BYLogger.log(this.getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.e,
					"getView(): Object is null");
		}
		return convertView;
	}
    public void setItemColor(View item,int position){
        if(delete) {
            TextView topTextView = null;
            TextView bottomTextView = null;
            // Only lessons and category items expose text views; other item types get the
            // background change only.
            if(objects.get(position) instanceof BYLessonsListItem) {
                topTextView = ((BYLessonsListItem) objects.get(position)).getTopTextView();
                bottomTextView = ((BYLessonsListItem) objects.get(position)).getBottomTextView();
            } else if(objects.get(position) instanceof BYCategoryListItem){
                topTextView = ((BYCategoryListItem)objects.get(position)).getTopTextView();
                bottomTextView = ((BYCategoryListItem)objects.get(position)).getBottomTextView();
            }
            if (selected.get(position)) {
                // Text is recolored only when both views exist; the background is changed either
                // way.
                if(topTextView!=null&&bottomTextView!=null){
                    topTextView.setTextColor(activity.getResources().getColor(R.color.ListViewSubTextColorPressed));
                    bottomTextView.setTextColor(activity.getResources().getColor(R.color.ListViewSubTextColorPressed));}
                item.setBackgroundColor(activity.getResources().getColor(R.color.ListViewBackGroundColorMark));
            } else {
                if(topTextView!=null&&bottomTextView!=null){
                    topTextView.setTextColor(activity.getResources().getColor(R.color.ListViewSubTextColor));
                    bottomTextView.setTextColor(activity.getResources().getColor(R.color.ListViewSubTextColor));}
                item.setBackgroundColor(Color.TRANSPARENT);
            }
        }


    }
	
	@Override
	public long getItemId(int position) {

		return (objects.get(position)).getId();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		BYAbstractListItem item = this.getItem(position);
		if (item.isClickable())
			item.onClick();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		BYAbstractListItem item = this.getItem(position);
		if (item.isClickable())
			item.onLongClick();
		// Returns true even for items that are not clickable, so every long press is consumed.
		return true;
	}
}
