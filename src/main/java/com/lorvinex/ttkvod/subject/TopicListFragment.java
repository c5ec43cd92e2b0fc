/*
 * Shows a pull-to-refresh, load-more list of topics of one type, fetched page by page through
 * TopicHttpManage, and opens a detail screen for a tapped topic. The page and flag fields record
 * which request is in flight (flag 1 refresh, 2 load more, 0 the first load), so the response
 * callbacks know which spinner to stop and whether to replace or extend the list. The first
 * request needs both the view and an init() call, and whichever of the two comes second sends it.
 */
package com.lorvinex.ttkvod.subject;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.qpstv.app.R;
import com.lorvinex.basefragment.BaseFragment;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class TopicListFragment extends BaseFragment implements AdapterView.OnItemClickListener, OnHttpResponseListener {
	public static final int TOPIC_TYPE_HOT = 0;
	private RefreshListView cListView;
	private TopicListAdapter cAdapter;
	private List<TopicAble> cTopicAbles;
	public static final String EXTRA_TOPIC_TYPE = "extra_topic_type";
	boolean isInit;
	int type;
	int page = 1;
	int flag = 0;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_hot;
	}

	@Override
	protected void initialize() {
		cTopicAbles = new ArrayList<TopicAble>();
		cAdapter = new TopicListAdapter(baseActivity, cTopicAbles);
	}
	
	

	@Override
	public void setMenuVisibility(boolean menuVisible) {
	}



	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected void initView() {
		cListView = (RefreshListView) findViewById(R.id.listView);

		cListView.setAdapter(cAdapter);
		cListView.setOnItemClickListener(this);
		cListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		cListView.setVerticalScrollBarEnabled(false);
		cListView.setHorizontalScrollBarEnabled(false);
		cListView.setPadding(0, 0, 0, 0);
		// The hot type shows neither the pull header nor the load-more footer.
		if (type == TOPIC_TYPE_HOT) {
			cListView.removeHeaderView();
			cListView.removeFooterView();
		}
		cListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				flag = 1;
				TopicHttpManage.getInstance().requestSpList(type, page, TopicListFragment.this);
			}
			@Override
			public void onLeadMore() {
				flag = 2;
				page++;
				TopicHttpManage.getInstance().requestSpList(type, page, TopicListFragment.this);
			}
		});
		if (isInit) { // init() came before this view
			TopicHttpManage.getInstance().requestSpList(type, page, TopicListFragment.this);
		}
	}
	public void init(){
		try {
			if(!isInit){
				isInit = true;
				debugError("发送专题事件 = "+type);
				// Sent here only if the view already exists; otherwise initView sends it once it
				// sees isInit.
				if (cListView != null) TopicHttpManage.getInstance().requestSpList(type, page, TopicListFragment.this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TopicAble topicAble = (TopicAble) parent.getAdapter().getItem(position);
		// Only positive ids are real topics; ad rows (-3) and other ids open nothing.
		if(topicAble.getId()>0){
			Intent intent = new Intent(baseActivity, TopicDetailActivity.class);
			intent.putExtra("topic_title", topicAble.getTitle());
			intent.putExtra("topic_id", topicAble.getId());
			startActivity(intent);
		}
	}
	@Override
	public void onError(String error) {
		if (flag == 1) {
			cListView.onRefreshComplete();
		} else if (flag == 2) {
			cListView.onLeadMoreComplete();
			// Rolls back the page counter so the next load-more retries the same page.
			page--;
		}
	}

	@Override
	public void onNetDisconnect() {
		onError(null);
	}

	@Override
	public void onSucces(Object response, boolean isCache) {
		// A response for page 1, from a refresh or the first load, replaces the list rather than
		// appending to it.
		if(page==1){
			cTopicAbles.clear();
			cAdapter.notifyDataSetChanged();
		}
		if (flag == 1) {
			cListView.onRefreshComplete();
		} else if (flag == 2) {
			cListView.onLeadMoreComplete();
		}
		HttpListData data = (HttpListData) response;
		if (data.getS() == 1) {
			// An empty or missing page is taken as the end of the data and hides the load-more
			// footer.
			if (data.getD()==null||data.getD().getData()==null||data.getD().getData().size()==0) {
				cListView.removeFooterView();
			} else {
				cTopicAbles.addAll(data.getD().getData());
				cAdapter.notifyDataSetChanged();
			}
		}else{
			// Server errors are shown only for live responses, not for cached ones.
			if (!isCache) {
				baseActivity.showMsg(data.getErr_str());
			}
		}
	}

}
