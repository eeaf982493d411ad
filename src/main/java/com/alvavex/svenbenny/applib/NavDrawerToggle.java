/*
 * Extends the support drawer toggle so it tints the action bar as the drawer moves and keeps the
 * current issue selection in step. While the drawer slides, the shared ColorDrawable is blended
 * from a base color toward opaque black; the base is grey when the fragment back stack holds more
 * than one entry. Opening unlocks the drawer. Closing locks it shut, resets the drawable to its
 * base color and re-announces the issue held by the nowReadingTag fragment. Each handler calls
 * super first so the toggle's own indicator state updates.
 */
package com.alvavex.svenbenny.applib;

import android.animation.IntEvaluator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.alvavex.svenbenny.applib.retained.IssueFragment;
import com.alvavex.svenbenny.mibkit.events.IssueSelectedEvent;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;

import football.tribune.R;

public class NavDrawerToggle extends ActionBarDrawerToggle {

    private final BaseReaderActivity activity;
    private final DrawerLayout drawerLayout;
    private final ColorDrawable actionBarBackground;
    /**
     * One evaluator serves all four channels; IntEvaluator keeps no state between calls.
     */
    private final IntEvaluator colorEvaluator = new IntEvaluator();

    public NavDrawerToggle(BaseReaderActivity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes, ColorDrawable actionBarBackground) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.actionBarBackground = actionBarBackground;
    }

    @Override
    public final void onDrawerSlide(View view, float slideOffset) {
        super.onDrawerSlide(view, slideOffset);
        int baseColor = this.activity.getResources().getColor(R.color.custom_actionbar_background_color);
        // More than one back stack entry switches the base to solid_grey_40. onDrawerClosed
        // applies the same rule, so a fully closed slide ends on the color that is then set.
        if (this.activity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            baseColor = this.activity.getResources().getColor(R.color.solid_grey_40);
        }

        // Each channel is interpolated by slideOffset; for example, at 0.5 a red channel
        // of 200 becomes 100 and an alpha of 0 becomes 127.
        int alpha = colorEvaluator.evaluate(slideOffset, Color.alpha(baseColor), 255);
        // At slideOffset 1 every color channel reaches 0 and alpha reaches 255, giving opaque
        // black; at 0 the base color is left unchanged.
        int r = colorEvaluator.evaluate(slideOffset, Color.red(baseColor), 0);
        int g = colorEvaluator.evaluate(slideOffset, Color.green(baseColor), 0);
        int b = colorEvaluator.evaluate(slideOffset, Color.blue(baseColor), 0);
        int color = Color.argb(alpha, r, g, b);
        this.actionBarBackground.setColor(color);

        // Below API 17 the title display is switched on and then straight off again on every slide
        // callback, leaving it hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.activity.getActionBar().setDisplayShowTitleEnabled(true);
            this.activity.getActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public final void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        // Unlocked here and locked closed in onDrawerClosed, and an IssueSelectedEvent with no GUID is
        // posted.
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        this.activity.invalidateOptionsMenu();
        de.greenrobot.event.EventBus.getDefault().post(new IssueSelectedEvent());
    }

    @Override
    public final void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        // LOCK_MODE_LOCKED_CLOSED stops the user from swiping the drawer open; in this class only
        // onDrawerOpened unlocks it again.
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        this.activity.invalidateOptionsMenu();
        if (this.activity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            this.actionBarBackground.setColor(this.activity.getResources().getColor(R.color.solid_grey_40));
        } else {
            this.actionBarBackground.setColor(this.activity.getResources().getColor(R.color.custom_actionbar_background_color));
        }
        // The drawable is recolored before it is set as the background, so the action bar shows
        // the settled color.
        this.activity.getActionBar().setBackgroundDrawable(this.actionBarBackground);
        FragmentManager supportFragmentManager = this.activity.getSupportFragmentManager();
        // Reads the top back stack entry, when there is one.
        int count = supportFragmentManager.getBackStackEntryCount();
        FragmentManager.BackStackEntry entryAt = count > 0 ? supportFragmentManager.getBackStackEntryAt(count - 1) : null;
        // The fragment is looked up only when the top entry is named nowReadingTag, and the tag is
        // expected to find an IssueFragment. The event is posted only when that fragment's issue
        // and its guid are both non-null.
        if (entryAt != null && BaseReaderActivity.nowReadingTag.equals(entryAt.getName())) {
            MIBIssue mIBIssue = ((IssueFragment) this.activity.getSupportFragmentManager().findFragmentByTag(BaseReaderActivity.nowReadingTag)).issue;
            if (!(mIBIssue == null || mIBIssue.guid == null)) {
                IssueSelectedEvent issueSelectedEvent = new IssueSelectedEvent();
                issueSelectedEvent.mIssueGUID = mIBIssue.guid;
                de.greenrobot.event.EventBus.getDefault().post(issueSelectedEvent);
            }
        }
    }
}
