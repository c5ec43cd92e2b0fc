/*
 * Shows a feedback dialog for one movie that lists five fixed problem reasons the user can tick in
 * any combination. The Builder constructor builds the reason list once, and the adapter draws it.
 * Item clicks toggle the ticks and recolor the confirm button, and confirm joins the ticked type
 * numbers into one string for MovieManage.movieReport. The list lives in the Builder, so ticks
 * carry over if create is called again on the same Builder. setMovieInfo must be called before
 * confirm is pressed, because the request reads the movie id.
 */
package com.lorvinex.ttkvod.info;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;

import java.util.ArrayList;
import java.util.List;

public class ReportDialog extends Dialog {

	public ReportDialog(Context context) {
		super(context);
	}

	public ReportDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private Context context;
		private MovieInfo movieInfo;
		/**
		 * The array order sets each reason's type code: index i becomes type i+1, so the first
		 * reason is 1 and the last is 5.
		 */
		String[] arr = {"无法播放","无法缓存","影片信息有误","不是国语版或没有字幕","督促小编添加片源",};
		List<ReportInfo> lists;
		
		/**
		 * One row of the reason list. type is the code sent to the server, and isSelect is 0 when
		 * unticked and 1 when ticked.
		 */
		class ReportInfo{
			int type;
			int isSelect;
			String title;
			public int getType() {
				return type;
			}
			public void setType(int type) {
				this.type = type;
			}
			public int getIsSelect() {
				return isSelect;
			}
			public void setIsSelect(int isSelect) {
				this.isSelect = isSelect;
			}
			public String getTitle() {
				return title;
			}
			public void setTitle(String title) {
				this.title = title;
			}
			
		}
		
		/**
		 * Adapter over the Builder's lists. Each row's image comes from isSelect, so the view must
		 * be refreshed after a toggle for the tick to show.
		 */
		class  ReporeAdapter extends BaseAdapter{

			@Override
			public int getCount() {
				return lists.size();
			}

			@Override
			public Object getItem(int position) {
				return lists.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
		
				
				View view = LayoutInflater.from(context).inflate(R.layout.item_report_layout, null);
				
				ImageView selectBox = (ImageView) view.findViewById(R.id.selectBox);
				TextView title = (TextView) view.findViewById(com.selmeno.dlna.R.id.title);
				
				// Any value other than 0 shows the ticked image.
				if(lists.get(position).getIsSelect() == 0){
					selectBox.setImageResource(R.drawable.select_false_icon);
				}else{
					selectBox.setImageResource(R.drawable.select_true_icon);
				}
				
				title.setText(lists.get(position).getTitle());
				
				return view;
			}
			
		}
	
		public Builder setMovieInfo(MovieInfo movieInfo) {
			this.movieInfo = movieInfo;
			return this;
		}


		public Builder(Context context) {
			this.context = context;
			
			// Every reason starts unticked, so the confirm button has nothing to send until a row
			// is clicked.
			lists = new ArrayList<ReportInfo>();
			for (int i = 0; i < arr.length; i++) {
				
				ReportInfo reportInfo = new ReportInfo();
				reportInfo.setIsSelect(0);
				reportInfo.setType(i+1);
				reportInfo.setTitle(arr[i]);
				
				lists.add(reportInfo);
			}
			
			
		

		}

		public ReportDialog create() {
			
			
			final ReportDialog dialog = new ReportDialog(context, R.style.lorvinexDialogBg);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.point_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			
			final ListView listView = (ListView) layout.findViewById(R.id.listView);
			final ReporeAdapter adapter = new ReporeAdapter();
		
			
			

			final Button dialogPositiveButton = (Button) layout.findViewById(R.id.dialogPositiveButton);
			Button dialogNegativeButton = (Button) layout.findViewById(R.id.dialogNegativeButton);	
			
			
			listView.setAdapter(adapter);
			listView.setDividerHeight(0);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// Ticking a row always highlights the confirm button. Unticking first dims it,
					// then the loop restores the highlight if another row is still ticked, so the
					// highlight means at least one reason is selected.
					if(lists.get(position).getIsSelect() == 0){
						lists.get(position).setIsSelect(1);
						dialogPositiveButton.setTextColor(context.getResources().getColor(R.color.text_content_color));
					}else{
						lists.get(position).setIsSelect(0);
						dialogPositiveButton.setTextColor(context.getResources().getColor(R.color.text_shallow_content));
						// Keep the button highlighted while any item is still selected
						for (ReportInfo reportInfo : lists) {
							if(reportInfo.getIsSelect() == 1){
								dialogPositiveButton.setTextColor(context.getResources().getColor(R.color.text_content_color));
								break;
							}
						}
					
					}
					
					// Redraws the rows so the tick images follow the changed isSelect values.
					adapter.notifyDataSetChanged();
					
				}
			});
			
			
			dialogNegativeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialogPositiveButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The ticked types are joined with trailing spaces. For example, ticking the
					// first and fourth rows builds "1 4 ", and trim sends "1 4".
					String type = "";
					
					for (int i = 0; i < lists.size(); i++) {
					
						if(lists.get(i).getIsSelect() == 1){
							type += lists.get(i).getType() + " ";
						}
						
					}
					
					// With nothing ticked the string stays empty, so confirm does nothing and the
					// dialog stays open.
					if(!TextUtils.isEmpty(type.trim())){
						// The dialog closes before the request is sent, so success and failure
						// appear only as messages and a failed report cannot be retried from this
						// dialog.
						dialog.dismiss();
						MovieManage.getInstance().movieReport(movieInfo.getId(), type.trim(), new OnHttpResponseListener() {
							
							@Override
							public void onSucces(Object obj, boolean isCache) {
								BaseEntity baseEntity = (BaseEntity) obj;
								if(baseEntity.getS() == 1){
									TTKVodConfig.showMsg("反馈成功");
								}else{
									TTKVodConfig.showMsg(baseEntity.getErr_str());
								}
								
							}
							
							@Override
							public void onNetDisconnect() {
								TTKVodConfig.showMsg("网络连接失败，反馈未提交");
								
								
							}
							@Override
							public void onError(String obj) {
								TTKVodConfig.showMsg("反馈失败");
								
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
