/*
 * Pages through 1000 graph fragments, with week offsets running in reverse so that the last page
 * has offset 0, and keeps a reference to that last page.
 */
package com.belvilio.callrec;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class GraphViewFragmentAdapter extends FragmentStatePagerAdapter {
    private Context m_context;
    GraphViewFragment m_Gvf;
    public GraphViewFragmentAdapter(FragmentManager fm, Context context) {

        super(fm);

        m_context = context;

    }

    @Override
    public Fragment getItem(int position) {
        // Reverses position into an offset: position 0 gives 999 and position 999 gives 0.
        int cpos = 1000 - position - 1;
        GraphViewFragment gr = GraphViewFragment.newInstance(cpos);
        // Only the last page is stored, so getExistingItem returns null until that page has been
        // created.
        if (position == 999) m_Gvf = gr;
        return gr;

    }
    public Fragment getExistingItem() {
        return m_Gvf;
    }

    @Override
    public int getCount() {

        return 1000;

    }
}
