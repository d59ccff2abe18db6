/*
 * Shows the comments on the object named by the "objId" extra and lets the user post a new
 * top-level comment on it. Both pull gestures call loadComments, whose callbacks end the refresh,
 * replace the contents of the shared comments list, set the empty or error state of errorView and
 * refresh the adapter, each view change going through runOnUiThread. After a successful post it
 * broadcasts a LinkInfo on EventBus, clears the input and reloads. It also receives ThumbEvent and
 * LinkInfo from EventBus to raise the thumb and reply counts of matching comments in place; it
 * registers in initViews and unregisters in onDestroy.
 */
package com.garsano.faluzhushou.section.info.yianshuofa;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.utils.AppUtils;
import com.garsano.faluzhushou.general.utils.StringUtils;
import com.garsano.faluzhushou.general.utils.ToastUtils;
import com.garsano.faluzhushou.general.widget.CustomView;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshBase;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.garsano.faluzhushou.section.event.LinkInfo;
import com.garsano.faluzhushou.section.event.ThumbEvent;
import com.garsano.faluzhushou.section.entity.CaseEvaluationItemEntity;
import com.garsano.faluzhushou.section.info.adapter.CaseEvaluationAdapter;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：点评详情
 */

public class ShuoFaEvaluationActivity extends BaseActivityNoSwipe implements CustomView.LoadStateListener,PullToRefreshBase.OnRefreshListener2 {

