/*
 * Shows trailer entries in a list without dividers and reports the tapped position to an optional
 * OnItemPlayListener. One list object is created here and shared with the adapter, so updates go
 * into it in place.
 */
package com.lorvinex.ttkvod.play.full;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qpstv.app.R;
import com.lorvinex.basefragment.BaseFragment;
import com.lorvinex.entity.TrailerInfo;

import java.util.ArrayList;
import java.util.List;

public class PlayMvListFragment extends BaseFragment {

    ListView listView;

    PlayMvAdapter adapter;
    List<TrailerInfo> lists;
    OnItemPlayListener onItemPlayListener;

    public PlayMvListFragment() {
        // This single instance is the one handed to the adapter in initialize, which is why
        // setLists clears and refills it instead of assigning a new list.
        this.lists = new ArrayList<>();
    }

    public void setOnItemPlayListener(OnItemPlayListener onItemPlayListener) {
        this.onItemPlayListener = onItemPlayListener;
    }

    public void setLists(List<TrailerInfo> lists) {
        // Null is ignored. The list is replaced (a cached reply is followed by the fresh one), and a
        // shown list is refreshed.
        if (lists != null) {
            this.lists.clear();
            this.lists.addAll(lists);
            // Before initialize runs the adapter is null, so this is skipped; the adapter built
            // later takes the already filled list.
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_play_mv_list;
    }

    @Override
    protected void initialize() {
        adapter = new PlayMvAdapter(baseActivity, lists);
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes into lists. With no listener set, the tap does nothing.
                if (onItemPlayListener != null) onItemPlayListener.onItemPlay(i);
            }
        });
    }
}
