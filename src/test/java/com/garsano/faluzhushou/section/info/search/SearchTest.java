/*
 * Covers the search flow under Robolectric against the local test backend with a signed-in user.
 * It checks the type groups and keyword box on the search screen, the saved keyword history shown
 * as chips, and the result screen with its count line and fifteen-row pages loaded by pulling up.
 * It also checks the empty and refused states and the handoff from a result row to a law or case
 * detail. Result screens are always built through open, which waits for the count line or a toast
 * and then lays the window out, so every check after it sees a settled screen.
 */
package com.garsano.faluzhushou.section.info.search;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.TestSupport;
import com.garsano.faluzhushou.general.widget.FlowLayout;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshBase;
import com.garsano.faluzhushou.section.account.AccountStore;
import com.garsano.faluzhushou.section.entity.CaseTypeEntity;
import com.garsano.faluzhushou.section.info.faguidaquan.FaGuiDetailctivity;
import com.garsano.faluzhushou.section.info.yianshuofa.ShuoFaDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search: the types, the history, the results (paged, filtered) and a result's detail. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void startBackend() {
        TestSupport.backend();
        TestSupport.signIn();
    }

    /** Lets the window lay out what the answers changed. */
    public static void layout() {
        // Advancing the main looper's clock by 100 ms also runs delayed posts, not only work
        // already due, so whatever a screen schedules after an answer arrives runs before the test
        // looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The row at the position, laid out. */
    public static View row(RecyclerView list, int position) {
        // Scrolling first makes the adapter bind a holder for the position; without it and the
        // layout that follows, findViewHolderForAdapterPosition returns null for an off-screen row
        // and the line below throws.
        list.scrollToPosition(position);
        layout();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls to the end and pulls up as a finger would; true if the list offered to load more. */
    public static boolean pullUp(PullToRefreshBase<RecyclerView> view) {
        // Bringing the last row into view leaves the list at its end, where an upward drag reaches
        // the load-more footer instead of scrolling.
        row(view.getRefreshableView(), view.getRefreshableView().getAdapter().getItemCount() - 1);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 400 and is dragged to y 0 in two moves 50 ms apart, all before
        // any release.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 0, 0));
        // The footer label is read while the finger is still down, with child 2 read as the
        // footer's text, so the result reflects what the list offered during the drag.
        boolean offered = "松开加载".contentEquals(((TextView) view.getChildAt(2)).getText());
        // The release ends the gesture, so the view is left idle for the next pull.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 0, 0));
        return offered;
    }

    private static void search(EditText box, String keyword) {
        box.setText(keyword);
        // The box's context is cast to an Activity, so this helper needs a box inflated in an
        // activity; the focus is set before the search action as a tap would leave it.
        shadowOf((android.app.Activity) box.getContext()).setCurrentFocus(box);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static SearchDetailActivity results(String keyword, CaseTypeEntity.Content type) {
        // keyword and case_type are the extra keys the result screen is opened with here; an empty
        // keyword with a type lists that whole type, as the paging test relies on.
        return open(new Intent(RuntimeEnvironment.getApplication(), SearchDetailActivity.class)
                .putExtra("keyword", keyword).putExtra("case_type", type));
    }

    private static SearchDetailActivity open(Intent intent) {
        SearchDetailActivity screen = Robolectric.buildActivity(SearchDetailActivity.class, intent).setup().get();
        // The wait ends when the count line is filled or a toast appears, so the refused search,
        // which only toasts, still returns instead of timing out.
        TestSupport.waitFor("the results", () -> text(screen, R.id.tv_result).length() > 0 || ShadowToast.getTextOfLatestToast() != null);
        layout();
        return screen;
    }

    private static RecyclerView list(SearchDetailActivity screen) {
        // The pull-to-refresh wrapper is unwrapped to its inner RecyclerView, whose adapter holds
        // the result rows.
        return ((PullToRefreshBase<RecyclerView>) screen.findViewById(R.id.pull_refresh_recycler)).getRefreshableView();
    }

    public static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aTypeAndAKeywordOpenTheMatchingResultsAndAResultOpensItsLaw() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView groups = search.findViewById(R.id.lvData);
        // The grid clicks below need the three type groups bound; getChildAt(0) would return null
        // before the groups are laid out.
        TestSupport.waitFor("the types", () -> groups.getAdapter().getCount() == 3);
        layout();
        GridView laws = groups.getChildAt(0).findViewById(R.id.ngv_alsf);
        laws.performItemClick(laws.getChildAt(1), 1, 1); // 民商法
        search(search.findViewById(R.id.etSearch), "商");

        // The one search both records the keyword and starts the result screen, so the history
        // string and the single chip follow from the same action.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchDetailActivity.class, shadowOf(next).getIntentClass());
        assertEquals("商", AccountStore.getFaguiHistory(search));
        assertEquals(1, ((FlowLayout) search.findViewById(R.id.flowLayout)).getChildCount());

        // The result screen is built from the started intent, so the chosen type and keyword reach
        // it exactly as the search screen sent them.
        SearchDetailActivity detail = open(next);
        assertEquals("搜索结果4篇", text(detail, R.id.tv_result));
        View first = row(list(detail), 0);
        assertEquals("中华人民共和国海商法", ((TextView) first.findViewById(R.id.tv_head_title)).getText().toString());
        first.findViewById(R.id.rl_head_title).performClick();
        Intent law = shadowOf(detail).getNextStartedActivity();
        assertEquals(FaGuiDetailctivity.class, shadowOf(law).getIntentClass());
        // A law row hands on its id as the string extra id and status 0; the default of -1 would
        // mean the status extra was missing.
        assertEquals("112", law.getStringExtra("id"));
        assertEquals(0, law.getIntExtra("status", -1));
    }

    @Test
    public void theHistoryIsKeptAndAChipSearchesWithoutAType() {
        // History is stored as one comma-separated string: two words make two chips in stored
        // order, which is why chip 1 searches the second word.
        AccountStore.saveFaguiHistory(RuntimeEnvironment.getApplication(), "工资,彩礼");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        FlowLayout chips = search.findViewById(R.id.flowLayout);
        assertEquals(2, chips.getChildCount());

        chips.getChildAt(1).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        // A chip starts the result screen with its own word as the keyword.
        assertEquals("彩礼", next.getStringExtra("keyword"));
        SearchDetailActivity detail = open(next);
        assertEquals("搜索结果1篇", text(detail, R.id.tv_result));
        // This result is a case rather than a law, so the same row click opens the case detail and
        // passes caseId instead of id.
        row(list(detail), 0).findViewById(R.id.rl_head_title).performClick();
        Intent theCase = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShuoFaDetailActivity.class, shadowOf(theCase).getIntentClass());
        assertEquals("303", theCase.getStringExtra("caseId"));

        // Clearing empties both the stored history, read back as an empty string, and the chips
        // already on screen.
        search.findViewById(R.id.tv_clear).performClick();
        assertEquals("", AccountStore.getFaguiHistory(search));
        assertEquals(0, chips.getChildCount());
    }

    private static CaseTypeEntity.Content type(String id, String name, String kind) {
        // The entity is built through Gson from JSON, so its fields are filled the same way as one
        // parsed from a server answer; value is set equal to id, and kind is law or officialCase
        // in these tests.
        return new com.google.gson.Gson().fromJson("{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"value\":\""
                + id + "\",\"type\":\"" + kind + "\"}", CaseTypeEntity.Content.class);
    }

    @Test
    public void resultsComeFifteenAPageUntilTheTotal() {
        // An empty keyword with type 12 matches 17 results: the first page shows 15, and one pull
        // up brings the other 2.
        SearchDetailActivity detail = results("", type("12", "民商法", "law"));
        PullToRefreshBase<RecyclerView> pull = detail.findViewById(R.id.pull_refresh_recycler);
        assertEquals("搜索结果17篇", text(detail, R.id.tv_result));
        assertEquals(15, list(detail).getAdapter().getItemCount());

        assertTrue(pullUp(pull));
        TestSupport.waitFor("page 2", () -> list(detail).getAdapter().getItemCount() == 17);
        layout();
        // At 17 of 17 the footer no longer offers to load more, so the second pull returns false.
        assertFalse(pullUp(pull));
    }

    @Test
    public void aKeywordThatMatchesNothingShowsNoData() {
        // A keyword with no matches still fills the count line, with zero, and brings up the
        // empty-state view.
        SearchDetailActivity detail = results("没有这个词", type("21", "指导性案例", "officialCase"));
        assertEquals("搜索结果0篇", text(detail, R.id.tv_result));
        assertTrue(detail.findViewById(R.id.data_error).isShown());
        View state = detail.findViewById(R.id.data_error);
        // Child 1 of the empty-state view is its message, compared here with the app's no-data
        // string.
        assertEquals(detail.getString(R.string.no_data), ((TextView) ((android.view.ViewGroup) state).getChildAt(1)).getText().toString());
    }

    @Test
    public void aRefusedSearchShowsTheMessageAndTheEmptyState() {
        // Type 99 is refused, so the screen shows only a toast and the empty state; open returns
        // on the toast alone because the count line stays empty.
        SearchDetailActivity detail = results("法", type("99", "已删除的文库", "law"));
        assertEquals("文库不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.findViewById(R.id.data_error).isShown());
    }

    @Test
    public void removingTheTypeChipSearchesWithoutTheType() {
        SearchDetailActivity detail = results("商", type("12", "民商法", "law"));
        FlowLayout chips = detail.findViewById(R.id.flowLayout);
        // With both a type and a keyword the screen shows two chips.
        assertEquals(2, chips.getChildCount());

        // Clicking the first chip clears every chip and searches again; the wait ends when the
        // count line changes to 17.
        chips.getChildAt(0).performClick();
        TestSupport.waitFor("the search", () -> text(detail, R.id.tv_result).equals("搜索结果17篇"));
        assertEquals(0, chips.getChildCount());
        View first = row(list(detail), 0);
        // The first row is now a case, so clicking it opens the case detail rather than the law
        // detail.
        assertEquals("醉驾会被判刑吗？", ((TextView) first.findViewById(R.id.tv_head_title)).getText().toString());
        first.findViewById(R.id.rl_head_title).performClick();
        assertEquals(ShuoFaDetailActivity.class, shadowOf(shadowOf(detail).getNextStartedActivity()).getIntentClass());
    }
}
