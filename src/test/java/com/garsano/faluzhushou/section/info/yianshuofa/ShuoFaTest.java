/*
 * Robolectric tests drive the case screens end to end: the paged case list with its type grid and
 * search, a case's detail with text size and favourite toggle, its comments with likes, and the
 * replies under a comment. Before each test, setUp calls TestSupport.backend and
 * TestSupport.signIn and writes the "operate_case" preference. Each test then builds activities
 * with Robolectric and polls with TestSupport.waitFor until asynchronous results reach the
 * activities' lists or views. The helpers list, cell and rowText lay the RecyclerView out at a
 * fixed size so view holders exist before rows are read. The network helper swaps the
 * application-wide active NetworkInfo so requests fail in the failure tests.
 */
package com.garsano.faluzhushou.section.info.yianshuofa;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.TestSupport;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.general.widget.MyWebView;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.tencent.smtt.sdk.WebSettings;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cases (以案说法): the list, its detail, comments and replies. */
@RunWith(RobolectricTestRunner.class)
public class ShuoFaTest {

    /**
     * Runs before each test. The preference is written before any activity is built, so every
     * screen a test creates reads "operate_case" as true.
     */
    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.signIn();
        SharedPreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "operate_case", true);
    }

    /**
     * Forces a measure and layout pass at 1080 by 20000 pixels so that rows are bound and
     * findViewHolderForAdapterPosition can return their holders. Callers run it again after the
     * data changes, so rows added since the last pass are bound before they are read.
     */
    public static RecyclerView list(android.app.Activity activity) {
        RecyclerView rv = ((PullToRefreshRecyclerView) activity.findViewById(R.id.pull_refresh_recycler)).getRefreshableView();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    /**
     * Throws NullPointerException when the row has no bound holder, for example when list was not
     * called after a data change.
     */
    public static View cell(RecyclerView rv, int row, int id) {
        return rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    /**
     * The cast assumes the id names a TextView; it fails otherwise.
     */
    public static String rowText(RecyclerView rv, int row, int id) {
        return ((TextView) cell(rv, row, id)).getText().toString();
    }

    /** Drags the list up from its end as a finger would; false when the list doesn't let it (no more pages). */
    public static boolean pullUp(android.app.Activity activity) {
        // Lays the list out first so the wrapper has real child sizes when it decides whether a
        // pull may begin.
        list(activity);
        PullToRefreshRecyclerView pull = (PullToRefreshRecyclerView) activity.findViewById(R.id.pull_refresh_recycler);
        // A down at y 600 followed by a move to y 300 is a 300 pixel upward drag. The wrapper
        // intercepts the move only when it will start a pull, so a false return means the pull was
        // refused and no load was triggered.
        pull.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 600, 0));
        if (!pull.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 300, 0))) {
            return false;
        }
        // The remaining move to y 0 and the up release the pull; after this the screen is expected
        // to load the next page.
        pull.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 0, 0));
        pull.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 0, 0));
        return true;
    }

    @Test
    public void casesAreListedByTypeAndTitleAndPagedToTheEnd() {
        // The seeded data gives 15 cases on the first page and 17 in all, so one pull-up reaches
        // the end and a second pull is refused.
        ShuoFaActivity screen = Robolectric.buildActivity(ShuoFaActivity.class).setup().get();
        TestSupport.waitFor("the first page", () -> screen.cases.size() == 15);
        assertEquals("醉驾会被判刑吗？", rowText(list(screen), 0, R.id.tv_title));

        assertTrue(pullUp(screen));
        TestSupport.waitFor("the last page", () -> screen.cases.size() == 17);
        assertFalse(pullUp(screen));

        // The type grid fills asynchronously. The child at index 4 is the type that narrows the
        // list to the 2 criminal cases.
        TestSupport.waitFor("the types", () -> screen.keywordsGrid.getChildCount() > 4);
        View type = screen.keywordsGrid.getChildAt(4);   // tapped where it shows
        // The centre of the child in grid coordinates: a child at left 540 with width 270 gives x
        // 675. The assert checks that the child was laid out and lies inside the grid, otherwise
        // the touch would miss it.
        float x = type.getLeft() + type.getWidth() / 2f, y = type.getTop() + type.getHeight() / 2f;
        assertTrue(type.getWidth() > 0 && x < screen.keywordsGrid.getWidth());
        // A real down and up touch goes through the grid's own touch handling instead of calling
        // performClick on the child.
        screen.keywordsGrid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.keywordsGrid.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the pressed state, then the click
        TestSupport.waitFor("the criminal cases", () -> screen.cases.size() == 2);
        assertEquals(2, list(screen).getAdapter().getItemCount());

        EditText search = (EditText) screen.findViewById(R.id.etSearch);
        // The IME search action runs the screen's editor-action handling on this focused field;
        // only one seeded case matches the keyword.
        shadowOf(screen).setCurrentFocus(search);
        search.setText("醉驾");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor("the search", () -> screen.cases.size() == 1);
        assertEquals("醉驾会被判刑吗？", rowText(list(screen), 0, R.id.tv_title));
    }

    /**
     * Builds the detail screen for the given caseId and treats text in tv_send as the sign that
     * the case has loaded. Later assertions read that same view as the comment count.
     */
    static ShuoFaDetailActivity openCase(String id) {
        ShuoFaDetailActivity detail = Robolectric.buildActivity(ShuoFaDetailActivity.class,
                new Intent().putExtra("caseId", id)).setup().get();
        TestSupport.waitFor("the case", () -> !text(detail, R.id.tv_send).isEmpty());
        return detail;
    }

    /**
     * Returns the resource id the background drawable was inflated from, so tests can compare it
     * against R.drawable ids.
     */
    public static int icon(android.app.Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    public static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theCaseShowsItsTextInTheChosenSizeAndKeepsTheFavourite() {
        // Case 301 is seeded with 3 comments and is already a favourite.
        ShuoFaDetailActivity detail = openCase("301");
        assertEquals("婚前购房，离婚时如何分割？", text(detail, R.id.title_name));
        assertEquals("3", text(detail, R.id.tv_send));
        WebView page = (WebView) ((MyWebView) detail.findViewById(R.id.wv_content)).getView();
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("婚前个人财产的认定"));

        // tv_font opens a size dialog, and llLarge in that dialog sets the web view's text size to
        // LARGER.
        detail.findViewById(R.id.tv_font).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llLarge).performClick();
        assertEquals(WebSettings.TextSize.LARGER, ((MyWebView) detail.findViewById(R.id.wv_content)).getSettings().getTextSize());

        detail.findViewById(R.id.title_right_iv).performClick();   // seeded as a favourite
        TestSupport.waitFor("the unfavourite", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Each check reopens case 301 as a new activity, so the icon reflects the favourite state
        // saved by the backend and not only the state of the open screen.
        assertEquals(R.drawable.ic_video_play_n, icon(openCase("301"), R.id.title_right_iv));
        detail.findViewById(R.id.title_right_iv).performClick();
        TestSupport.waitFor("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ic_video_play_p, icon(openCase("301"), R.id.title_right_iv));
    }

    /**
     * Builds the comments screen directly with shuofatype 2. The screen counts as ready once its
     * adapter has been set.
     */
    static ShuoFaEvaluationActivity openComments(String objId) {
        ShuoFaEvaluationActivity comments = Robolectric.buildActivity(ShuoFaEvaluationActivity.class,
                new Intent().putExtra("objId", objId).putExtra("shuofatype", 2)).setup().get();
        TestSupport.waitFor("the comments", () -> comments.adapter != null);
        return comments;
    }

    @Test
    public void aPublishedCommentIsListedAndALikeCountsOncePerUser() {
        ShuoFaDetailActivity detail = openCase("305");
        // The intent started by tv_send is built into a real activity. Both screens therefore stay
        // live, and the test can check the count carried back to the detail.
        detail.findViewById(R.id.tv_send).performClick();
        ShuoFaEvaluationActivity comments = Robolectric.buildActivity(ShuoFaEvaluationActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // Case 305 starts with one comment.
        TestSupport.waitFor("the comments", () -> comments.comments.size() == 1);

        ((EditText) comments.findViewById(R.id.etContent)).setText("试用期工资不得低于转正工资的80%");
        comments.findViewById(R.id.tv_send).performClick();
        // The new comment is expected at row 0, ahead of the seeded one, under the signed-in
        // user's name.
        TestSupport.waitFor("the new comment", () -> comments.comments.size() == 2);
        RecyclerView rv = list(comments);
        assertEquals("试用期工资不得低于转正工资的80%", rowText(rv, 0, R.id.tv_ask_title));
        assertEquals("张三", rowText(rv, 0, R.id.tv_head_title));
        assertEquals("2", text(detail, R.id.tv_send));   // carried back to the open case

        // Row 1 is now the seeded comment; its count reads 1 after the like.
        cell(rv, 1, R.id.tv_dz).performClick();
        TestSupport.waitFor("the like", () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", rowText(list(comments), 1, R.id.tv_dz));
        // The second tap by the same user is answered with a toast straight away, so no wait is
        // needed. A freshly opened comments screen still shows 1, which proves the server counted
        // the like once.
        cell(list(comments), 1, R.id.tv_dz).performClick();
        assertEquals("已点赞", ShadowToast.getTextOfLatestToast());
        assertEquals("1", rowText(list(openComments("305")), 1, R.id.tv_dz));
    }

    /** Taps the first comment's reply count and opens the replies it starts. */
    static ShuoFaMoreActivity openReplies(ShuoFaEvaluationActivity comments) {
        // In a comment row, tv_evaluation is the reply count. Tapping it starts the replies
        // screen, and the first comment of case 301 is expected to have one reply.
        cell(list(comments), 0, R.id.tv_evaluation).performClick();
        ShuoFaMoreActivity more = Robolectric.buildActivity(ShuoFaMoreActivity.class,
                shadowOf(comments).getNextStartedActivity()).setup().get();
        TestSupport.waitFor("the replies", () -> more.comments.size() == 1);
        return more;
    }

    @Test
    public void repliesAndTheirLikesAreCarriedBackToTheComments() {
        // The case count includes replies: the 3 shown here becomes 4 once a reply is posted.
        ShuoFaDetailActivity detail = openCase("301");
        assertEquals("3", text(detail, R.id.tv_send));
        ShuoFaEvaluationActivity comments = openComments("301");
        RecyclerView rv = list(comments);
        assertEquals("如果婚后共同还贷呢？", rowText(rv, 0, R.id.tv_ask_title));
        ShuoFaMoreActivity more = openReplies(comments);
        assertEquals("1", text(more, R.id.tv_evaluation));
        assertEquals("婚后共同还贷部分及其增值要分割补偿。", rowText(list(more), 0, R.id.tv_ask_title));

        ((EditText) more.findViewById(R.id.etContent)).setText("同问");
        more.findViewById(R.id.tv_send).performClick();
        TestSupport.waitFor("the reply", () -> more.comments.size() == 2);
        // This tv_dz is the header's like on the replies screen, not a row's; it goes to 3.
        more.findViewById(R.id.tv_dz).performClick();
        TestSupport.waitFor("the like", () -> "3".equals(text(more, R.id.tv_dz)));

        // The comments screen stays open and is not reloaded, yet row 0 shows the new reply count
        // and like count. A freshly opened screen shows the same counts, so the server holds them
        // too.
        assertEquals("2", rowText(list(comments), 0, R.id.tv_evaluation));
        assertEquals("3", rowText(list(comments), 0, R.id.tv_dz));
        rv = list(openComments("301"));
        assertEquals("2", rowText(rv, 0, R.id.tv_evaluation));
        assertEquals("3", rowText(rv, 0, R.id.tv_dz));
        assertEquals("4", text(detail, R.id.tv_send));
        assertEquals("4", text(openCase("301"), R.id.tv_send));
    }

    @Test
    public void aLikeThatFailsLeavesTheCountAsItWas() {
        // The replies are opened while the network is still up. The network is then taken away for
        // both likes.
        ShuoFaEvaluationActivity comments = openComments("301");
        ShuoFaMoreActivity more = openReplies(comments);
        network(null);

        // The like on row 1 fails, and its count stays at 5.
        cell(list(comments), 1, R.id.tv_dz).performClick();
        TestSupport.waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("5", rowText(list(comments), 1, R.id.tv_dz));
        cell(list(more), 0, R.id.tv_dz).performClick();
        // A shown-toast count of 2 marks the second failure. Both failures leave the counts
        // unchanged, and the last toast is the net_error string.
        TestSupport.waitFor("the failure", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("1", rowText(list(more), 0, R.id.tv_dz));
        assertEquals(comments.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }

    /** Takes the network away (a request then fails at once) or, with the saved info, gives it back. */
    public static NetworkInfo network(NetworkInfo info) {
        // Works on the application's ConnectivityManager shadow, so every screen in the test sees
        // the change until it is reverted.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo was = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return was;
    }

    @Test
    public void aFailedPullUpAsksForTheSamePageAgain() {
        // The failed pull must not advance the page. After the network is restored, a second pull
        // still brings the list from 15 to exactly 17 cases.
        ShuoFaActivity screen = Robolectric.buildActivity(ShuoFaActivity.class).setup().get();
        TestSupport.waitFor("the first page", () -> screen.cases.size() == 15);
        NetworkInfo online = network(null);
        assertTrue(pullUp(screen));
        TestSupport.waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        network(online);
        assertTrue(pullUp(screen));
        TestSupport.waitFor("the second page", () -> screen.cases.size() == 17);
    }
}
