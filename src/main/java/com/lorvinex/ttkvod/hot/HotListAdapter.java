/*
 * Binds a list of MovieInfo to rows showing a poster, a name, actors, a type, a mark and a score.
 * The list is kept by reference and read on every call, so callers change it and then call
 * notifyDataSetChanged. isShowPoint selects the mode: with 0, the first three rows get colored
 * rank badges numbered 1 to 3, and any other value hides the badges everywhere.
 */
package com.lorvinex.ttkvod.hot;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.comfig.MovieConfig;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.List;

public class HotListAdapter extends BaseAdapter {

    BaseActivity activity;
    List<MovieInfo> lists;

    ImageLoader loader;
    DisplayImageOptions options;
    int isShowPoint = 0;

    /**
     * Image options are taken once from the activity's application and shared by all rows.
     */
    public HotListAdapter(BaseActivity activity, List<MovieInfo> lists, int isShowPoint) {
        this.activity = activity;
        this.lists = lists;
        loader = ImageLoader.getInstance();
        options = activity.application.imageOption();
        this.isShowPoint = isShowPoint;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public MovieInfo getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the movie ids, not the positions.
        return lists.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MovieInfo movieInfo = lists.get(position);
        ViewHolder holder = null;
        // A holder is created only when a row is inflated. A recycled row keeps the last state of
        // its children, which is why each branch below sets visibility explicitly.
        if (convertView == null) {
            convertView = activity.getLayoutView(R.layout.item_find_hot_layout);
            holder = new ViewHolder();
            holder.movieFavImage = (ImageView) convertView.findViewById(R.id.movieFavImage);
            holder.favMovieName = (TextView) convertView.findViewById(R.id.favMovieName);
            holder.favMovieTag = (TextView) convertView.findViewById(R.id.favMovieTag);
            holder.favMovieTime = (TextView) convertView.findViewById(R.id.favMovieTime);
            holder.movieMark = (TextView) convertView.findViewById(R.id.movieMark);
            holder.numText = (TextView) convertView.findViewById(R.id.numText);
            holder.moviePoint = (TextView) convertView.findViewById(R.id.moviePoint);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.favMovieName.setText(movieInfo.getName());

        loader.displayImage(movieInfo.getPic(), holder.movieFavImage, options);

        // The mark label is hidden for an empty mark before MovieConfig.initMark is applied to it.
        if (TextUtils.isEmpty(movieInfo.getMark())) {
            holder.movieMark.setVisibility(View.GONE);
        } else {
            holder.movieMark.setVisibility(View.VISIBLE);
        }
        MovieConfig.initMark(holder.movieMark, movieInfo);
        holder.favMovieTag.setText("主演：" + movieInfo.getActors());
        holder.favMovieTime.setVisibility(View.VISIBLE);
        holder.favMovieTime.setText("类型：" + movieInfo.getTag());

        // For example, position 0 shows "1" on hot_num_1, position 2 shows "3" on hot_num_3, and
        // position 3 hides the badge.
        if (isShowPoint == 0) {
            if (position <= 2) {
                holder.numText.setText("" + (position + 1));
                holder.numText.setVisibility(View.VISIBLE);
                if (position == 0) {
                    holder.numText.setBackgroundColor(activity.getResources().getColor(R.color.hot_num_1));
                } else if (position == 1) {
                    holder.numText.setBackgroundColor(activity.getResources().getColor(R.color.hot_num_2));
                } else if (position == 2) {
                    holder.numText.setBackgroundColor(activity.getResources().getColor(R.color.hot_num_3));
                }
            } else {
                holder.numText.setVisibility(View.GONE);
            }
        } else {
            holder.numText.setVisibility(View.GONE);
        }
        // A score of 0 hides the label instead of showing "0".
        if (movieInfo.getPoint() == 0) {
            holder.moviePoint.setVisibility(View.GONE);
        } else {
            holder.moviePoint.setVisibility(View.VISIBLE);
            holder.moviePoint.setText("" + movieInfo.getPoint());
        }

        return convertView;
    }

    /**
     * Caches child view lookups so each recycled row finds them only once.
     */
    class ViewHolder {
        ImageView movieFavImage;
        TextView favMovieName;
        TextView favMovieTag;
        TextView favMovieTime;
        TextView movieMark;
        TextView moviePoint;
        TextView numText;
    }
}
