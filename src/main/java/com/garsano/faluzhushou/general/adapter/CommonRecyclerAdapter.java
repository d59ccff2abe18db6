/*
 * Supplies rows to a RecyclerView from a list that is never null and routes binding by holder
 * type. onBindViewHolder sends RecyclerViewHolder2 rows down the chain bindViewHolder, convert,
 * bindItem, and sends plain BaseHolder rows to their own empty bindViewHolder. A subclass
 * overrides whichever level it needs.
 */
package com.garsano.faluzhushou.general.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items. Subclasses create their holders in
 * onCreateViewHolder and bind rows through one of the hooks: bindViewHolder for a
 * {@link BaseHolder}, or bindViewHolder / convert / bindItem for a {@link RecyclerViewHolder2}.
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;

    protected List<T> items;

    public CommonRecyclerAdapter(Context context, List<T> items) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and isEmpty need no null checks. A
        // list that is passed in is kept by reference.
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public Context getContext() {
        return context;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
        // Refreshes every row rather than only the changed ones.
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public View inflateView(ViewGroup parent, int layoutId) {
        // Passing parent supplies its layout params, and false leaves attaching the row to the
        // RecyclerView.
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerViewHolder2 extends BaseHolder, so it has to be tested first, or every row would
        // go to the BaseHolder hook. Holders of any other type are left unbound.
        if (holder instanceof RecyclerViewHolder2) {
            bindViewHolder((RecyclerViewHolder2) holder, getItem(position), position);
        } else if (holder instanceof BaseHolder) {
            bindViewHolder((BaseHolder) holder, getItem(position), position);
        }
    }

    protected void bindViewHolder(BaseHolder holder, T item, int position) {
    }

    protected void bindViewHolder(RecyclerViewHolder2 holder, T item, int position) {
        // Overriding a hook in this chain cuts off the hooks after it unless the override calls
        // super.
        convert(holder, item, position);
    }

    protected void convert(RecyclerViewHolder2 holder, T item, int position) {
        bindItem(holder, item, position);
    }

    protected void bindItem(RecyclerViewHolder2 holder, T item, int position) {
    }

    /** Row holder that keeps the child views already looked up. */
    public static class BaseHolder extends RecyclerView.ViewHolder {

        private final SparseArray<View> views = new SparseArray<View>();

        public BaseHolder(View itemView) {
            super(itemView);
        }

        public View findView(int viewId) {
            // Caches each view after its first lookup. An ID that is not found stores null, which
            // get can't tell apart from a miss, so that ID is looked up again on every call.
            View view = views.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return view;
        }

        /**
         * The view must be a TextView, or the cast throws ClassCastException.
         */
        public void setText(int viewId, CharSequence text) {
            ((TextView) findView(viewId)).setText(text);
        }

        public void setOnClickListener(int viewId, View.OnClickListener listener) {
            findView(viewId).setOnClickListener(listener);
        }
    }

    /** Row holder with the setters the convert/bindItem rows use. */
    public static class RecyclerViewHolder2 extends BaseHolder {

        public RecyclerViewHolder2(View itemView) {
            super(itemView);
        }

        public void setText2(int viewId, CharSequence text) {
            ((TextView) findView(viewId)).setText(text);
        }

        public void setImageResource2(int viewId, int resId) {
            ((ImageView) findView(viewId)).setImageResource(resId);
        }

        public void setVisible(int viewId, boolean visible) {
            // GONE rather than INVISIBLE, so a hidden view takes no space in the row.
            findView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setOnClickListener2(int viewId, View.OnClickListener listener) {
            findView(viewId).setOnClickListener(listener);
        }
    }
}
