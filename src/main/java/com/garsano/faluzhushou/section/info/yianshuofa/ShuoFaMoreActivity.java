/*
 * Shows one comment, passed in full through intent extras, above its replies, and lets the user
 * thumb it up or reply to it. bindData fills the header once from the extras; both pull gestures
 * call loadReplies, which replaces the contents of the comments list the adapter reads. A
 * successful thumb-up posts a ThumbEvent and a successful reply posts a LinkInfo, both carrying
 * commentId, which ShuoFaEvaluationActivity uses to raise its counts; this screen posts to
 * EventBus but never registers with it. After a thumb-up, isThumb turns "1" so a second tap only
 * shows a toast.
 */
package com.garsano.faluzhushou.section.info.yianshuofa;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.utils.ImageLoader;
import com.garsano.faluzhushou.general.utils.StringUtils;
import com.garsano.faluzhushou.general.utils.ToastUtils;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshBase;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.garsano.faluzhushou.section.event.LinkInfo;
import com.garsano.faluzhushou.section.event.ThumbEvent;
import com.garsano.faluzhushou.section.entity.CaseEvaluationItemEntity;
import com.garsano.faluzhushou.section.info.adapter.CaseMoreEvaluationAdapter;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：更多回复
 */

public class ShuoFaMoreActivity extends BaseActivityNoSwipe implements PullToRefreshBase.OnRefreshListener2 {

