/*
 * Renders MovieInfo items as grid cells with poster, name, mark, score and an optional ranking
 * badge, reusing cell views through a ViewHolder kept in the view tag. Three flags change the
 * cells: isUpShow replaces the mark text, isShowPoint controls the score, and isTop turns cells
 * into a numbered ranking. Cell height is computed once in the constructor for three columns with
 * a 3:4 shape.
 */
package com.lorvinex.ttkvod.home;

import android.graphics.drawable.Drawable;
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
import com.lorvinex.tools.BitmapCondense;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.List;

/**
 * 电影列表 网格
 */
public class MovieGridAdapter extends BaseAdapter {

    BaseActivity activity;
    List<MovieInfo> lists;
    ImageLoader loader;
    int height;
    DisplayImageOptions options;
    /**
     * By default the score is shown, the mark comes from MovieConfig and ranking mode is off.
     */
    boolean isShowPoint = true;
    boolean isTop = false;
    public MovieGridAdapter(BaseActivity activity,List<MovieInfo> lists){
        this.activity=activity;
        this.lists=lists;
        loader=ImageLoader.getInstance();
        options=activity.application.imageOption();
        // Screen width minus 20dp, shared by three columns. Integer division rounds down at each
        // step: with 1080px and 20dp = 60px, width = 1020/3 = 340, and height = 340/3*4 = 113*4 =
        // 452 instead of 453.
        int width=(activity.getScreenWidth()-BitmapCondense.DIPtoPX(activity,20))/3;
        height=width/3*4;
    }

    boolean isUpShow = false;

    /**
     * These setters take effect on the next getView, so a grid already on screen needs
     * notifyDataSetChanged to redraw.
     */
    public void setUpShow(boolean isUpShow) {
        this.isUpShow = isUpShow;
    }

    public void setShowPoint(boolean isShowPoint) {
        this.isShowPoint = isShowPoint;
    }

    public void setTop(boolean isTop) {
        this.isTop = isTop;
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
        return lists.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MovieInfo movieInfo=lists.get(position);
        ViewHolder holder=null;
        // The holder is created only when a new cell is inflated; a recycled cell reuses the views
        // it already looked up.
        if(convertView==null){
            convertView=activity.getLayoutView(R.layout.item_movie_grid);
            holder=new ViewHolder();
            holder.movieImage=(ImageView) convertView.findViewById(R.id.movieImage);
            holder.movieName=(TextView) convertView.findViewById(R.id.movieName);
            holder.movieMark=(TextView) convertView.findViewById(R.id.movieMark);
            holder.moviePoint=(TextView) convertView.findViewById(R.id.moviePoint);
            holder.imageParent=convertView.findViewById(R.id.imageParent);
            holder.numText=(TextView) convertView.findViewById(R.id.numText);
            holder.topPoint=(TextView) convertView.findViewById(R.id.topPoint);
            // Saves the layout's original numText background as a ConstantState so that later
            // rebinds can restore it after a recycled cell was recoloured for ranks 1 to 3.
            Drawable numBg=holder.numText.getBackground();
            holder.numBackground=numBg==null?null:numBg.getConstantState();

            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        loader.displayImage(movieInfo.getPic(),holder.movieImage,options);

        holder.movieName.setText(movieInfo.getName());
        holder.imageParent.getLayoutParams().height = height;

        if(isUpShow){
            holder.movieMark.setText("即将上映");
        }else{
            MovieConfig.initMark(holder.movieMark,movieInfo);
        }

        holder.imageParent.getLayoutParams().height=height;
        // The score shows only when it is positive; a point of 0 stays hidden even when
        // isShowPoint is true.
        if(isShowPoint && movieInfo.getPoint()>0){
            holder.moviePoint.setVisibility(View.VISIBLE);
            holder.moviePoint.setText(""+movieInfo.getPoint());
        }else{
            holder.moviePoint.setVisibility(View.GONE);
        }

        // In ranking mode the score moves from moviePoint to topPoint, whatever isShowPoint says.
        // The badge shows position plus one, so position 0 shows "1".
        if(isTop){
            holder.moviePoint.setVisibility(View.GONE);
            holder.numText.setText(""+(position+1));
            holder.numText.setVisibility(View.VISIBLE);
            // Only ranks 1 to 3 get their own colour; from rank 4 on, the layout's background is
            // restored.
            if(position==0){
                holder.numText.setBackgroundColor(activity.getResources().getColor(R.color.hot_num_1));
            }else if(position==1){
                holder.numText.setBackgroundColor(activity.getResources().getColor(R.color.hot_num_2));
            }else if(position==2){
                holder.numText.setBackgroundColor(activity.getResources().getColor(R.color.hot_num_3));
            }else{
                // newDrawable gives each cell its own drawable instead of sharing one instance
                // between cells.
                holder.numText.setBackgroundDrawable(holder.numBackground==null?null:holder.numBackground.newDrawable());
            }
            holder.topPoint.setVisibility(View.VISIBLE);
            holder.topPoint.setText(""+movieInfo.getPoint());
        }


        return convertView;
    }

    /**
     * One per inflated cell; it is stored as the view's tag, so getView skips findViewById on
     * recycled cells.
     */
    class ViewHolder{
        public ImageView movieImage;
        public TextView movieMark;
        public TextView movieName;
        public TextView moviePoint;
        public View imageParent;

        public TextView numText;
        public TextView topPoint;
        public Drawable.ConstantState numBackground;
    }



}
