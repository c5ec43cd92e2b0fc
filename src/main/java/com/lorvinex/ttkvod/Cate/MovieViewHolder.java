/*
 * Binds one poster tile in a RecyclerView from a MovieInfo. The constructor looks up the child
 * views once and computes a single poster height from the screen width. setData then fills the
 * views on every bind. The package-visible flags isUpShow, isShowPoint and isTop (false, true and
 * false by default) decide the mark text, whether the score shows and whether a rank badge
 * replaces it. Clicking the tile opens the movie's detail through the activity.
 */
package com.lorvinex.ttkvod.Cate;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.comfig.MovieConfig;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.tools.BitmapCondense;
import com.lorvinex.ttkvod.BaseActivity;

public class MovieViewHolder extends RecyclerView.ViewHolder {

    // **内部变量**//
    public static final int FOCUS_IMAGE_WIDTH = 480;
    public static final int FOCUS_IMAGE_HEIGHT = 360;

    /**
     * These evaluate to 180 and 240, the same 3:4 proportion used for the computed tile height.
     */
    public static final int IMAGE_WIDTH = 90 * 2;
    public static final int IMAGE_HEIGHT = 120 * 2;
    // **资源区**//
    public ImageView movieImage;

    public TextView movieName;

    public TextView movieMark;
    public TextView moviePoint;
    public View imageParent;
    public TextView numText;
    public TextView topPoint;
    boolean isShowPoint = true;
    boolean isTop = false;
    View itemView;
    DisplayImageOptions options;
    BaseActivity baseActivity;

    boolean isUpShow = false;

    /**
     * Poster container height in pixels, computed once here and written into the layout params on
     * every bind.
     */
    int height;

    public MovieViewHolder(BaseActivity baseActivity, View itemView) {
        super(itemView);
        this.baseActivity = baseActivity;
        this.itemView = itemView;
        movieImage = (ImageView) itemView.findViewById(R.id.movieImage);
        movieName = (TextView) itemView.findViewById(R.id.movieName);
        movieMark = (TextView) itemView.findViewById(R.id.movieMark);
        moviePoint = (TextView) itemView.findViewById(R.id.moviePoint);
        imageParent = itemView.findViewById(R.id.imageParent);
        numText = (TextView) itemView.findViewById(R.id.numText);
        topPoint = (TextView) itemView.findViewById(R.id.topPoint);
        options = baseActivity.application.imageOption();
        // three posters per row, each with a 3:4 aspect ratio
        int width = (baseActivity.getScreenWidth() - BitmapCondense.DIPtoPX(baseActivity, 20)) / 3;
        // Dividing before multiplying truncates: with a 1080 px screen and 20 dp converting to 60
        // px, the width is (1080 - 60) / 3 = 340, and the height is 340 / 3 * 4 = 113 * 4 = 452
        // rather than 453.
        height = width / 3 * 4;

    }

    public void setData(final MovieInfo movieInfo, int position) {

        // The holder is reused for other items, so each bind starts a new load for the current
        // item's picture with the shared options.
        ImageLoader.getInstance().displayImage(movieInfo.getPic(), movieImage, options);

        movieName.setText(movieInfo.getName());

        // Mutates the existing layout params in place, so every recycled tile gets the same
        // computed height.
        imageParent.getLayoutParams().height = height;

        // When isUpShow is set, a fixed label replaces whatever MovieConfig would put in the mark.
        if (isUpShow) {
            movieMark.setText("即将上映");
        } else {
            MovieConfig.initMark(movieMark, movieInfo);
        }


        imageParent.getLayoutParams().height = height;

        // The score shows only when the flag is on and the point is above zero; a point of 0 hides
        // the view entirely instead of showing "0".
        if (isShowPoint) {
            if (movieInfo.getPoint() > 0) {
                moviePoint.setVisibility(View.VISIBLE);
                moviePoint.setText("" + movieInfo.getPoint());
            } else {
                moviePoint.setVisibility(View.GONE);
            }
        } else {
            moviePoint.setVisibility(View.GONE);
        }

        // Rank mode always hides moviePoint and shows position + 1, so position 0 reads "1"; only
        // positions 0, 1 and 2 get a colour here.
        if (isTop) {
            moviePoint.setVisibility(View.GONE);
            numText.setText("" + (position + 1));
            numText.setVisibility(View.VISIBLE);
            if (position == 0) {
                numText.setBackgroundColor(baseActivity.getResources().getColor(R.color.hot_num_1));
            } else if (position == 1) {
                numText.setBackgroundColor(baseActivity.getResources().getColor(R.color.hot_num_2));
            } else if (position == 2) {
                numText.setBackgroundColor(baseActivity.getResources().getColor(R.color.hot_num_3));
            }


            //小圆点
            topPoint.setVisibility(View.VISIBLE);
            // Unlike moviePoint, this badge shows the score even when it is zero.
            topPoint.setText("" + movieInfo.getPoint());
        }
        // A fresh listener is set on each bind so the click captures the item bound now, not one
        // from an earlier bind.
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                baseActivity.goMovieInfo(movieInfo.getId());
            }
        });

    }
}
