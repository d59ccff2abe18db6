package com.galsavan.cloud.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapts a list of T to RecyclerView, leaving subclasses to create item views and bind each item.
 * Every data method replaces or edits the backing list and then calls notifyDataSetChanged, which
 * refreshes the whole list. Clicks on every item view go to this adapter's onItemClick, which does
 * nothing unless a subclass overrides it. A null list counts as zero items and is created when
 * first needed.
 */
public abstract class RecyclerViewAdapter<T> extends
        RecyclerView.Adapter<RecyclerViewHolder> implements
        AdapterView.OnItemClickListener {
    /**
     * Null until data is first set; getItemCount treats null as empty.
     */
    protected List<T> mData;

    public abstract View onCreateView(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(RecyclerViewHolder holder, T item,
                                          int position);

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = onCreateView(parent, viewType);
        // Wires every new holder's item click to this adapter's onItemClick.
        return new RecyclerViewHolder(view).setOnItemClickListener(this);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        onBindViewHolder(holder, getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Returns null for a null or empty list; an index outside 0..size-1 on a non-empty list throws
     * from List.get.
     */
    public T getItem(int position) {
        if (mData != null && mData.size() > 0) {
            return mData.get(position);
        } else {
            return null;
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public void setData(Collection<T> data) {
        // The elements are copied into a new list, so later changes to the caller's collection do
        // not reach the adapter.
        mData = new ArrayList<>();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Called with no arguments, this leaves an empty list.
     */
    public void setData(T... data) {
        mData = new ArrayList<>();
        if (data != null) {
            for (T d : data) {
                mData.add(d);
            }
        }
        notifyDataSetChanged();
    }

    public void appendData(Collection<T> append) {
        if (append != null) {
            if (mData == null) {
                mData = new ArrayList<>();
            }
            mData.addAll(append);
            notifyDataSetChanged();
        }
    }

    /**
     * append data
     */
    public void appendData(T... append) {
        if (append != null) {
            if (mData == null) {
                mData = new ArrayList<>();
            }
            for (T t : append) {
                mData.add(t);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * reload true appends data to the current list; false replaces it.
     */
    public void setData(Collection<T> data, boolean reload) {
        if (reload) {
            appendData(data);
        } else {
            setData(data);
        }
    }

    /**
     * @param data   new data
     * @param reload if true , appendData() else setData()
     */
    public void setData(T[] data, boolean reload) {
        if (reload) {
            appendData(data);
        } else {
            setData(data);
        }
    }

    public void insert(int index, Collection<T> data) {
        if (data != null) {
            if (mData == null) {
                mData = new ArrayList<T>();
            }
            // index must be between 0 and the list size, inclusive.
            mData.addAll(index, data);
            notifyDataSetChanged();
        }
    }

    public void insert(int index, T... data) {
        if (data != null) {
            if (mData == null) {
                mData = new ArrayList<T>();
            }
            for (T t : data) {
                // Incrementing index keeps the given order: inserting a and b at 2 puts a at 2 and
                // b at 3.
                mData.add(index++, t);
            }
            notifyDataSetChanged();
        }
    }

    public void remove(int index) {
        // index must be within 0..size-1.
        mData.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so a caller that edits it must call notifyDataSetChanged itself.
     */
    public List<T> getData() {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        return mData;
    }
}
