/*
 * Lists an array of playback speeds for a list view and highlights one of them. The constructor
 * marks the index of 1.0, and setSelectPosition moves the mark and redraws. The selection is only
 * a highlight index held here; nothing in this class applies a speed to a player.
 */
package com.lorvinex.ttkvod.play;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvinex.ttkvod.BaseActivity;
import com.qpstv.app.R;

/**
 * The playback speeds (e.g. "1.25X"); the selected one is highlighted. Normal speed (1.0) starts
 * selected.
 */
public class SpeedAdapter extends BaseAdapter {

    private BaseActivity activity;
    private float[] speeds;
    /**
     * -1 means no row is highlighted, and it stays so if the array holds no exact 1.0. If 1.0
     * appears twice, the later index wins because the loop does not stop.
     */
    private int selectPosition = -1;

    public SpeedAdapter(BaseActivity activity, float[] speeds) {
        this.activity = activity;
        this.speeds = speeds;
        for (int i = 0; i < speeds.length; i++) {
            if (speeds[i] == 1.f)
                selectPosition = i;
        }
    }

    /**
     * Any int is accepted; a value outside 0..count-1 leaves no row highlighted.
     * notifyDataSetChanged makes the list call getView again, so the colour moves.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return speeds.length;
    }

    @Override
    public Object getItem(int position) {
        return speeds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = activity.getLayoutView(R.layout.item_speed);
        TextView speedText = (TextView) convertView.findViewById(R.id.speedText);
        // Float concatenation prints 1.25 as "1.25X" and 1.0 as "1.0X".
        speedText.setText(speeds[position] + "X");
        // Rows are recycled, so both branches set a colour. The other rows get white (0xFFFFFFFF);
        // otherwise a reused view would keep the old highlight.
        speedText.setTextColor(position == selectPosition
                ? activity.getResources().getColor(R.color.home_tab_selected) : 0xFFFFFFFF);
        return convertView;
    }
}
