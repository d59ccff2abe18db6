/*
 * Robolectric tests of the message list and its message screen, run against the backend
 * TestSupport sets up, with a user signed in before each test. The list loads asynchronously, so
 * each check first waits through TestSupport.waitFor and then idles the main looper before reading
 * views. openList fills the shared screen and list fields that title and read use, so it must run
 * first in a test. The unread count is read back from shared preferences, and the home badge is
 * checked against it.
 */
package com.garsano.faluzhushou.section.self.selfnote;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.TestSupport;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.garsano.faluzhushou.section.HomeActivity;
import com.garsano.faluzhushou.section.info.zaixiankaoshi.KaoShiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The messages: the list with its unread count, a message read, and pushes routed from home. */
@RunWith(RobolectricTestRunner.class)
public class NoteTest {

    private NoteActivity screen;
    private RecyclerView list;

    @Before
    public void signIn() {
        TestSupport.backend();
        TestSupport.signIn();
    }

    private static int unread() {
        // Reads the stored count directly, so assertions see what the screens saved rather than
        // what they display.
        return SharedPreferencesUtil.getInt2(RuntimeEnvironment.getApplication(), "push_msg_unread_count");
    }

    private void openList() {
        screen = Robolectric.buildActivity(NoteActivity.class).setup().get();
        list = ((PullToRefreshRecyclerView) screen.findViewById(R.id.pull_refresh_recycler)).getRefreshableView();
        // Three is the number of messages the backend serves this user; waiting on the adapter
        // count means the data has arrived, even before layout.
        TestSupport.waitFor("the messages", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Runs the posted layout work so the rows exist as child views for title and read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView title(int row) {
        // Idles first so a title read right after a message was opened shows the redrawn row.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts visible children, which match adapter positions only while the list is
        // unscrolled.
        return (TextView) list.getChildAt(row).findViewById(R.id.tv_ask_title);
    }

    /** Opens the message of the row, as a tap does, and waits for its text. */
    private TextView read(int row, int id) {
        list.getChildAt(row).findViewById(R.id.rl_item).performClick();
        // The shadow records the intent instead of starting the screen, so the detail activity is
        // built from it by hand; the call also removes the intent from the queue.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        NoteDetailActivity detail = Robolectric.buildActivity(NoteDetailActivity.class, intent).setup().get();
        // Non-empty content is the sign that the message has loaded.
        TestSupport.waitFor("the message", () -> ((TextView) detail.findViewById(R.id.tv_content)).length() > 0);
        return (TextView) detail.findViewById(id);
    }

    @Test
    public void readingTheUnreadMessagesLowersTheCountAndClearsTheBadge() {
        // Home is built first so its unread badge exists while the list changes the count.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tv_self).performClick();
        openList();
        View badge = home.findViewById(R.id.iv_new_msg);
        assertEquals(2, unread());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("您的咨询已有回复", title(0).getText().toString());
        // Index 0 is the left drawable, the unread mark on the row.
        assertNotNull(title(0).getCompoundDrawables()[0]);
        read(2, R.id.tv_title); // already read: the count stays
        assertEquals(2, unread());

        // Opening the first unread message takes the count from 2 to 1 and removes its mark; the
        // badge stays while any message remains unread.
        assertEquals("法律助手", read(0, R.id.tv_pushUser).getText().toString());
        assertEquals(1, unread());
        assertNull(title(0).getCompoundDrawables()[0]);
        assertEquals(View.VISIBLE, badge.getVisibility());

        read(1, R.id.tv_title);
        assertEquals(0, unread());
        // At zero the badge is made INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        // A stale count of 2 put back into preferences is reset to 0 when the list loads again
        // with all three messages read.
        SharedPreferencesUtil.putInt(home, "push_msg_unread_count", 2);
        openList();
        assertEquals(0, unread());
    }

    @Test
    public void aFailedLoadCanBeRetriedByPulling() {
        // The load made right after this second backend() call is expected to be refused with the
        // sign-in toast.
        TestSupport.backend();
        screen = Robolectric.buildActivity(NoteActivity.class).setup().get();
        TestSupport.waitFor("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

        TestSupport.signIn();
        PullToRefreshRecyclerView pull = screen.findViewById(R.id.pull_refresh_recycler);
        // Forcing the pull refresh reloads the list now that the session is signed in again.
        pull.setRefreshing();
        TestSupport.waitFor("the messages", () -> pull.getRefreshableView().getAdapter() != null);
        assertEquals(3, pull.getRefreshableView().getAdapter().getItemCount());
    }

    @Test
    public void aPushOpensTheExamsOrTheMessages() {
        // The two arrays pair by index: an exam push goes to KaoShiActivity, a notice push to
        // NoteActivity.
        String[] types = {"exam", "notice"};
        Class<?>[] screens = {KaoShiActivity.class, NoteActivity.class};
        for (int i = 0; i < types.length; i++) {
            // The push payload travels as a JSON string in the extras extra, and its type field
            // chooses the screen.
            Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                    .putExtra("logout", true).putExtra("extras", "{\"type\":\"" + types[i] + "\"}");
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
            // A fresh HomeActivity is built for each push, so each assertion sees only the
            // activity that push started.
            assertEquals(screens[i], shadowOf(shadowOf(home).getNextStartedActivity()).getIntentClass());
        }
    }
}
