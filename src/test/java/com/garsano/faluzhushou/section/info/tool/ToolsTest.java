/*
 * Exercises the practical-tools screens under Robolectric against the local test backend. These
 * are the menu reached from home, the legal fee calculator, the penalty calculator, and the
 * document and template lists with their detail screen and PDF viewer. The calculators are driven
 * only through clicks on their views and on the dialogs those clicks open, then read back from
 * their result views. The document tests wait on the backend through TestSupport.waitFor, lay the
 * list out by hand so its rows have views, and build each next screen from the intent the previous
 * one started.
 */
package com.garsano.faluzhushou.section.info.tool;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.TestSupport;
import com.garsano.faluzhushou.general.widget.FlowLayout;
import com.garsano.faluzhushou.general.widget.MyWebView;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.garsano.faluzhushou.section.HomeActivity;
import com.garsano.faluzhushou.section.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The practical tools: the menu, the two calculators, the documents and their detail. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Before
    public void startBackend() {
        // These tests run with only the backend started and no sign-in.
        TestSupport.backend();
    }

    private static Intent next(Activity from) {
        // Takes and removes the next recorded start, so each click that starts a screen is matched
        // by one call, keeping the record in step.
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void homeOpensTheMenuWhichOpensEachTool() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling the main looper lets the home screen finish what it posted during setup before
        // the tools entry is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.tv_tool).performClick();
        Intent intent = next(home);
        assertEquals(ToolActivity.class, shadowOf(intent).getIntentClass());

        ToolActivity tool = Robolectric.buildActivity(ToolActivity.class, intent).setup().get();
        tool.findViewById(R.id.tv_legal_fare).performClick();
        assertEquals(LegalFareActivity.class, shadowOf(next(tool)).getIntentClass());
        tool.findViewById(R.id.tv_penalty).performClick();
        assertEquals(PenaltyActivity.class, shadowOf(next(tool)).getIntentClass());
        tool.findViewById(R.id.tv_litigation).performClick();
        Intent docs = next(tool);
        assertEquals(LitigationActivity.class, shadowOf(docs).getIntentClass());
        // Both document entries open the same screen and differ only in flag: 1 for the litigation
        // documents, 0 for the contract templates, as the document tests below confirm by the
        // title each one shows.
        assertEquals(1, docs.getIntExtra("flag", -1));
        tool.findViewById(R.id.tv_agreed).performClick();
        assertEquals(0, next(tool).getIntExtra("flag", -1));
        tool.findViewById(R.id.tv_station_guide).performClick();
        Intent guide = next(tool);
        assertEquals(WebViewActivity.class, shadowOf(guide).getIntentClass());
        // The guide entry passes its page address as the url extra, and the web screen is then
        // checked to load exactly that address.
        assertEquals("http://localhost:8686/postGuide/index", guide.getStringExtra("url"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, guide).setup().get();
        WebView web = (WebView) ((MyWebView) page.findViewById(R.id.wvContent)).getView();
        assertEquals("http://localhost:8686/postGuide/index", shadowOf(web).getLastLoadedUrl());
    }

    // ---- the legal fee calculator ----

    private static LegalFareActivity fare(int caseRow) {
        LegalFareActivity fare = Robolectric.buildActivity(LegalFareActivity.class).setup().get();
        // Every calculation needs a case type first, so fare picks one through the dialog the type
        // field opens.
        pickCase(fare, caseRow);
        return fare;
    }

    private static void pickCase(LegalFareActivity fare, int caseRow) {
        fare.findViewById(R.id.tvCaseType).performClick();
        // The row id is looked up in the latest dialog, so pickCase has to follow the click that
        // opened it.
        ShadowDialog.getLatestDialog().findViewById(caseRow).performClick();
    }

    /** The result rows as "title=fee". */
    private static String calculate(LegalFareActivity fare, String amount) {
        // A null amount leaves the field untouched, for case types that take no amount or whose
        // field is disabled.
        if (amount != null) {
            ((EditText) fare.findViewById(R.id.etFee)).setText(amount);
        }
        fare.findViewById(R.id.tvCal).performClick();
        return shown(fare);
    }

    /**
     * Rows are joined with single spaces as title=content, so two rows give "A=1 B=2" and a whole
     * result compares as one string.
     */
    private static String shown(LegalFareActivity fare) {
        LinearLayout rows = fare.findViewById(R.id.llResultContent);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            text.append(i == 0 ? "" : " ")
                    .append(((TextView) rows.getChildAt(i).findViewById(R.id.tvTitle)).getText()).append('=')
                    .append(((TextView) rows.getChildAt(i).findViewById(R.id.tvContent)).getText());
        }
        return text.toString();
    }

    private static void toggleBoth(LegalFareActivity fare) {
        // Each click toggles one option; the range test toggles once per type and still expects
        // all three rows, so picking a case type must turn both options off again.
        fare.findViewById(R.id.tvExecution).performClick();
        fare.findViewById(R.id.tvPreservation).performClick();
    }

    @Test
    public void theFeeCalculatorRefusesWhatIsMissingComputesAndResets() {
        LegalFareActivity fare = Robolectric.buildActivity(LegalFareActivity.class).setup().get();
        // Calculating with nothing chosen is refused by a toast, and the checks run type first and
        // amount second.
        fare.findViewById(R.id.tvCal).performClick();
        assertEquals("请选择案件类型", ShadowToast.getTextOfLatestToast());

        pickCase(fare, R.id.tvCaseIntellectual);
        assertEquals("知识产权民事案件", ((TextView) fare.findViewById(R.id.tvCaseType)).getText().toString());
        fare.findViewById(R.id.tvCal).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());

        toggleBoth(fare);
        // With both options on, one amount gives three rows: 150000 for this type costs 3300.00 to
        // file, 2150.00 for execution and 1270.00 for preservation.
        assertEquals("案件受理费(元)=3300.00 申请执行费(元)=2150.00 申请保全费(元)=1270.00", calculate(fare, "150000"));
        assertEquals(View.VISIBLE, fare.findViewById(R.id.llResult).getVisibility());

        // Reset hides the result and clears both the type and the amount, so the next calculation
        // is refused at the type again.
        fare.findViewById(R.id.tvReset).performClick();
        assertEquals(View.GONE, fare.findViewById(R.id.llResult).getVisibility());
        assertEquals("", ((TextView) fare.findViewById(R.id.tvCaseType)).getText().toString());
        assertEquals("", ((EditText) fare.findViewById(R.id.etFee)).getText().toString());
        fare.findViewById(R.id.tvCal).performClick();
        assertEquals("请选择案件类型", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void perCaseTypesNeedNoAmountAndSomeShowTheirFeeAtOnce() {
        LegalFareActivity fare = fare(R.id.tvCaseBrand);
        // This type is charged per case, so the amount field is disabled and calculate is given
        // null.
        assertEquals(false, fare.findViewById(R.id.etFee).isEnabled());
        toggleBoth(fare);
        // Without an amount, ranges show as low~high and figures without decimals.
        assertEquals("案件受理费(元)=100 申请执行费(元)=50~500 申请保全费(元)=30", calculate(fare, null));
        pickCase(fare, R.id.tvCaseOther);
        assertEquals("案件受理费(元)=100", calculate(fare, null));
        pickCase(fare, R.id.tvCaseLabor);
        assertEquals("案件受理费(元)=10", calculate(fare, null));
        pickCase(fare, R.id.tvCaseChallenge);
        assertEquals("案件受理费(元)=50~100", calculate(fare, null));

        // These three types show their fixed rule as soon as they are picked: the buttons row is
        // hidden, and shown reads the single row without clicking calculate.
        pickCase(fare, R.id.tvCaseCast);
        assertEquals(View.GONE, fare.findViewById(R.id.llButton).getVisibility());
        assertEquals("申请公示催告=每件交纳100元", shown(fare));
        pickCase(fare, R.id.tvCaseZz);
        assertEquals("申请撤销仲裁裁决或认定仲裁协议效力=每件交纳400元", shown(fare));
        pickCase(fare, R.id.tvCasePayment);
        assertEquals("申请支付令=按财产案件受理费标准的1/3交纳", shown(fare));

        pickCase(fare, R.id.tvCaseMeans); // back to an amount: the field is open and empty again
        assertEquals(true, fare.findViewById(R.id.etFee).isEnabled());
        assertEquals("", ((EditText) fare.findViewById(R.id.etFee)).getText().toString());
    }

    @Test
    public void withoutPropertyEachTypeHasItsRange() {
        // rows and fares are parallel: the fee at index i belongs to the case row at index i.
        int[] rows = {R.id.tvCasePersonRight, R.id.tvCaseDivorce, R.id.tvCaseIntellectual, R.id.tvCaseMeans,
                R.id.tvCaseObs, R.id.tvCaseDangers};
        String[] fares = {"100~500", "50~300", "500~1000", "50~100", "70", "70"};
        LegalFareActivity fare = Robolectric.buildActivity(LegalFareActivity.class).setup().get();
        for (int i = 0; i < rows.length; i++) {
            pickCase(fare, rows[i]);
            // Answering no to property hides the amount field, so each type shows its own range or
            // flat figure.
            fare.findViewById(R.id.rbNo).performClick();
            assertEquals(View.GONE, fare.findViewById(R.id.llFee).getVisibility());
            toggleBoth(fare);
            // For each of these six types, execution without an amount is the range 50~500 and
            // preservation a flat 30.
            assertEquals("案件受理费(元)=" + fares[i] + " 申请执行费(元)=50~500 申请保全费(元)=30", calculate(fare, null));
        }
    }

    @Test
    public void withPropertyTheFeesGrowByTheirBands() {
        LegalFareActivity fare = fare(R.id.tvCaseMeans);
        toggleBoth(fare);
        String[][] cases = { // amount, fare, execution, preservation
                {"5000", "50.00", "50.00", "70.00"},
                {"50000", "1050.00", "650.00", "520.00"},
                {"300000", "5800.00", "4400.00", "2020.00"},
                {"800000", "11800.00", "10400.00", "4520.00"},
                {"1500000", "18300.00", "17400.00", "5000.00"},
                {"3000000", "30800.00", "32400.00", "5000.00"},
                {"8000000", "67800.00", "67400.00", "5000.00"},
                {"15000000", "111800.00", "82400.00", "5000.00"},
                {"30000000", "191800.00", "97400.00", "5000.00"}};
        for (String[] c : cases) {
            // The amount is the assertion message, so a failing row names its band; preservation
            // stops at 5000.00 from 1500000 up, while filing and execution keep rising.
            assertEquals(c[0], "案件受理费(元)=" + c[1] + " 申请执行费(元)=" + c[2] + " 申请保全费(元)=" + c[3],
                    calculate(fare, c[0]));
        }

        // For this type, 150000 gives the same filing and preservation figures as the
        // intellectual-property check above, but execution stays a range with decimals.
        pickCase(fare, R.id.tvCaseObs); // execution stays a range
        toggleBoth(fare);
        assertEquals("案件受理费(元)=3300.00 申请执行费(元)=50.00~500.00 申请保全费(元)=1270.00", calculate(fare, "150000"));

        // Both ends rise by the same amount: 50000 keeps the base 100~500, 80000 adds 300 to each
        // end, and 200000 adds 1000.
        pickCase(fare, R.id.tvCasePersonRight); // both ends of the range grow
        assertEquals("案件受理费(元)=100.00~500.00", calculate(fare, "50000"));
        assertEquals("案件受理费(元)=400.00~800.00", calculate(fare, "80000"));
        assertEquals("案件受理费(元)=1100.00~1500.00", calculate(fare, "200000"));
        // Divorce keeps its base 50~300 at 200000; at 300000 each end is 500 higher.
        pickCase(fare, R.id.tvCaseDivorce);
        assertEquals("案件受理费(元)=50.00~300.00", calculate(fare, "200000"));
        assertEquals("案件受理费(元)=550.00~800.00", calculate(fare, "300000"));
    }

    // ---- the penalty calculator ----

    /** Picks a date in the TimeSelector the field opens, as the user turns its wheels. */
    private static void pickDate(PenaltyActivity penalty, int field, int year, int month, int day) {
        penalty.findViewById(field).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), wheels);
        // The wheels are taken in tree order as year, month and day, with the month 1-based, so
        // (2024, 1, 1) shows as 2024-01-01; setValue does not fire change listeners, so the dialog
        // has to read the wheels when confirmed.
        wheels.get(0).setValue(year);
        wheels.get(1).setValue(month);
        wheels.get(2).setValue(day);
        // The positive button hands the date to the field, and the idle runs what the dialog
        // posted, so the field's text is set before the test reads it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, List<NumberPicker> wheels) {
        // Walks the view tree depth first, collecting every NumberPicker in the order it appears.
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    private static void pickUnit(PenaltyActivity penalty, int row) {
        penalty.findViewById(R.id.tvRateXx).performClick();
        // The unit row is found in the latest dialog, the one the rate-type field has just opened.
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
    }

    private static String penaltyShown(PenaltyActivity penalty) {
        // Clicks calculate and returns the penalty and the day count as "fee / days", for example
        // "150.00 / 30".
        penalty.findViewById(R.id.tvCal).performClick();
        return ((TextView) penalty.findViewById(R.id.tvPenaltyFee)).getText() + " / "
                + ((TextView) penalty.findViewById(R.id.tvPenaltyDate)).getText();
    }

    @Test
    public void thePenaltyCalculatorRefusesWhatIsMissingAndComputesOverTheDays() {
        PenaltyActivity penalty = Robolectric.buildActivity(PenaltyActivity.class).setup().get();
        // refusals[i] is the message expected while fills[i] has not yet run, so the screen must
        // check in this order: amount, start, end, rate type, rate.
        String[] refusals = {"请输入金额", "请选择开始日期", "请选择结束日期", "请选择利率类型", "请输入利率"};
        Runnable[] fills = {
                () -> ((EditText) penalty.findViewById(R.id.etFee)).setText("10000"),
                () -> pickDate(penalty, R.id.tvStart, 2024, 1, 1),
                () -> pickDate(penalty, R.id.tvEnd, 2024, 1, 31),
                () -> pickUnit(penalty, R.id.tvRateDay),
                () -> ((EditText) penalty.findViewById(R.id.etRate)).setText("0.05")};
        for (int i = 0; i < refusals.length; i++) {
            penalty.findViewById(R.id.tvCal).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            // No refusal may leave the result area shown.
            assertEquals(View.GONE, penalty.findViewById(R.id.llResult).getVisibility());
            fills[i].run();
        }
        assertEquals("2024-01-01", ((TextView) penalty.findViewById(R.id.tvStart)).getText().toString());
        assertEquals("日利率", ((TextView) penalty.findViewById(R.id.tvRateXx)).getText().toString());
        // 10000 at a daily rate of 0.05 from the 1st to the 31st gives 30 days, since the start
        // day is not counted, and 10000 × 0.05% × 30 = 150.00.
        assertEquals("150.00 / 30", penaltyShown(penalty));
        assertEquals(View.VISIBLE, penalty.findViewById(R.id.llResult).getVisibility());

        penalty.findViewById(R.id.tvReset).performClick();
        assertEquals(View.GONE, penalty.findViewById(R.id.llResult).getVisibility());
        assertEquals("", ((TextView) penalty.findViewById(R.id.tvStart)).getText().toString());
    }

    @Test
    public void thePenaltyRateIsSpreadByItsUnitAndAnEndBeforeTheStartIsRefused() {
        PenaltyActivity penalty = Robolectric.buildActivity(PenaltyActivity.class).setup().get();
        ((EditText) penalty.findViewById(R.id.etFee)).setText("10000");
        pickDate(penalty, R.id.tvStart, 2024, 1, 1);
        pickDate(penalty, R.id.tvEnd, 2024, 1, 31);
        pickUnit(penalty, R.id.tvRateMonth);
        ((EditText) penalty.findViewById(R.id.etRate)).setText("1.5");
        // A monthly 1.5 also gives 150.00 over 30 days, so a month's rate is spread over 30 days:
        // 10000 × 1.5% / 30 × 30.
        assertEquals("150.00 / 30", penaltyShown(penalty));
        pickUnit(penalty, R.id.tvRateYear);
        ((EditText) penalty.findViewById(R.id.etRate)).setText("3.6");
        // A yearly 3.6 gives 30.00, so a year's rate is spread over 360 days: 10000 × 3.6% / 360 ×
        // 30.
        assertEquals("30.00 / 30", penaltyShown(penalty));
        pickDate(penalty, R.id.tvEnd, 2024, 1, 1); // the same day: no days, no penalty
        assertEquals("0.00 / 0", penaltyShown(penalty));

        // Moving the start past the end refuses the calculation with a toast rather than giving a
        // negative count.
        pickDate(penalty, R.id.tvStart, 2024, 2, 1);
        penalty.findViewById(R.id.tvCal).performClick();
        assertEquals("结束日期不能早于开始日期", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePenaltyCountsWholeDaysAcrossADaylightSavingChange() {
        TimeZone zone = TimeZone.getDefault();
        // The span picked below takes in this zone's spring clock change, so it is an hour short
        // of 31 full days; 155.00 / 31 means days are counted by calendar date, as a count
        // truncating elapsed milliseconds would give 30.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            PenaltyActivity penalty = Robolectric.buildActivity(PenaltyActivity.class).setup().get();
            ((EditText) penalty.findViewById(R.id.etFee)).setText("10000");
            pickDate(penalty, R.id.tvStart, 2024, 3, 1);
            pickDate(penalty, R.id.tvEnd, 2024, 4, 1);
            pickUnit(penalty, R.id.tvRateDay);
            ((EditText) penalty.findViewById(R.id.etRate)).setText("0.05");
            assertEquals("155.00 / 31", penaltyShown(penalty));
        } finally {
            // The default zone is shared by the whole JVM, so it is restored even when an
            // assertion fails, and later tests run in the original zone.
            TimeZone.setDefault(zone);
        }
    }

    // ---- documents and templates ----

    private static LitigationActivity documents(int flag) {
        // flag picks the list: 1 gives the litigation documents, 0 the contract templates.
        Intent intent = new Intent().putExtra("flag", flag);
        return Robolectric.buildActivity(LitigationActivity.class, intent).setup().get();
    }

    /** The list, laid out tall enough for a page of rows. */
    private static RecyclerView list(Activity screen) {
        RecyclerView list = ((PullToRefreshRecyclerView) screen.findViewById(R.id.pull_refresh_recycler)).getRefreshableView();
        // The list is measured and laid out by hand at 480 by 6000 pixels so that a whole page of
        // rows gets child views, which rowText reads by child index; this runs on every call, so
        // rows are current after each wait.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 6000);
        return list;
    }

    private static void waitForRows(Activity screen, int count) {
        // The adapter may still be missing before the first answer, hence the null check; the wait
        // ends only at the exact count, so 0 waits for the list to empty.
        TestSupport.waitFor(count + " rows", () -> list(screen).getAdapter() != null
                && list(screen).getAdapter().getItemCount() == count);
    }

    private static String rowText(Activity screen, int row, int id) {
        // Child index equals row position only because the list starts at the top and is tall
        // enough to hold a page.
        return ((TextView) list(screen).getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void documentsAreListedByTypeChipAndTitleAndPaged() {
        LitigationActivity docs = documents(1);
        FlowLayout chips = docs.findViewById(R.id.flowLayout);
        // The first page holds 15 of the 17 documents, and the first type chip starts selected.
        waitForRows(docs, 15);
        assertEquals("诉讼文书", ((TextView) docs.findViewById(R.id.title_name)).getText().toString());
        assertEquals(4, chips.getChildCount());
        assertEquals(true, chips.getChildAt(0).isSelected());
        assertEquals("再审申请书", rowText(docs, 0, R.id.tvContent)); // the newest first
        assertEquals("2024-01-17", rowText(docs, 0, R.id.tvDate));

        // Calls the pull-up handler directly with a null view, which loads the remaining 2 rows.
        docs.onPullUpToRefresh(null);
        waitForRows(docs, 17);

        // Choosing the second chip selects it and lists only its type, 6 rows.
        chips.getChildAt(1).performClick();
        waitForRows(docs, 6);
        assertEquals(true, chips.getChildAt(1).isSelected());
        assertEquals("刑事自诉状", rowText(docs, 0, R.id.tvContent));

        EditText search = docs.findViewById(R.id.etSearch);
        search.requestFocus(); // the user taps the field: it has the focus
        shadowOf(docs).setCurrentFocus(search);
        // An empty box is refused by a toast instead of searching.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入文书关键字搜索", ShadowToast.getTextOfLatestToast());
        search.setText("民事");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRows(docs, 2);
        assertEquals("民事起诉状（法人提起民事诉讼用）", rowText(docs, 0, R.id.tvContent));

        search.setText("没有这份文书");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword with no match empties the list and shows the empty-state view.
        waitForRows(docs, 0);
        assertEquals(View.VISIBLE, docs.findViewById(R.id.data_error).getVisibility());
    }

    @Test
    public void contractTemplatesAreListedWithoutChipsAndOpenWithoutSharing() {
        LitigationActivity templates = documents(0);
        waitForRows(templates, 5);
        assertEquals("合同范本", ((TextView) templates.findViewById(R.id.title_name)).getText().toString());
        // Templates get no type chips at all.
        assertEquals(0, ((FlowLayout) templates.findViewById(R.id.flowLayout)).getChildCount());

        list(templates).getChildAt(0).findViewById(R.id.llContent).performClick();
        Intent intent = next(templates);
        // The row hands on its id as a string extra.
        assertEquals("5", intent.getStringExtra("id"));
        LitigationDetailActivity detail = Robolectric.buildActivity(LitigationDetailActivity.class, intent).setup().get();
        TestSupport.waitFor("the template", () -> shown(detail).contains("委托代理合同"));
        // Templates hide the title's share icon.
        assertEquals(View.GONE, detail.findViewById(R.id.title_right_iv).getVisibility());
    }

    /** The HTML the detail's web view was given. */
    private static String shown(LitigationDetailActivity detail) {
        WebView web = (WebView) ((MyWebView) detail.findViewById(R.id.wv_content)).getView();
        // Gives the last data loaded with a base URL, or an empty string before any load, so the
        // waits can poll it without a null check.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aDocumentOpensFromTheListRaisesItsReadCountAndSharesItsLink() {
        LitigationActivity docs = documents(1);
        waitForRows(docs, 15);
        // The read count is 26 before opening; building the detail raises it, and the list row
        // shows 27 afterwards.
        assertEquals("26", rowText(docs, 0, R.id.tvReviewCount));
        list(docs).getChildAt(0).findViewById(R.id.llContent).performClick();
        Intent intent = next(docs);
        assertEquals(LitigationDetailActivity.class, shadowOf(intent).getIntentClass());

        LitigationDetailActivity detail = Robolectric.buildActivity(LitigationDetailActivity.class, intent).setup().get();
        TestSupport.waitFor("the document", () -> shown(detail).contains("再审申请书"));
        assertEquals("再审申请书", ((TextView) detail.findViewById(R.id.title_name)).getText().toString());
        assertEquals("27", rowText(docs, 0, R.id.tvReviewCount));

        detail.findViewById(R.id.title_right_iv).performClick();
        // The share click starts an intent that wraps the send intent under EXTRA_INTENT, carrying
        // the title and the link on two lines.
        Intent share = next(detail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("再审申请书\nhttp://localhost:8686/chargeDoc/share?id=17", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPdfLinkOpensTheViewerWhichDownloadsAndShowsItsPages() {
        // The viewer runs with the storage write permission already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent().putExtra("id", "3").putExtra("title", "离婚起诉状").putExtra("flag", 1);
        LitigationDetailActivity detail = Robolectric.buildActivity(LitigationDetailActivity.class, intent).setup().get();
        TestSupport.waitFor("the document", () -> shown(detail).contains(".pdf"));
        // The first href in the loaded HTML is taken as the PDF link; find has to succeed before
        // group(1) is read, or group throws.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(shown(detail));
        link.find();
        WebView web = (WebView) ((MyWebView) detail.findViewById(R.id.wv_content)).getView();
        // Offering the link to the web view client as if it were tapped must be taken over,
        // returning true, and start the PDF viewer instead of loading in place.
        assertEquals(true, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        Intent open = next(detail);
        assertEquals(PDFDatabaseActivity.class, shadowOf(open).getIntentClass());

        PDFDatabaseActivity pdf = Robolectric.buildActivity(PDFDatabaseActivity.class, open).setup().get();
        assertEquals("离婚起诉状", ((TextView) pdf.findViewById(R.id.title_name)).getText().toString());
        // The pager is looked up until it exists, after the download, and then one page is
        // expected.
        TestSupport.waitFor("the pages", () -> pdf.findViewById(R.id.pdfViewPager) != null);
        assertEquals(1, ((ViewPager) pdf.findViewById(R.id.pdfViewPager)).getAdapter().getCount());
    }

    @Test
    public void aMissingDocumentOrPdfIsReported() {
        // An unknown id is refused, and the detail reports the refusal as a toast.
        Intent intent = new Intent().putExtra("id", "99").putExtra("title", "已删除").putExtra("flag", 1);
        Robolectric.buildActivity(LitigationDetailActivity.class, intent).setup();
        TestSupport.waitFor("the refusal", () -> "文书不存在".equals(ShadowToast.getTextOfLatestToast()));

        // A PDF that fails to load ends in an error toast with the progress bar hidden.
        intent = new Intent().putExtra("url", "http://localhost:8686/files/missing.pdf").putExtra("title", "已删除");
        PDFDatabaseActivity pdf = Robolectric.buildActivity(PDFDatabaseActivity.class, intent).setup().get();
        TestSupport.waitFor("the error", () -> "数据加载错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, pdf.findViewById(R.id.pb_bar).getVisibility());
    }
}
