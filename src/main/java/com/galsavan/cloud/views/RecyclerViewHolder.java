package com.galsavan.cloud.views;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Caches child views looked up by id and adapts item clicks and long clicks to AdapterView
 * listener signatures, with a null parent, the holder's position and the item view's id.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Weak references let cached child views be collected; getView looks them up again when that
     * happens.
     */
    private SparseArray<WeakReference<View>> mViews;

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        WeakReference<View> temp = mViews.get(viewId);
        View result = null;
        if (temp != null) {
            result = temp.get();
        }
        // The lookup also runs when an id was not found before, because the cached reference then
        // holds null.
        if (result == null) {
            result = itemView.findViewById(viewId);
            mViews.put(viewId, new WeakReference<>(result));
        }
        // The cast is unchecked, so asking for the wrong view type throws ClassCastException where
        // the caller assigns the result.
        return (T) result;
    }

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        mViews = new SparseArray<>();
    }

    public RecyclerViewHolder setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(null, v, getPosition(), v.getId());
                }
            }
        });
        return this;
    }

    public RecyclerViewHolder setOnItemLongClickListener(final AdapterView.OnItemLongClickListener listener) {
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(null, v, getPosition(), v.getId());
                    // The long click is consumed only when a listener exists; otherwise the event
                    // goes on to normal handling.
                    return true;
                }
                return false;
            }
        });
        return this;
    }

    public TextView getTextView(int viewId) {
        return getView(viewId);
    }

    public Button getButton(int viewId) {
        return getView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return getView(viewId);
    }
}
