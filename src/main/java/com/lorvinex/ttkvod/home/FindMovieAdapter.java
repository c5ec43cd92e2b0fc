/*
 * Backs the discovery screen's category grid: each cell shows the type text of one MovieInfo and a
 * background colour chosen by its position. getView inflates a new layout on every call, and
 * getItem and getItemId return null and 0. Callers that need the tapped entry read the backing
 * list by position, as FindFragment does.
 */
package com.lorvinex.ttkvod.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.List;

/**
 * 发现界面-分类
 */
public class FindMovieAdapter extends BaseAdapter {
    BaseActivity baseActivity;
    List<MovieInfo> lists;
    public FindMovieAdapter(BaseActivity baseActivity,List<MovieInfo> lists){
        this.baseActivity=baseActivity;
        this.lists=lists;
    }
    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a fresh cell and nothing carries over
        // from an earlier position.
        View view=baseActivity.getLayoutView(R.layout.item_find_movie_layout);
        ImageView imageView=(ImageView) view.findViewById(R.id.imageView);
        TextView titleText=(TextView) view.findViewById(R.id.titleText);
        TextView nameText=(TextView) view.findViewById(R.id.nameText);
        View bgLayout=view.findViewById(R.id.bgLayout);
        MovieInfo movieInfo=lists.get(position);
        titleText.setText(MovieInfo.getTypeText(movieInfo.getType()));
        // Colours follow the position, not the type. Positions 0 to 5 map to cate_color_1 through
        // cate_color_6, and any higher position keeps the layout's default background.
        switch (position){
            case 0:
                bgLayout.setBackgroundColor(baseActivity.getResources().getColor(R.color.cate_color_1));
                break;
            case 1:
                bgLayout.setBackgroundColor(baseActivity.getResources().getColor(R.color.cate_color_2));
                break;
            case 2:
                bgLayout.setBackgroundColor(baseActivity.getResources().getColor(R.color.cate_color_3));
                break;
            case 3:
                bgLayout.setBackgroundColor(baseActivity.getResources().getColor(R.color.cate_color_4));
                break;
            case 4:
                bgLayout.setBackgroundColor(baseActivity.getResources().getColor(R.color.cate_color_5));
                break;
            case 5:
                bgLayout.setBackgroundColor(baseActivity.getResources().getColor(R.color.cate_color_6));
                break;
        }
        return view;
    }
}
