/*
 * Base list adapter for IBaseModel items; subclasses supply the row views, since the base getView
 * returns null. updateData sorts the new items with a comparator that is created once, by
 * reflection, from the class given to the constructor, then replaces the contents and notifies the
 * list. removeItem deletes by position and notifies the list.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnovo.models.temp.IBaseModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base abstract adapter for list views
 *
 * @see android.widget.BaseAdapter
 */
public abstract class HCBaseAdapter<T extends IBaseModel> extends BaseAdapter {

    /**
     * Context
     */
    protected Context context;
    /**
     * List of items to display
     */
    protected List<T> items;
    /**
     * Inflater
     */
    protected LayoutInflater inflater;
    /**
     * Comparator to sort items
     */
    private Comparator<T> comparator;
    /**
     * Comparator class
     */
    private Class<? extends Comparator<T>> comparatorClass;

    /**
     * items is kept by reference and modified in place by updateData and removeItem. The
     * comparator class needs an accessible no-argument constructor.
     */
    public HCBaseAdapter(Context context, List<T> items, Class<? extends Comparator<T>> clazz) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.comparatorClass = clazz;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Subclasses override this to build rows, because the base version returns no view.
        return null;
    }

    /**
     * Update all adapter data with a new one
     *
     * @param newItems new items items
     */
    public void updateData(final List<T> newItems) {
        if (newItems != null) {
            items.clear();
            // The comparator is created on the first non-null update. If creation fails it stays
            // null, the items stay unsorted, and creation is tried again on the next update.
            if (comparator == null)
                comparator = getComparator(comparatorClass);
            // Sorts the caller's newItems list in place before copying it.
            if (comparator != null)
                Collections.sort(newItems, comparator);
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    /**
     * Method to initialize comparator
     *
     * @see java.util.Comparator
     */
    private Comparator<T> getComparator(Class<? extends Comparator<T>> clazz) {
        Comparator<T> comparator = null;
        try {
            comparator = clazz.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        // Returns null when reflection throws, after the stack trace has been printed.
        return comparator;
    }

    /**
     * Remove one item
     *
     * @param position position to remove
     */
    public void removeItem(int position) {
        // List.remove(int) throws IndexOutOfBoundsException when the position is outside the
        // current items.
        items.remove(position);
        notifyDataSetChanged();
    }
}
