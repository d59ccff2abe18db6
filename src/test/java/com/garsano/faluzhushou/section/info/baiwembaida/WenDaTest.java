/*
 * Drives the Q&A screen under Robolectric against the test back end with a signed-in user. One
 * test checks that choosing a type and then searching narrow the list, and that rows open the
 * right screen. The other checks that a pull-up adds a page to the list rather than replacing it.
 * Each test builds a fresh WenDaActivity. The list helper borrowed from SelfZiXunTest is given the
 * row count expected at each step.
 */
package com.garsano.faluzhushou.section.info.baiwembaida;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.TestSupport;
import com.garsano.faluzhushou.general.widget.FlowLayout;
import com.garsano.faluzhushou.section.self.selfzx.SelfZiXunDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.garsano.faluzhushou.section.self.selfzx.SelfZiXunTest.list;
import static com.garsano.faluzhushou.section.self.selfzx.SelfZiXunTest.row;
import static com.garsano.faluzhushou.section.self.selfzx.SelfZiXunTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Q&A: its types, the list filtered by type and text, paged, and its rows' details. */
@RunWith(RobolectricTestRunner.class)
public class WenDaTest {

    /**
     * Runs before each test so every screen it builds talks to a running back end as a signed-in
     * account.
     */
    @Before
    public void signIn() {
        TestSupport.backend();
        TestSupport.signIn();
    }

    /**
     * Scans the rows in adapter order and clicks the first whose info text ends with the question;
     * endsWith lets the row text carry a prefix before the question. When no row matches, it
     * throws an AssertionError naming the question, so the test fails there.
     */
    private static Intent openRow(WenDaActivity screen, RecyclerView list, String question) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (text(row(list, i), R.id.tv_self_info).endsWith(question)) {
                row(list, i).findViewById(R.id.rl_info_wen_da).performClick();
                // getNextStartedActivity takes the Intent off the queue, so a second openRow call
                // sees only what its own click started.
                return shadowOf(screen).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + question);
    }

    @Test
    public void aTypeAndASearchNarrowTheQaAndRowsOpenTheirAnswers() {
        WenDaActivity screen = Robolectric.buildActivity(WenDaActivity.class).setup().get();
        // The unfiltered first page holds 15 rows.
        list(screen, 15);
        FlowLayout types = screen.findViewById(R.id.flowLayout);
        // The types arrive asynchronously, so the test waits for all six chips before it reads the
        // chip at index 1.
        TestSupport.waitFor("the types", () -> types.getChildCount() == 6);
        assertEquals("劳动用工", ((TextView) types.getChildAt(1)).getText().toString());

        // Choosing that type cuts the 15 rows to 4, and the keyword then cuts them to 3.
        types.getChildAt(1).performClick();
        list(screen, 4);
        EditText search = screen.findViewById(R.id.etSearch);
        search.setText("工资");
        shadowOf(screen).setCurrentFocus(search);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = list(screen, 3);

        // The list mixes two kinds of row: a plain question opens WenDaDetailActivity, while a
        // consultation row opens SelfZiXunDetailActivity with its consultId extra.
        Intent faq = openRow(screen, list, "工伤期间工资怎么发？");
        assertEquals(WenDaDetailActivity.class, shadowOf(faq).getIntentClass());
        // The detail screen is built from the very Intent the row sent, so it reads the extras
        // exactly as the row passed them.
        WenDaDetailActivity detail = Robolectric.buildActivity(WenDaDetailActivity.class, faq).setup().get();
        assertEquals("工伤期间工资怎么发？", text(detail.getWindow().getDecorView(), R.id.tv_ask_title));
        assertEquals("执业律师", text(detail.getWindow().getDecorView(), R.id.tv_head_role));

        Intent consult = openRow(screen, list, "公司连续三个月拖欠工资，我可以直接辞职并要求经济补偿吗？");
        assertEquals(SelfZiXunDetailActivity.class, shadowOf(consult).getIntentClass());
        assertEquals("601", consult.getStringExtra("consultId"));
    }

    @Test
    public void pullingUpAppendsTheNextPage() {
        WenDaActivity screen = Robolectric.buildActivity(WenDaActivity.class).setup().get();
        RecyclerView list = list(screen, 15);
        String first = text(row(list, 0), R.id.tv_self_info);

        // The pull-up handler is called directly with the pull-to-refresh view rather than through
        // a gesture.
        screen.onPullUpToRefresh(screen.findViewById(R.id.pull_refresh_recycler));

        // Going from 15 to 16 rows while row 0 keeps its text shows the second page was appended
        // after the first.
        list(screen, 16);
        assertEquals(first, text(row(list, 0), R.id.tv_self_info));
    }
}
