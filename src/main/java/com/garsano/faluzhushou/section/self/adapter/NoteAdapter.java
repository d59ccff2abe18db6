/*
 * Lists notification messages with a title, an unread marker and a relative push time, and opens
 * NoteDetailActivity for the tapped message. The base adapter inflates view_my_note_item through
 * onCreateViewHolder and binds each NoteItemEntity.Content through convert and then bindNote.
 */
package com.garsano.faluzhushou.section.self.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.adapter.CommonRecyclerAdapter;
import com.garsano.faluzhushou.general.utils.DateUtils;
import com.garsano.faluzhushou.section.entity.NoteItemEntity;
import com.garsano.faluzhushou.section.self.selfnote.NoteDetailActivity;

import java.util.List;

public class NoteAdapter extends CommonRecyclerAdapter{
    @Override
    protected void convert(CommonRecyclerAdapter.RecyclerViewHolder2 holder2, Object o, int position) {
        bindNote((NoteViewHolder)holder2, (NoteItemEntity.Content)o, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createNoteViewHolder(viewGroup, i);
    }

    public NoteAdapter(Context context, List list) {
        super(context, list);
    }

    public NoteViewHolder createNoteViewHolder(ViewGroup parent, int viewType){
        View view = inflateView(parent, R.layout.view_my_note_item);
        return new NoteViewHolder(view);
    }

    protected void bindNote(NoteViewHolder holder, final NoteItemEntity.Content content, int position){
        TextView title = (TextView)holder.findView(R.id.tv_ask_title);
        title.setText(content.getTitle());
        // An isRead of 0 puts the marker drawable left of the title. Any other value clears all
        // compound drawables, so a recycled row does not keep the marker.
        if(content.getIsRead() == 0){
            title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_lunbotu_n, 0,0,0);
        }else{
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0,0,0);
        }
        holder.setText2(R.id.tv_reply, DateUtils.formatRelativeTime(getContext(), content.getPushTime(), true));

        holder.setOnClickListener2(R.id.rl_item, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NoteDetailActivity.class);
                intent.putExtra("noteid", content.getId());
                // The detail screen gets a boolean that is true only when isRead is exactly 1, so
                // 0 or any other value sends false. The tap does not clear the marker here; it
                // changes only when the list is bound again with new data.
                intent.putExtra("isread", content.getIsRead() == 1);
                context.startActivity(intent);
            }
        });
    }

    public class NoteViewHolder extends CommonRecyclerAdapter.RecyclerViewHolder2{
        public NoteViewHolder(View view){
            super(view);
        }
    }
}
