/*
 * Supplies the three pages of a tabbed ViewPager: an all-calls recording list, a favorites
 * recording list and a contact list, each titled from a string resource. The pager calls getItem
 * only when it needs a new page. getfratposition goes through instantiateItem, so for tabs 0 and 1
 * it returns the fragment the manager already holds, or creates one. overlayParent must be set
 * before pages are built, because getItem copies it into each new list fragment.
 */
package com.belvilio.callrec;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.viewpagerindicator.IconPagerAdapter;

class TabOptionsFragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
    private static final int TabOptionsCount = 3;
    private static final String TAG = "TabOptions";
    /**
     * Indexed by page position, so the order must match the branches in getItem.
     */
    private static int[] tabtitles = new int[]{R.string.all_calls, R.string.favorites, R.string.contacts};
    private RecListFragment fallcalls;
    private RecListFragment favcalls;
    private int mCount = TabOptionsCount;
    private Context m_context;
    public View overlayParent;
    /**
     * Holds the most recently created all-calls fragment; the favorites fragment is not kept.
     */
    RecListFragment rlf = null;

    public TabOptionsFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.m_context = context;
    }

    /**
     * Returns null for the contacts tab and for any other position, so callers must check before
     * use.
     */
    public RecListFragment getfratposition(ViewPager container, int position) {
        if (position == 0 || position == 1) {
            return (RecListFragment) instantiateItem(container, position);
        }
        return null;
    }

    public Fragment getItem(int position) {
        if (position == 0) {
            this.rlf = RecListFragment.newInstance(0);
            this.rlf.overlayParent = this.overlayParent;
            return this.rlf;
        } else if (position == 1) {
            RecListFragment tmpf = RecListFragment.newInstance(1);
            tmpf.overlayParent = this.overlayParent;
            return tmpf;
        } else if (position == 2) {
            return ContactListFragment.newInstance("", "");
        } else {
            return null;
        }
    }

    public int getCount() {
        return this.mCount;
    }

    /**
     * Looks the title up by position in tabtitles; positions above mCount are logged and shown as
     * "UNKNOWN".
     */
    public CharSequence getPageTitle(int position) {
        if (this.mCount >= position) {
            return this.m_context.getResources().getString(tabtitles[position]);
        }
        Log.w(TAG, "getPageTitle: " + position);
        return "UNKNOWN";
    }

    /**
     * Returns 0 for every index, so no tab gets an icon.
     */
    public int getIconResId(int index) {
        return 0;
    }
}
