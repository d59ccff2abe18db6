/*
 * Covers the law library screen against the test back end: its two tabs of groups, title and
 * content search, one type's paged list, the more-laws screen and the detail screen with its
 * favourite toggle. The tab helper picks a fragment by index and waits until its recycler holds
 * the expected number of groups and its type grid has an adapter. The more and detail helpers
 * build their activities straight from hand-made Intents. Favourite state is checked by querying
 * the back end's store, which is kept in a static field for that purpose.
 */
package com.garsano.faluzhushou.section.info.faguidaquan;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.TestSupport;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshBase;
import com.garsano.faluzhushou.section.info.yianshuofa.ShuoFaTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.garsano.faluzhushou.section.info.search.SearchTest.layout;
import static com.garsano.faluzhushou.section.info.search.SearchTest.pullUp;
import static com.garsano.faluzhushou.section.info.search.SearchTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The law library: its two tabs, a type's paged list, more laws, and a law's detail. */
@RunWith(RobolectricTestRunner.class)
public class FaGuiTest {

    /**
     * Replaced before each test. It is static so the static favourite helper can query it, and the
     * first test locks on it.
     */
    private static backend.Store store;

    @Before
    public void startBackend() {
        store = TestSupport.backend().store();
        TestSupport.signIn();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The pull-to-refresh view wraps the RecyclerView that actually holds the rows;
     * getRefreshableView returns that inner list.
     */
    private static RecyclerView list(View root) {
        return ((PullToRefreshBase<RecyclerView>) root.findViewById(R.id.pull_refresh_recycler)).getRefreshableView();
    }

    /**
     * Returns -1 while no adapter is set, so a wait for 0 rows can only pass once an adapter
     * exists and is really empty, as in the no-match search.
     */
    private static int count(View root) {
        RecyclerView list = list(root);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The tab's page, once its types and groups have come. */
    private static View tab(FaGuiActivity library, int index, int groups) {
        // layout() runs before the fragments are read and again after the wait, so rows bound from
        // the reply have views for the row helper to return.
        layout();
        // Index 0 is the laws tab and index 1 the cases tab, matching the order these tests rely
        // on.
        Fragment page = library.getSupportFragmentManager().getFragments().get(index);
        View root = page.getView();
        TestSupport.waitFor("the groups", () -> count(root) == groups && ((GridView) root.findViewById(R.id.ngv_alsf)).getAdapter() != null);
        layout();
        return root;
    }

    private static void search(View root, String keyword) {
        EditText box = root.findViewById(R.id.etSearch);
        box.setText(keyword);
        // The box's context is the hosting Activity; focus is set on its shadow before the search
        // action is fired.
        shadowOf((Activity) box.getContext()).setCurrentFocus(box);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void theTabsShowTheTypesAndGroupsOfLawsAndCases() {
        FaGuiActivity library;
        synchronized (store) { // the back end holds both tabs' law/getType until the two are sent
            library = Robolectric.buildActivity(FaGuiActivity.class).setup().get();
            layout();
        }
        // Once the lock is released, the laws tab shows 4 groups and a type grid with 4 entries.
        View laws = tab(library, 0, 4);
        assertEquals(4, ((GridView) laws.findViewById(R.id.ngv_alsf)).getAdapter().getCount());
        // The group at index 1 is 民商法 with 17 laws. Its first law opens the detail screen with id
        // 112, and its heading opens the more-laws screen with lib 12.
        View first = row(list(laws), 1);
        assertEquals("民商法(17)篇", text(first, R.id.tv_head_title));
        assertEquals("中华人民共和国海商法", text(first, R.id.tv_content_1));

        first.findViewById(R.id.rl_1).performClick();
        Intent detail = shadowOf(library).getNextStartedActivity();
        assertEquals(FaGuiDetailctivity.class, shadowOf(detail).getIntentClass());
        assertEquals("112", detail.getStringExtra("id"));
        first.findViewById(R.id.rl_head_title).performClick();
        Intent more = shadowOf(library).getNextStartedActivity();
        assertEquals(FaGuiMoreActivity.class, shadowOf(more).getIntentClass());
        assertEquals("12", more.getStringExtra("lib"));

        // Tapping the cases tab makes fragment 1 load; that tab shows 2 groups.
        library.findViewById(R.id.tv_tab_sfal).performClick();
        View cases = tab(library, 1, 2);
        assertEquals("指导性案例(5)篇", text(row(list(cases), 0), R.id.tv_head_title));
    }

    @Test
    public void theLibrarySearchesByTitleOrByContent() {
        FaGuiActivity library = Robolectric.buildActivity(FaGuiActivity.class).setup().get();
        View laws = tab(library, 0, 4);

        // A title search for "刑" leaves one group, 刑法 with 2 laws.
        search(laws, "刑");
        TestSupport.waitFor("the title search", () -> count(laws) == 1);
        layout();
        assertEquals("刑法(2)篇", text(row(list(laws), 0), R.id.tv_head_title));

        // After tvSearchType is tapped, the next keyword is matched against content: "海商相关" yields
        // one 民商法 law.
        laws.findViewById(R.id.tvSearchType).performClick();
        search(laws, "海商相关");
        TestSupport.waitFor("the content search", () -> text(row(list(laws), 0), R.id.tv_head_title).equals("民商法(1)篇"));

        // A keyword with no match gives 0 rows, not -1, because the adapter is already set, and
        // the data_error view is shown.
        search(laws, "没有这个词");
        TestSupport.waitFor("no match", () -> count(laws) == 0);
        assertTrue(laws.findViewById(R.id.data_error).isShown());
    }

    @Test
    public void aTypeListsItsLawsFifteenAPageAndAnotherTypeStartsAgain() {
        FaGuiActivity library = Robolectric.buildActivity(FaGuiActivity.class).setup().get();
        View laws = tab(library, 0, 4);
        GridView types = laws.findViewById(R.id.ngv_alsf);

        // Choosing 民商法 lists 15 laws on the first page. One pull-up brings the total to 15 + 2 =
        // 17, after which pullUp reports false.
        types.performItemClick(types.getChildAt(1), 1, 1); // 民商法
        TestSupport.waitFor("the type's laws", () -> count(laws) == 15);
        layout();
        assertEquals("民商法(17)篇", text(row(list(laws), 0), R.id.tv_head_title));
        assertTrue(pullUp(laws.findViewById(R.id.pull_refresh_recycler)));
        TestSupport.waitFor("page 2", () -> count(laws) == 17);
        layout();
        assertFalse(pullUp(laws.findViewById(R.id.pull_refresh_recycler)));

        // Switching to 刑法 replaces the list instead of appending to it, leaving 3 rows.
        types.performItemClick(types.getChildAt(2), 2, 2); // 刑法
        TestSupport.waitFor("the other type", () -> text(row(list(laws), 0), R.id.tv_head_title).startsWith("刑法"));
        assertEquals(3, count(laws));
    }

    @Test
    public void anAnswerThatComesAfterTheLibraryIsClosedIsDropped() {
        ActivityController<FaGuiActivity> library = Robolectric.buildActivity(FaGuiActivity.class).setup();
        View laws = tab(library.get(), 0, 4);
        NetworkInfo online = ShuoFaTest.network(null);   // the search's failure is queued at once
        search(laws, "刑");
        // The activity is destroyed while the search's failure is still queued; the network is
        // restored only afterwards.
        library.pause().stop().destroy();
        ShuoFaTest.network(online);
        // There is no assertion here: the test passes if delivering the late failure to the
        // destroyed screen raises nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the more-laws screen with status 0 and an empty keyword. It waits for count above 0,
     * which excludes both no adapter (-1) and an empty list.
     */
    private static View more(String lib, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaGuiMoreActivity.class)
                .putExtra("lib", lib).putExtra("status", 0).putExtra("title", title).putExtra("keyword", "");
        View more = Robolectric.buildActivity(FaGuiMoreActivity.class, intent).setup().get().getWindow().getDecorView();
        TestSupport.waitFor("the laws", () -> count(more) > 0);
        layout();
        return more;
    }

    @Test
    public void moreLawsListsTheNewLawsAndALibrarysPages() {
        // Passing "新法速递" as lib lists 10 new laws, and the first one opens id 124.
        View news = more("新法速递", "新法速递");
        assertEquals(10, count(news));
        View first = row(list(news), 0);
        assertEquals("中华人民共和国行政许可法", text(first, R.id.tv_content_1));
        first.findViewById(R.id.rl_1).performClick();
        assertEquals("124", shadowOf((Activity) list(news).getContext()).getNextStartedActivity().getStringExtra("id"));

        View root = more("12", "民商法");
        assertEquals(15, count(root));
        NetworkInfo online = ShuoFaTest.network(null);   // a failed pull-up asks for page 2 again
        assertTrue(pullUp(root.findViewById(R.id.pull_refresh_recycler)));
        TestSupport.waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        ShuoFaTest.network(online);
        layout();
        // Once the network is back, the same pull-up succeeds and page 2 brings 15 + 2 = 17 rows,
        // with no further page after that.
        assertTrue(pullUp(root.findViewById(R.id.pull_refresh_recycler)));
        TestSupport.waitFor("page 2", () -> count(root) == 17);
        layout();
        assertFalse(pullUp(root.findViewById(R.id.pull_refresh_recycler)));
    }

    /**
     * The status extra selects the kind of item: these tests pass 0 for a law and 3 for a case.
     */
    private static FaGuiDetailctivity detail(String id, int status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaGuiDetailctivity.class)
                .putExtra("id", id).putExtra("status", status);
        return Robolectric.buildActivity(FaGuiDetailctivity.class, intent).setup().get();
    }

    /**
     * True when the store's favorites hold a record with this kind and targetId.
     */
    private static boolean favourite(String kind, String id) {
        return !store.where("favorites", f -> f.get("kind").getAsString().equals(kind)
                && f.get("targetId").getAsString().equals(id)).isEmpty();
    }

    @Test
    public void aLawsDetailIsShownAndItsFavouriteIsKept() {
        // The law's text is loaded into the WebView through loadDataWithBaseURL, so the wait
        // watches the shadow's last call.
        FaGuiDetailctivity law = detail("103", 0);
        android.webkit.WebView web = law.findViewById(R.id.wv_content);
        TestSupport.waitFor("the law", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("中华人民共和国民法典", text(law.getWindow().getDecorView(), R.id.title_name));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("为了规范民法典相关活动"));

        // The same icon toggles: the first tap adds a law record to the store and the second
        // removes it.
        law.findViewById(R.id.title_right_iv).performClick();
        TestSupport.waitFor("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(favourite("law", "103"));
        law.findViewById(R.id.title_right_iv).performClick();
        TestSupport.waitFor("the unfavourite", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(favourite("law", "103"));
    }

    @Test
    public void aFavouredCaseOpensFavouredAndAMissingLawIsRefused() {
        // Case 201 starts out favoured, so the first tap unfavourites it.
        FaGuiDetailctivity theCase = detail("201", 3);
        TestSupport.waitFor("the case", () -> "某公司诉某建设工程合同纠纷案".equals(text(theCase.getWindow().getDecorView(), R.id.title_name)));
        theCase.findViewById(R.id.title_right_iv).performClick();
        TestSupport.waitFor("the unfavourite", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(favourite("officialCase", "201"));

        // An id the back end does not hold produces the 内容不存在 toast.
        detail("999", 0);
        TestSupport.waitFor("the refusal", () -> "内容不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
