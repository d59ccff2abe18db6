/*
 * Robolectric test of the my-tests screen against the backend TestSupport sets up, with a user
 * signed in. The screen first lists the untaken papers, whose continue button opens RulesActivity
 * with the paper id. The tested tab then swaps in the taken papers, each with a score and an
 * expandable list of attempts whose detail button opens ResultTestActivity. Loads are
 * asynchronous, so the test waits for the rows before counting them.
 */
package com.garsano.faluzhushou.section.self.selftest;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.TestSupport;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.garsano.faluzhushou.section.info.zaixiankaoshi.ResultTestActivity;
import com.garsano.faluzhushou.section.info.zaixiankaoshi.RulesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My tests: the papers not yet taken and those taken, opening their rules or results. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp") // every paper row on screen
public class MyTestActivityTest {

    @Before
    public void signIn() {
        TestSupport.backend();
        TestSupport.signIn();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theUntakenPapersOpenTheirRulesAndTheTakenOnesTheirResults() {
        MyTestActivity mine = Robolectric.buildActivity(MyTestActivity.class).setup().get();
        RecyclerView rows = ((PullToRefreshRecyclerView) mine.findViewById(R.id.pull_refresh_recycler)).getRefreshableView();
        // Waits for any row, then counts exactly: the tall screen from @Config makes each of the
        // four a child view.
        TestSupport.waitFor("the untaken papers", () -> rows.getChildCount() > 0);
        assertEquals(4, rows.getChildCount());
        assertEquals("民法典基础知识测试", text(rows.getChildAt(0), R.id.tv_info_kao_shi_title));
        rows.getChildAt(0).findViewById(R.id.tvContinueTest).performClick();
        Intent rules = shadowOf(mine).getNextStartedActivity();
        assertEquals(RulesActivity.class, shadowOf(rules).getIntentClass());
        // TESTID is passed as a string extra.
        assertEquals("1", rules.getStringExtra("TESTID"));

        mine.findViewById(R.id.tested).performClick();
        // Switching tabs replaces the rows, so the wait is for exactly the one taken paper.
        TestSupport.waitFor("the taken papers", () -> rows.getChildCount() == 1);
        View taken = rows.getChildAt(0);
        assertEquals("律所管理制度考试", text(taken, R.id.tv_info_kao_shi_title));
        assertEquals("50分", text(taken, R.id.tv_score));
        taken.findViewById(R.id.ivMore).performClick();
        // Expanding fills the nested list; idling lays it out so its first attempt exists as a
        // child.
        shadowOf(Looper.getMainLooper()).idle();
        View attempt = ((RecyclerView) taken.findViewById(R.id.recycler_view)).getChildAt(0);
        // The first attempt of the paper shown at 50 points is marked as not passed.
        assertEquals("未通过", text(attempt, R.id.noPass));
        attempt.findViewById(R.id.tvTestDetail).performClick();
        Intent result = shadowOf(mine).getNextStartedActivity();
        assertEquals(ResultTestActivity.class, shadowOf(result).getIntentClass());
        // The result screen gets the attempt's id as TEST_DETAIL_ID, a string extra.
        assertEquals("1", result.getStringExtra("TEST_DETAIL_ID"));
    }
}
