/*
 * Robolectric tests walk through the online exam flow: the menu, the paper list for a kind, a
 * paper's rules, answering question by question, and handing in through the confirm and score
 * dialogs. They also cover the result screen with its review of wrong or all questions, the
 * time-out path and the attempt limit. signIn calls TestSupport and creates a TimerService by
 * hand; stopTicks destroys that service and unregisters each recorded exam's countdown view from
 * the TickDispatcher singleton. Screens are chained with next, which builds the target activity
 * from the intent the previous screen started and records exam screens. dialogWith and page
 * advance the main looper so that delayed dialogs and the visible question fragment can be found.
 */
package com.garsano.faluzhushou.section.info.zaixiankaoshi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.TestSupport;
import com.garsano.faluzhushou.general.utils.ApiConfig;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.garsano.faluzhushou.general.widget.timer.TickDispatcher;
import com.garsano.faluzhushou.general.widget.timer.TickListener;
import com.garsano.faluzhushou.general.widget.timer.TimerService;
import com.garsano.faluzhushou.section.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Online exams: the menu, the paper list, the rules, taking and handing in, the result and review. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp") // every paper row on screen
public class ExamTest {

    /**
     * The service created for each test. It is destroyed in stopTicks, and the time-out test
     * destroys it early so that only its own dispatched ticks move the countdown.
     */
    private ServiceController<TimerService> ticks;
    /**
     * Every StartTestActivity built through next, kept so that stopTicks can unregister its
     * countdown. Exam screens built any other way are not tracked.
     */
    private final List<StartTestActivity> exams = new ArrayList<>();

    @Before
    public void signIn() {
        TestSupport.backend();
        TestSupport.signIn();
        // The App starts the tick service in onCreate; Robolectric doesn't create started services.
        ticks = Robolectric.buildService(TimerService.class).create();
    }

    @After
    public void stopTicks() {
        ticks.destroy();
        for (StartTestActivity exam : exams) { // their countdowns stay registered: the screens stay open
            // The cast assumes that the ttv_time view implements TickListener.
            TickDispatcher.getInstance().removeListener((TickListener) exam.findViewById(R.id.ttv_time));
        }
    }

