/*
 * Tests the lecture screens against the test back end. JiangTangActivity is checked for paging,
 * re-sorting, category filtering, likes and favourites. MoreVideoActivity is checked for paging
 * and opening a lecture. JTDetailActivity is checked for showing, playing and favouriting a
 * lecture. The guide video is checked on a first visit and from its button. setUp sets the
 * operate_rule_or_law preference to true, and only the guide test sets it back to false. The list,
 * cell, pullUp and network helpers come from ShuoFaTest.
 */
package com.garsano.faluzhushou.section.info.falujiangtang;

import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.TestSupport;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.section.VideoActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.garsano.faluzhushou.section.info.yianshuofa.ShuoFaTest.cell;
import static com.garsano.faluzhushou.section.info.yianshuofa.ShuoFaTest.icon;
import static com.garsano.faluzhushou.section.info.yianshuofa.ShuoFaTest.list;
import static com.garsano.faluzhushou.section.info.yianshuofa.ShuoFaTest.network;
import static com.garsano.faluzhushou.section.info.yianshuofa.ShuoFaTest.pullUp;
import static com.garsano.faluzhushou.section.info.yianshuofa.ShuoFaTest.rowText;
import static com.garsano.faluzhushou.section.info.yianshuofa.ShuoFaTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lectures (法治讲堂): the list, the recommended list, a lecture's page and the guide video. */
@RunWith(RobolectricTestRunner.class)
public class JiangTangTest {

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.signIn();
        // With the flag set to true, the guide dialog stays hidden; the guide test sets it to
        // false and then sees one guide on its first visit.
        SharedPreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "operate_rule_or_law", true);
    }

    @Test
    public void lecturesAreFilteredSortedPagedLikedAndFavoured() {
        JiangTangActivity screen = Robolectric.buildActivity(JiangTangActivity.class).setup().get();
        // Pages here hold 10 lectures and the total is 17, so one pull-up adds 7 and a second
        // pull-up returns false.
        TestSupport.waitFor("the first page", () -> screen.videoList.size() == 10);
        assertEquals("工伤认定需要哪些材料", rowText(list(screen), 0, R.id.tv_title));
        // The first row carries the visible stick marker.
        assertEquals(View.VISIBLE, cell(list(screen), 0, R.id.iv_stick).getVisibility());
        assertTrue(pullUp(screen));
        TestSupport.waitFor("the last page", () -> screen.videoList.size() == 17);
        assertFalse(pullUp(screen));

        // The title's right text opens the sort list. Its first item restarts the list at 10 rows
        // in the new order, and the list pages to 17 again.
        screen.findViewById(R.id.title_right_tv).performClick();
        ((ListView) screen.findViewById(R.id.lvDefault)).performItemClick(null, 0, 0);
        TestSupport.waitFor("the most played", () -> "酒驾与醉驾的区别".equals(rowText(list(screen), 0, R.id.tv_title)));
        assertEquals(10, screen.videoList.size());
        assertTrue(pullUp(screen));
        TestSupport.waitFor("the last page", () -> screen.videoList.size() == 17);

        // The category grid's adapter is set later than the list, so the test waits for it before
        // clicking the first category.
        TestSupport.waitFor("the categories", () -> screen.keywordAdapter != null);
        ((GridView) screen.findViewById(R.id.ngv_alsf)).performItemClick(null, 0, 0);
        TestSupport.waitFor("婚姻家庭", () -> "子女抚养费的标准是什么".equals(rowText(list(screen), 0, R.id.tv_title)));
        // The first category holds 4 lectures, replacing the 17 rows.
        assertEquals(4, screen.videoList.size());

        // A like raises the row's count to 6. The favourite icon toggles the count to 4, marks the
        // icon selected, and a second tap brings the count back to 3.
        cell(list(screen), 0, R.id.ivLike).performClick();
        TestSupport.waitFor("the like", () -> "6".equals(rowText(list(screen), 0, R.id.tvLike)));
        cell(list(screen), 0, R.id.ivCollect).performClick();
        TestSupport.waitFor("the favourite", () -> "4".equals(rowText(list(screen), 0, R.id.tvCollect)));
        assertTrue(cell(list(screen), 0, R.id.ivCollect).isSelected());
        cell(list(screen), 0, R.id.ivCollect).performClick();
        TestSupport.waitFor("the unfavourite", () -> "3".equals(rowText(list(screen), 0, R.id.tvCollect)));
    }

    @Test
    public void theRecommendedListPagesToItsEndAndOpensALecture() {
        MoreVideoActivity screen = Robolectric.buildActivity(MoreVideoActivity.class).setup().get();
        // The recommended list pages by 15 with 16 in total, and its titles carry a bracketed
        // category prefix.
        TestSupport.waitFor("the first page", () -> screen.videoList.size() == 15);
        assertEquals("【劳动纠纷】工伤认定需要哪些材料", rowText(list(screen), 0, R.id.tv_title));
        assertTrue(pullUp(screen));
        TestSupport.waitFor("the last page", () -> screen.videoList.size() == 16);
        assertFalse(pullUp(screen));

        // Tapping the first row starts JTDetailActivity with that lecture's videoId.
        cell(list(screen), 0, R.id.rl_video).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(JTDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("406", next.getStringExtra("videoId"));
    }

    @Test
    public void aLectureShowsPlaysAndIsFavoured() {   // its download: VideoCacheTest
        JTDetailActivity detail = Robolectric.buildActivity(JTDetailActivity.class,
                new Intent().putExtra("videoId", "407")).setup().get();
        // The detail arrives asynchronously; the test waits until the title is no longer empty.
        TestSupport.waitFor("the lecture", () -> !text(detail, R.id.tv_ask_title).isEmpty());
        assertEquals("子女抚养费的标准是什么", text(detail, R.id.tv_ask_title));
        assertEquals("王律师", text(detail, R.id.tv_head_title));
        assertEquals("817", text(detail, R.id.tv_paly_num));

        // Play starts VideoActivity with the lecture's url, and VideoActivity is then set up from
        // that Intent.
        detail.findViewById(R.id.play_btn).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://localhost:8686/files/video_407.mp4", play.getStringExtra("url"));
        Robolectric.buildActivity(VideoActivity.class, play).setup();

        detail.findViewById(R.id.iv_video_collect).performClick();
        TestSupport.waitFor("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful favourite, the icon is switched to the ic_video_play_p drawable, as
        // reported by the icon helper.
        assertEquals(R.drawable.ic_video_play_p, icon(detail, R.id.iv_video_collect));
    }

    @Test
    public void aLectureWhoseDetailFailsPlaysTheAddressItsListGave() {
        // The network is cut before the screen is built, so the detail request fails. Play still
        // uses the videoUrl extra that the list supplied.
        network(null);
        JTDetailActivity detail = Robolectric.buildActivity(JTDetailActivity.class, new Intent()
                .putExtra("videoId", "407").putExtra("videoUrl", "http://localhost:8686/files/video_407.mp4")).setup().get();
        TestSupport.waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        detail.findViewById(R.id.play_btn).performClick();
        assertEquals("http://localhost:8686/files/video_407.mp4", shadowOf(detail).getNextStartedActivity().getStringExtra("url"));
    }

    /** The guide dialogs shown so far. */
    static List<Dialog> guides() {
        // A dialog counts as a guide when it contains btn_other_ok; other dialogs in the shown
        // list are skipped.
        List<Dialog> guides = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.btn_other_ok) != null) {
                guides.add(dialog);
            }
        }
        return guides;
    }

    static Intent nextScreen(android.app.Activity activity) {
        // The next screen may start after the click returns, so the helper waits with peek, which
        // leaves the Intent queued, and then takes it.
        TestSupport.waitFor("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theGuideVideoShowsOnTheFirstVisitAndFromItsButton() {
        // Setting the flag to false before building the screen makes the guide dialog show on this
        // first visit.
        SharedPreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "operate_rule_or_law", false);
        JiangTangActivity first = Robolectric.buildActivity(JiangTangActivity.class).setup().get();
        assertEquals(1, guides().size());
        guides().get(0).findViewById(R.id.btn_other_ok).performClick();
        Intent play = nextScreen(first);
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("法治讲堂操作指引", play.getStringExtra("title"));
        assertEquals("http://localhost:8686/files/guide_law_forum.mp4", play.getStringExtra("url"));

        // A second visit leaves the guide count at 1, so no new guide was shown; the title's
        // second icon still plays the guide.
        JiangTangActivity again = Robolectric.buildActivity(JiangTangActivity.class).setup().get();
        assertEquals(1, guides().size());
        again.findViewById(R.id.title_right_iv2).performClick();
        assertEquals("法治讲堂操作指引", nextScreen(again).getStringExtra("title"));
    }

    @Test
    public void aFailedPullUpAsksForTheSamePageAgain() {
        MoreVideoActivity screen = Robolectric.buildActivity(MoreVideoActivity.class).setup().get();
        TestSupport.waitFor("the first page", () -> screen.videoList.size() == 15);
        // The failed pull-up does not advance the page. The next pull-up asks for page 2 again and
        // brings 15 + 1 = 16 rows.
        NetworkInfo online = network(null);
        assertTrue(pullUp(screen));
        TestSupport.waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        network(online);
        assertTrue(pullUp(screen));
        TestSupport.waitFor("the second page", () -> screen.videoList.size() == 16);
    }
}
