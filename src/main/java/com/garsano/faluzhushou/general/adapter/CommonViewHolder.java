/*
 * Inflates a row view once and tags it with its holder, so that a recycled row passed back to get
 * returns the same holder instead of inflating again. Each holder also caches child views by id,
 * so findView searches the view tree only on the first lookup of an id. The setters return the
 * holder so that calls can be chained.
 */
package com.garsano.faluzhushou.general.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Row holder of {@link CommonAdapter}: keeps the row view and the child views already looked up.
 */
public class CommonViewHolder {

    private final View convertView;

    private final SparseArray<View> views = new SparseArray<View>();

    private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get casts this tag back to the holder when a row is recycled, so the tag must always be
        // this holder.
        convertView.setTag(this);
    }

    /** Reuses the holder of a recycled row, or inflates a new row. */
    static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new CommonViewHolder(context, parent, layoutId);
        }
        return (CommonViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    public View findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // A missing id caches null, so every later lookup of that id searches the tree again.
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public CommonViewHolder setText(int viewId, String text) {
        ((TextView) findView(viewId)).setText(text);
        return this;
    }

    public CommonViewHolder setText3(int viewId, String text) {
        return setText(viewId, text);
    }
}