    /** The screen the given one started, created from its intent as Android would. */
    <T extends Activity> T next(Activity from, Class<T> type) {
        // Waits with peek, which leaves the intent queued, then takes it with
        // getNextStartedActivity, which removes it, so the next call sees the following intent.
        TestSupport.waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when the screen started a different activity than expected.
        assertEquals(type, shadowOf(intent).getIntentClass());
        // setup runs create, start and resume with the started intent, as the system would deliver
        // it.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        if (screen instanceof StartTestActivity) {
            exams.add((StartTestActivity) screen);
        }
        return screen;
    }

    /**
     * Throws ClassCastException when the id is not a TextView, and NullPointerException when it is
     * absent.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static RecyclerView rows(Activity screen) {
        // No layout pass is forced here. getChildAt indexes the laid-out rows, and all of them are
        // laid out because of the tall screen configuration.
        return ((PullToRefreshRecyclerView) screen.findViewById(R.id.pull_refresh_recycler)).getRefreshableView();
    }

    /** Runs the main looper, its clock going on, until the dialog holding the view shows. */
    static Dialog dialogWith(int id) {
        // Each poll advances the looper's clock by 100 ms, so dialogs shown after a delay also
        // appear; TestSupport.waitFor repeats the check.
        TestSupport.waitFor("the dialog", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return showing(id) != null;
        });
        // When several showing dialogs contain the id, the first one in ShadowDialog's shown list
        // is returned.
        return showing(id);
    }

    private static Dialog showing(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The isShowing check skips dialogs that were shown earlier and have since been
            // dismissed.
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The rules of a paper, opened as its row in the paper list opens them. */
    static RulesActivity rules(String id, String minutes, String name) {
        // Uses the same extras the paper-list row sends, with an empty start time. Text in rule_tv
        // is the sign that the rules have loaded.
        RulesActivity rules = Robolectric.buildActivity(RulesActivity.class, new Intent()
                .putExtra("TESTID", id).putExtra("TESTTIME", minutes).putExtra("TESTSTARTTIME", "")
                .putExtra("TESTISSUBMIT", 0).putExtra("TESTTG", name)).setup().get();
        TestSupport.waitFor("the rules", () -> text(rules, R.id.rule_tv).length() > 0);
        return rules;
    }

    StartTestActivity start(RulesActivity rules) {
        // tv_start starts the exam screen; next builds it and records it for clean-up.
        rules.findViewById(R.id.tv_start).performClick();
        return next(rules, StartTestActivity.class);
    }

    /** The question on screen. */
    static View page(StartTestActivity exam) {
        // Idles first so that pending fragment transactions from paging are committed. The current
        // page is then found by its user-visible hint, which the pager sets only on the page it
        // shows.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : exam.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no question shown");
    }

    /**
     * Clicks the option layouts in the given order on the current question. A second click on the
     * same option unticks it, which the multiple-choice test relies on.
     */
    static void pick(StartTestActivity exam, int... options) {
        View page = page(exam);
        for (int option : options) {
            page.findViewById(option).performClick();
        }
    }

    /** Hands in through the confirm dialog; the score dialog that follows. */
    static Dialog handIn(StartTestActivity exam) {
        // rl_submit_test opens the confirm dialog, and its tvDlgRight button confirms. The score
        // dialog is then recognised by its tvResult view.
        exam.findViewById(R.id.rl_submit_test).performClick();
        dialogWith(R.id.tvDlgRight).findViewById(R.id.tvDlgRight).performClick();
        return dialogWith(R.id.tvResult);
    }

    @Test
    public void theMenuOpensThePaperKindsAndThePracticePage() {
        // tvRule opens the paper list with type 2; tvExercise opens a web page at practice/index
        // under the base URL.
        OnlineTestActivity menu = Robolectric.buildActivity(OnlineTestActivity.class).setup().get();

        menu.findViewById(R.id.tvRule).performClick();
        KaoShiActivity papers = next(menu, KaoShiActivity.class);
        assertEquals("法规考试", text(papers, R.id.title_name));
        assertEquals(2, papers.getIntent().getIntExtra("type", 0));

        menu.findViewById(R.id.tvExercise).performClick();
        Intent practice = shadowOf(menu).getNextStartedActivity();
        assertEquals(WebViewActivity.class, shadowOf(practice).getIntentClass());
        assertEquals(ApiConfig.baseUrl + "practice/index", practice.getStringExtra("url"));
    }

    static KaoShiActivity paperList(int kind) {
        // The list counts as ready once at least one row has been laid out.
        KaoShiActivity list = Robolectric.buildActivity(KaoShiActivity.class,
                new Intent().putExtra("title", "考试").putExtra("type", kind)).setup().get();
        TestSupport.waitFor("the papers", () -> rows(list).getChildCount() > 0);
        return list;
    }

    @Test
    public void thePaperListEntersOnlyOpenPapersAndOpensTheirRules() {
        // Kind 2 has three seeded papers: one open, one finished and one not yet started. Only the
        // open row's button is enabled, and it passes the paper id, the minutes and the submit
        // flag to the rules screen.
        KaoShiActivity list = paperList(2);

        RecyclerView rows = rows(list);
        assertEquals(3, rows.getChildCount());
        View open = rows.getChildAt(0);
        assertEquals("民法典基础知识测试", text(open, R.id.tv_info_kao_shi_title));
        assertEquals("30分钟", text(open, R.id.tv_test_duration));
        assertEquals(3, ((RecyclerView) open.findViewById(R.id.recyclerViewTestCount)).getAdapter().getItemCount());
        assertEquals("已结束", text(rows.getChildAt(1), R.id.tvContinueTest));
        assertFalse(rows.getChildAt(1).findViewById(R.id.tvContinueTest).isEnabled());
        assertEquals("未开始", text(rows.getChildAt(2), R.id.tvContinueTest));
        assertFalse(rows.getChildAt(2).findViewById(R.id.tvContinueTest).isEnabled());

        TextView enter = (TextView) open.findViewById(R.id.tvContinueTest);
        assertEquals("进入考试", enter.getText().toString());
        enter.performClick();
        RulesActivity rules = next(list, RulesActivity.class);
        assertEquals("1", rules.getIntent().getStringExtra("TESTID"));
        assertEquals("30", rules.getIntent().getStringExtra("TESTTIME"));
        assertEquals(0, rules.getIntent().getIntExtra("TESTISSUBMIT", -1));
    }

    @Test
    public void theRulesShowAndStartingHandsOutTheQuestions() {
        RulesActivity rules = rules("1", "30", "民法典基础知识测试");
        // Paper 1 has four questions; the rule text is matched as a substring.
        assertTrue(text(rules, R.id.rule_tv).contains("共4题，满分100分，60分及格"));

        StartTestActivity exam = start(rules);
        assertEquals("民法典基础知识测试", text(exam, R.id.tv_title));
        assertEquals("/4", text(exam, R.id.tv_all_num));
        assertEquals("【单选题】自然人的民事权利能力始于何时？", text(page(exam), R.id.tv_tg));
        // Starting the exam creates an attempt whose id arrives as TEST_DETAIL_ID, the extra the
        // result screen also takes.
        assertTrue(exam.getIntent().getStringExtra("TEST_DETAIL_ID").length() > 0);
    }

    @Test
    public void takingAnExamMovesThroughTheQuestionsAndHandsItIn() {
        StartTestActivity exam = start(rules("1", "30", "民法典基础知识测试"));
        // Waits until the countdown has moved off 00:30:00, which shows the created TimerService
        // is driving it.
        TestSupport.waitFor("the countdown", () -> !text(exam, R.id.ttv_time).equals("00:30:00"));

        pick(exam, R.id.ly_ctvA_layout); // single: right
        exam.findViewById(R.id.tv_next).performClick();
        assertEquals("2", text(exam, R.id.tv_cut_num));
        pick(exam, R.id.ly_ctvC_layout, R.id.ly_ctvA_layout, R.id.ly_ctvB_layout); // multiple A,B,C: right
        exam.findViewById(R.id.rl_sheet).performClick();
        GridView sheet = (GridView) dialogWith(R.id.gv_answer_sheet).findViewById(R.id.gv_answer_sheet);
        // Position 3 counts from 0, so it jumps to the fourth question and leaves the third blank.
        // The view passed is a fresh one from the sheet's adapter.
        sheet.performItemClick(sheet.getAdapter().getView(3, null, sheet), 3, 3); // the third left blank
        assertEquals("4", text(exam, R.id.tv_cut_num));
        assertEquals("【单选题】向人民法院请求保护民事权利的诉讼时效期间一般为几年？", text(page(exam), R.id.tv_tg));
        pick(exam, R.id.ly_ctvC_layout);

        // Score trace: questions 1, 2 and 4 are right and question 3 is blank. With 100 points
        // over 4 questions that is 3 × 25 = 75, and the result screen counts the blank question as
        // the 1 wrong one.
        Dialog score = handIn(exam);
        assertEquals("得分：75", text(score.getWindow().getDecorView(), R.id.tvResult));
        assertEquals(R.drawable.bg_test_success,
                shadowOf(((ImageView) score.findViewById(R.id.ivResult)).getDrawable()).getCreatedFromResId());
        // Five seconds of looper time let the screen move on from the score dialog and start the
        // result screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ResultTestActivity result = next(exam, ResultTestActivity.class);
        TestSupport.waitFor("the result", () -> text(result, R.id.tv_sroce).length() > 0);
        assertEquals("75", text(result, R.id.tv_sroce));
        assertEquals("1", text(result, R.id.tv_error_num));
    }

    @Test
    public void theResultShowsTheHandInAndReviewsTheWrongOrAllQuestions() {
        // Built straight from extras for attempt 1 of paper 2, which took 5 minutes and scored 50
        // with 1 of its 2 questions wrong.
        ResultTestActivity result = Robolectric.buildActivity(ResultTestActivity.class, new Intent()
                .putExtra("TESTID", "2").putExtra("TEST_DETAIL_ID", "1").putExtra("title", "律所管理制度考试")).setup().get();
        TestSupport.waitFor("the result", () -> text(result, R.id.tv_sroce).length() > 0);
        assertEquals("用时 5分0秒", text(result, R.id.tv_time));
        assertEquals("50", text(result, R.id.tv_sroce));
        assertEquals("1", text(result, R.id.tv_error_num));
        assertEquals("2", text(result, R.id.tv_all_num));

        // rl_error_explanation reviews only the wrong question, so the total reads /1. Each review
        // page shows the verdict, the correct answer, the explanation and the user's own choice
        // checked.
        result.findViewById(R.id.rl_error_explanation).performClick();
        StartTestActivity wrong = next(result, StartTestActivity.class);
        TestSupport.waitFor("the wrong questions", () -> text(wrong, R.id.tv_all_num).length() > 0);
        assertEquals("/1", text(wrong, R.id.tv_all_num));
        View question = page(wrong);
        assertEquals("【判断题】结案后卷宗可以不归档。", text(question, R.id.tv_tg));
        // The verdict and the answer letter sit in two views that read as one sentence.
        assertEquals("回答错误，正确答案是【B】", text(question, R.id.tv_da_self) + text(question, R.id.tv_da));
        assertEquals("结案后三十日内须完成卷宗归档。", text(question, R.id.tv_tx_content));
        assertTrue(((CheckedTextView) question.findViewById(R.id.ctv_A)).isChecked()); // the user's answer

        // rl_all_explanation reviews both questions, so the total reads /2.
        result.findViewById(R.id.rl_all_explanation).performClick();
        StartTestActivity all = next(result, StartTestActivity.class);
        TestSupport.waitFor("all questions", () -> text(all, R.id.tv_all_num).length() > 0);
        assertEquals("/2", text(all, R.id.tv_all_num));
        assertEquals("回答正确，正确答案是", text(page(all), R.id.tv_da_self));
    }

    @Test
    public void aMultipleChoiceAnswerScoresOnlyWhenExact() {
        StartTestActivity exam = start(rules("3", "45", "合同纠纷专题考试"));

        // A,B,C is right; C ticked and unticked again leaves A,B.
        pick(exam, R.id.ly_ctvA_layout, R.id.ly_ctvC_layout, R.id.ly_ctvB_layout, R.id.ly_ctvC_layout);

        // Leaving only A and B, a subset of the right set, scores 0, so a multiple-choice answer
        // earns no partial credit.
        assertEquals("得分：0", text(handIn(exam).getWindow().getDecorView(), R.id.tvResult));
    }

    @Test
    public void whenTimeRunsOutThePaperIsHandedInWithTheWholeTime() {
        StartTestActivity exam = start(rules("1", "30", "民法典基础知识测试"));
        ticks.destroy(); // the service's ticks, the half hour's worth at once
        // 30 × 60 = 1800 one-second ticks run the 30-minute countdown down to 00:00:00 and bring
        // up the time-up dialog.
        for (int i = 0; i < 30 * 60; i++) {
            TickDispatcher.getInstance().dispatchTick();
        }
        Dialog timeUp = dialogWith(R.id.btn_other_ok);
        assertEquals("00:00:00", text(exam, R.id.ttv_time));
        assertEquals("考试时间到了", text(timeUp.getWindow().getDecorView(), R.id.content));

        String backEnd = ApiConfig.baseUrl;
        ApiConfig.baseUrl = "http://localhost:9/"; // the first try doesn't get through
        timeUp.findViewById(R.id.btn_other_ok).performClick();
        TestSupport.waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        // baseUrl is a static field that every screen reads, so it is restored before the retry.
        // The retry through rl_submit_test then shows the time-up dialog again.
        ApiConfig.baseUrl = backEnd;
        exam.findViewById(R.id.rl_submit_test).performClick(); // asks again, as time is up
        dialogWith(R.id.btn_other_ok).findViewById(R.id.btn_other_ok).performClick();

        // The hint reports the full 30 minutes even though the first hand-in failed.
        assertEquals("考试用时30分0秒", text(dialogWith(R.id.tvResult).getWindow().getDecorView(), R.id.tvResultHint));
    }

    @Test
    public void noAttemptsLeftClosesThePaper() {
        RulesActivity rules = rules("2", "20", "律所管理制度考试"); // 2 attempts, 1 used
        // This uses the last attempt. A second tv_start is refused with a toast and starts
        // nothing, and the kind 1 paper list then shows that row's button disabled.
        handIn(start(rules));

        rules.findViewById(R.id.tv_start).performClick();
        TestSupport.waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("考试次数已用完", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(rules).getNextStartedActivity());

        TextView enter = (TextView) rows(paperList(1)).getChildAt(0).findViewById(R.id.tvContinueTest);
        assertEquals("次数已满", enter.getText().toString());
        assertFalse(enter.isEnabled());
    }
}
