/*
 * Adapts a list of TrailerInfo to rows of NewViewHolder inflated from item_new_layout, passing the
 * adapter's current type to every bind.
 */
package com.lorvinex.ttkvod.Cate;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.qpstv.app.R;
import com.lorvinex.entity.TrailerInfo;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.home.NewViewHolder;

import java.util.List;

public class NewRecyleAdapter extends RecyclerView.Adapter<NewViewHolder> {
    BaseActivity baseActivity;
    /**
     * Stored as passed in; getItemCount and onBindViewHolder read it live on every call.
     */
    List<TrailerInfo> lists;
    int type;

    /**
     * Only rows bound after this call see the new type; rows already on screen keep the old one
     * until they are rebound.
     */
    public void setType(int type) {
        this.type = type;
    }

    public NewRecyleAdapter(BaseActivity baseActivity, List<TrailerInfo> lists) {
        this.baseActivity = baseActivity;
        this.lists = lists;
    }

    @Override
    public NewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = baseActivity.getLayoutView(R.layout.item_new_layout);
        NewViewHolder newViewHolder = new NewViewHolder(baseActivity, convertView);
        return newViewHolder;
    }

    @Override
    public void onBindViewHolder(NewViewHolder holder, int position) {
        // The holder is passed to its own setData together with the item and the type.
        holder.setData(holder, lists.get(position), type);
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }
}
