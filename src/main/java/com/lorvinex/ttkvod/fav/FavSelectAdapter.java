/*
 * Binds a list of favorited MovieInfo items to rows that show poster, name, tag, favorite date and
 * a mark, plus a checkbox area that appears only in selection mode. getView inflates or reuses a
 * row and its ViewHolder, then fills the row through initView. An item whose name is empty is
 * drawn at once with the fields it holds. It is then completed from UserDataManager: the callback
 * writes the fetched fields back into the shared list item and redraws only if the recycled row
 * still shows that item. The isSelect flag is shared by all rows and is read each time a row is
 * filled.
 */
package com.lorvinex.ttkvod.fav;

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
import com.lorvinex.tools.ComputingTime;
import com.lorvinex.tools.UserDataManager;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.List;

public class FavSelectAdapter extends BaseAdapter {
BaseActivity activity;
DisplayImageOptions options;
ImageLoader loader;
List<MovieInfo> lists;

public FavSelectAdapter(BaseActivity act, List<MovieInfo> object) {
    activity = act;
    lists = object;
    loader = ImageLoader.getInstance();
    options = activity.application.imageOption();
}

/**
 * Selection mode flag: 1 shows the checkbox area on every row, and any other value hides it.
 * setIsSelect only stores the value, so rows already on screen change only when the list redraws
 * them.
 */
int isSelect = 0;

public void setIsSelect(int select) {
    isSelect = select;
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
    return position;
}

@Override
public View getView(final int position, View convertView, final ViewGroup parent) {
    final MovieInfo movieInfo = lists.get(position);
    ViewHolder holder;
    if (convertView == null) {
        convertView = activity.getLayoutView(R.layout.item_select_fav_layout);
        holder = new ViewHolder();
        holder.movieFavImage = (ImageView) convertView.findViewById(R.id.movieFavImage);
        holder.favMovieName = (TextView) convertView.findViewById(R.id.favMovieName);
        holder.favMovieTag = (TextView) convertView.findViewById(R.id.favMovieTag);
        holder.favMovieTime = (TextView) convertView.findViewById(R.id.favMovieTime);
        holder.movieMark = (TextView) convertView.findViewById(R.id.movieMark);
        holder.selectLayout = convertView.findViewById(R.id.selectLayout);
        holder.selectBox = (ImageView) convertView.findViewById(R.id.selectBox);
        convertView.setTag(holder);
    } else {
        holder = (ViewHolder) convertView.getTag();
    }
    // Records which item this possibly recycled row now shows. The async callback compares against
    // it, so a late response for an earlier item does not overwrite the row.
    holder.boundMovie = movieInfo;

    if (!TextUtils.isEmpty(movieInfo.getName())) {
        initView(holder, movieInfo, position);
    } else {
        final ViewHolder finalHolder = holder;
        initView(finalHolder, movieInfo, position);
        // Fields copied here stay in the list item. Once the name is filled, the next getView for
        // this position takes the first branch and does not fetch again.
        UserDataManager.getInstance().getMovieInfo(movieInfo.getId(), new UserDataManager.OnMovieResponse() {
            @Override
            public void onMovie(MovieInfo temp) {
                if (temp != null) {
                    movieInfo.setPic(temp.getPic());
                    movieInfo.setName(temp.getName());
                    movieInfo.setTag(temp.getTag());
                    movieInfo.setMark(temp.getMark());
                    movieInfo.setType(temp.getType());
                    movieInfo.setStatus(temp.getStatus());
                    if (finalHolder.boundMovie == movieInfo) {
                        initView(finalHolder, movieInfo, position);
                    }
                }
            }
        });
    }
    return convertView;
}


private void initView(ViewHolder holder, MovieInfo movieInfo, int position) {
    loader.displayImage(movieInfo.getPic(), holder.movieFavImage, options);
    holder.favMovieName.setText(movieInfo.getName());
    holder.favMovieTag.setText(movieInfo.getTag().trim());
    holder.favMovieTime.setText(ComputingTime.getInitTime("yyyy-MM-dd", movieInfo.getFavTime()));
    // Status 3 gets a fixed label in place of the mark built by MovieConfig.initMark.
    if (movieInfo.getStatus() == 3) {
        holder.movieMark.setText("即将上映");
    } else {
        MovieConfig.initMark(holder.movieMark, movieInfo);
    }
    if (isSelect == 1) {
        holder.selectLayout.setVisibility(View.VISIBLE);
        // An isFavSelect of 0 shows the unchecked icon, and any other value shows the checked one.
        if (movieInfo.getIsFavSelect() == 0) {
            holder.selectBox.setImageResource(R.drawable.select_false_icon);
        } else {
            holder.selectBox.setImageResource(R.drawable.select_true_icon);
        }
    } else {
        holder.selectLayout.setVisibility(View.GONE);
    }

}

class ViewHolder {
    ImageView movieFavImage, selectBox;
    TextView favMovieName, favMovieTag, favMovieTime, movieMark;
    View selectLayout;
    MovieInfo boundMovie;
}
}
