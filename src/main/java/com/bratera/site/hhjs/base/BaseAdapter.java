/*
 * Adds a click callback type shared by the list adapters, and refresh, a full rebind for changes
 * made in place.
 */
package com.bratera.site.hhjs.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of the RecyclerView adapters. Subclasses keep their own listener fields and setters and
 * call {@link OnItemClickListener#onItemClick} with the bound position.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Click on a row, or on a view inside it; position is the row's adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Redraws every row after the list the adapter holds was changed in place.
     */
    public void refresh() {
        // Rebinds every visible row and drops item change animations, so any in-place change
        // shows.
        notifyDataSetChanged();
    }
}
