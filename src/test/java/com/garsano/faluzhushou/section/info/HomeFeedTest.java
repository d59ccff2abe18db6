/*
 * Covers the home feed: the banner and video rows, likes and favourites on a row, the menu
 * buttons, the ad page, the cached feed and an answer that arrives after the screen is gone.
 * Before each test the back end is reset and the seeded account signed in, so counts and
 * selections start from the seed. openHome builds HomeActivity and waits until the list's adapter
 * holds rows. row() builds a fresh row view from the adapter's current data each time, so checks
 * after a tap or reload read the new state. The shared store lets tests look at what the server
 * kept.
 */
package com.garsano.faluzhushou.section.info;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.TestSupport;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshListView;
import com.garsano.faluzhushou.section.HomeActivity;
import com.garsano.faluzhushou.section.WebViewActivity;
import com.garsano.faluzhushou.section.info.baiwembaida.WenDaActivity;
import com.garsano.faluzhushou.section.info.faguidaquan.FaGuiActivity;
import com.garsano.faluzhushou.section.info.falujiangtang.JiangTangActivity;
import com.garsano.faluzhushou.section.info.falujiangtang.MoreVideoActivity;
import com.garsano.faluzhushou.section.info.liuyanzixun.ZiXunActivity;
import com.garsano.faluzhushou.section.info.search.SearchActivity;
import com.garsano.faluzhushou.section.info.tool.ToolActivity;
import com.garsano.faluzhushou.section.info.yianshuofa.ShuoFaActivity;
import com.garsano.faluzhushou.section.info.yianshuofa.ShuoFaTest;
import com.garsano.faluzhushou.section.info.zaixiankaoshi.OnlineTestActivity;
import com.garsano.faluzhushou.section.info.zhengjuliucun.LiuCunActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home feed: banner and video rows, likes and favourites, the menu, the ad page. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    private HomeActivity home;
    private PullToRefreshListView feed;

    /**
     * Static, because the lambda in the favourites test reads it; it is replaced before every
     * test.
     */
    private static backend.Store store;

    @Before
    public void startBackend() {
        store = TestSupport.backend().store();
        TestSupport.signIn();
    }

    private ListView openHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        feed = home.findViewById(R.id.xl_videoList);
        ListView list = feed.getRefreshableView();
        // The list's outer adapter and the wrapped row adapter can appear at different times, so
        // both are checked.
        TestSupport.waitFor("the feed", () -> list.getAdapter() != null && rows(list) != null);
        return list;
    }

    private static android.widget.BaseAdapter rows(ListView list) {
        // The pull-to-refresh list has header views, so ListView wraps the rows' adapter in a
        // HeaderViewListAdapter; the cast unwraps it.
        return (android.widget.BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row, which reflects any change since an
        // earlier view was built.
        return rows(list).getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theFeedShowsTheBannerAndVideosAndABannerOpensItsAd() {
        ListView list = openHome();

        // Six rows come from the seeded feed, and the answer is written to home_cache and
        // evidence_ad_cache as well as shown.
        assertEquals(6, rows(list).getCount());
        assertEquals("【劳动纠纷】工伤认定需要哪些材料", text(row(list, 0), R.id.title));
        assertTrue(SharedPreferencesUtil.getString3(home, "home_cache").contains("工伤认定需要哪些材料"));
        assertEquals("/files/ad_505.png", SharedPreferencesUtil.getString3(home, "evidence_ad_cache"));

        ViewPager banner = home.findViewById(R.id.viewPager);
        assertEquals(5, banner.getAdapter().getCount()); // three ads between two copies
        // Tapping the first page opens AdDetailActivity with that ad's id and title.
        banner.getChildAt(0).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AdDetailActivity.class, shadowOf(next).getIntentClass());
        assertEquals("501", next.getStringExtra("id"));
        assertEquals("法治宣传周", next.getStringExtra("title"));
    }

    @Test
    public void theAdPageShowsTheAdsHtml() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdDetailActivity.class)
                .putExtra("id", "502").putExtra("title", "民法典专题");
        Activity ad = Robolectric.buildActivity(AdDetailActivity.class, intent).setup().get();
        // The layout's wv_content view may wrap the WebView, so the WebView is found by searching.
        android.webkit.WebView web = systemWebView(ad.findViewById(R.id.wv_content));

        // The ad's HTML is loaded with loadDataWithBaseURL, so the test waits for that call and
        // then reads its data.
        TestSupport.waitFor("the ad page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("民法典专题", ((TextView) ad.findViewById(R.id.title_name)).getText().toString());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("民法典七大亮点解读"));
    }

    /**
     * Depth-first search that returns the first WebView found, or null; a view that is not a
     * ViewGroup stops the loop at once.
     */
    static android.webkit.WebView systemWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView found = systemWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aLikeAndAFavouriteChangeTheRowAndAreKeptOnReload() {
        ListView list = openHome();
        // Counts are read as strings so they can be compared as text with the values after the
        // changes.
        View second = row(list, 1);
        String likes = text(second, R.id.tvLike);
        String favourites = text(second, R.id.tvCollect);
        assertFalse(second.findViewById(R.id.ivLike).isSelected());

        second.findViewById(R.id.ivLike).performClick();
        // The row is rebuilt on each poll, since the earlier view never changes when the adapter's
        // data does.
        TestSupport.waitFor("the like", () -> row(list, 1).findViewById(R.id.ivLike).isSelected());
        second.findViewById(R.id.ivCollect).performClick();
        TestSupport.waitFor("the favourite", () -> row(list, 1).findViewById(R.id.ivCollect).isSelected());
        assertEquals(String.valueOf(Integer.parseInt(likes) + 1), text(row(list, 1), R.id.tvLike));

        // Reload counts as done once a new adapter instance replaces this one, which is why the
        // check compares identity.
        Object before = rows(list);
        feed.setRefreshing();
        TestSupport.waitFor("the reload", () -> rows(list) != before);
        View again = row(list, 1);
        // Both counts stay one higher after reload, so the server kept the like and the favourite.
        assertEquals(String.valueOf(Integer.parseInt(likes) + 1), text(again, R.id.tvLike));
        assertEquals(String.valueOf(Integer.parseInt(favourites) + 1), text(again, R.id.tvCollect));
        assertTrue(again.findViewById(R.id.ivLike).isSelected());
        assertTrue(again.findViewById(R.id.ivCollect).isSelected());

        // Removing the favourite brings the count back to the first value and deletes the store's
        // entry for video 403.
        again.findViewById(R.id.ivCollect).performClick();
        TestSupport.waitFor("the unfavourite", () -> !row(list, 1).findViewById(R.id.ivCollect).isSelected());
        assertEquals(favourites, text(row(list, 1), R.id.tvCollect));
        assertTrue(store.where("favorites", f -> f.get("kind").getAsString().equals("video")
                && f.get("targetId").getAsString().equals("403")).isEmpty());
    }

    @Test
    public void theMenuOpensEachSectionAndTheCreditPage() {
        openHome();
        // Buttons and screens are parallel arrays: the i-th button must open the i-th screen, and
        // the last Intent, for the credit page, is kept.
        int[] buttons = {R.id.tv_tool, R.id.tv_zixun, R.id.tv_jiangtang, R.id.tv_kaoshi, R.id.tv_liucun,
                R.id.tv_shuofa, R.id.tv_wenda, R.id.tv_head_info, R.id.title_right_iv, R.id.tv_fahui, R.id.tv_xinyong};
        Class<?>[] screens = {ToolActivity.class, ZiXunActivity.class, JiangTangActivity.class, OnlineTestActivity.class,
                LiuCunActivity.class, ShuoFaActivity.class, WenDaActivity.class, MoreVideoActivity.class,
                SearchActivity.class, FaGuiActivity.class, WebViewActivity.class};
        Intent next = null;
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i], shadowOf(next).getIntentClass());
        }
        Activity credit = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        // The credit page loads base_url followed by qcc/list in its WebView.
        assertEquals(home.getString(R.string.base_url) + "qcc/list",
                shadowOf(systemWebView(credit.findViewById(R.id.wvContent))).getLastLoadedUrl());
    }

    @Test
    public void theFeedsAnswerThatComesAfterTheHomeIsClosedIsDropped() {
        // network() is given null and returns a value that is handed back to it after the screen
        // is destroyed; the whole create-to-destroy cycle runs before the main looper delivers the
        // queued answer.
        NetworkInfo online = ShuoFaTest.network(null);   // the feed's failure is queued at once
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create().start().resume();
        controller.pause().stop().destroy();
        ShuoFaTest.network(online);
        // There is no assertion: the test fails only if delivering the answer to the destroyed
        // screen throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCachedFeedIsShownWithoutACallAndAPullDownReplacesIt() {
        // A cache with one video and no top list, so the list shows exactly that one row without
        // any call.
        SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "home_cache",
                "{\"topList\":[],\"videoList\":[{\"id\":\"9\",\"title\":\"缓存的视频\"}]}");
        ListView list = openHome();
        assertEquals(1, rows(list).getCount());
        assertEquals("缓存的视频", text(row(list, 0), R.id.title));

        feed.setRefreshing();
        // Pulling down fetches the server's feed, which brings back the six seeded rows.
        TestSupport.waitFor("the reload", () -> rows(list).getCount() == 6);
    }
}
