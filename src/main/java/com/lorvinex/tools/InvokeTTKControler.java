/*
 * Opens an app screen from an external link by reading the "res" query parameter and its matching
 * id or name. It builds one Intent for the search, movie detail or topic detail screen. The Intent
 * is started either alone or after the main screen, so that pressing back returns home.
 */
package com.lorvinex.tools;

import android.content.Intent;
import android.net.Uri;

import com.qpstv.app.R;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.MainActivity;
import com.lorvinex.ttkvod.info.MovieBaseActivity;
import com.lorvinex.ttkvod.search.SearchActivity;
import com.lorvinex.ttkvod.subject.TopicDetailActivity;

/**
 * 处理第三方调用APP逻辑
 */
public class InvokeTTKControler {

	private final static boolean DEBUG = false;
	
	/**
	 * 调用本应用
	 */
	public static void InvokeTTKVOD(BaseActivity mBaseActivity, Uri uri,boolean isBackHome) throws UnsupportedOperationException{
		/*
		 * 参数示例 : res=spDetail&spid=...
		 * res=movieInfo&mid=...
		 * res=search&name=...
		 */
		String resString = uri.getQueryParameter("res");
		// A null "res" parameter makes the String switch throw NullPointerException.
		String resValue = "";	
		String content = "";
		Intent contentIntent = new Intent();
    	
			switch (resString) {
			case "search":
				resValue = "searchName";
				content = uri.getQueryParameter("name");
				contentIntent.setClass(mBaseActivity, SearchActivity.class);
				contentIntent.putExtra(resValue, content);
				break;
			case "movieInfo":
				resValue = "movieId";
				// The "mid" and "spid" values must be decimal integers, or Integer.parseInt throws
				// NumberFormatException.
				content = uri.getQueryParameter("mid");
				contentIntent.setClass(mBaseActivity, MovieBaseActivity.class);
				contentIntent.putExtra(resValue, Integer.parseInt(content));
				contentIntent.putExtra("isCanPlay", 1);
				
				break;
			case "spDetail":
				resValue = "topic_id";
				content = uri.getQueryParameter("spid");
				contentIntent.setClass(mBaseActivity, TopicDetailActivity.class);
				contentIntent.putExtra(resValue, Integer.parseInt(content));
				
				break;
			default:
				break;
			}
    		
			// startActivities puts the main screen under the target, so back leads to the home tab
			// chosen by setMenuId.
			if(isBackHome){//只支持一级页面跳转，当需要返回主页时，提前启动首页
				Intent mainIntent = new Intent(mBaseActivity,MainActivity.class);
				mBaseActivity.application.setMenuId(R.id.indexRadio);
				Intent[]  intents= new Intent[]{mainIntent,contentIntent};
				mBaseActivity.startActivities(intents);
			}else{
				mBaseActivity.startActivity(contentIntent);
			}
			
	}
	
}
