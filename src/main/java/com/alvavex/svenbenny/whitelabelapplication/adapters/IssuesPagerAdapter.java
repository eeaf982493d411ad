/*
 * Supplies a fragment pager with three fixed pages, built once in the constructor in this order:
 * IssuesFragment, IssueListFragment and LibraryIssuesFragment. Each page is given a title string
 * read from resources. Pages are kept as Searchable. getPageTitle returns each page's getQuery
 * value, and getItem hands the same object back as a Fragment.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alvavex.svenbenny.whitelabelapplication.issues.IssueListFragment;
import com.alvavex.svenbenny.whitelabelapplication.issues.IssuesFragment;
import com.alvavex.svenbenny.whitelabelapplication.issues.LibraryIssuesFragment;

import football.tribune.R;

import java.util.ArrayList;
import java.util.List;

public final class IssuesPagerAdapter extends FragmentPagerAdapter {

    private final List<Searchable> pages = new ArrayList<Searchable>();

    public IssuesPagerAdapter(final Context context, final FragmentManager fragmentManager) {
        super(fragmentManager);
        this.pages.add(new IssuesFragment(context.getResources().getString(R.string.all_issues_title)));
        this.pages.add(new IssueListFragment(context.getResources().getString(R.string.my_issues_title)));
        pages.add(new LibraryIssuesFragment(context.getResources().getString(R.string.downloaded_issues_title)));
    }

    @Override
    public final int getCount() {
        return this.pages.size();
    }

    @Override
    public final CharSequence getPageTitle(final int position) {
        return pages.get(position).getQuery();
    }

    @Override
    public final Fragment getItem(int position) {
        // Returns the same instance on every call. The cast throws ClassCastException if a page in
        // the list is not also a Fragment.
        return (Fragment)this.pages.get(position);
    }
}
