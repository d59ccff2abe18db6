/*
 * Robolectric tests of the user's consultation list and of a consultation's conversation, against
 * the backend TestSupport sets up, with the BackendServer kept so tests can edit and check its
 * store. list waits until a screen's adapter holds an exact number of rows. row forces a layout
 * tall enough that every position has a view, so rows can be read by adapter position on any
 * screen size. The detail screen is started for a result, and tests feed that result back to the
 * list by hand to drive its reload; store edits made before a screen opens or reloads change what
 * the backend serves.
 */
package com.garsano.faluzhushou.section.self.selfzx;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.TestSupport;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshRecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** My consultations: the list, deleting one, the conversation, asking again and ending it. */
@RunWith(RobolectricTestRunner.class)
public class SelfZiXunTest {

    private BackendServer backend;

    @Before
    public void signIn() {
        backend = TestSupport.backend();
        TestSupport.signIn();
    }

    /** The list of a screen once it shows the given number of rows. */
    public static RecyclerView list(Activity screen, int rows) {
        RecyclerView list = ((PullToRefreshRecyclerView) screen.findViewById(R.id.pull_refresh_recycler)).getRefreshableView();
        // Counts adapter items, not child views, so the wait ends once the data is in, even before
        // layout.
        TestSupport.waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** A row of the list, laid out. */
    public static View row(RecyclerView list, int position) {
        // An exact 480 by 20000 pixel layout leaves room for every row, since
        // findViewHolderForAdapterPosition gives null for a position that has no view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        // In these dialogs the right button is the one that confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgRight).performClick();
    }

    @Test
    public void myConsultationsAreListedNewestFirstAndOneCanBeDeleted() {
        SelfZiXunActivity screen = Robolectric.buildActivity(SelfZiXunActivity.class).setup().get();
        RecyclerView list = list(screen, 2);
        // Row 0 is consultation 602, which the test later deletes, labelled as not replied; row 1
        // is in consultation, with 2 answers.
        assertEquals("未回复", text(row(list, 0), R.id.tv_reply));
        assertEquals("【房产物业】房东要提前收回房子，押金不退，我该怎么办？", text(row(list, 0), R.id.tv_ask_title));
        assertEquals("咨询中", text(row(list, 1), R.id.tv_reply));
        assertEquals("2", text(row(list, 1), R.id.tv_answer));

        row(list, 0).findViewById(R.id.ivDelete).performClick();
        confirm();

        // The deleted row is gone once the list reloads to one item.
        list(screen, 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(backend.store().find("consults", "consultId", "602"));
    }

    @Test
    public void askingAgainAddsToTheConversationAndEndingItShowsInTheList() {
        SelfZiXunActivity screen = Robolectric.buildActivity(SelfZiXunActivity.class).setup().get();
        row(list(screen, 2), 1).findViewById(R.id.rl_zx_item).performClick();
        // The request is kept so the same intent can be handed back with the result at the end of
        // the test.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        SelfZiXunDetailActivity detail = Robolectric.buildActivity(SelfZiXunDetailActivity.class, request).setup().get();
        // text takes a View, so the window's decor view stands in for the whole screen.
        assertEquals("公司连续三个月拖欠工资，我可以直接辞职并要求经济补偿吗？", text(detail.getWindow().getDecorView(), R.id.tv_ask_title));
        RecyclerView replies = list(detail, 3);
        assertEquals("F博士", text(row(replies, 0), R.id.tv_head_title));

        detail.findViewById(R.id.tv_ask).performClick();
        EditText question = detail.findViewById(R.id.etContent);
        question.setText("公司说要扣我押金，可以吗？");
        // The field is given focus, as a tap into it would, before send runs.
        shadowOf(detail).setCurrentFocus(question);
        detail.findViewById(R.id.tv_send).performClick();
        // The new question is added as the fourth entry, at position 3, after the three replies.
        assertEquals("公司说要扣我押金，可以吗？", text(row(list(detail, 4), 3), R.id.tv_ask_title));

        detail.findViewById(R.id.tv_ask).performClick();
        // title_right_tv ends the consultation once the dialog is confirmed.
        detail.findViewById(R.id.title_right_tv).performClick();
        confirm();
        // Ending reports RESULT_OK and hides both the ask bar and the send bar.
        TestSupport.waitFor("the end", () -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);
        assertEquals(View.GONE, detail.findViewById(R.id.rl_ask).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.rl_send).getVisibility());

        // Handing RESULT_OK back to the list screen makes it reload, and row 1 then shows the
        // ended state.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        TestSupport.waitFor("the new state", () -> text(row(list(screen, 2), 1), R.id.tv_reply).equals("已结束"));
    }

    @Test
    public void anEndedConsultationIsReadOnlyAndReadFromTheQa() {
        // Marking 601 terminated in the store before the list loads makes it an ended consultation
        // from the start.
        backend.store().find("consults", "consultId", "601").addProperty("terminated", true);
        SelfZiXunActivity screen = Robolectric.buildActivity(SelfZiXunActivity.class).setup().get();
        row(list(screen, 2), 1).findViewById(R.id.rl_zx_item).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Status 3 is what the list passes for an ended consultation.
        assertEquals(3, request.getIntExtra("consultstatus", 0));

        SelfZiXunDetailActivity detail = Robolectric.buildActivity(SelfZiXunDetailActivity.class, request).setup().get();

        list(detail, 3);
        assertEquals(View.GONE, detail.findViewById(R.id.rl_ask).getVisibility());
        // With that status, the detail offers neither the ask bar nor the end button.
        assertEquals(View.GONE, detail.findViewById(R.id.title_right_tv).getVisibility());
    }

    @Test
    public void endingOneOnTheSecondPageReloadsTheListWithoutDuplicates() {
        // Sixteen copies of 602, with ids 900 to 909 and 9010 to 9015, give 18 consultations in
        // all.
        for (int i = 0; i < 16; i++) {
            JsonObject copy = backend.store().find("consults", "consultId", "602").deepCopy();
            copy.addProperty("consultId", "90" + i);
            backend.store().list("consults").add(copy);
        }
        SelfZiXunActivity screen = Robolectric.buildActivity(SelfZiXunActivity.class).setup().get();
        // The first page holds 15; pulling up loads the other 3, for 18.
        list(screen, 15);
        screen.onPullUpToRefresh(screen.findViewById(R.id.pull_refresh_recycler));
        // Opens the last row, position 17, which came with the second page.
        row(list(screen, 18), 17).findViewById(R.id.rl_zx_item).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        backend.store().find("consults", "consultId", "601").addProperty("terminated", true);

        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);

        // After the result the list reloads from page one: 15 rows, neither 18 nor 15 added to the
        // 18 already shown.
        list(screen, 15);
    }
}
