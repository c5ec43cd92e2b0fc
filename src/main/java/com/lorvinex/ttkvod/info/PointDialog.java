/*
 * Shows a rating dialog for one movie. A star bar updates a hint text as the user picks stars, and
 * the confirm button sends the rating, doubled into a 10-point score, through MovieManage.
 * setMovieInfo must be called before create, because create reads the movie's name and later its
 * id. Only a response with status 1 marks the movie as rated and closes the dialog; every other
 * outcome shows a message and leaves it open.
 */
package com.lorvinex.ttkvod.info;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;

public class PointDialog extends Dialog {

	public PointDialog(Context context) {
		super(context);
	}
	
	public PointDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private Context context;
		private MovieInfo movieInfo;
	
		public Builder setMovieInfo(MovieInfo movieInfo) {
			this.movieInfo = movieInfo;
			return this;
		}


		public Builder(Context context) {
			this.context = context;

		}

		public PointDialog create() {
			final PointDialog dialog = new PointDialog(context, R.style.lorvinexDialogBg);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.comment_dialog_layout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			final TextView textView = (TextView) layout
					.findViewById(R.id.pointDesText);
			TextView button2 = (TextView) layout
					.findViewById(com.selmeno.dlna.R.id.title);

			button2.setText("给" + movieInfo.getName() + "打分");
			
			View comfinBtn = layout.findViewById(R.id.comfinBtn);
			final RatingBar ratingBar = (RatingBar) layout.findViewById(R.id.ponitBar);
			ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					// Only whole-star values match a branch, so a fractional rating such as 2.5
					// leaves the previous hint in place. Each hint names the score a confirm would
					// send, which is stars times two.
					if(rating == 0.0f){
						textView.setText("最少选择一颗星");
					}else if(rating ==1.0f){
						textView.setText("2分太差了");
					}else if(rating ==2.0f){
						textView.setText("4分一般般啦。");
					}else if(rating ==3.0f){
						textView.setText("6分还不错哦~");
					}else if(rating ==4.0f){
						textView.setText("8分值得一看！");
					}else if(rating ==5.0f){
						textView.setText("10分一定要看！");
					}
				}
			});
			
			comfinBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A zero rating is ignored, so nothing is sent and the dialog stays open.
					if(ratingBar.getRating() != 0.0f){
						// Stars map to a 10-point score
						int point = (int) (ratingBar.getRating()*2);
						// For example, 4 stars send point 8 and 3.5 stars send 7.
						MovieManage.getInstance().point(movieInfo.getId(), point, new OnHttpResponseListener() {
							
							@Override
							public void onSucces(Object obj, boolean isCache) {
								BaseEntity baseEntity = (BaseEntity) obj;
								// Status 1 means the score was accepted. is_point is set on the
								// shared MovieInfo so other holders of that object can see the
								// movie was rated, and only then is the dialog dismissed;
								// otherwise the server's error string is shown.
								if(baseEntity.getS() == 1){
									movieInfo.setIs_point(1);
									TTKVodConfig.showMsg("评分成功");
									dialog.dismiss();
								}else{
									TTKVodConfig.showMsg(baseEntity.getErr_str());
								}
								
							}
							
							@Override
							public void onNetDisconnect() {
								// Network loss and errors only show a message and keep the dialog
								// open, so the user can confirm again.
								TTKVodConfig.showMsg("网络连接失败，评分未提交");
								
								
							}
							@Override
							public void onError(String obj) {
								TTKVodConfig.showMsg("评分失败，请稍后重试");
								
							}
						});
					}
					
				}
			});
			


			dialog.setContentView(layout);
			return dialog;
		}
	}

}
