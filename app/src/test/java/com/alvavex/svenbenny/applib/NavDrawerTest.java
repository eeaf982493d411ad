/*
 * Builds a reader activity whose drawer has a header row and two screen rows, then checks two
 * things. Clicking the now-reading row pops the screen stacked above the issue and keeps that row
 * checked. Closing the drawer once the back stack is empty leaves the drawer locked closed.
 */
package com.alvavex.svenbenny.applib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Pair;
import android.view.View;

import com.alvavex.svenbenny.applib.retained.IssueFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import football.tribune.R;

@RunWith(RobolectricTestRunner.class)
public class NavDrawerTest {
    /** The drawer as the launcher builds it: a header row, then one row per screen. */
    public static class ReaderActivity extends BaseReaderActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            drawerToggle = new NavDrawerToggle(this, drawerLayout, R.drawable.web_back_button, 0, 0, actionBarBackground);
            // The toggle is also the drawer's listener, which lets the test call its
            // onDrawerClosed directly, as the drawer would.
            drawerLayout.setDrawerListener(drawerToggle);
            drawerAdapter = new NavDrawerAdapter(this, this, 0, Arrays.asList(
                    new Pair<Integer, String>(R.drawable.web_back_button, nowReadingTag),
                    new Pair<Integer, String>(R.drawable.web_forward_button, "Help")));
            // The header takes list position 0, so the now-reading row sits at 1 and Help at 2. It
            // is added before setAdapter, which older ListView versions require.
            drawerList.addHeaderView(new View(this));
            drawerList.setAdapter(drawerAdapter);
            drawerList.setOnItemClickListener(drawerItemClickListener);
        }
    }

    @Test
    public void nowReadingRowShowsTheIssueAndClosingSurvivesAnEmptyBackStack() {
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.beginTransaction().add(R.id.content_frame, IssueFragment.newInstance(null, null), BaseReaderActivity.nowReadingTag)
                .addToBackStack(BaseReaderActivity.nowReadingTag).commit();
        fragments.beginTransaction().add(R.id.content_frame, new Fragment(), "Help").addToBackStack("Help").commit();
        // Fragment commits are asynchronous. Idling the main looper runs both transactions, so the
        // back stack holds two entries before the click.
        shadowOf(Looper.getMainLooper()).idle();

        // Position 1 is the now-reading row because the header holds position 0.
        activity.drawerList.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fragments.getBackStackEntryCount());
        assertNull(fragments.findFragmentByTag("Help"));
        assertEquals(1, activity.drawerList.getCheckedItemPosition());

        // Empties the back stack at once, including the issue entry, so the drawer closes with
        // nothing left to return to.
        fragments.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        activity.drawerToggle.onDrawerClosed(activity.drawerList);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.drawerLayout.getDrawerLockMode(activity.drawerList));
    }
}
