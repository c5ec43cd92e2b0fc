/*
 * Renders the ranking rows below the header from the list it shares with LvRankActivity. Each row
 * shows its rank, nickname, level as "Lv.N" and growth value, and rows are reused through a view
 * holder stored in the view's tag.
 */
package com.lorvinex.ttkvod.lv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.entity.TTKAccount;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.List;

public class LvRankAdapter extends BaseAdapter {

    BaseActivity baseActivity;
    List<TTKAccount> lists;

    public LvRankAdapter(BaseActivity baseActivity, List<TTKAccount> lists) {
        this.baseActivity = baseActivity;
        this.lists = lists;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every position, so callers get no row data
     * through these.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Every row uses the same layout, so any recycled view already carries a ViewHolder tag
        // and is reused without a type check.
        if (view == null) {
            holder = new ViewHolder();
            view = baseActivity.getLayoutView(R.layout.item_lv_rank);
            holder.rankNum = (TextView) view.findViewById(R.id.rankNum);
            holder.userName = (TextView) view.findViewById(R.id.userName);
            holder.userLvText = (TextView) view.findViewById(R.id.userLvText);
            holder.userLvNum = (TextView) view.findViewById(R.id.userLvNum);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        TTKAccount userInfo = lists.get(i);

        // ranks 1-3 are shown in the header, so the list starts at 4
        holder.rankNum.setText((i + 4) + "");
        holder.userName.setText(userInfo.getNickname());
        holder.userLvText.setText("Lv." + userInfo.getLevel());
        holder.userLvNum.setText(userInfo.getGrowth_value() + "");
        return view;
    }

    class ViewHolder {
        TextView rankNum;
        TextView userName;
        TextView userLvText;
        TextView userLvNum;

    }


}
