/*
 * Drives the weekly-replies screen end to end under Robolectric, against the local test backend
 * with a signed-in user that the setup installs before each test. The test reaches the screen as a
 * user does, through the consultation screen's title icon. It narrows the list with a keyword sent
 * as the keyboard's search action, then opens a row and checks which screen and consultation id
 * the row hands on.
 */
package com.garsano.faluzhushou.section.info.meizhouhuifu;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.TestSupport;
import com.garsano.faluzhushou.section.info.liuyanzixun.ZiXunActivity;
import com.garsano.faluzhushou.section.info.liuyanzixun.ZiXunTest;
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

/** The weekly replies, opened from the consultation screen: searchable, rows open the conversation. */
@RunWith(RobolectricTestRunner.class)
public class HuiFuTest {

    @Before
    public void signIn() {
        // Runs before every test, so each test starts from a fresh backend and a signed-in
        // session.
        TestSupport.backend();
        TestSupport.signIn();
    }

    @Test
    public void theWeeksAnsweredConsultationsCanBeSearchedAndOpened() {
        // Choosing the first consultation type leaves the consultation screen open, and its title
        // icon leads to the weekly replies.
        ZiXunActivity ask = ZiXunTest.openAndChooseType(0);
        ask.findViewById(R.id.title_right_iv).performClick();
        Intent open = shadowOf(ask).getNextStartedActivity();
        assertEquals(HuiFuActivity.class, shadowOf(open).getIntentClass());
        // The replies screen is built from the very intent the click produced, so whatever extras
        // it carries reach the screen as they would in the app.
        HuiFuActivity screen = Robolectric.buildActivity(HuiFuActivity.class, open).setup().get();
        list(screen, 2);

        EditText search = screen.findViewById(R.id.etSearch);
        search.setText("工资");
        // The box is made the focused view before the search action, as it would be after a tap.
        shadowOf(screen).setCurrentFocus(search);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = list(screen, 1);
        assertEquals("【劳动用工】公司连续三个月拖欠工资，我可以直接辞职并要求经济补偿吗？", text(row(list, 0), R.id.tv_ask_title));

        row(list, 0).findViewById(R.id.rl_zx_item).performClick();
        // The row starts its detail for a result, so the intent is read back through the
        // for-result record.
        Intent detail = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SelfZiXunDetailActivity.class, shadowOf(detail).getIntentClass());
        assertEquals("601", detail.getStringExtra("consultId"));
    }
}
