/*
 * Shows a chat-style feedback conversation between the logged-in user and the account with uid
 * 10000. Messages load in pages of ten and pull-to-load adds older pages; push events extend the
 * conversation as well. mMessageList is one list shared by the activity and FeedbackAdapter.
 * Server pages are prepended, while sent texts, picked images and pushed messages are appended,
 * and each change is followed by notifyDataSetChanged. Text is sent at once. An image is first
 * shown from its local path, then uploaded as Base64, and on success its returned url is sent as a
 * type-2 message. The EventBus registration made in initialize is undone in onDestroy.
 */
package com.lorvinex.ttkvod.setting;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.AvatarData;
import com.lorvinex.entity.FeedbackData;
import com.lorvinex.entity.FeedbackMessage;
import com.lorvinex.entity.TTKAccount;
import com.lorvinex.entity.push.PushMessage;
import com.lorvinex.http.AbstractHttpRepsonse;
import com.lorvinex.http.CommentManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.UserHttpManager;
import com.lorvinex.sql.model.PushModel;
import com.lorvinex.tools.BitmapCondense;
import com.lorvinex.tools.ComputingTime;
import com.lorvinex.tools.UserDataManager;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.usercomment.ImagePath;
import com.lorvinex.view.BottomMenu.ScreenMenu;
import com.lorvinex.view.BottomMenu.SelectAdapter;
import com.lorvinex.view.IMPullView.IMListView;
import com.lorvinex.view.crop.ImageGalleryActivity;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**意见反馈
 */
public class ServerInActivity extends BaseActivity implements View.OnClickListener{
	@BindView(R.id.im_list_view)
	IMListView mListView;
	@BindView(R.id.btn_send)
	Button mSendBtn;
	@BindView(R.id.et_input)
	EditText mInputView;
	@BindView(R.id.btn_menu)
	View mMenu;
	@BindView(R.id.btn_select_image)
	ImageView mSelectImgBtn;

	/**
	 * Device model and OS label are sent with every feedback message; the static block replaces
	 * either with placeholder text when it is empty.
	 */
	public static final String MODEL;
	public static final String OS;
	/**
	 * Request code for the image picker; onActivityResult acts only on results carrying it.
	 */
	public static final int REQUEST_CODE = 1161;

	private static final int REQ_CODE_SELECT_IMAGE = 1;
	static{
		String model = Build.MODEL;
		String os = "Android_" + Build.VERSION.RELEASE;
		if(TextUtils.isEmpty(model)){
			model = "未知手机型号";
		}
		MODEL = model;
		
		if(TextUtils.isEmpty(os)){
			os = "未知操作系统";
		}
		OS = os;
	}
	