    private RecyclerView recyclerView;
    private ImageView headImage;
    private TextView headTitleView, dateView, askTitleView, thumbView, evaluationView;
    private EditText contentInput;
    private TextView sendView;
    /**
     * All of these come from extras. isThumb must be present for thumbUp to run, and thumbCount
     * must be a decimal integer for its increment to parse.
     */
    private String commentId,objId,userName,commentTime,content,headPic,thumbCount,isThumb,commentCount;
    CaseMoreEvaluationAdapter adapter;
    private int pageIndex = 0;
    List<CaseEvaluationItemEntity.Content> comments = new ArrayList<>();
    private PullToRefreshRecyclerView refreshLayout;
    /**
     * The "0" default is overwritten by the "status" extra in initViews. That value goes to
     * publishComment and into both events, and ShuoFaEvaluationActivity reacts only when it is
     * "0".
     */
    private String status = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuo_fa_more);
        initViews();
        bindData();
    }

    private void initViews(){
        // Extra keys are case-sensitive, and callers must use "CommentId" and "IsThumb" with
        // capitals exactly.
        commentId = getIntent().getStringExtra("CommentId");
        objId = getIntent().getStringExtra("objId");
        userName = getIntent().getStringExtra("userName");
        commentTime = getIntent().getStringExtra("commentTime");
        content = getIntent().getStringExtra("content");
        headPic = getIntent().getStringExtra("headPic");
        thumbCount = getIntent().getStringExtra("thumbCount");
        isThumb = getIntent().getStringExtra("IsThumb");
        status = getIntent().getStringExtra("status");
        commentCount = getIntent().getStringExtra("commentCount");
        ((TextView) findViewById(R.id.title_name)).setText("更多回复");
        contentInput = (EditText) findViewById(R.id.etContent);
        thumbView = (TextView) findViewById(R.id.tv_dz);
        evaluationView = (TextView) findViewById(R.id.tv_evaluation);
        headTitleView = (TextView) findViewById(R.id.tv_head_title);
        dateView = (TextView) findViewById(R.id.tv_date);
        askTitleView = (TextView) findViewById(R.id.tv_ask_title);
        sendView = (TextView) findViewById(R.id.tv_send);
        headImage = (ImageView)findViewById(R.id.img_head_bg);
        refreshLayout = (PullToRefreshRecyclerView) findViewById(R.id.pull_refresh_recycler);
        recyclerView = refreshLayout.getRefreshableView();
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        refreshLayout.setRefreshing();

        // Both views get their own listener instance, and the click is dispatched by view id.
        sendView.setOnClickListener(new ClickListener());
        thumbView.setOnClickListener(new ClickListener());
    }

    private void bindData(){
        thumbView.setText(thumbCount);
        evaluationView.setText(commentCount);
        headTitleView.setText(userName);
        dateView.setText(commentTime);
        askTitleView.setText(content);
        // The pressed icon is shown only for "1"; any other value, null included, shows the other
        // icon.
        thumbView.setCompoundDrawablesWithIntrinsicBounds("1".equals(isThumb)?R.drawable.ic_dz_p:R.drawable.ic_dz_n, 0, 0, 0);
        ImageLoader.getInstance().loadCircle(this, headPic, headImage);
    }


    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id){
                case R.id.tv_send:
                    sendReply();
                    break;
                case R.id.tv_dz:
                    thumbUp();
                    break;
            }

        }
    }

    private void thumbUp(){
        // Only "0" sends the request; any other value, including "1", just shows a toast.
        if (isThumb.equals("0")){
            InfoApiClient.getInstance().thumbUpComment(this, commentId, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(int code, String message, Object data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The event goes out before the local views change; its type is status
                            // and it carries commentId.
                            ThumbEvent event = new ThumbEvent(status,commentId);
                            EventBus.getDefault().post(event);
                            // The count comes from the original extra, e.g. "7" shows "8".
                            // Integer.parseInt throws on text that is not a number. Since isThumb
                            // becomes "1", this never runs twice.
                            thumbView.setText(String.valueOf(Integer.parseInt(thumbCount)+1));
                            isThumb = "1";
                            thumbView.setCompoundDrawablesWithIntrinsicBounds("1".equals(isThumb)?R.drawable.ic_dz_p:R.drawable.ic_dz_n, 0, 0, 0);
                            ToastUtils.showLongToast(ShuoFaMoreActivity.this, "点赞成功");
                        }
                    });
                }

                @Override
                public void onFailure(int code, String message, Object data) {
                    showToast(message);
                }

                @Override
                public void onError() {
                    showToast(R.string.net_error);
                }
            });
        }else  ToastUtils.showLongToast(ShuoFaMoreActivity.this, "已点赞");
    }

    private void sendReply(){
        if (StringUtils.isEmpty(contentInput.getText().toString().trim())){
            ToastUtils.showToast(ShuoFaMoreActivity.this, R.string.send_content_hint);
            return;
        }
        // commentId is passed as the parent, which makes this post a reply to the shown comment.
        InfoApiClient.getInstance().publishComment(this, status, objId,
                contentInput.getText().toString().trim(), commentId, new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(int code, String message, Object data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // name carries commentId so the list screen can raise the reply
                                // count of that comment; value carries objId.
                                LinkInfo linkInfo = new LinkInfo(status);
                                linkInfo.setName(commentId);
                                linkInfo.setValue(objId);
                                EventBus.getDefault().post(linkInfo);
                                contentInput.setText("");
                                loadReplies();
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String message, Object data) {
                        showToast(message);
                    }

                    @Override
                    public void onError() {
                        showToast(R.string.net_error);
                    }
                });

    }

    private void loadReplies(){
        InfoApiClient.getInstance().getCommentReplies(this, commentId, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int code, String message, Object data) {
                stopRefreshing();
                // onSuccess expects data to be a CaseEvaluationItemEntity.
                List<CaseEvaluationItemEntity.Content> datas = ((CaseEvaluationItemEntity) data).getContent();
                setReplies(datas);
            }

            // Failure and error only end the refresh: no toast is shown, and the replies already
            // listed stay.
            @Override
            public void onFailure(int code, String message, Object data) {
                stopRefreshing();
            }

            @Override
            public void onError() {
                stopRefreshing();
            }
        });
    }

    private void stopRefreshing(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.onRefreshComplete();
                // After each load only pulling from the top stays enabled.
                refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        });
    }


    private void setReplies(List<CaseEvaluationItemEntity.Content> datas){
        // Every load replaces all replies, including the reload after sending one.
        comments.clear();
        comments.addAll(datas);
        refreshAdapter();
    }

    void refreshAdapter(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter is created on the first load over the shared list; later loads only
                // notify it.
                if (adapter==null){
                    adapter = new CaseMoreEvaluationAdapter(ShuoFaMoreActivity.this, comments);
                    recyclerView.setAdapter(adapter);
                }else adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadReplies();
    }

    /**
     * Pulling up also reloads the full reply list, the same as pulling down.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        loadReplies();
    }
}
