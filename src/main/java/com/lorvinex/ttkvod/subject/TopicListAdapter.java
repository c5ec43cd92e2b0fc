/*
 * Binds a list of TopicAble items to ListView rows, each showing a wide banner, title, date, view
 * count and movie count, or an ad container instead. Banner height is computed once from the
 * screen width in the constructor. getView reuses recycled rows through a tagged holder and resets
 * visibility on every call, because a row last used for an ad (id -3) may come back for a normal
 * topic. The list is held by reference, so its owner edits it and then calls notifyDataSetChanged.
 */
package com.lorvinex.ttkvod.subject;

import android.content.Context;
import android.content.res.Resources;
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
import com.lorvinex.tools.ComputingTime;
import com.lorvinex.ttkvod.BaseActivity;

import java.text.DecimalFormat;
import java.util.List;

public class TopicListAdapter extends BaseAdapter {
	private ImageLoader cImgLoader;
	private Context ctx;
	private List<TopicAble> cListData;
	private DisplayImageOptions cImgOptions;
	private int cTopicImageHeight;
	private int cTopicItemHeight;
	private int cTopicItemAdBpd;
	public TopicListAdapter(BaseActivity activity, List<TopicAble> listData) {
		this.ctx = activity;
		this.cListData = listData;
		this.cImgLoader = ImageLoader.getInstance();
		this.cImgOptions = activity.application.imageOption();
		Resources res = ctx.getResources();
		// 加载专题首页高度
		int topicImgWidth = res.getDisplayMetrics().widthPixels;
		// The banner keeps a 960:360 aspect across the full screen width, with integer division; a
		// 1080 px wide screen gives 1080*360/960 = 405 px.
		cTopicImageHeight = topicImgWidth * 360 / 960;
		cTopicItemHeight = res.getDimensionPixelSize(R.dimen.topic_item_top_side);
		cTopicItemHeight += cTopicImageHeight;
		cTopicItemHeight += res.getDimensionPixelSize(R.dimen.topic_item_bot_desc);
		cTopicItemAdBpd = res.getDimensionPixelSize(R.dimen.topic_item_ad_bpd);
	}

	@Override
	public int getCount() {
		return cListData.size();
	}

	@Override
	public Object getItem(int position) {
		return cListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_in_topic_list, null);
			holder = new ViewHolder();
			holder.cDescLabel = (TextView) convertView.findViewById(R.id.label_topic_desc);
			holder.numView = (TextView) convertView.findViewById(R.id.numView);
			holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
			holder.movieNumText = (TextView) convertView.findViewById(R.id.movieNumText);
			holder.cTopicImg = (ImageView) convertView.findViewById(R.id.img_topic);
			LinearLayout.LayoutParams topicImgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cTopicImageHeight);
			holder.cTopicImg.setLayoutParams(topicImgParams);
			holder.cAdContainer = (LinearLayout) convertView.findViewById(R.id.ll_ad_container);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.cTopicImg.setVisibility(View.VISIBLE);
		holder.cDescLabel.setVisibility(View.VISIBLE);
		holder.cAdContainer.setVisibility(View.GONE);

		TopicAble itemData = cListData.get(position);
		
		
		holder.timeText.setText(ComputingTime.getInitTime("yyyy-MM-dd", itemData.getTime()));
		holder.movieNumText.setText(String.valueOf(itemData.getMovieNum()));
		String numString;
		// Counts under 10000 show as plain digits; larger ones are shown in units of 10000 with
		// two decimals and a 万 suffix, e.g. 12345 becomes 1.2345 and formats as 1.23万.
		if(itemData.getView()<10000){
			numString = itemData.getView()+"";
		}else{
			float n = itemData.getView()/10000f;
			DecimalFormat fnum = new DecimalFormat("##0.00");
			numString = fnum.format(n)+"万";
		}
		holder.numView.setText(numString);
		
		// A row that last held an ad (cId == -3) but now shows another item drops the views left
		// in its ad container.
		if (itemData.getId() != -3 && holder.cId == -3) {
			holder.cAdContainer.removeAllViews();
		}
		// Positive ids are real topics and load their image and title; id -3 switches the row to
		// the ad container; other ids get no image or title set here.
		if (itemData.getId() > 0) {
			cImgLoader.displayImage(itemData.getPicUrl(), holder.cTopicImg, cImgOptions);
			holder.cDescLabel.setText(itemData.getTitle());
		} else if (itemData.getId() == -3) {
			holder.cTopicImg.setVisibility(View.GONE);
			holder.cDescLabel.setVisibility(View.GONE);
			holder.cAdContainer.setVisibility(View.VISIBLE);
			if (holder.cId == -3) {
			}

		}
		// Remembered so the next reuse of this row can tell whether it last showed an ad.
		holder.cId = itemData.getId();
		return convertView;
	}

	private class ViewHolder {
		ImageView cTopicImg;
		TextView cDescLabel;
		TextView numView;
		TextView timeText;
		TextView movieNumText;
		LinearLayout cAdContainer;
		int cId;
	}
}