	/**
	 * Same instance as FeedbackAdapter's list; index 0 is the top row and supplies the paging
	 * cursor in getMessagePageId.
	 */
	private List<FeedbackMessage> mMessageList = new ArrayList<>();
	private FeedbackAdapter mAdapter;
	private ScreenMenu mBottomMenu;
	private int mScreenWidth;
	/**
	 * True until the first pull-to-load; it decides whether a response must end the list's loading
	 * state and how the list scrolls after a page arrives.
	 */
	private boolean isFirstLoad = true;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_server;
	}

	@Override
	protected void initView() {
		ButterKnife.bind(this);

		mMenu.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);
		mSelectImgBtn.setOnClickListener(this);
		
		mAdapter = new FeedbackAdapter(this, mMessageList);
		mListView.setAdapter(mAdapter);
		mListView.setLoadTimeOut(20 * 1000);
		mListView.setImListViewListener(new IMListView.IMListViewListener() {
			@Override
			public void loading() {
				// Clearing the flag before the request makes the response call loadComplete and
				// keep the previously top row in view.
				isFirstLoad = false;
				requestMessages();
			}
			
			@Override
			public void intercept() {
				
			}
		});

		mBottomMenu = new ScreenMenu(that);
		mBottomMenu.setAdapter(new SelectAdapter(that, new String[]{"删除所有消息"}, true));
		mBottomMenu.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				// The menu has a single entry; position 0 empties the local list at once, then
				// asks the server to clear its copy.
				if(position == 0){
					mMessageList.clear();
					mAdapter.notifyDataSetChanged();
					requestClearMessages();
				}
			}
		});
		mBottomMenu.create();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Read here for ViewHolder, which caps text bubbles at half this width.
		mScreenWidth = dm.widthPixels;
		//清除未读消息
		try {
			// Marks server chat pushes as read; any failure is swallowed so the screen still
			// opens.
			new PushModel(this, TTKVodConfig.getUserId()).clearUnread(PushMessage.PUSH_SERVER_CHAT);
		} catch (Exception e) {
		}
	}

	@Override
	protected void initialize() {
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The initial load runs with isFirstLoad true, so its response scrolls to the last row and
		// does not call loadComplete.
		requestMessages();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Subscribe
	public void onEvent(PushMessage event) {
		// Only server chat pushes are handled; the message is parsed from the push's extra JSON
		// and appended at the bottom, and a parse giving null adds nothing.
		if (event.getType() == PushMessage.PUSH_SERVER_CHAT) {
			try {
				new PushModel(this, TTKVodConfig.getUserId()).clearUnread(PushMessage.PUSH_SERVER_CHAT);
			} catch (Exception e) {
			}
			String json = event.getExtra();
			FeedbackMessage feedbackMessage = (FeedbackMessage) TTKVodConfig.pareData("", json, FeedbackMessage.class);
			debugError("feedbackMessage = "+json);
			debugError("feedbackMessage = "+feedbackMessage);
			if(feedbackMessage != null){
				mMessageList.add(feedbackMessage);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void requestMessages(){
		// Asks for 10 messages with the cursor from getMessagePageId.
		UserHttpManager.getInstance().getFeedbackMessage(getMessagePageId(), 10, new OnHttpResponseListener() {
			@Override
			public void onSucces(Object object, boolean iscache) {
				if(!isFirstLoad){
					mListView.loadComplete();
				}
				FeedbackData feedbackData = (FeedbackData)object;
				// An s value below 1 is a failure whose err_str is shown; nothing is added.
				if(feedbackData.getS() < 1){
					showMsg(feedbackData.getErr_str());
				}else{
					List<FeedbackMessage> lists = new ArrayList<>();
					if(feedbackData.getD()!=null&&feedbackData.getD().getData()!=null){
						lists = feedbackData.getD().getData();
						// The page is reversed and inserted at index 0, so its last element
						// becomes the new top row and the existing rows move down by the page
						// size.
						Collections.reverse(lists);
						mMessageList.addAll(0, lists);
						mAdapter.notifyDataSetChanged();
					}
					if(isFirstLoad){
						// The first load jumps to the end so the newest row is visible.
						mListView.setSelection(mMessageList.size());
						
					}else{
						// Keeps the previously top row in place: after a 10-message page with one
						// header view, position 11 is selected and placed at the header's height
						// from the top.
						mListView.setSelectionFromTop(lists.size() + mListView.getHeaderViewsCount(), mListView.getHeaderSize());
					}
				}
			}
			
			@Override
			public void onError(String error) {
				if(!isFirstLoad){
					mListView.loadComplete();
				}
			}
			
			@Override
			public void onNetDisconnect() {
				if(!isFirstLoad){
					mListView.loadComplete();
				}
			}
		});
	}
	
	private int getMessagePageId(){
		// The cursor is the id of the top row, e.g. 57 when the first message has id 57; an empty
		// list sends 0.
		return mMessageList.size() != 0 ? mMessageList.get(0).getId() : 0;
	}
	
	private void requestSendMessage(final FeedbackMessage message){
		// Only the DetailMessage is serialized to JSON and sent along with device model, OS and
		// app version; no listener is passed and the row already shown is left as is.
		UserHttpManager.getInstance().sendFeedback2(MODEL, OS, TTKVodConfig.version, new Gson().toJson(message.getMsg()), "", 0, null);
	}
	
	private void requestClearMessages(){
		UserHttpManager.getInstance().clearFeedbackMessage(null);
	}
	
	private FeedbackMessage makeFeedbackMessage(int type,String content){
		// Type 1 marks text and 2 an image; time is whole seconds and the sender is the current
		// user id, so getItemViewType puts it on the user's side unless that id is 10000.
		FeedbackMessage.DetailMessage detail = new FeedbackMessage.DetailMessage(type,content);
		FeedbackMessage feedbackMessage = new FeedbackMessage();
		feedbackMessage.setMsg(detail);
		feedbackMessage.setTime((int) (System.currentTimeMillis() / 1000));
		feedbackMessage.setFromuid(TTKVodConfig.getUserId());
		return feedbackMessage;
	}
	
	/**排序 */
	private void sortList(List<FeedbackMessage> lists){
		Collections.sort(lists, new Comparator<FeedbackMessage>() {
			@Override
			public int compare(FeedbackMessage lhs, FeedbackMessage rhs) {
				// Orders ascending by send time in seconds.
				return lhs.getTime() - rhs.getTime();
			}
		});
	}
	
	private void uploadImage(String imgPath) {
		// The dialog is cancelled when the upload succeeds, fails or loses the network.
		progressDialog.DialogCreate();
		// The picked file is read into a Base64 string and sent in one request.
		String base = CommentManage.getBase64String(imgPath);
		CommentManage.getInstance().uploadGif(base, new AbstractHttpRepsonse() {
			@Override
			public void onSucces(Object object, boolean iscache) {
				progressDialog.cancel();
				AvatarData mData = (AvatarData) object;
				if (mData.getS() != 1) {
					showMsg(mData.getErr_str());
				} else {
					FeedbackMessage messaget = makeFeedbackMessage(2,mData.getD().getUrl());
					requestSendMessage(messaget);
				}
			};

			@Override
			public void onError(String error) {
				progressDialog.cancel();
			}

			@Override
			public void onNetDisconnect() {
				progressDialog.cancel();
			}
		});
	}
	
	private void toSelectImage() {
		// Single selection with a camera entry; the chosen path comes back to onActivityResult
		// under REQUEST_CODE.
		ISListConfig config = new ISListConfig.Builder()
				// 是否多选
				.multiSelect(false)
				// 是否记住上次选中记录
				.rememberSelected(false)
				// “确定”按钮文字颜色
				.btnTextColor(getResources().getColor(R.color.home_tab_selected))
				// 状态栏颜色
				.statusBarColor(Color.GRAY)
				// 标题
				.title("图片")
				// 标题文字颜色
				.titleColor(getResources().getColor(R.color.action_text_color))
				// TitleBar背景色
				.titleBgColor(Color.WHITE)
				// 第一个是否显示相机
				.needCamera(true)
				.backResId(R.drawable.go_back_arrow_true)
				.build();

		// 跳转到图片选择器
		ISNav.getInstance().toListActivity(that, config, REQUEST_CODE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			mBottomMenu.show();
			break;
		case R.id.btn_send:
			// Trimmed text that is empty is ignored; otherwise the message is appended and shown
			// before the request is sent, and the input is cleared.
			String content = mInputView.getText().toString().trim();
			if(!TextUtils.isEmpty(content)){
				FeedbackMessage message = makeFeedbackMessage(1,content);
				mMessageList.add(message);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mMessageList.size());
				requestSendMessage(message);
				mInputView.setText("");
			}
			break;
		case R.id.btn_select_image:
			toSelectImage();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			if (null != data) {
				List<String> list = data.getStringArrayListExtra("result");
				for (String l : list) {
					ImagePath image = new ImagePath();
					image.setUrl(l);
					// An empty path returns from the whole method, so paths after it are neither
					// shown nor uploaded.
					if(TextUtils.isEmpty(l)){
						return;
					}
					FeedbackMessage message = makeFeedbackMessage(2, "file://"+l);
					mMessageList.add(message);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mMessageList.size());
					uploadImage(l);
				}
			}
		}
	}

	/**
	 * Holds one row's views, filled by ButterKnife from the row passed to the constructor.
	 */
	class ViewHolder {
		@BindView(R.id.iv_head)
		ImageView mHead;
		@BindView(R.id.parent_image)
		FrameLayout mImageParent;
		@BindView(R.id.parent_text)
		FrameLayout mTextParent;
		@BindView(R.id.iv_content_img)
		ImageView mImageContentView;
		@BindView(R.id.tv_content_text)
		TextView mTextContentView;
		@BindView(R.id.tv_time)
		TextView mTimeView;
		@BindView(R.id.userName)
		TextView userName;

		public ViewHolder(View view) {
			ButterKnife.bind(this,view);
			// Text bubbles wrap at half the screen width read in initView.
			mTextContentView.setMaxWidth(mScreenWidth / 2);
			mImageContentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is the row's current message, set in initItemView.
					FeedbackMessage message = (FeedbackMessage) v.getTag();
					viewImage(message);
				}
			});
		}
	}

	private class FeedbackAdapter extends BaseAdapter {

		/**
		 * Same list object as the activity's field, so the activity's edits appear here after
		 * notifyDataSetChanged.
		 */
		private List<FeedbackMessage> mMessageList;
		private LayoutInflater mInflater;
		private DisplayImageOptions mContentImgOptions, mHeaderOptions;
		private RoundedBitmapDisplayer mDisplayer;
		private TTKAccount mCurrAccount;

		public FeedbackAdapter(Context context, List<FeedbackMessage> messageList) {
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMessageList = messageList;
			mCurrAccount = TTKVodConfig.getLoginAccount();

			mContentImgOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
			mHeaderOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_login_disenable)
				.showImageOnFail(R.drawable.ic_login_disenable)
				.showImageOnLoading(R.drawable.ic_login_disenable)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
			// Rounds corners by 8 when showImageContent redraws a loaded bitmap.
			mDisplayer = new RoundedBitmapDisplayer(8);
		}

		@Override
		public int getItemViewType(int position) {
			FeedbackMessage message = (FeedbackMessage) getItem(position);
			// Messages from uid 10000 get type 1 and the others layout; every other sender gets
			// type 0 and the self layout. With two types declared, a recycled row is reused only
			// for its own layout.
			return message.getFromuid() != 10000L ? 0 : 1;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			return mMessageList == null ? 0 : mMessageList.size();
		}

		@Override
		public FeedbackMessage getItem(int position) {
			return mMessageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated for the position's type and its holder stored as the view tag
			// for reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(getItemViewType(position) == 0 ? R.layout.item_feedback3_self : R.layout.item_feedback3_others, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Type 0 rows show the logged-in nickname or a fixed anonymous name; type 1 rows show
			// a fixed name.
			if (getItemViewType(position) == 0) {
				if (UserHelper.isLogin(that, false)) {
					holder.userName.setText(TTKVodConfig.getLoginAccount().getNickname());
				} else {
					holder.userName.setText("无名氏");
				}
			} else {
				holder.userName.setText("客服小天天");
			}
			initItemView(holder, getItem(position));
			return convertView;
		}

		private void initItemView(ViewHolder holder, FeedbackMessage message) {
			if (holder != null) {
				showUserHeader(holder.mHead, message.getFromuid());
				showTime(holder.mTimeView, message.getTime());
				FeedbackMessage.DetailMessage detailMessage = message.getMsg();
				if (detailMessage != null) {
					// Type 1 shows the text frame; any other type is treated as an image.
					if (detailMessage.getType() == 1) {
						holder.mImageParent.setVisibility(View.GONE);
						holder.mTextParent.setVisibility(View.VISIBLE);
						showTextContent(holder.mTextContentView, detailMessage.getContent());
					} else {
						holder.mImageParent.setVisibility(View.VISIBLE);
						holder.mTextParent.setVisibility(View.GONE);
						showImageContent(holder.mImageContentView, detailMessage);
					}
					// Set on every bound row so that, after recycling, the image click listener
					// finds the message now shown.
					holder.mImageContentView.setTag(message);
				}
			}
		}

		private void showUserHeader(final ImageView view, long uid) {
			// uid 10000 gets a bundled avatar; other senders are fetched asynchronously only while
			// logged in, and the callback loads the avatar into the view it captured.
			if (uid == 10000L) {
				view.setImageResource(R.drawable.server_user_avatar);
			} else {
				if (UserHelper.isLogin(that, false)) {
					UserDataManager.getInstance().getUserData((int) uid, new UserDataManager.OnUserResponse() {
						@Override
						public void onUserData(TTKAccount account) {
							if(account != null){
								ImageLoader.getInstance().displayImage(account.getAvatar(), view, mHeaderOptions);
							}
						}
					});
				} else {
					view.setImageResource(R.drawable.empty_user_avatar);
				}
			}
		}

		private void showTime(TextView view, int time) {
			// Stored times are seconds and are passed with the MM-dd HH:mm pattern.
			view.setText(ComputingTime.getInitTime("MM-dd HH:mm", time));
		}

		private void showTextContent(TextView view, final String content) {
			view.setText(content);
			view.setOnLongClickListener(new android.view.View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// A new one-entry menu is built on every long press; choosing it copies the
					// bubble's text when that text is not empty.
					ScreenMenu screenMenu = new ScreenMenu(that);
					final SelectAdapter selectAdapter = new SelectAdapter(that, new String[] { "复制" }, true);
					screenMenu.setAdapter(selectAdapter);
					screenMenu.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(android.widget.AdapterView<?> adapterView, android.view.View view, int i, long l) {
							if (selectAdapter.getItem(i).equals("复制") && !TextUtils.isEmpty(content)) {
								ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
								cmb.setText(content);
								showMsg("已复制到粘贴板");
							}
						}
					});
					screenMenu.create();
					screenMenu.show();
					return true;
				}
			});
		}

		private void showImageContent(final ImageView view, FeedbackMessage.DetailMessage detailMessage) {
			ImageLoader.getInstance().displayImage(detailMessage.getContent(), view, mContentImgOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, android.view.View view, android.graphics.Bitmap loadedImage) {
					// Scales the image to a 150 dp wide box keeping its aspect ratio: a 600x400
					// bitmap at density 2 gives vw 300 and vh 300/600*400 = 200.
					int bw = loadedImage.getWidth();
					int bh = loadedImage.getHeight();
					int vw = BitmapCondense.DIPtoPX(view.getContext(), 150);
					int vh = (int)((float)vw / (float)bw * (float)bh);
					ViewGroup.LayoutParams params = view.getLayoutParams();
					params.width = vw;
					params.height = vh;
					ImageViewAware viewAware = new ImageViewAware((ImageView)view);
					// The bitmap is drawn again through the rounded displayer so the new size and
					// the corners apply.
					mDisplayer.display(loadedImage, viewAware, LoadedFrom.MEMORY_CACHE);
				};
			});
		}

		public String formatTime(int time) {
			// time is in seconds and is turned into milliseconds before it is compared with the
			// clock.
			long elementTime = time * 1000L;
			long nowTime = System.currentTimeMillis();
			// Within 60 s the result is the "just now" text; on the same day it is HH:mm; 1 to 3
			// days back it is a day count, e.g. 2天前; older dates use MM-dd in the current year and
			// yyyy-MM-dd otherwise.
			if (nowTime - elementTime <= 60 * 1000) {
				return "刚刚";
			}
			int dayOfTime = getDayNum(elementTime);
			int dayOfNow = getDayNum(nowTime);
			String timeStr = "";
			if (dayOfTime != dayOfNow) {
				if (dayOfNow - dayOfTime <= 3) {
					timeStr = (dayOfNow - dayOfTime) + "天前";
				} else {
					int yearOfTime = getYear(elementTime);
					int yearOfNow = getYear(nowTime);
					if (yearOfTime == yearOfNow) {
						timeStr = dateToString(elementTime, "MM-dd");
					} else {
						timeStr = dateToString(elementTime, "yyyy-MM-dd");
					}
				}
			} else {
				timeStr = dateToString(elementTime, "HH:mm");
			}

			return timeStr;
		}

		public int getDayNum(long timemillions) {
			GregorianCalendar gd = new GregorianCalendar(1900, 1, 1);
			Date dt = gd.getTime();
			// Whole days since the fixed GregorianCalendar(1900, 1, 1) reference, found by integer
			// division by 86,400,000 ms; two times count as the same day when this number matches.
			return (int) ((timemillions - dt.getTime()) / (24 * 3600 * 1000));
		}

		public int getYear(long timemillions) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date(timemillions));
			return calendar.get(Calendar.YEAR);
		}

		public String dateToString(long timemillions, String pattern) {
			String res = "";
			// A formatting error yields an empty string.
			SimpleDateFormat formater = new SimpleDateFormat(pattern);
			try {
				res = formater.format(new Date(timemillions));
			} catch (Exception e) {
			}
			return res;
		}
	}
	
	private void viewImage(FeedbackMessage messageData){
		Intent intent = new Intent(that, ImageGalleryActivity.class);
		ArrayList<String> list = new ArrayList<>();
		// Opens the gallery with only this message's image, and can_operate is false.
		list.add(messageData.getMsg().getContent());
        intent.putStringArrayListExtra("images", list);
        intent.putExtra("can_operate", false);
        startActivity(intent);
	}
}
