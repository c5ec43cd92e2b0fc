/*
 * Builds and sends the comment requests: listing, adding, praising and deleting comments, and
 * listing or uploading GIFs. Each method fills a parameter map, turns it into a URL from the
 * comment (or user) base plus an action path, and hands it to request helpers inherited from
 * XyHttpManage. The older methods wrap the caller's listener so the raw response string is parsed
 * with pareData into an entity before onSucces. The newer ones pass the target entity class to
 * requestGetHttp or requestPostHttp instead. Action paths for several calls come from the dynamic
 * config's function handler, captured once when the singleton is first created.
 */
package com.lorvinex.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Request;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.AddComment;
import com.lorvinex.entity.AvatarData;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.CommentDetailData;
import com.lorvinex.entity.FuncationHandler;
import com.lorvinex.entity.GIfListData;
import com.lorvinex.entity.Praise;
import com.lorvinex.tools.BitmapUtils;
import com.lorvinex.ttkvod.TTKApplication;
import com.lorvinex.ttkvod.usercomment.MovieCommentListData;

import java.util.HashMap;
import java.util.Map;

public class CommentManage extends XyHttpManage {
	private static CommentManage mCommentManage;
	/**
	 * Comment action paths from the dynamic config, read only on the first getInstance call, so
	 * the config must already be loaded by then; later config updates are not seen through this
	 * field.
	 */
	private static FuncationHandler funcationHandler;
	
	public static CommentManage getInstance(){
		if(mCommentManage==null){
			// Built lazily with the application held by the base class; every later call returns
			// this same instance.
			mCommentManage=new CommentManage(mApplication);
			funcationHandler=TTKVodConfig.getDynamicConfig().getFunction_handler();
		}
		return mCommentManage;
	}

	public CommentManage(TTKApplication mApplication) {
		super(mApplication);
	}
	
	
	/**
	 * Fetches one page of ten comments for movie mid, paging by maxid; id 0 stands for the first
	 * page.
	 */
	public void infoCommentList(int id,int mid,final OnHttpResponseListener listener){
		// Starts from the URL helper's default parameter map, where the other methods start from
		// an empty map.
		Map<String, Object> parmaMap=LorviNexUrl.getParamsMap();
		parmaMap.put("maxid", id);
		parmaMap.put("mid", mid);
		parmaMap.put("pagesize", 10);
		parmaMap.put("fields", "");
		String url=LorviNexUrl.getParamActionUrl(LorviNexUrl.COMMENT_URLS,funcationHandler.getComment().getGet_comment_by_movieid(), parmaMap);
		// The URL is passed on to pareData only for the first page (id 0); later pages pass an
		// empty string instead.
		OnHttpResponseListener commentListener=getCommentListener(id==0?url:"", listener);
		LorviNexStringRequest request=getStringRequest(url, commentListener);
		requestHttp(request, commentListener);
	}
	
