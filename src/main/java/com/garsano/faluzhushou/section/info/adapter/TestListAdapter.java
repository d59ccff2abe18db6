/*
 * Lists exams as cards showing their time window, an action button and a grid of attempt markers,
 * with an optional score mode. In score mode each exam with past attempts gets an arrow that
 * expands a nested list built by TestedItemAdapter, and the expanded state is kept in expandedIds,
 * keyed by exam id, so it survives view recycling. The action button carries its row position as a
 * tag and is handled by this adapter's own onClick, which opens RulesActivity. It starts
 * RulesActivity for a result only when setRequestCode was given a value and the context is an
 * Activity. CountIndicatorAdapter draws one marker per attempt in a five-column grid, and
 * TestedItemAdapter sorts the attempts by number and opens ResultTestActivity for one of them.
 */
package com.garsano.faluzhushou.section.info.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsavan.cloud.views.RecyclerViewAdapter;
import com.galsavan.cloud.views.RecyclerViewHolder;
import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.adapter.CommonRecyclerAdapter;
import com.garsano.faluzhushou.general.utils.AppUtils;
import com.garsano.faluzhushou.general.utils.DateUtils;
import com.garsano.faluzhushou.section.entity.TestListEntity;
import com.garsano.faluzhushou.section.info.zaixiankaoshi.ResultTestActivity;
import com.garsano.faluzhushou.section.info.zaixiankaoshi.RulesActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TestListAdapter extends CommonRecyclerAdapter implements View.OnClickListener {

    /**
     * When true, rows show the best score, its duration and the expandable attempt list. When
     * false, they show the exam duration.
     */
    private boolean showScore;
    /**
     * -1 means no request code, so onClick falls back to plain startActivity.
     */
    private int requestCode = -1;
    /** Ids of exams whose attempt list is expanded. */
    private final Set<String> expandedIds = new HashSet<>();

    public TestListAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    protected void bindViewHolder(BaseHolder holder, Object item, int position) {
        bindItem((TestListAdapter.TestHolder) holder, (TestListEntity.Content) item, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TestHolder createHolder(ViewGroup parent, int viewType) {
        return new TestHolder(inflateView(parent, R.layout.view_self_my_kao_shi_item));
    }

    protected void bindItem(final TestHolder holder, final TestListEntity.Content content, final int position) {
        holder.setText(R.id.tv_info_kao_shi_title, content.getName());

        final TextView testAction = (TextView) holder.findView(R.id.tvContinueTest);
        final View showMore = holder.findView(R.id.ivMore);
        // onClick reads this tag back to find which exam was tapped.
        testAction.setTag(position);

        if (showScore) {
            holder.findView(R.id.layout_duration).setVisibility(View.VISIBLE);
            holder.findView(R.id.tv_test_duration_tips).setVisibility(View.GONE);
            holder.findView(R.id.tv_test_duration).setVisibility(View.GONE);

            holder.setText(R.id.tv_score, content.getHighest_score() + "分");//最高分
            String beginTime = DateUtils.formatTimestamp(content.getBeginTime());
            // If formatTimestamp returns an empty string, the raw begin-time value is shown as it
            // is.
            holder.setText(R.id.tvTestTime, beginTime.length() == 0 ? content.getBeginTime() : beginTime);
            holder.setText(R.id.tv_duration, DateUtils.formatDuration(content.getHighest_time_cost()));//最高分时长
            // With no recorded attempts there is nothing to expand, so the arrow and the panel are
            // both hidden.
            if (content.details == null || content.details.size() == 0) {
                showMore.setVisibility(View.GONE);
                holder.findView(R.id.layoutMore).setVisibility(View.GONE);
            } else {
                showMore.setVisibility(View.VISIBLE);
                showMore.setTag(position);
                // The expanded state is kept per exam id and copied to the view's selected flag.
                boolean selected = expandedIds.contains(content.getId());
                showMore.setSelected(selected);
                showMore.setRotation(selected ? 90f : 0);
                if (selected) {
                    showMore.setRotation(90f);
                    holder.findView(R.id.layoutMore).setVisibility(View.VISIBLE);
                } else {
                    showMore.setRotation(0);
                    holder.findView(R.id.layoutMore).setVisibility(View.GONE);
                }
                showMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The view's selected flag was set from expandedIds during binding, so
                        // toggling it and updating the set keeps the view and the set in step.
                        boolean selected = !view.isSelected();
                        view.setSelected(selected);
                        if (selected) {
                            expandedIds.add(content.getId());
                        } else {
                            expandedIds.remove(content.getId());
                        }
                        showMore.setRotation(selected ? 90f : 0);
                        holder.findView(R.id.layoutMore).setVisibility(selected ? View.VISIBLE : View.GONE);
                    }
                });
                RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.recycler_view);
                // A new layout manager and TestedItemAdapter are set on every bind, because a
                // recycled view may still hold the previous exam's attempts.
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(new TestedItemAdapter(getContext(), content.details, content.getName(), content.getId()));
            }

        } else {
            holder.findView(R.id.layoutTestedTime).setVisibility(View.GONE);
            holder.findView(R.id.layout_duration).setVisibility(View.GONE);
            holder.findView(R.id.tv_test_duration_tips).setVisibility(View.VISIBLE);
            holder.findView(R.id.tv_test_duration).setVisibility(View.VISIBLE);
            holder.findView(R.id.layoutMore).setVisibility(View.GONE);
            showMore.setVisibility(View.GONE);
            holder.setText(R.id.tv_test_duration, content.getDuration() + "分钟");//考试时长
        }

        // Runs after both branches, so this section is hidden in every mode.
        holder.findView(R.id.layoutTestedTime).setVisibility(View.GONE);
        String beginTime = DateUtils.formatTimestamp(content.getBeginTime());
        String endTime = DateUtils.formatTimestamp(content.getEndTime());
        holder.setText(R.id.tvTestBeginTime, beginTime.length() == 0 ? content.getBeginTime() : beginTime);
        holder.setText(R.id.tvTestEndTime, endTime.length() == 0 ? content.getEndTime() : endTime);

        testAction.setOnClickListener(this);
        // The button is enabled only when the exam has begun, has not ended and getExamCount is
        // above zero. isTested equal to "0" picks the first label, and any other value picks the
        // second.
        if (!content.isTestEnd() && content.isTestBegin() && content.getExamCount() > 0) {
            testAction.setText("0".equals(content.isTested) ? "进入考试" : "继续考试");
            testAction.setSelected(false);
            testAction.setEnabled(true);
        } else {
            // The checks run in this order, so an exam that has not begun shows the first label
            // even if its count is also used up. Every case reaching this else branch matches one
            // of the three checks, so a label is always set.
            if (!content.isTestBegin()) {
                testAction.setText("未开始");
            } else if (content.isTestEnd()) {
                testAction.setText("已结束");
            } else if (content.getExamCount() <= 0) {
                testAction.setText("次数已满");
            }
            // Selected plus disabled gives the button its inactive look and stops taps from
            // reaching onClick.
            testAction.setSelected(true);
            testAction.setEnabled(false);
        }


        RecyclerView countList = (RecyclerView) holder.findView(R.id.recyclerViewTestCount);
        countList.setLayoutManager(new GridLayoutManager(getContext(), 5));
        // getExamCount is passed as the remaining count. For example, 2 tested and 3 remaining
        // give 5 markers, the first two selected, which fills exactly one row of the five-column
        // grid.
        countList.setAdapter(new CountIndicatorAdapter(content.getTestedCount(), content.getExamCount()));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvContinueTest) {
            int position = (Integer) view.getTag();
            TestListEntity.Content content = (TestListEntity.Content) getItem(position);
            // Shows a toast instead of launching when the exam has ended by the time of the tap.
            if (content.isTestEnd()) {
                Toast.makeText(context, "考试已经结束", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(context, RulesActivity.class);
                intent.putExtra("TESTID", content.getId());
                intent.putExtra("TESTTIME", content.getDuration());
                intent.putExtra("TESTSTARTTIME", content.getBeginTime());
                intent.putExtra("TESTISSUBMIT", AppUtils.parseIntSafe(content.getIsSubmit()));
                intent.putExtra("TESTTG", content.getName());
                // A result comes back only through startActivityForResult, which needs both a
                // request code and an Activity context. Otherwise the screen is started plainly
                // and no result is delivered.
                if (requestCode != -1) {
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, requestCode);
                    } else {
                        context.startActivity(intent);
                    }
                } else {
                    context.startActivity(intent);
                }
            }
        }
    }

    public void setShowScore(boolean showScore) {
        this.showScore = showScore;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Each item in its data list is a Boolean that decides whether a marker is drawn as selected.
     */
    private class CountIndicatorAdapter extends RecyclerViewAdapter {

        // one indicator per attempt; attempts already used are shown selected
        public CountIndicatorAdapter(int testedCount, int remained) {
            // If the sum is zero or negative the loop does not run and the grid stays empty.
            int all = testedCount + remained;
            mData = new ArrayList<>();
            for (int i = 0; i < all; i++) {
                mData.add(i < testedCount);
            }
        }

        @Override
        public View onCreateView(ViewGroup parent, int viewType) {
            // The marker view is built in code as a 20dp square with 3dp padding, and its selector
            // drawable switches image with the selected state.
            ImageView style = new ImageView(TestListAdapter.this.getContext());
            style.setImageResource(R.drawable.iv_exam_num_selector);
            int size = AppUtils.dpToPx(TestListAdapter.this.getContext(), 20.0);
            int padding = AppUtils.dpToPx(TestListAdapter.this.getContext(), 3.0);
            style.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            style.setPadding(padding, padding, padding, padding);
            return style;
        }

        public void bindIndicator(RecyclerViewHolder holder, Boolean item, int position) {
            holder.itemView.setSelected(item);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, Object item, int position) {
            bindIndicator(holder, (Boolean) item, position);
        }
    }

    private class TestedItemAdapter extends CommonRecyclerAdapter {

        /**
         * Maps attempt numbers 1 to 5 to labels. A num outside that range has no entry, so get
         * returns null for it.
         */
        private SparseArray<String> attemptLabels = new SparseArray<>();
        private String title;
        private String testId;

        public TestedItemAdapter(Context context, List<TestListEntity.Content.TestedItem> data, String title, String testId) {
            super(context, data);
            attemptLabels.put(1, "第一次");
            attemptLabels.put(2, "第二次");
            attemptLabels.put(3, "第三次");
            attemptLabels.put(4, "第四次");
            attemptLabels.put(5, "第五次");

            if (items != null) {
                // Sorts the attempts in place in ascending order of num, so attempt 1 is listed
                // first whatever order the server sent.
                Collections.sort(items, new Comparator() {

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareItems((TestListEntity.Content.TestedItem) o1, (TestListEntity.Content.TestedItem) o2);
                    }

                    public int compareItems(TestListEntity.Content.TestedItem o1, TestListEntity.Content.TestedItem o2) {
                        // Integer.compare gives the sign without the overflow risk of subtracting
                        // the two numbers.
                        return Integer.compare(o1.num, o2.num);
                    }
                });
            }

            this.title = title;
            this.testId = testId;
        }

        @Override
        protected void bindViewHolder(BaseHolder holder, Object item, int position) {
            bindItem((TestedItemAdapter.TestedItemHolder) holder, (TestListEntity.Content.TestedItem) item, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public TestedItemHolder createHolder(ViewGroup parent, int viewType) {
            return new TestedItemHolder(inflateView(parent, R.layout.view_tested_item));
        }

        protected void bindItem(TestedItemHolder holder, TestListEntity.Content.TestedItem item, int position) {
            holder.setText(R.id.times, attemptLabels.get(item.num));
            // A null score is shown as "0" with the unit appended.
            holder.setText(R.id.score, (item.result_score == null ? "0" : item.result_score) + "分");
            View pass = holder.findView(R.id.pass);
            TextView noPass = (TextView) holder.findView(R.id.noPass);
            noPass.setText(item.statusName);
            View showDetail = holder.findView(R.id.tvTestDetail);
            showDetail.setTag(position);
            showDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position comes from the tag set at bind time, so the listener finds the
                    // right attempt even after the view is rebound.
                    int position = (Integer) view.getTag();
                    TestListEntity.Content.TestedItem item = (TestListEntity.Content.TestedItem) getItem(position);
                    Intent intent = new Intent(context, ResultTestActivity.class);
                    intent.putExtra("TESTID", testId);
                    intent.putExtra("TEST_DETAIL_ID", item.examDetailId);
                    intent.putExtra("title", title);
                    context.startActivity(intent);
                }
            });
            // Status 1 shows the pass mark and the detail link. Statuses 0 and -1 show statusName
            // instead, and status 0 keeps the link invisible but still taking up space.
            switch (item.status) {
                case 1:
                    noPass.setVisibility(View.GONE);
                    pass.setVisibility(View.VISIBLE);
                    showDetail.setVisibility(View.VISIBLE);
                    break;

                case 0:
                case -1:
                    noPass.setVisibility(View.VISIBLE);
                    pass.setVisibility(View.GONE);
                    showDetail.setVisibility(item.status == 0 ? View.INVISIBLE : View.VISIBLE);
                    break;

            }
        }

        public class TestedItemHolder extends BaseHolder {
            public TestedItemHolder(View itemView) {
                super(itemView);
            }
        }
    }

    public class TestHolder extends BaseHolder {
        public TestHolder(View itemView) {
            super(itemView);
        }
    }

}
