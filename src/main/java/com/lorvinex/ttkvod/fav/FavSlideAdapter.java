/*
 * Binds favorited MovieInfo items to swipeable rows: each row layout is wrapped in a SlideView,
 * which getView returns and later receives back as convertView. A ViewHolder stored as the
 * SlideView's tag keeps the row's views and the item the row is bound to. An item with an empty
 * name gets a blank row and is completed from UserDataManager. The callback writes fields into the
 * shared list item and redraws only if the row is still bound to it. A delete view in each row
 * reports clicks, with position, item and SlideView, to the listener set through
 * setOnDeleteClickListener.
 */
package com.lorvinex.ttkvod.fav;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.lorvinex.view.SlideView;

import java.util.List;

public class FavSlideAdapter extends BaseAdapter {
BaseActivity activity;
DisplayImageOptions options;
ImageLoader loader;
List<MovieInfo> lists;
/**
 * Read at click time by DeleteClick, so it may be set or replaced after rows exist. While it is
 * null, delete clicks do nothing.
 */
OnDeleteClickListener mOnDeleteClickListener;

public FavSlideAdapter(BaseActivity act, List<MovieInfo> object) {
    activity = act;
    lists = object;
    loader = ImageLoader.getInstance();
    options = activity.application.imageOption();
}

public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
    mOnDeleteClickListener = onDeleteClickListener;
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
    SlideView slideView;
    ViewHolder holder;
    if (convertView == null) {
        View view = activity.getLayoutView(R.layout.item_fav_layout);
        slideView = new SlideView(activity, view);
        holder = new ViewHolder();
        holder.movieFavImage = (ImageView) slideView.findViewById(R.id.movieFavImage);
        holder.favMovieName = (TextView) slideView.findViewById(R.id.favMovieName);
        holder.favMovieTag = (TextView) slideView.findViewById(R.id.favMovieTag);
        holder.favMovieTime = (TextView) slideView.findViewById(R.id.favMovieTime);
        holder.deleteText = slideView.findViewById(R.id.holder);
        holder.movieMark = (TextView) slideView.findViewById(R.id.movieMark);
        slideView.setTag(holder);
    } else {
        // A recycled row is always a SlideView, since this method only ever returns the SlideView
        // it built.
        slideView = (SlideView) convertView;
        holder = (ViewHolder) slideView.getTag();
    }

    holder.boundInfo = movieInfo;
    if (!TextUtils.isEmpty(movieInfo.getName())) {
        initView(holder, movieInfo, position, slideView);
    } else {
        // Stops any image load still running for the previous item and clears the text. This keeps
        // a recycled row from showing the old movie while the fetch is pending.
        loader.cancelDisplayTask(holder.movieFavImage);
        holder.movieFavImage.setImageDrawable(null);
        holder.favMovieName.setText("");
        holder.favMovieTag.setText("");
        holder.favMovieTime.setText("");
        holder.movieMark.setText("");
        final ViewHolder finalHolder = holder;
        final SlideView finalSlideView = slideView;
        // Writes back pic, name, tag, mark and type but not status. Once the name is filled, later
        // binds of this item skip the fetch.
        UserDataManager.getInstance().getMovieInfo(movieInfo.getId(), new UserDataManager.OnMovieResponse() {
            @Override
            public void onMovie(MovieInfo temp) {
                if (temp != null) {
                    movieInfo.setPic(temp.getPic());
                    movieInfo.setName(temp.getName());
                    movieInfo.setTag(temp.getTag());
                    movieInfo.setMark(temp.getMark());
                    movieInfo.setType(temp.getType());
                    AbsListView list = (AbsListView) parent;
                    if (finalHolder.boundInfo == movieInfo) {
                        initView(finalHolder, movieInfo, position, finalSlideView);
                    }
                }
            }
        });
    }
    // Set on every bind, not only on creation, so a recycled row reports its current position and
    // item rather than the ones it was built for.
    holder.deleteText.setOnClickListener(new DeleteClick(position, movieInfo, slideView));

    return slideView;
}


private void initView(ViewHolder holder, MovieInfo movieInfo, int position, SlideView slideView) {
    loader.displayImage(movieInfo.getPic(), holder.movieFavImage, options);
    holder.favMovieName.setText(movieInfo.getName());
    holder.favMovieTag.setText(movieInfo.getTag().trim());
    holder.favMovieTime.setText(ComputingTime.getInitTime("yyyy-MM-dd", movieInfo.getFavTime()));
    // Marks are always built by MovieConfig.initMark here, with no special case for any status.
    MovieConfig.initMark(holder.movieMark, movieInfo);
}

class ViewHolder {
    ImageView movieFavImage;
    TextView favMovieName, favMovieTag, favMovieTime, movieMark;
    View deleteText;
    MovieInfo boundInfo;
}

class DeleteClick implements View.OnClickListener {
    int position;
    MovieInfo movieInfo;
    SlideView slideView;

    public DeleteClick(int p, MovieInfo movieInfo, SlideView slideView) {
        this.position = p;
        this.movieInfo = movieInfo;
        this.slideView = slideView;
    }

    @Override
    public void onClick(View view) {
        if (mOnDeleteClickListener != null) {
            mOnDeleteClickListener.onDelete(position, movieInfo, slideView);
        }
    }
}

/**
 * Receives the position the row had when it was last bound, the item, and the row's SlideView.
 */
public interface OnDeleteClickListener {
    void onDelete(int position, MovieInfo movieInfo, SlideView slideView);
}
}