	/**
	 * Posts a comment on movieId with commid sent alongside the text; values are turned into
	 * strings because setParams takes a String map.
	 */
	public void addComment(int movieId,int commid,String msg,final OnHttpResponseListener listener){
		Map<String, String> parmaMap=new HashMap<String, String>();
		parmaMap.put("mid", ""+movieId);
		parmaMap.put("commid", commid+"");
		parmaMap.put("msg", msg);
		String url=LorviNexUrl.getActionUrl(LorviNexUrl.COMMENT_URLS,funcationHandler.getComment().getComment_add());
		OnHttpResponseListener commListener=new OnHttpResponseListener() {
			
			@Override
			public void onSucces(Object obj, boolean isCache) {
				try {
					// The reply is parsed to AddComment; a parse exception becomes onError with a
					// fixed message instead of a success.
					AddComment addComment=TTKVodConfig.pareData("",String.valueOf(obj), AddComment.class);
					if(listener!=null)
						listener.onSucces(addComment, isCache);
				} catch (Exception e) {
					if(listener!=null)
						listener.onError("parse movieInfo error");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String msg) {
				listener.onError(msg);
			}

			@Override
			public void onNetDisconnect() {
				listener.onNetDisconnect();
			}
		};
		LorviNexStringRequest request=getStringRequest(Request.Method.POST,url, commListener);
		request.setParams(parmaMap);
		System.out.println("添加评论参数"+parmaMap.toString());
		requestHttp(request, commListener);
	}

	
	/**
	 * Wraps a listener so the raw response string is parsed into MovieCommentListData, with url
	 * forwarded to pareData; infoCommentList and replyAndSendList both use it.
	 */
	public OnHttpResponseListener getCommentListener(final String url,final OnHttpResponseListener listener){
		OnHttpResponseListener commentListener=new OnHttpResponseListener() {
			
			@Override
			public void onSucces(Object obj, boolean isCache) {
				try {
					MovieCommentListData commentList=TTKVodConfig.pareData(url,String.valueOf(obj), MovieCommentListData.class);
					if(listener!=null)
						listener.onSucces(commentList, isCache);
				} catch (Exception e) {
					if(listener!=null)
					listener.onError("parse movieInfo error");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String msg) {
				listener.onError(msg);
			}

			@Override
			public void onNetDisconnect() {
				listener.onNetDisconnect();
			}
		};
		return commentListener;
	}
	
	
	public void replyAndSendList(int type,int id,final OnHttpResponseListener listener){
		Map<String, Object> parmaMap=new HashMap<String, Object>();
		// Type 1 pages by maxid; any other type pages by page number.
		if(type==1){
			parmaMap.put("maxid", id);
		}else{
			parmaMap.put("page", id);
		}
		String action;
		// Type 2 selects reply comments and every other type, including 1, selects sent comments.
		// For example, type 1 with id 0 gives maxid=0 on the sent action, and type 2 with id 3
		// gives page=3 on the reply action.
		if(type==2){
			action=funcationHandler.getComment().getGet_reply_comment();
		}else {
			action=funcationHandler.getComment().getGet_send_comment();
		}
		String url=LorviNexUrl.getParamActionUrl(LorviNexUrl.COMMENT_URLS,action,parmaMap);
		OnHttpResponseListener commListener=getCommentListener(id==0?url:"", listener);
		LorviNexStringRequest request=getStringRequest(url, commListener);
		// Goes through the cached request variant, with the URL as its third argument only when id
		// is 0.
		requestCacheHttp(request, commListener,id==0?url:"");
	}
	
	/**
	 * Praises comment id with a GET and parses the reply into Praise.
	 */
	public void praise(int id,final OnHttpResponseListener listener){
		Map<String, Object> parmaMap=new HashMap<String, Object>();
		parmaMap.put("id", id);
		String url=LorviNexUrl.getParamActionUrl(LorviNexUrl.COMMENT_URLS,funcationHandler.getComment().getComment_praise(), parmaMap);
		OnHttpResponseListener praiseListener=new OnHttpResponseListener() {
			
			@Override
			public void onSucces(Object obj, boolean isCache) {
				try {
					Praise praise=TTKVodConfig.pareData("",String.valueOf(obj), Praise.class);
					if(listener!=null)
						listener.onSucces(praise, isCache);
				} catch (Exception e) {
					if(listener!=null)
						listener.onError("parse Praise error");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String msg) {
				listener.onError(msg);
			}

			@Override
			public void onNetDisconnect() {
			   listener.onNetDisconnect();
			}
		};
		LorviNexStringRequest request=getStringRequest(url, praiseListener);
		requestHttp(request, praiseListener);
	}
	
	/**
	 * Posts a caller-built parameter map to the fixed add action, and the base helper parses the
	 * reply into AddComment.
	 */
	public void addMovieComment(Map<String, Object> parmaMap,OnHttpResponseListener listener){
		Class<? extends BaseEntity> pareClass=AddComment.class;
		String url=LorviNexUrl.getParamActionUrl(LorviNexUrl.COMMENT_URLS, "index.php?c=comment&a=add",null);
		requestPostHttp(parmaMap, pareClass, url, listener);
	}
	
	/**
	 * Lists one page of comments for target_id of the given type.
	 */
	public void getMovieComment(int target_id,int type,int page,OnHttpResponseListener listener){
		Map<String, Object> parmaMap=new HashMap<String, Object>();
		parmaMap.put("target_id", target_id);
		parmaMap.put("type", type);
		parmaMap.put("page", page);
		Class<? extends BaseEntity> pareClass=MovieCommentListData.class;
		String url=LorviNexUrl.getParamActionUrl(LorviNexUrl.COMMENT_URLS, "index.php?c=comment&a=getList", parmaMap);
		requestGetHttp(pareClass, url, listener);
	}
	
	/**
	 * Same endpoint as getMovieComment with an extra c_type parameter.
	 */
	public void getMovieTypeComment(int target_id,int type,int c_type,int page,OnHttpResponseListener listener){
		Map<String, Object> parmaMap=new HashMap<String, Object>();
		parmaMap.put("target_id", target_id);
		parmaMap.put("type", type);
		parmaMap.put("c_type", c_type);
		parmaMap.put("page", page);
		Class<? extends BaseEntity> pareClass=MovieCommentListData.class;
		String url=LorviNexUrl.getParamActionUrl(LorviNexUrl.COMMENT_URLS,"index.php?c=comment&a=getList", parmaMap);
		requestGetHttp(pareClass, url, listener);
	}
	
	/**
	 * Loads one comment and a page of its detail, parsed into CommentDetailData.
	 */
	public void commentDetail(int id,int page,OnHttpResponseListener listener){
		Map<String, Object> parmaMap=new HashMap<String, Object>();
		parmaMap.put("id", id);
		parmaMap.put("page", page);
		Class<? extends BaseEntity> pareClass=CommentDetailData.class;
		String url=LorviNexUrl.getParamActionUrl(LorviNexUrl.COMMENT_URLS,"index.php?c=comment&a=item", parmaMap);
		requestGetHttp(pareClass, url, listener);
	}
	
	/**
	 * Posts GIF metadata for movie mid; the reply is parsed only as a BaseEntity.
	 */
	public void addGif(String gifUrl,int width,int height,int isgif,int duration,String extr,
			int mid,OnHttpResponseListener listener){
		Map<String, Object> parmaMap=new HashMap<String, Object>();
		parmaMap.put("url", gifUrl);
		parmaMap.put("width", width);
		parmaMap.put("height", height);
		parmaMap.put("isgif", isgif);
		parmaMap.put("duration", duration);
		parmaMap.put("extr", extr);
		parmaMap.put("mid", mid);
		Class<? extends BaseEntity> pareClass=BaseEntity.class;
		String url=LorviNexUrl.getParamActionUrl(LorviNexUrl.COMMENT_URLS, "index.php?c=comment&a=addGif", null);
		requestPostHttp(parmaMap, pareClass, url, listener);
	}
	
	public void getGif(int page,int mid,OnHttpResponseListener listener){
		Map<String, Object> parmaMap=new HashMap<String, Object>();
		parmaMap.put("page", page);
		parmaMap.put("mid", mid);
		String url=LorviNexUrl.getParamActionUrl(LorviNexUrl.COMMENT_URLS, "index.php?c=comment&a=getUserGif", parmaMap);
		// Only page 1 goes through the cached request helper; later pages use the plain GET
		// helper.
		if(page==1){
			requestGetCacheHttp(GIfListData.class, url, listener);
		}else{
			requestGetHttp(GIfListData.class, url, listener);
		}
	}
	
	/**
	 * Deletion is sent as a GET with the comment id in the query.
	 */
	public void deleteComm(int id,OnHttpResponseListener listener){
		Map<String, Object> parmaMap=new HashMap<String, Object>();
		parmaMap.put("id", id);
		Class<? extends BaseEntity> class1=BaseEntity.class;
		String url=LorviNexUrl.getParamActionUrl(LorviNexUrl.COMMENT_URLS, "index.php?c=comment&a=delete", parmaMap);
		requestGetHttp(class1, url, listener);
	}
	
	public static String getBase64String(String path){
		// Decodes the whole file at full size into memory; BitmapFactory.decodeFile returns null
		// for a missing or undecodable file.
		Bitmap bitmap=BitmapFactory.decodeFile(path);
		// Re-encodes as JPEG at quality 100 before Base64, so even a GIF file is sent as a single
		// JPEG frame.
		String base64=BitmapUtils.bitmapToJpegBase64(bitmap, 100);
		return base64;
	}
	
	public void uploadGif(String base64String,OnHttpResponseListener listener){
		Map<String, Object> parmasMap=new HashMap<String, Object>();
		parmasMap.put("img", base64String);
		Class<? extends BaseEntity> pareClass=AvatarData.class;
		// Uses the user base URL, and reads the action from the current dynamic config on each
		// call rather than from the handler cached at first getInstance.
		String url=LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS,TTKVodConfig.getDynamicConfig().getFunction_handler().getComment().getUploadGif(), null);
		requestPostHttp(parmasMap, pareClass, url, listener);
	}
}
