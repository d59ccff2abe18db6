/*
 * Shows a pull-to-refresh list of exam papers for one exam type, which is read from the launching
 * intent. The refresh widget drives loading: requestList runs only from its pull callbacks. The
 * reply is copied into the shared contents list, which both the adapter and the empty-state check
 * read. Network callbacks hand UI work to runOnUiThread, and a RESULT_OK for request code 1 from a
 * screen opened by the list starts another refresh.
 */
package com.garsano.faluzhushou.section.info.zaixiankaoshi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.widget.CustomView;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshBase;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.garsano.faluzhushou.section.entity.TestListEntity;
import com.garsano.faluzhushou.section.info.adapter.TestListAdapter;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 考试列表
 *
 */
public class KaoShiActivity extends BaseActivityNoSwipe implements CustomView.LoadStateListener, PullToRefreshBase.OnRefreshListener2<RecyclerView> {
    private CustomView errorView;
    private PullToRefreshRecyclerView refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Created once, on the first successful load, and given this activity's contents list; later
     * loads only notify it.
     */
    TestListAdapter adapter;
    /**
     * Shared backing list that is refilled in place and never reassigned, so the adapter and
     * showEmptyState always see the same data.
     */
    List<TestListEntity.Content> contents = new ArrayList<>();
    private int examType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kao_shi);

        initViews();
        startRefresh();
    }

    private void initViews() {
        TextView titleName = (TextView)findViewById(R.id.title_name);
        titleName.setText(getIntent().getStringExtra("title"));
        // Defaults to 1 when no type extra is present; OnlineTestActivity passes 2, 1 or 3.
        examType = getIntent().getIntExtra("type", 1);

        errorView = (CustomView) findViewById(R.id.data_error);
        errorView.setLoadStateLinstener(this);

        refreshLayout = (PullToRefreshRecyclerView)findViewById(R.id.pull_refresh_recycler);
        recyclerView = refreshLayout.getRefreshableView();
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // Starts the refresh indicator so the refresh listener can issue the first request;
        // startRefresh repeats this call right after initViews returns.
        refreshLayout.setRefreshing();
    }

    @Override
    public void onRetry() {

    }

    private void startRefresh() {
        refreshLayout.setRefreshing();
    }

    private void requestList() {
        // The exam type and the false flag go straight to the API client. Each of the three
        // outcomes ends the refresh first, so the indicator is stopped whatever the result.
        InfoApiClient.getInstance().getExamPapers(this, examType, false, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int action, String message, Object entityObj) {
                finishRefresh();
                TestListEntity entity = (TestListEntity) entityObj;
                List<TestListEntity.Content> contents = entity.getContent();
                updateList(contents);
            }

            @Override
            public void onFailure(int action, String message, Object entityObj) {
                finishRefresh();
                showToast(message);
                // A failed request keeps any rows from an earlier load, because showEmptyState
                // sets the empty text and state 2 only when nothing is stored.
                showEmptyState(getResources().getString(R.string.no_data));
            }

            @Override
            public void onError() {
                finishRefresh();
                showToast(R.string.net_error);
                showEmptyState(getResources().getString(R.string.error_hint));
            }
        });
    }

    private void finishRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.onRefreshComplete();
            }
        });

    }

    /**
     * Picks the error view state from the stored list, not from the latest reply: with rows
     * present it sets state 0, otherwise it shows the message with state 2. Example: a failure
     * after an earlier load of five papers still gives state 0.
     */
    private void showEmptyState(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (KaoShiActivity.this.contents.size() > 0) {
                    errorView.setLoadState(0);
                } else {
                    errorView.setEmptyText(message);
                    errorView.setLoadState(2);
                }
            }
        });
    }

    private void updateList(List<TestListEntity.Content> contents) {
        // After a successful load the widget is switched to pull-from-start mode.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The parameter shadows the field, so the explicit this. is needed to refill the shared
        // list instead of the reply.
        this.contents.clear();
        this.contents.addAll(contents);

        // Runs after the list is refilled, so an empty reply shows the no-data message in state 2.
        showEmptyState(getResources().getString(R.string.no_data));
        bindAdapter();
    }

    void bindAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (KaoShiActivity.this.adapter == null) {
                    KaoShiActivity.this.adapter = new TestListAdapter(KaoShiActivity.this, KaoShiActivity.this.contents);
                    KaoShiActivity.this.adapter.setRequestCode(1);
                    KaoShiActivity.this.adapter.setShowScore(false);
                    KaoShiActivity.this.recyclerView.setAdapter(KaoShiActivity.this.adapter);
                } else KaoShiActivity.this.adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        requestList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        requestList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the code set on the adapter; the reload goes through
        // setRefreshing and then the refresh listener.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            refreshLayout.setRefreshing();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Launches this screen; title fills the header and type selects which exam papers are
     * requested.
     */
    public static void start(Context context,String title,int type){
        Intent intent=new Intent(context, KaoShiActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }
}
