/*
 * Shows each ClingDevice held by the ArrayAdapter as one row with its friendly name. Devices come
 * and go through the ArrayAdapter's own methods, and rows are reused.
 */
package com.lorvinex.ttkvod.tvdlna;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorvinex.ttkvod.BaseActivity;
import com.qpstv.app.R;
import com.selmeno.dlna.entity.ClingDevice;

/**
 * The DLNA renderers found on the network, shown by name.
 */
public class DevicesAdapter extends ArrayAdapter<ClingDevice> {

    private BaseActivity activity;

    public DevicesAdapter(BaseActivity activity) {
        // Resource 0 is passed because getView inflates its own row and never uses a default
        // layout.
        super(activity, 0);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = activity.getLayoutView(R.layout.item_dlna_device);
        TextView name = (TextView) convertView.findViewById(R.id.deviceName);
        ClingDevice device = getItem(position);
        // Any link from device to details may be null; such a device then shows empty text instead
        // of throwing. The text is always set, so a reused row never keeps an old name.
        String text = "";
        if (device != null && device.getDevice() != null && device.getDevice().getDetails() != null)
            text = device.getDevice().getDetails().getFriendlyName();
        name.setText(text);
        return convertView;
    }
}
