/*
 * Shows a user's legal consultations as list rows, each with asker name, date, question text
 * behind a colored major tag, reply count and reply status. Tapping a row opens the consultation
 * detail for a result in the hosting SelfZiXunActivity. Tapping the delete icon asks for
 * confirmation, calls the delete API and reports back through notifyResult. The adapter does not
 * remove a row itself. On success it passes the entity to the ConsultDeleteListener set through
 * setConsultListener; on failure it shows a toast.
 */
package com.garsano.faluzhushou.section.self.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.adapter.CommonRecyclerAdapter;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.utils.DateUtils;
import com.garsano.faluzhushou.general.utils.DialogHelper;
import com.garsano.faluzhushou.general.utils.ImageLoader;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.section.entity.ZxItemEntity;
import com.garsano.faluzhushou.section.self.api.SelfApiClient;
import com.garsano.faluzhushou.section.self.selfzx.SelfZiXunActivity;
import com.garsano.faluzhushou.section.self.selfzx.SelfZiXunDetailActivity;

import java.util.List;

public class ConsultAdapter extends CommonRecyclerAdapter {

  /**
   * Optional; when it is null a successful delete produces no visible change in the list.
   */
  private ConsultDeleteListener consultListener;

  @Override
  protected void convert(RecyclerViewHolder2 holder2, Object o, int position) {
    bindConsult((ConsultViewHolder) holder2, (ZxItemEntity) o, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    return createConsultViewHolder(viewGroup, i);
  }

  public ConsultAdapter(Context context, List list) {
    super(context, list);
  }

  public ConsultViewHolder createConsultViewHolder(ViewGroup parent, int viewType) {
    View view = inflateView(parent, R.layout.view_self_zx_item);
    return new ConsultViewHolder(view);
  }

  protected void bindConsult(ConsultViewHolder holder, final ZxItemEntity item, final int position) {
    holder.setText2(R.id.tv_head_title, item.getUserName());
    // The delete icon is hidden only when the stored account_priv flag is true; with the default
    // false it is shown when the flag was never saved.
    holder.setVisible(R.id.ivDelete,!SharedPreferencesUtil.getBoolean2(context, "account_priv",false));
    holder.setText2(R.id.tv_date, DateUtils.formatTimestamp(item.getConsultDate()));
    if (TextUtils.isEmpty(item.getMajorName())) {
      holder.setText2(R.id.tv_ask_title, item.getContent());
    } else {
      // The major name is wrapped in corner brackets ahead of the question and colored. start is 0
      // because the string begins with the bracket, and end adds 2 for both brackets. Example:
      // major "AB" gives end 0 + 2 + 2 = 4, coloring exactly the bracketed tag.
      String contentTitle = "【" + item.getMajorName() + "】" + item.getContent();
      int start = contentTitle.indexOf("【");
      int end = start + 2 + item.getMajorName().length();
      SpannableStringBuilder style = new SpannableStringBuilder(contentTitle);
      style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.txt_yellow1)),
              start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
      holder.setText2(R.id.tv_ask_title, style);
    }
    // Negative reply counts are shown as 0.
    holder.setText2(R.id.tv_answer, String.valueOf(item.getReplyCount() > 0 ? item.getReplyCount() : 0));
    // Status 0 and 1 have their own labels; every other value, not only 2, gets the ended label.
    holder.setText2(R.id.tv_reply, item.getReplyStatus() == 0 ? "未回复" : (item.getReplyStatus() == 1 ? "咨询中" : "已结束"));
    ImageView imgHead = (ImageView)holder.findView(R.id.img_head_bg);
    ImageLoader.getInstance().loadCircle(context, item.getPortrait(), imgHead);
    holder.setOnClickListener2(R.id.rl_zx_item, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The cast further down requires the adapter's context to be a SelfZiXunActivity, which
        // gets the result under request code 1.
        Intent intent = new Intent(getContext(), SelfZiXunDetailActivity.class);
        intent.putExtra("consultstatus",item.getReplyStatus());
        intent.putExtra("consultId", item.getConsultId());
        intent.putExtra("consultName", item.getUserName());
        intent.putExtra("consultData", item.getConsultDate());
        intent.putExtra("consultTitle", item.getContent());
        intent.putExtra("consultUrl", item.getPortrait());
        ((SelfZiXunActivity)getContext()).startActivityForResult(intent, 1);
      }
    });
    holder.setOnClickListener2(R.id.ivDelete, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DialogHelper dialog = new DialogHelper(context);
        dialog.showWarnDialog("是否删除该咨询?", "否", "删除", new DialogHelper.ConfirmCallback() {
          @Override
          public void onConfirm() {
            // Runs only after the user confirms; onCancel does nothing and leaves the row as it
            // is.
            SelfApiClient.getInstance().deleteConsult(context, item.getConsultId(), new ApiClient.ResultCallback() {
              @Override
              public void onSuccess(int code, String msg, Object content) {
                notifyResult(true, item, "");
              }

              @Override
              public void onFailure(int code, String msg, Object content) {
                // Failure and network error differ only in the toast text; neither passes an
                // entity.
                notifyResult(false,  null, "删除失败,请稍后重试");
              }

              @Override
              public void onError() {
                notifyResult(false,  null, "网络不可用,请稍后重试");
              }
            });
          }

          @Override
          public void onCancel() {
          }
        }).show();
      }
    });
  }

  /**
   * Posts through runOnUiThread because both the listener call and Toast touch the UI. It returns
   * silently when the context is not an Activity or that activity is finishing, dropping both the
   * listener call and the toast.
   */
  private void notifyResult(final boolean resultSuccess, final ZxItemEntity entity, final String msg){
    if(!(context instanceof Activity)){
      return;
    }
    Activity activity = (Activity)context;
    if(activity == null || activity.isFinishing()){
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if(resultSuccess){
          if(consultListener != null){
            consultListener.onDeleted(entity);
          }
        }else{
          Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  /**
   * Receives the entity whose delete succeeded; taking it out of the list is left to the
   * implementer.
   */
  public static interface ConsultDeleteListener{
    public void onDeleted(ZxItemEntity entity);
  }

  public void setConsultListener(ConsultDeleteListener listener){
    this.consultListener = listener;
  }

  public class ConsultViewHolder extends CommonRecyclerAdapter.RecyclerViewHolder2 {
    public ConsultViewHolder(View view) {
      super(view);
    }
  }
}