    private RecyclerView recyclerView;
    private EditText contentInput;
    private TextView sendView;
    private CustomView errorView;
    /**
     * Id of the commented object, read from the intent; it goes to publishComment, getComments,
     * the adapter and the posted LinkInfo.
     */
    private String objId;
    CaseEvaluationAdapter adapter;
    private int pageIndex = 0;
    /**
     * The adapter is built on this exact list instance, so loads clear and refill it rather than
     * replace it, and notifyDataSetChanged then sees the new rows.
     */
    List<CaseEvaluationItemEntity.Content> comments = new ArrayList<>();
    private PullToRefreshRecyclerView refreshLayout;
    /**
     * Fixed at "0" and sent both as the publish status and as the LinkInfo key; the event handlers
     * below act only on type or key "0".
     */
    private String status = "0";
    /**
     * Taken from the "shuofatype" extra with default 0; a value of 1 makes every finished load
     * focus the input and show the keyboard.
     */
    private int shuoFaType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuo_fa_evaluation);
        initViews();
        initData();
    }

    private void initViews(){
        // The check keeps the activity from being registered with EventBus twice.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        shuoFaType = getIntent().getIntExtra("shuofatype",0);
        objId = getIntent().getStringExtra("objId");
        ((TextView) findViewById(R.id.title_name)).setText("评论详情");
        contentInput = (EditText) findViewById(R.id.etContent);
        sendView = (TextView) findViewById(R.id.tv_send);
        errorView = (CustomView) findViewById(R.id.data_error);
        errorView.setLoadStateLinstener(this);
        refreshLayout = (PullToRefreshRecyclerView) findViewById(R.id.pull_refresh_recycler);
        recyclerView = refreshLayout.getRefreshableView();
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        refreshLayout.setRefreshing();

        sendView.setOnClickListener(new SendClickListener());
    }

    @Override
    public void onRetry() {
        refreshLayout.setRefreshing();
    }

    private class SendClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id){
                case R.id.tv_send:
                    sendComment();
                    break;
            }

        }
    }

    private void sendComment(){
        // Input that is empty or only whitespace shows a hint toast and sends nothing; otherwise
        // the trimmed text is what gets posted.
        if (StringUtils.isEmpty(contentInput.getText().toString().trim())){
            ToastUtils.showToast(ShuoFaEvaluationActivity.this, R.string.send_content_hint);
            return;
        }
        // The fifth argument carries the parent comment id when ShuoFaMoreActivity posts a reply;
        // an empty string here posts a comment on objId itself.
        InfoApiClient.getInstance().publishComment(this, status, objId,
                contentInput.getText().toString().trim(), "", new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(int code, String message, Object data) {
                        // View and EventBus work is moved onto the UI thread before it runs.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The event goes out first so other listeners learn of the new
                                // comment; then the input is cleared and the list is fetched again
                                // from the server.
                                postReplyEvent();
                                contentInput.setText("");
                                loadComments();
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

    private void loadComments(){
        InfoApiClient.getInstance().getComments(this, objId, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int code, String message, Object data) {
                // Every outcome calls stopRefreshing, so the pull indicator is dismissed whether
                // the request succeeds, fails or errors.
                stopRefreshing();
                // onSuccess expects data to be a CaseEvaluationItemEntity.
                List<CaseEvaluationItemEntity.Content> datas = ((CaseEvaluationItemEntity) data).getContent();
                setComments(datas);
            }

            @Override
            public void onFailure(int code, String message, Object data) {
                stopRefreshing();
                showToast(message);
                // On failure, comments that are already loaded stay visible; the no-data hint
                // appears only when the list is empty.
                showEmptyHint(getResources().getString(R.string.no_data));
            }

            @Override
            public void onError() {
                stopRefreshing();
                showToast(R.string.net_error);
                showEmptyHint(getResources().getString(R.string.error_hint));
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
                // This runs at the end of every load, not only the first, so each refresh brings
                // the keyboard back when shuoFaType is 1.
                if (shuoFaType==1){
                    contentInput.setFocusable(true);
                    contentInput.setFocusableInTouchMode(true);
                    contentInput.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.RESULT_SHOWN);
                }
            }
        });
    }

    private void showEmptyHint(final String emptyText){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A non-empty list sets load state 0; an empty one first sets the given text and
                // then state 2.
                if (comments.size()>0) errorView.setLoadState(0);
                else {
                    errorView.setEmptyText(emptyText);
                    errorView.setLoadState(2);
                }
            }
        });
    }

    private void setComments(List<CaseEvaluationItemEntity.Content> datas){
        // Each load replaces the whole list, so either gesture fetches the full set again instead
        // of appending a page.
        comments.clear();
        comments.addAll(datas);
        // This is called after the list is filled, so the empty check sees the new data.
        showEmptyHint(getResources().getString(R.string.no_data));
        refreshAdapter();
    }

    void refreshAdapter(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter is created on the first load, bound to comments and objId; later
                // loads only notify it.
                if (adapter==null){
                    adapter = new CaseEvaluationAdapter(ShuoFaEvaluationActivity.this, comments, objId);
                    recyclerView.setAdapter(adapter);
                }else adapter.notifyDataSetChanged();
            }
        });
    }

    private void initData(){

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadComments();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        loadComments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * ShuoFaMoreActivity posts this after a successful thumb-up, with its status as type and the
     * comment id. The first comment with that id is marked thumbed and its count goes up by one,
     * e.g. "4" becomes "5".
     */
    public void onEventMainThread(ThumbEvent event) {
        if ("0".equals(event.getType())){
            for (CaseEvaluationItemEntity.Content content: comments){
                if (content.getCommentId().equals(event.getCommentId())){
                    content.setIsThumb("1");
                    content.setThumbCount(String.valueOf(AppUtils.parseIntSafe(content.getThumbCount())+1));
                    refreshAdapter();
                    break;
                }
            }
        }
    }

    /**
     * ShuoFaMoreActivity posts this after a reply, with the parent comment id in name; an empty
     * name is ignored. The matching comment's reply count goes up by one, e.g. "2" becomes "3".
     */
    public void onEventMainThread(LinkInfo event) {
        if("0".equals(event.getKey())&&!TextUtils.isEmpty(event.getName())){
            for (CaseEvaluationItemEntity.Content content: comments){
                if (content.getCommentId().equals(event.getName())){
                    content.setReplyCount(String.valueOf(AppUtils.parseIntSafe(content.getReplyCount())+1));
                    refreshAdapter();
                    break;
                }
            }
        }
    }

    /**
     * Key is status and value is objId, with no name set, so this screen's own reply-count handler
     * is not the one meant to use it.
     */
    private void postReplyEvent(){
        LinkInfo linkInfo = new LinkInfo(status);
        linkInfo.setValue(objId);
        EventBus.getDefault().post(linkInfo);
    }

}
