/*
 * Base RecyclerView adapter that keeps its rows in a list, turns each bound position into its item
 * and passes that item to the subclass's typed onBindViewHolder. View holders built on it bind
 * their views with ButterKnife and forward taps as the tapped item to an optional click listener.
 * Every list change calls notifyDataSetChanged, so all rows are redrawn.
 */
package com.meltavex.meltavex2.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic pattern for all meltavex2 Adapters.
 * @param <T> type of the underlying data
 * @param <VH> type of the ViewHolders in this Adapter
 */
public abstract class BYAbstractAdapter<T, VH extends BYAbstractAdapter.BasicViewHolder>
    extends RecyclerView.Adapter<VH> {

    /**
     * Null when the no-argument constructor is used, in which case taps do nothing.
     */
    private AdapterClickListener<T> mOnClickListener;

    /**
     * setData replaces this reference with the caller's own list, so later addItem or clear calls
     * change that list too.
     */
    private List<T> mData = new ArrayList<>();

    BYAbstractAdapter() {
    }

    BYAbstractAdapter(AdapterClickListener<T> listener) {
        mOnClickListener = listener;
    }

    public abstract void onBindViewHolder(VH holder, T data);

    @Override
    @NonNull
    public abstract VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Turns the position into its item, so subclasses only implement the typed overload.
        onBindViewHolder(holder, getItem(position));
    }

    public View inflate(int layoutResId, ViewGroup parent, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, attachToRoot);
    }

    public View inflate(int layoutResId, ViewGroup parent) {
        return inflate(layoutResId, parent, false);
    }

    @Override
    public int getItemCount() {
        // A null list set through setData counts as empty.
        return mData != null ? mData.size() : 0;
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public List<T> getData() {
        return mData;
    }

    public void setData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        mData.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public interface AdapterClickListener<T> {
        void onItemClicked(T item);
    }

    @SuppressWarnings("WeakerAccess")
    public class BasicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        BasicViewHolder(View itemView) {
            super(itemView);
            // The holder listens for taps on the whole row view.
            itemView.setOnClickListener(this);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onClick(View v) {
            if (mOnClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // getAdapterPosition returns NO_POSITION (-1) while a row is being removed or
                // rebound, and such a tap is ignored.
                mOnClickListener.onItemClicked(BYAbstractAdapter.this.getItem(getAdapterPosition()));
            }
        }
    }
}
