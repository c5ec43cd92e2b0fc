/*
 * Lists movie categories, each row showing an image, a name and a row of clickable tag chips. A
 * tap on a chip goes by the item's type: 5 opens a topic, 1 to 4 open CateActivity filtered by the
 * chip text, 6 opens a movie, and any other type does nothing.
 */
package com.lorvinex.ttkvod.home;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.entity.MovieCateItem;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.Cate.CateActivity;
import com.lorvinex.ttkvod.subject.TopicDetailActivity;

import java.util.List;

public class CateListAdapter extends BaseAdapter {
    List<MovieCateItem> lists;
    BaseActivity activity;
    DisplayImageOptions options;
    ImageLoader loader;
    public CateListAdapter(BaseActivity activity,List<MovieCateItem> lists)
    {
        this.activity=activity;
        loader=ImageLoader.getInstance();
        this.options=activity.application.imageOption();
        this.lists=lists;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public MovieCateItem getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MovieCateItem movieCatePic=lists.get(position);
        ViewHolder holder;
        // All rows share one layout, so any recycled view already carries a ViewHolder and only a
        // null convertView needs inflating.
        if(convertView==null)
        {
            convertView=activity.getLayoutView(R.layout.item_cate_layout);
            holder=new ViewHolder();
            holder.cateTagsLayout=(LinearLayout) convertView.findViewById(R.id.cateTagsLayout);
            holder.cateImage=(ImageView) convertView.findViewById(R.id.cateImage);
            holder.cateName=(TextView) convertView.findViewById(R.id.cateName);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder) convertView.getTag();
        }
        // Tag chips are rebuilt on every bind because a recycled row still holds the previous
        // item's chips.
        setTags(holder.cateTagsLayout,movieCatePic,movieCatePic.getType());
        loader.displayImage(movieCatePic.getPic(),holder.cateImage,options);
        holder.cateName.setText(movieCatePic.getName());
        return  convertView;
    }

    class ViewHolder{
        LinearLayout cateTagsLayout;
        ImageView cateImage;
        TextView cateName;
    }

    public void setTags(ViewGroup  tag_layout ,final MovieCateItem movieCatePic,final int type)
    {
        // Clearing first keeps chips from piling up when a recycled row is bound again.
        tag_layout.removeAllViews();
        String[] tags=movieCatePic.getTag();
        // The tag array is read without a null check, so each item must supply one, though it may
        // be empty.
        for(int i=0;i<tags.length;i++)
        {
            View textView=LayoutInflater.from(activity).inflate(R.layout.cate_tag_text,null);
            TextView tagText=(TextView) textView.findViewById(R.id.tagText);
            tagText.setText(tags[i]);
            // The chip text is stored as the view's tag so that the click handler can read it back
            // from v.
            tagText.setTag(tags[i]);
            // Captures i for the listener; types 5 and 6 use it to pick the matching entry in
            // getTop_tags, so tags and top tags must line up in the same order.
            final int index=i;
            tagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(type==5)//专题
                    {
                        Intent intent=new Intent(activity,TopicDetailActivity.class);
                        intent.putExtra("topic_id",movieCatePic.getTop_tags().get(index).getId());
                        intent.putExtra("topic_title",movieCatePic.getTop_tags().get(index).getName());
                        activity.startActivity(intent);
                    }else
                    {
                        // For example, with type 2 and tags A and B, tapping B starts CateActivity
                        // with type 2 and tag 'B'. A view without a tag sends an empty string.
                        if(type == 1 || type==2 || type ==3 || type ==4)
                        {
                            Intent intent=new Intent(activity,CateActivity.class);
                            intent.putExtra("type",type);

                            String tag="";
                            if(v!=null && v.getTag()!=null)
                            {
                                tag=String.valueOf(v.getTag());
                            }
                            intent.putExtra("tag",tag);
                            activity.startActivity(intent);
                        }else if(type==6)
                        {
                            // Opens the movie whose id belongs to the top tag at the same index.
                            activity.goMovieInfo(movieCatePic.getTop_tags().get(index).getId());
                        }
                    }
                }
            });
            tag_layout.addView(textView);
        }
    }
}
