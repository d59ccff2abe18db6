/*
 * Covers the favourites screen. The test first favours case 302 from its detail screen, then opens
 * SelfCollectActivity and walks its four kind tabs. For each tab it checks the row count, the
 * first title, and the detail screen and id extra that the row opens. The arrays are parallel, one
 * index per tab, and tab() switches a tab and waits for its list. The test ends by cancelling the
 * last tab's favourite and checking both the list and the backend's favorites record.
 */
package com.garsano.faluzhushou.section.self.selfcollect;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.TestSupport;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.garsano.faluzhushou.section.info.faguidaquan.FaGuiDetailctivity;
import com.garsano.faluzhushou.section.info.falujiangtang.JTDetailActivity;
import com.garsano.faluzhushou.section.info.yianshuofa.ShuoFaDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The favourites: four kinds, each row opening its detail, and cancelling one. */
@RunWith(RobolectricTestRunner.class)
public class SelfCollectTest {

    private BackendServer backend;
    private SelfCollectActivity screen;
    private RecyclerView list;

    @Before
    public void signIn() {
        backend = TestSupport.backend();
        TestSupport.signIn();
    }

    private void tab(int id, int rows) {
        // Clearing the adapter first means a non-null adapter can only come from this tab switch,
        // which is what the wait detects.
        list.setAdapter(null);
        screen.findViewById(id).performClick();
        TestSupport.waitFor("the favourites", () -> list.getAdapter() != null);
        // Idling the main looper runs the posted layout work so getChildAt(0) finds a row.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    @Test
    public void eachKindListsWhatWasFavouredOpensItsDetailAndCanBeCancelled() {
        Intent caseIntent = new Intent(RuntimeEnvironment.getApplication(), ShuoFaDetailActivity.class).putExtra("caseId", "302");
        ShuoFaDetailActivity caseScreen = Robolectric.buildActivity(ShuoFaDetailActivity.class, caseIntent).setup().get();
        // Waits until the title has changed from its initial 案例详情 before tapping favourite.
        TestSupport.waitFor("the case", () -> !"案例详情".equals(((TextView) caseScreen.findViewById(R.id.title_name)).getText().toString()));
        caseScreen.findViewById(R.id.title_right_iv).performClick();
        TestSupport.waitFor("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        screen = Robolectric.buildActivity(SelfCollectActivity.class).setup().get();
        list = ((PullToRefreshRecyclerView) screen.findViewById(R.id.pull_refresh_recycler)).getRefreshableView();
        int[] tabs = {R.id.tv_yasf, R.id.tv_fgdq, R.id.tv_sfal, R.id.tv_djt};
        // The first tab expects two rows, and its first row carries id 302, the case favoured
        // above; each other tab expects one row.
        int[] rows = {2, 1, 1, 1};
        String[] titles = {"离婚后孩子抚养权归谁？", "中华人民共和国国籍法", "某公司诉某建设工程合同纠纷案", "劳动合同到期不续签，有补偿吗？"};
        // FaGuiDetailctivity opens both the second and the third kind; only the id 101 or 201
        // tells them apart.
        Class<?>[] details = {ShuoFaDetailActivity.class, FaGuiDetailctivity.class, FaGuiDetailctivity.class, JTDetailActivity.class};
        String[] keys = {"caseId", "id", "id", "videoId"};
        String[] ids = {"302", "101", "201", "401"};
        for (int i = 0; i < tabs.length; i++) {
            tab(tabs[i], rows[i]);
            assertEquals(titles[i], ((TextView) list.getChildAt(0).findViewById(R.id.tv_ask_title)).getText().toString());
            list.getChildAt(0).findViewById(R.id.rl_item).performClick();
            Intent detail = shadowOf(screen).getNextStartedActivity();
            assertEquals(details[i], shadowOf(detail).getIntentClass());
            assertEquals(ids[i], detail.getStringExtra(keys[i]));
        }

        // The loop ended on the last tab, so this cancels that tab's favourite, id 401.
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        TestSupport.waitFor("the cancel", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(backend.store().find("favorites", "targetId", "401"));
        // Reloading the tab from the backend shows it empty there too, and the regulation tab
        // still has its one row, so the cancel touched no other kind.
        tab(R.id.tv_djt, 0);
        tab(R.id.tv_fgdq, 1);
    }
}
