/*
 * Shows one consultation: a header built from Intent extras and a list of replies fetched as a
 * whole through getConsultDetail. The user can end the consultation after a confirm dialog, which
 * hides the reply controls and sets RESULT_OK for the caller. The user can also send a follow-up
 * question, which reloads the replies on success. A long question title starts collapsed to three
 * lines; expandView's tag records the collapsed or expanded state. Network callbacks may arrive
 * off the UI thread, so view changes are posted with runOnUiThread.
 */
package com.garsano.faluzhushou.section.self.selfzx;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.dialog.ConfirmDialog;
import com.garsano.faluzhushou.general.utils.DateUtils;
import com.garsano.faluzhushou.general.utils.ImageLoader;
import com.garsano.faluzhushou.general.utils.StringUtils;
import com.garsano.faluzhushou.general.utils.ToastUtils;
import com.garsano.faluzhushou.general.widget.CustomView;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshBase;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.garsano.faluzhushou.section.entity.ReplayItemEntity;
import com.garsano.faluzhushou.section.entity.ZiXunDetailEntity;
import com.garsano.faluzhushou.section.self.adapter.ReplyAdapter;
import com.garsano.faluzhushou.section.self.api.SelfApiClient;

import java.util.ArrayList;
import java.util.List;

public class SelfZiXunDetailActivity extends BaseActivityNoSwipe implements CustomView.LoadStateListener,
        PullToRefreshBase.OnRefreshListener2 {

    private TextView headTitleView;
    private TextView dateView;
    private TextView askTitleView;
    private TextView rightTitleView;
    private TextView askView;
    private TextView sendView;
    private EditText contentEdit;
    private RelativeLayout sendLayout;
    private RelativeLayout askLayout;
    private PullToRefreshRecyclerView refreshView;
    private RecyclerView recyclerView;
    private ImageView headBg;
    private TextView expandView;

    /**
     * The consult fields are all filled from Intent extras in initView, which must run before
     * bindData reads them.
     */
    private String consultId;
    private String consultName;
    /**
     * Read from the "consultData" extra, but used only as the timestamp that
     * DateUtils.formatTimestamp turns into the date line.
     */
    private String consultContent;
    private String consultTitle;
    private String consultUrl;
    /**
     * Defaults to 0 when the extra is absent. bindData treats 2 and 3 as finished, and the value
     * is also passed to getConsultDetail.
     */
    private int consultStatus;

    /**
     * From the "fontSize" extra; selects 16 sp instead of 15 sp for the question title.
     */
    private boolean largeFont = false;

    ReplyAdapter replyAdapter;

    /**
     * Shared with ReplyAdapter by reference, so it is cleared and refilled in place on every load.
     */
    List<ReplayItemEntity> replies = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_zi_xun_detail);
        initView();
        bindData();

    }

    private void initView() {
        consultStatus = getIntent().getIntExtra("consultstatus", 0);
        consultId = getIntent().getStringExtra("consultId");
        consultName = getIntent().getStringExtra("consultName");
        consultContent = getIntent().getStringExtra("consultData");
        consultTitle = getIntent().getStringExtra("consultTitle");
        consultUrl = getIntent().getStringExtra("consultUrl");
        largeFont = getIntent().getBooleanExtra("fontSize", false);
        TextView titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText("问答详情");

        askView = (TextView) findViewById(R.id.tv_ask);
        headTitleView = (TextView) findViewById(R.id.tv_head_title);
        dateView = (TextView) findViewById(R.id.tv_date);
        askTitleView = (TextView) findViewById(R.id.tv_ask_title);
        sendLayout = (RelativeLayout) findViewById(R.id.rl_send);
        askLayout = (RelativeLayout) findViewById(R.id.rl_ask);
        contentEdit = (EditText) findViewById(R.id.etContent);
        sendView = (TextView) findViewById(R.id.tv_send);
        rightTitleView = (TextView) findViewById(R.id.title_right_tv);
        headBg = (ImageView) findViewById(R.id.img_head_bg);
        rightTitleView.setText("结束咨询");
        rightTitleView.setTextColor(getResources().getColor(R.color.white));
        rightTitleView.setVisibility(View.VISIBLE);
        expandView = (TextView) findViewById(R.id.tv_display_all);

        refreshView = (PullToRefreshRecyclerView) findViewById(R.id.pull_refresh_recycler);
        recyclerView = refreshView.getRefreshableView();
        refreshView.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        refreshView.setRefreshing();
        rightTitleView.setOnClickListener(new ClickHandler());
        askView.setOnClickListener(new ClickHandler());
        sendView.setOnClickListener(new ClickHandler());
        expandView.setOnClickListener(new ClickHandler());

        //大小字体设置
        askTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, largeFont ? 16.0F : 15.0F);
    }

    private void bindData() {
        // Only statuses 2 and 3 hide the end button and the ask row. Any other value, including
        // the default 0, shows both.
        if (consultStatus == 2 || consultStatus == 3) {//已结束
            rightTitleView.setVisibility(View.GONE);
            askLayout.setVisibility(View.GONE);
        } else {
            rightTitleView.setVisibility(View.VISIBLE);
            askLayout.setVisibility(View.VISIBLE);
        }

        headTitleView.setText(consultName);
        dateView.setText(DateUtils.formatTimestamp(consultContent));
        askTitleView.setText(consultTitle);
        ImageLoader.getInstance().loadCircle(this, consultUrl, headBg);
        // Waits 200 ms so the title has been laid out before its line count is read. Before layout
        // the count is not yet meaningful.
        askTitleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A title of four or more lines is clamped to three, and the toggle is tagged 2
                // (collapsed). Shorter titles hide the toggle and get tag 0, which the click
                // handler leaves unchanged.
                if (askTitleView.getLineCount() >=4) {
                    askTitleView.setMaxLines(3);
                    expandView.setTag(2);
                    expandView.setVisibility(View.VISIBLE);
                } else {
                    expandView.setVisibility(View.GONE);
                    expandView.setTag(0);
                }
            }
        }, 200);
    }

    @Override
    public void onRetry() {
        refreshView.setRefreshing();
    }

    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_right_tv:
                    ConfirmDialog confirmDialog = new ConfirmDialog();
                    // The consultation is ended only after the user confirms the dialog;
                    // dismissing it sends no request.
                    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            SelfApiClient.getInstance().terminateConsult(SelfZiXunDetailActivity.this, consultId, new ApiClient.ResultCallback() {
                                @Override
                                public void onSuccess(int code, String msg, Object data) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            rightTitleView.setVisibility(View.GONE);
                                            askLayout.setVisibility(View.GONE);
                                            sendLayout.setVisibility(View.GONE);
                                            // A caller that started this screen for a result
                                            // receives RESULT_OK on return, even though this
                                            // screen stays open.
                                            setResult(RESULT_OK);
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(int code, String msg, Object data) {
                                    showToast(msg);
                                }

                                @Override
                                public void onError() {
                                    showToast(R.string.net_error);
                                }
                            });

                        }
                    });
                    confirmDialog.show(SelfZiXunDetailActivity.this, "确认结束咨询");
                    break;
                case R.id.tv_ask:
                    // Swaps the ask row for the send row, then focuses the input and toggles the
                    // soft keyboard so the user can type at once.
                    askLayout.setVisibility(View.GONE);
                    sendLayout.setVisibility(View.VISIBLE);
                    contentEdit.setFocusable(true);
                    contentEdit.setFocusableInTouchMode(true);
                    contentEdit.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                case R.id.tv_send:
                    ((InputMethodManager) contentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus
                            ().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // The keyboard is hidden first. sendReply then checks the text, so an empty
                    // send still closes the keyboard.
                    sendReply();
                    break;
                case R.id.tv_display_all:
                    TextView toggleView = (TextView) view;
                    final int tag = (int) toggleView.getTag();

                    // Tag 1 means expanded and tag 2 means collapsed; each tap switches between
                    // them. For example, a collapsed title (tag 2) grows to up to 100 lines and
                    // the label changes to collapse.
                    if (tag == 1) {
                        askTitleView.setMaxLines(3);
                        toggleView.setTag(2);
                        toggleView.setText("查看详情");
                        toggleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_bottom_p, 0);
                    } else if (tag == 2) {
                        toggleView.setTag(1);
                        askTitleView.setMaxLines(100);
                        toggleView.setText("收起详情");
                        toggleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
                    }
                    break;
            }
        }
    }

    private void sendReply() {
        // Whitespace-only input counts as empty, shows a hint and sends nothing. Otherwise the
        // same trimmed text is sent.
        if (StringUtils.isEmpty(contentEdit.getText().toString().trim())) {
            ToastUtils.showToast(this, R.string.send_content_hint);
            return;
        }
        SelfApiClient.getInstance().keepAskingConsult(SelfZiXunDetailActivity.this, consultId, contentEdit.getText().toString().trim(), new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After a successful send the screen returns to the ask row and clears the
                        // input. It then reloads the full reply list so the new message shows.
                        sendLayout.setVisibility(View.GONE);
                        askLayout.setVisibility(View.VISIBLE);
                        contentEdit.setText("");
                        loadReplies();
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                showToast(msg);
            }

            @Override
            public void onError() {
                showToast(R.string.net_error);
            }
        });
    }

    private void loadReplies() {
        // Fetches the whole reply list for this consultation with no page number, so every call
        // replaces what is shown.
        SelfApiClient.getInstance().getConsultDetail(SelfZiXunDetailActivity.this, consultStatus, consultId, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                // finishRefresh and setReplies each post their own runnable to the UI thread, so
                // the refresh indicator stops before the adapter is updated.
                finishRefresh();
                ZiXunDetailEntity detailEntity = (ZiXunDetailEntity) data;
                List<ReplayItemEntity> list = detailEntity.getData().getList();
                setReplies(list);
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                finishRefresh();
            }

            @Override
            public void onError() {
                finishRefresh();
            }
        });
    }

    private void finishRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshView.onRefreshComplete();
                // Always leaves only pull-down enabled, since each load already returns every
                // reply.
                refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        });
    }

    private void setReplies(List<ReplayItemEntity> datas) {
        // Cleared and refilled rather than replaced because the adapter keeps this list's
        // reference. A new list would never be displayed.
        replies.clear();
        replies.addAll(datas);
        setupAdapter();
    }

    void setupAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (replyAdapter == null) {
                    replyAdapter = new ReplyAdapter(SelfZiXunDetailActivity.this, replies);
                    recyclerView.setAdapter(replyAdapter);
                } else {
                    replyAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadReplies();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Behaves exactly like pull-down: it reloads the full list rather than fetching more.
        loadReplies();
    }

}
