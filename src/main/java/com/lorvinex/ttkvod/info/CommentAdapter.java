/*
 * Shows a list of comments in an Android ListView through BaseAdapter; each row has avatar, name,
 * time, like count and a nested block of reply floors. getView binds a recycled ViewHolder, then
 * createListItem fills the floor rows through setCommData, and taps lead to parse for likes,
 * showCommentMenu for replies and showMenu for long-press actions. Likes and new replies change
 * the shared CommentInfo objects and the backing list in place, then call notifyDataSetChanged so
 * getView redraws. isShowMovieName switches between a per-movie layout with section titles and
 * levels and a layout that shows the movie name and fetches each author's profile. Each comment's
 * outMsg must be set, for example by initList, before rows are drawn, because binding reads it
 * without a null check.
 */
package com.lorvinex.ttkvod.info;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qpstv.app.R;
import com.lorvinex.entity.CommentInfo;
import com.lorvinex.entity.Praise;
import com.lorvinex.entity.TTKAccount;
import com.lorvinex.entity.push.AddCommentPush;
import com.lorvinex.http.CommentManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.tools.ComputingTime;
import com.lorvinex.tools.UserDataManager;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CommentAdapter extends BaseAdapter {

    BaseActivity     activity;
    /**
     * Backing list, held by reference: showCommentMenu inserts new comments into it directly, so
     * the caller's list changes too.
     */
    List<CommentInfo> lists;
    /**
     * Optional view that showCommentMenu hides once a new comment is added.
     */
    View emptyView;
    ListView listView;
    /**
     * Number of floor rows inflated per item by addList; createListItem loops to the same bound,
     * so the two must stay equal.
     */
    int MAX_SIZE = 1;
    ImageLoader loader;
    DisplayImageOptions options;
    /**
     * 0 selects the section-title and level layout; any other value shows the movie name and loads
     * author profiles.
     */
    int isShowMovieName;

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setIsShowMovieName(int isShowMovieName) {
        this.isShowMovieName = isShowMovieName;
    }

    public CommentAdapter(BaseActivity activity, List<CommentInfo> lists) {
        this.activity = activity;
        this.lists = lists;
        loader = ImageLoader.getInstance();
        options = imageOption();
    }

    /**
     * Avatar options: the default header drawable stands in while loading, on failure and for
     * empty URIs, and images are cached in memory and on disk so scrolling back does not reload
     * them.
     */
    public DisplayImageOptions imageOption() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.ic_empty_user_header);
        builder.showImageOnFail(R.drawable.ic_empty_user_header);
        builder.showImageOnLoading(R.drawable.ic_empty_user_header);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.considerExifParams(true);
        return builder.build();
    }

    public CommentAdapter(BaseActivity activity, List<CommentInfo> lists, ListView listView) {
        this(activity, lists);
        this.listView = listView;
    }


    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CommentInfo commentInfo = lists.get(position);
        final ViewHolder holder;
        // Only a freshly inflated row looks up its views and attaches its floor rows; a recycled
        // row reuses the holder stored in its tag, so every field below must be reset on each
        // bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutView(R.layout.item_comment_layout);
            holder.commentListLayout = (LinearLayout) convertView.findViewById(R.id.commentListLayout);
            holder.userName = (TextView) convertView.findViewById(R.id.userName);
            holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
            holder.commDesText = (TextView) convertView.findViewById(R.id.commDesText);
            holder.userHead = (ImageView) convertView.findViewById(R.id.userHead);
            holder.parseNumText = (TextView) convertView.findViewById(R.id.parseNumText);
            holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
            holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
            holder.parseLayout = (LinearLayout) convertView.findViewById(R.id.parseLayout);
            holder.movieName = (TextView) convertView.findViewById(R.id.movieName);
            holder.commentIcon = (ImageView) convertView.findViewById(R.id.commentIcon);
            holder.pariseIcon = (ImageView) convertView.findViewById(R.id.pariseIcon);
            holder.userLvText = (TextView) convertView.findViewById(R.id.userLvText);


            addList(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ViewHolder tempHolder = holder;
        // isTitle 1 marks the first of the newest comments and gets the "latest comments" header;
        // other positive values take the else branch, which sets the "hottest comments" text and
        // hides the header again.
        if (commentInfo.getIsTitle() > 0 && isShowMovieName == 0) {
            holder.titleText.setVisibility(View.VISIBLE);
            if (commentInfo.getIsTitle() == 1) {
                holder.titleText.setText("最新评论");
            } else {
                holder.titleText.setText("最热评论");
                holder.titleText.setVisibility(View.GONE);
            }
        } else {
            holder.titleText.setVisibility(View.GONE);
        }

        // An empty avatar is set directly to the placeholder, because a recycled ImageView may
        // still show an earlier user's picture.
        if (TextUtils.isEmpty(commentInfo.getAvatar())) {
            holder.userHead.setImageResource(R.drawable.ic_empty_user_header);
        } else {
            loader.displayImage("" + commentInfo.getAvatar(), holder.userHead, options);
        }

        // The row's comment is stored on the avatar view so the async profile callback below can
        // tell whether the row still belongs to this comment.
        holder.userHead.setTag(commentInfo);
        if (isShowMovieName == 0) {
            holder.userLvText.setVisibility(View.VISIBLE);
            holder.movieName.setVisibility(View.GONE);
        } else {
            holder.movieName.setText("来自:" + commentInfo.getName());
            tempHolder.movieName.setVisibility(View.VISIBLE);
            holder.userLvText.setVisibility(View.GONE);
            // In movie-name mode the author's profile is fetched by uid to get an up-to-date
            // avatar.
            UserDataManager.getInstance().getUserData(commentInfo.getOutMsg().getUid(), new UserDataManager.OnUserResponse() {
                @Override
                public void onUserData(TTKAccount Info) {
                    if (Info != null) {
                        // The avatar is cached on the comment even when the row has moved on, so
                        // the next bind shows it at once.
                        commentInfo.setAvatar(Info.getAvatar());
                        // Compares by identity: if the ListView recycled this row for another
                        // comment before the callback came, the image is dropped so it does not
                        // overwrite that comment's avatar.
                        if (tempHolder.userHead.getTag() != commentInfo) {
                            return;
                        }
                        if (TextUtils.isEmpty(Info.getAvatar())) {
                            tempHolder.userHead.setImageResource(R.drawable.empty_image);
                        } else {
                            loader.displayImage("" + Info.getAvatar(), tempHolder.userHead, options);
                        }
                    }
                }
            });
        }

        holder.userHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        holder.parseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parse(commentInfo.getOutMsg().getCommid(), commentInfo.getOutMsg());
            }
        });

        // An already-liked comment shows the filled icon and disables the like area, so parse is
        // not reached from this row again.
        if (commentInfo.getOutMsg().getIs_praise() == 1) {
            holder.pariseIcon.setImageResource(R.drawable.praise_true);
            holder.parseLayout.setEnabled(false);
        } else {
            holder.pariseIcon.setImageResource(R.drawable.parse_icon);
            holder.parseLayout.setEnabled(true);
        }

        holder.commentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserHelper.isLogin(activity, true)) {
                    showCommentMenu(commentInfo.getMovieid(), commentInfo.getCommid(), commentInfo, commentInfo.getUsername(), commentInfo.getName());
                }
            }
        });


        holder.userName.setText(commentInfo.getUsername());
        holder.userLvText.setText("Lv." + commentInfo.getLevel());
        int up = commentInfo.getOutMsg().getUp();
        // Zero likes shows the word "like" instead of the number 0.
        holder.parseNumText.setText(up == 0 ? "赞" : (up + ""));
        // Server time is in seconds; casting to long before multiplying keeps the milliseconds
        // from overflowing int, for example 1,700,000,000 × 1000 is far past the int limit.
        holder.timeText.setText(ComputingTime.calculateInvalidTime(((long) commentInfo.getOutMsg().getTime()) * 1000));
        holder.commDesText.setText(commentInfo.getOutMsg().getMsg());
        createListItem(holder, commentInfo);


        holder.titleText.setOnClickListener(null);

        return convertView;
    }


    /**
     * Like flow: requires login, rejects an already-liked floor locally, otherwise sends the
     * request. On success it bumps the count and flag on the same FloorMsg the rows read, then
     * notifyDataSetChanged makes getView show the new count and disable the button.
     */
    public void parse(final int commid, final CommentInfo.FloorMsg floorMsg) {
        if (UserHelper.isLogin(activity, true)) {
            if (floorMsg.getIs_praise() == 1) {
                activity.showMsg("您已经点过赞了");
            } else {
                CommentManage.getInstance().praise(commid, new OnHttpResponseListener() {
                    @Override
                    public void onSucces(Object response, boolean isCache) {
                        Praise praise = (Praise) response;
                        // s other than 1 is a failed request and its error text is shown; on s ==
                        // 1 a d.status of -1 means the server already had this like.
                        if (praise.getS() != 1) {
                            activity.showMsg(praise.getErr_str());
                        } else {
                            if (praise.getD() != null && praise.getD().getStatus() == -1) {
                                activity.showMsg("您已经点过赞了");
                            } else {
                                activity.showMsg("点赞成功");
                                floorMsg.setIs_praise(1);
                                floorMsg.setUp(floorMsg.getUp() + 1);
                                notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        activity.showMsg(error);
                    }

                    @Override
                    public void onNetDisconnect() {

                    }
                });
            }
        }
    }

    /**
     * Floors are numbered 1-based through setNum on the shared FloorMsg objects, so the numbers
     * persist between binds.
     */
    public void createListItem(final ViewHolder holder, final CommentInfo commentInfo) {
        int size = 0;
        // With no floors size stays 0, the container is hidden, and the loops below hide every
        // slot.
        if (commentInfo.getFloor_msg() == null || commentInfo.getFloor_msg().size() == 0) {
            holder.commentListLayout.setVisibility(View.GONE);
        } else {
            holder.commentListLayout.setVisibility(View.VISIBLE);
            size = commentInfo.getFloor_msg().size();
        }

        // Collapsed view: first floor, an "expand" placeholder, then the last floor
        if (commentInfo.getIsOpen() == 0 && size >= 4) {
            // Collapsed mode needs at least four floors. With five floors the slots would be floor
            // 1, the placeholder and floor 5, but only indexes below MAX_SIZE are visited, so with
            // MAX_SIZE 1 only floor 1 is drawn.
            size = 3;
            for (int i = 0; i < MAX_SIZE; i++) {
                View view = holder.commLayoutList.get(i);
                if (i >= size) {
                    view.setVisibility(View.GONE);
                } else {
                    CommentInfo.FloorMsg floorMsg = null;
                    if (i == 0) {
                        floorMsg = commentInfo.getFloor_msg().get(i);
                        floorMsg.setNum(i + 1);
                    } else if (i == 1) {
                        // The placeholder is a new FloorMsg marked isOpenView 1; setCommData and
                        // the click handlers treat it as the "expand" row, not as a real reply.
                        floorMsg = new CommentInfo.FloorMsg();
                        floorMsg.setIsOpenView(1);
                    } else {
                        floorMsg = commentInfo.getFloor_msg().get(commentInfo.getFloor_msg().size() - 1);
                        floorMsg.setNum(commentInfo.getFloor_msg().size());
                    }
                    setCommData(view, floorMsg, commentInfo);
                }
            }
        } else {
            // Expanded, or fewer than four floors: slot i shows floor i numbered i+1, and slots
            // past the floor count are hidden because recycled rows may have shown them before.
            for (int i = 0; i < MAX_SIZE; i++) {
                View view = holder.commLayoutList.get(i);
                if (i >= size) {
                    view.setVisibility(View.GONE);
                } else {
                    commentInfo.getFloor_msg().get(i).setNum(i + 1);
                    setCommData(view, commentInfo.getFloor_msg().get(i), commentInfo);
                }
            }
        }
    }

    /**
     * Binds one floor row. A real floor shows only its "reply name: text" line; the placeholder
     * hides all its children. The row's click and long-press actions depend on which kind it is.
     */
    public void setCommData(View view, final CommentInfo.FloorMsg floorMsg, final CommentInfo commentInfo) {
        view.setVisibility(View.VISIBLE);
        TextView listNum = (TextView) view.findViewById(R.id.listNum);
        TextView userName = (TextView) view.findViewById(R.id.userName);
        TextView listDesText = (TextView) view.findViewById(R.id.listDesText);
        TextView userLvText = (TextView) view.findViewById(R.id.userLvText);
        View openView = view.findViewById(R.id.openView);
        if (floorMsg.getIsOpenView() == 1) {
            listDesText.setText("展开隐藏楼层");
            openView.setVisibility(View.GONE);
            listNum.setVisibility(View.GONE);
            userName.setVisibility(View.GONE);
            listDesText.setVisibility(View.GONE);
            userLvText.setVisibility(View.GONE);
        } else {
            openView.setVisibility(View.GONE);
            listNum.setVisibility(View.GONE);
            userName.setVisibility(View.GONE);
            listDesText.setVisibility(View.VISIBLE);
            userLvText.setVisibility(View.GONE);
            listNum.setText("" + floorMsg.getNum());
            userName.setText(floorMsg.getUsername());
            listDesText.setText(formatCommentContent(floorMsg.getUsername(), floorMsg.getMsg(), activity));
            userLvText.setText("Lv." + floorMsg.getLevel());
        }
        // The tag records whether this row is the expand placeholder.
        view.setTag(floorMsg.getIsOpenView());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (floorMsg.getIsOpenView() == 1) {
                    // Expanding sets isOpen on the comment, so the next bind takes
                    // createListItem's expanded branch for this comment only.
                    commentInfo.setIsOpen(1);
                    notifyDataSetChanged();
                } else {
                    showCommentMenu(commentInfo.getMovieid(), floorMsg.getCommid(), commentInfo, floorMsg.getUsername(), commentInfo.getName());
                }
            }
        });

        // Returning true consumes the long press, so the normal click reply action does not also
        // fire; the placeholder gets no menu.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (floorMsg.getIsOpenView() != 1) {
                    showMenu(commentInfo, floorMsg);
                }
                return true;
            }
        });
    }

    /**
     * Builds "reply <name> <content>" with a span over the name only. With the 3-character prefix
     * and the name "abc" the span covers [3, 6). A null nickName becomes "null" in the text but
     * throws at the length call.
     */
    public static SpannableString formatCommentContent(String nickName, String content,
                                                       BaseActivity context) {
        String toName = "回复 ";
        String newString = toName + nickName + " " + content;
        SpannableString mSpannableString = new SpannableString(newString);

        mSpannableString.setSpan(
                new CommClickSpan(context, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }), toName.length(), toName.length() + nickName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mSpannableString;
    }


    /**
     * Colors the span text with the shallow-content color and draws no underline, so the name
     * looks like plain tinted text; taps go to the wrapped listener.
     */
    public static class CommClickSpan extends ClickableSpan {
        private View.OnClickListener mListener;
        private BaseActivity         baseActivity;

        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(baseActivity.getResources().getColor(R.color.text_shallow_content));
            ds.setUnderlineText(false);
        }

        public CommClickSpan(BaseActivity baseActivity, View.OnClickListener mListener) {
            this.baseActivity = baseActivity;
            this.mListener = mListener;
        }
    }

    /**
     * Long-press menu for a floor: item 0 copies its text to the clipboard, 1 likes that floor
     * through parse, 2 opens the reply window aimed at it. Other positions do nothing.
     */
    public void showMenu(final CommentInfo commentInfo, final CommentInfo.FloorMsg floorMsg) {
        CommentDialog dialog = new CommentDialog.Builder(activity).
                setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboardManager.setText(floorMsg.getMsg());
                        activity.showMsg("复制成功");
                        break;
                    case 1:
                        parse(floorMsg.getCommid(), floorMsg);
                        break;
                    case 2:
                        showCommentMenu(commentInfo.getMovieid(), floorMsg.getCommid(),
                                commentInfo, floorMsg.getUsername(), commentInfo.getName());
                        break;
                }
            }
        }).create();
        dialog.show();
    }

    /**
     * Opens the reply window for a login-checked user. commid is the comment or floor being
     * answered, and replyCommInfo supplies the thread the new comment inherits.
     */
    public void showCommentMenu(int movieId, final int commid, final CommentInfo replyCommInfo, String name, String movieName) {
        if (!UserHelper.isLogin(activity, true))
            return;
        CommentWindow commentWindow = new CommentWindow(activity);
        commentWindow.setOnCommentCallBack(new CommentWindow.OnCommentCallBack() {
            @Override
            public void onComment(CommentInfo commentInfo) {
                if (replyCommInfo != null) {
                    // The new comment's floors are the thread up to the target. With floors 10,
                    // 11, 12 and a reply to 11 the result is [10, 11]. Replying to the top-level
                    // comment copies all floors and then adds its outer message; a comment with no
                    // floors passes its outer message alone.
                    List<CommentInfo.FloorMsg> lists = new ArrayList<CommentInfo.FloorMsg>();
                    if (replyCommInfo.getFloor_msg() == null || replyCommInfo.getFloor_msg().size() <= 0) {
                        lists.add(replyCommInfo.getOutMsg());
                    } else {
                        for (CommentInfo.FloorMsg floorMsg : replyCommInfo.getFloor_msg()) {
                            lists.add(floorMsg);
                            if (floorMsg.getCommid() == commid) {
                                break;
                            }
                        }
                        if (commid == replyCommInfo.getCommid())
                            lists.add(replyCommInfo.getOutMsg());
                    }
                    commentInfo.setFloor_msg(lists);
                }

                // In the per-movie layout the new comment goes just before the item marked as the
                // latest-comments title, and that mark is cleared. If no item has isTitle 1, the
                // new comment is not added. Otherwise it goes at the top.
                if (CommentAdapter.this.lists.size() > 0 && isShowMovieName == 0) {
                    for (int i = 0; i < CommentAdapter.this.lists.size(); i++) {
                        CommentInfo cInfo = CommentAdapter.this.lists.get(i);
                        if (cInfo.getIsTitle() == 1) {
                            cInfo.setIsTitle(0);
                            CommentAdapter.this.lists.add(i, commentInfo);
                            break;
                        }
                    }
                } else {
                    CommentAdapter.this.lists.add(0, commentInfo);
                }
                CommentAdapter.this.notifyDataSetChanged();
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }

                // Type 0 on the default EventBus tells other subscribers a comment was added.
                AddCommentPush addCommentPush = new AddCommentPush();
                addCommentPush.setType(0);
                EventBus.getDefault().post(addCommentPush);
            }
        });
        commentWindow.create();
        commentWindow.setComentInfo(movieId, commid, name, movieName);
        commentWindow.show();
    }

    /**
     * Called once per newly created holder, so each row keeps the same MAX_SIZE floor views; the
     * views sit both in the list, for indexing, and in the layout, for display.
     */
    public void addList(ViewHolder holder) {
        for (int i = 0; i < MAX_SIZE; i++) {
            View view = LayoutInflater.from(activity).inflate(R.layout.comment_list_item_layout, null);
            holder.commLayoutList.add(view);
            holder.commentListLayout.addView(view);
        }
    }

    /**
     * Caches a row's views in its tag so rebinding does not search the hierarchy again;
     * commLayoutList holds the floor rows in display order.
     */
    class ViewHolder {
        ImageView       userHead, commentIcon, pariseIcon;
        TextView        titleText;
        TextView        userName, timeText, commDesText, parseNumText, movieName, userLvText;
        LinearLayout    commentListLayout;
        LinearLayout    parseLayout;
        List<View>      commLayoutList = new ArrayList<View>();
    }

    // Copies each comment's own fields into its outer floor message
    public static void initList(List<CommentInfo> lists){
        // This replaces any existing outMsg. is_praise and level are not copied here, so they keep
        // whatever a new FloorMsg starts with.
        for (CommentInfo commentInfo : lists) {
            CommentInfo.FloorMsg floorMsg = new CommentInfo.FloorMsg();
            floorMsg.setCommid(commentInfo.getCommid());
            floorMsg.setUsername(commentInfo.getUsername());
            floorMsg.setAvatar(commentInfo.getAvatar());
            floorMsg.setMsg(commentInfo.getMsg());
            floorMsg.setUid(commentInfo.getUid());
            floorMsg.setUp(commentInfo.getUp());
            floorMsg.setDown(commentInfo.getDown());
            floorMsg.setIp(commentInfo.getIp());
            floorMsg.setTime(commentInfo.getTime());
            floorMsg.setTouid(commentInfo.getTouid());
            floorMsg.setMovieid(commentInfo.getMovieid());
            floorMsg.setTousername(commentInfo.getTousername());
            commentInfo.setOutMsg(floorMsg);
        }
    }

}
