/*
 * Displays one page of the graph for a single week offset, which is passed in as the "weekoffset"
 * argument. The view loads its data on creation and reports point clicks to the host activity.
 */
package com.belvilio.callrec;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GraphViewFragment extends Fragment {

    private int mWeekOffset;
    Graphview gv = null;

    /**
     * The offset travels in the arguments bundle, which is how onCreate reads it back after the
     * fragment is recreated.
     */
    public static GraphViewFragment newInstance(int weekOffset) {

        GraphViewFragment gf = new GraphViewFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("weekoffset", weekOffset);
        gf.setArguments(bundle);

        return gf;

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to have been made by newInstance, since otherwise getArguments
        // returns null.
        mWeekOffset = getArguments().getInt("weekoffset");

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.graph_view, null);
        gv = (Graphview) rootView.findViewById(R.id.graph_view);
        gv.loadData(mWeekOffset);
        // The host activity must implement Graphview.PointClickInterface, or this cast throws.
        gv.setCallback((Graphview.PointClickInterface)getActivity());
        return rootView;
    }
    /**
     * Always reloads offset 0, the offset that the adapter gives its last page (position 999), and
     * not mWeekOffset.
     */
    public void reloadData() {
        gv.loadData(0);
        gv.setCallback((Graphview.PointClickInterface)getActivity());
    }
}
