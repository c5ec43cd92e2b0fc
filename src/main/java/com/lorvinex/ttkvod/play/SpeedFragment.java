/*
 * Lists a fixed set of playback speeds and reports a tapped speed to a listener while highlighting
 * that row. A tap calls the listener first, if one is set, and then updates the adapter's selected
 * position.
 */
package com.lorvinex.ttkvod.play;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qpstv.app.R;
import com.lorvinex.basefragment.BaseFragment;

public class SpeedFragment extends BaseFragment {
    ListView listView;

    SpeedAdapter adapter;

    OnSelectSpeedListener onSelectSpeedListener;

    public void setOnSelectSpeedListener(OnSelectSpeedListener onSelectSpeedListener) {
        this.onSelectSpeedListener = onSelectSpeedListener;
    }

    /**
     * Row positions map directly onto this array; position 3, for example, reports 1.5f.
     */
    float[] speeds = {0.75f, 1.f, 1.25f, 1.5f, 2.f};


    @Override
    public int getLayoutId() {
        return R.layout.fragment_speed;
    }

    @Override
    protected void initialize() {

    }

    @Override
    protected void initView() {
        adapter = new SpeedAdapter(baseActivity, speeds);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Without a listener the tap still moves the highlight but no speed is reported.
                if (onSelectSpeedListener != null) {
                    onSelectSpeedListener.onSelectSpeed(speeds[position]);
                }
                adapter.setSelectPosition(position);
            }
        });
    }


    public interface OnSelectSpeedListener {
        void onSelectSpeed(float speed);
    }
}
