/*
 * Hosts a RecyclerView with a vertical LinearLayoutManager bound to a RecordListAdapter that this
 * fragment owns. The host activity fills the adapter through getAdapter. The adapter is created in
 * the activity constructor, or in onAttach when the no-argument constructor was used, so it exists
 * before onCreateView binds it.
 */
package com.evvevik.chief.fso.mtrader.recordlist;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.fragment.BaseFragment;
import com.evvevik.chief.fso.mtrader.recordlist.adapter.RecordListAdapter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class RecordListFragment extends BaseFragment{
    private RecordListAdapter adapter = null;
    private RecyclerView recyclerView = null;

    /**
     * Creating the adapter here lets the host feed it before the fragment is attached or has a
     * view.
     */
    public RecordListFragment(Activity activity) {
        adapter = new RecordListAdapter(activity);
    }

    /**
     * Used when the framework recreates the fragment; the adapter then comes from onAttach.
     */
    public RecordListFragment() {
    }

    @Override
    public void refreshLanguage() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Returns null only if the no-argument constructor was used and onAttach has not yet run.
     */
    public RecordListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
        // Keeps an adapter built in the constructor, so data given to it before attach is kept.
        if (adapter == null) {
            adapter = new RecordListAdapter(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_record_list_with_recycler, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.lv_records);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
