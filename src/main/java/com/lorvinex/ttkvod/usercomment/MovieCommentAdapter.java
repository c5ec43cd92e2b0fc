/*
 * Shows a list of movie comments: each row is inflated from one layout and filled by the nested
 * ViewHolder's setData, which picks either a single animated GIF view or a picture grid and then
 * shows or hides the title, delete, reply and praise parts. The adapter copies its display flags
 * into a holder only when it creates that holder for a new row view, so the setters must be called
 * before rows are built. Deleting goes through a confirm dialog and a server call, and only a
 * successful reply removes the comment from the adapter's list and refreshes it. Praising changes
 * the comment object in place and also updates the row, but only while that row still shows the
 * same comment.
 */
package com.lorvinex.ttkvod.usercomment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.qpstv.app.R;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.Praise;
import com.lorvinex.http.AbstractHttpRepsonse;
import com.lorvinex.http.CommentManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.tools.BitmapCondense;
import com.lorvinex.tools.ComputingTime;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.info.CommentAdapter;
import com.lorvinex.view.TextDialog;
import com.lorvinex.view.crop.ImageGalleryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifImageView;

public class MovieCommentAdapter extends BaseAdapter {
    DisplayImageOptions options;
    BaseActivity activity;
    /**
     * 1 makes holders use the second set of praise views and the detail layout rules in setData; 0
     * always shows the bottom menu.
     */
    int isDetail;
    List<MovieCommentInfo> lists;
    View emptyView;
    ImageLoader loader;
    /**
     * Passed to each holder at creation and stored there.
     */
    int detailCommId;
    boolean isShowDelete;
    int isShowMovieName;
    int isMaxWidth;
    /**
     * This flag and the ones set below are read only in getView when a new holder is made, so
     * changing them later affects only rows created afterwards.
     */
    public void setIsMaxWidth(int isMaxWidth) {
        this.isMaxWidth = isMaxWidth;
    }

    public void setShowDelete(boolean showDelete) {
        isShowDelete = showDelete;
    }

    public void setDetailCommId(int detailCommId) {
        this.detailCommId = detailCommId;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setIsShowMovieName(int isShowMovieName) {
        this.isShowMovieName = isShowMovieName;
    }

    /**
     * The list is kept by reference, so a deletion in a row removes the comment from the caller's
     * list as well.
     */
    public MovieCommentAdapter(BaseActivity activity, List<MovieCommentInfo> lists, int isDetail) {
        this.activity = activity;
        this.lists = lists;
        this.isDetail = isDetail;
        loader = ImageLoader.getInstance();
        options = imageOption();
    }

    /**
     * Uses the empty user header image while loading, for an empty URI and on failure, and caches
     * on disk and in memory.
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
        MovieCommentInfo commentInfo = lists.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = activity.getLayoutView(R.layout.item_movie_comment);
            // The flags are copied into the holder here, before setData runs for the first time.
            holder = new ViewHolder(activity, convertView, isDetail, detailCommId);
            holder.setIsMaxWidth(isMaxWidth);
            holder.setIsShowMovieName(isShowMovieName);
            holder.setOnDeleteCommListener(new ViewHolder.OnDeleteCommListener() {
                @Override
                public void onDelete(MovieCommentInfo movieCommentInfo) {
                    // Removes the deleted object from the shared list and redraws, so the row goes
                    // away without a reload.
                    lists.remove(movieCommentInfo);
                    notifyDataSetChanged();
                }
            });
            holder.setShowDelete(isShowDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // isTop is always false here, so in detail mode every row takes the praise-visible branch
        // in setData.
        holder.setData(commentInfo, false);
        return convertView;
    }
    /**
     * Builds "回复 " + nickname + " " + content and puts a click span over the nickname only; for
     * the nickname "Ann" the prefix has length 3, so the span covers characters 3 to 6. The span's
     * click listener does nothing, and nickName must not be null because its length is read.
     */
    public static SpannableString formatCommentContent(String nickName,String content,BaseActivity context){
        String toName="回复 ";
        String newString=toName+nickName+" "+content;
        SpannableString mSpannableString = new SpannableString(newString);
        mSpannableString.setSpan(new CommentAdapter.CommClickSpan(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }), toName.length(), toName.length()+nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mSpannableString;
    }

    /**
     * Keeps references to one row's views plus the comment last bound to it, so that setData can
     * refill the row and late praise replies can check whether the row still shows that comment.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        ImageView commentIcon, userHead, pariseIcon;
        TextView userName, timeText, commDesText, commentNumText, moreHotText,
                movieName, parseNumText, userLvText;
        TextView titleText;
        TextView replyDesText;
        View spaceView;
        BaseActivity activity;
        View gifLayout;//gif图层
        GifImageView gifImageView;//gif显示
        GifDrawableBuilder mGifDrawableBuilder;//gif解码器
        ProgressBar gifProgress;
        ImageLoader loader;
        DisplayImageOptions options;
        /**
         * isDetail decides which praise views the constructor looks up and how setData arranges
         * the bottom parts.
         */
        int isDetail, detailCommId;
        GridView gridView;

        View deleteBtn;
        boolean isShowDelete;

        LinearLayout parseLayout;
        LinearLayout commentListLayout, bottomMenu;
        TextView commTitleText;
        View bottomParseLayout;
        View bestCommIcon;
        /**
         * 1 shows the first picture's extra text over a GIF and hides the section title; 0 always
         * hides that text in the GIF case.
         */
        int isShowMovieName = 0;
        /**
         * 1 forces the GIF area to imageWidth by height; otherwise the layout's own size is kept.
         */
        int isMaxWidth = 0;

        public void setShowDelete(boolean showDelete) {
            isShowDelete = showDelete;
        }

        public void setIsMaxWidth(int isMaxWidth) {
            this.isMaxWidth = isMaxWidth;
        }

        public void setOnDeleteCommListener(OnDeleteCommListener onDeleteCommListener) {
            this.onDeleteCommListener = onDeleteCommListener;
        }

        public void setIsShowMovieName(int isShowMovieName) {
            this.isShowMovieName = isShowMovieName;
        }

        /**
         * Called only after the server confirms a deletion with status 1.
         */
        OnDeleteCommListener onDeleteCommListener;

        public interface OnDeleteCommListener {
            void onDelete(MovieCommentInfo movieCommentInfo);
        }

        /**
         * Looks up all row views once, so that each later bind only sets content and visibility.
         */
        public ViewHolder(BaseActivity activity, View convertView, int isDetail, int detailCommId) {
            super(convertView);
            this.activity = activity;
            this.isDetail = isDetail;
            loader = ImageLoader.getInstance();
            this.detailCommId = detailCommId;
            options = headOption();
            mGifDrawableBuilder = new GifDrawableBuilder();
            this.itemView = convertView;
            commentListLayout = (LinearLayout) convertView.findViewById(R.id.commentListLayout);
            userName = (TextView) convertView.findViewById(R.id.userName);
            timeText = (TextView) convertView.findViewById(R.id.timeText);
            commDesText = (TextView) convertView.findViewById(R.id.commDesText);
            userHead = (ImageView) convertView.findViewById(R.id.userHead);
            timeText = (TextView) convertView.findViewById(R.id.timeText);
            titleText = (TextView) convertView.findViewById(R.id.titleText);
            movieName = (TextView) convertView.findViewById(R.id.movieName);
            commentIcon = (ImageView) convertView.findViewById(R.id.commentIcon);
            userLvText = (TextView) convertView.findViewById(R.id.userLvText);
            gridView = (GridView) convertView.findViewById(R.id.gridView);
            commTitleText = (TextView) convertView.findViewById(R.id.commTitleText);
            commentNumText = (TextView) convertView.findViewById(R.id.commentNumText);
            moreHotText = (TextView) convertView.findViewById(R.id.moreHotText);
            bottomMenu = (LinearLayout) convertView.findViewById(R.id.bottomMenu);
            replyDesText = (TextView) convertView.findViewById(R.id.replyDesText);
            gifLayout = convertView.findViewById(R.id.gifLayout);
            gifImageView = (GifImageView) convertView.findViewById(R.id.gifImageView);
            gifProgress = (ProgressBar) convertView.findViewById(R.id.gif_progress);
            spaceView = convertView.findViewById(R.id.spaceView);
            deleteBtn = convertView.findViewById(R.id.deleteBtn);
            bottomParseLayout = convertView.findViewById(R.id.bottomParseLayout);
            bestCommIcon = convertView.findViewById(R.id.bestCommIcon);
            // Detail rows use the views with the "1" suffix for praise; every other mode uses the
            // plain ones.
            if (isDetail == 1) {
                parseLayout = (LinearLayout) convertView.findViewById(R.id.parseLayout1);
                parseNumText = (TextView) convertView.findViewById(R.id.parseNumText1);
                pariseIcon = (ImageView) convertView.findViewById(R.id.pariseIcon1);
            } else {
                parseLayout = (LinearLayout) convertView.findViewById(R.id.parseLayout);
                parseNumText = (TextView) convertView.findViewById(R.id.parseNumText);
                pariseIcon = (ImageView) convertView.findViewById(R.id.pariseIcon);
            }
            // The GIF area takes the screen width minus a 20dp margin and a 16:9 height. The
            // division happens before the multiply, so a width of 1040 gives 1040/16 = 65, times 9
            // = 585.
            int screenWidth = activity.getScreenWidth() - BitmapCondense.DIPtoPX(activity, 20);
            imageWidth = screenWidth;
            height = screenWidth / 16 * 9;
        }

        /**
         * Same settings as the adapter's imageOption, and used for the avatar.
         */
        public DisplayImageOptions headOption() {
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

        /**
         * Uses the generic empty image as placeholder; a fresh options object is built on each GIF
         * bind.
         */
        public DisplayImageOptions displayImageOptions() {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageForEmptyUri(R.drawable.empty_image);
            builder.showImageOnFail(R.drawable.empty_image);
            builder.showImageOnLoading(R.drawable.empty_image);
            builder.cacheOnDisk(true);
            builder.cacheInMemory(true);
            builder.bitmapConfig(Bitmap.Config.ARGB_8888);
            builder.imageScaleType(ImageScaleType.EXACTLY);
            builder.considerExifParams(true);
            return builder.build();
        }
        int imageWidth,height;
        /**
         * The comment from the latest setData call; praise callbacks compare against it before
         * touching the views.
         */
        MovieCommentInfo boundInfo;
        /**
         * Does nothing for a null comment, which leaves the previous content in place. getPics()
         * must not be null, since its size is read at once.
         */
        public void setData(final MovieCommentInfo commentInfo, boolean isTop) {
            if (commentInfo != null) {
                boundInfo = commentInfo;
                // The GIF view is used only when there is exactly one picture and it is flagged as
                // a GIF; zero pictures, several pictures or one still picture go to the grid.
                if(commentInfo.getPics().size()==1&&commentInfo.getPics().get(0).getIsgif()==1){
                    gridView.setVisibility(View.GONE);
                    gifLayout.setVisibility(View.VISIBLE);
                    if(isMaxWidth==1){
                        gifLayout.getLayoutParams().width = imageWidth;
                        gifLayout.getLayoutParams().height = height;
                    }

                    if(isShowMovieName==1){
                        if(TextUtils.isEmpty(commentInfo.getPics().get(0).getExtr())){
                            movieName.setVisibility(View.GONE);
                        }else {
                            movieName.setVisibility(View.VISIBLE);
                            movieName.setText(commentInfo.getPics().get(0).getExtr());
                        }
                    }else {
                        movieName.setVisibility(View.GONE);
                    }
                    // Opens the gallery with every picture URL and starts at the first.
                    gifLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> imageList = new ArrayList<>();
                            for (ImagePath imagePath : commentInfo.getPics()) {
                                imageList.add(imagePath.getUrl());
                            }
                            Intent intent = new Intent(activity, ImageGalleryActivity.class);
                            intent.putStringArrayListExtra("images", imageList);
                            intent.putExtra("EXTRA_POSITION", 0);
                            activity.startActivity(intent);
                        }
                    });

                    // The loader first shows a static bitmap; when loading finishes, the
                    // downloaded file is decoded again as an animated GifDrawable and replaces it.
                    // The progress bar is visible between start and any end state.
                    loader.displayImage(commentInfo.getPics().get(0).getUrl(), gifImageView, displayImageOptions(), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            gifProgress.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            gifProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            gifProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            gifProgress.setVisibility(View.GONE);
                            try {
                                if (mGifDrawableBuilder == null) {
                                    mGifDrawableBuilder = new GifDrawableBuilder();
                                }
                                GifImageView imageView = (GifImageView) view;
                                // The decoded file comes from the loader's disk cache; if it is
                                // not there, the static bitmap stays and nothing animates.
                                File file = DiskCacheUtils.findInCache(imageUri, loader.getDiskCache());
                                if (file != null) {
                                    //复用前一个gif drawable
                                    Drawable existingDrawable = imageView.getDrawable();
                                    // A drawable that is not a GifDrawable, such as the
                                    // placeholder or the loaded bitmap, gives null, so the builder
                                    // decodes a fresh one.
                                    GifDrawable gifDrawable = existingDrawable instanceof GifDrawable ? (GifDrawable) existingDrawable : null;
                                    mGifDrawableBuilder.with(gifDrawable);
                                    mGifDrawableBuilder.from(file);
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    GifDrawable mDrawable = mGifDrawableBuilder.build();
                                    imageView.setImageDrawable(mDrawable);//设置
                                }
                            } catch (Exception e) {
                                // Any decoding error leaves the static image in place and is only
                                // printed.
                                e.printStackTrace();
                            }


                        }
                    });
                }else {
                    movieName.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    gifLayout.setVisibility(View.GONE);
                    // Chooses columns by picture count: 1, 2 and 4 use 2 columns (4 becomes a 2x2
                    // grid), and 3 or more than 4 use 3. Zero pictures fall to the default and
                    // show an empty grid.
                    switch (commentInfo.getPics().size()) {
                        case 1: {
                            gridView.setNumColumns(2);
                        }
                        break;
                        case 2: {
                            gridView.setNumColumns(2);
                        }
                        break;
                        case 3: {
                            gridView.setNumColumns(3);
                        }
                        break;
                        case 4: {
                            gridView.setNumColumns(2);
                        }
                        break;
                        default: {
                            gridView.setNumColumns(3);
                        }
                        break;

                    }
                    // A new adapter is created on every bind, so a recycled row never shows the
                    // previous comment's pictures.
                    GridPicAdapter adapter = new GridPicAdapter(activity, commentInfo.getPics());
                    gridView.setAdapter(adapter);

                    // Opens the gallery with all URLs and starts at the tapped picture.
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ArrayList<String> imageList = new ArrayList<>();
                            for (ImagePath imagePath : commentInfo.getPics()) {
                                imageList.add(imagePath.getUrl());
                            }
                            Intent intent = new Intent(activity, ImageGalleryActivity.class);
                            intent.putStringArrayListExtra("images", imageList);
                            intent.putExtra("EXTRA_POSITION", position);
                            activity.startActivity(intent);
                        }
                    });
                }

                // The link appears only above 5: a value of 6 shows "查看全部6条热门评论", while 5 hides
                // it.
                if (commentInfo.getIsMoreHot() > 5) {
                    moreHotText.setVisibility(View.VISIBLE);
                    moreHotText.setText("查看全部" + commentInfo.getIsMoreHot() + "条热门评论");
                } else {
                    moreHotText.setVisibility(View.GONE);
                }
                // Runs after the picture branch on purpose: in delete mode the movie name always
                // shows the target name, which overrides what the GIF branch set.
                if (isShowDelete) {
                    deleteBtn.setVisibility(View.VISIBLE);
                    movieName.setVisibility(View.VISIBLE);
                    movieName.setText(commentInfo.getTarget_name());
                } else {
                    deleteBtn.setVisibility(View.GONE);
                }
                if (commentInfo.getIs_good() == 1) {
                    bestCommIcon.setVisibility(View.VISIBLE);
                } else {
                    bestCommIcon.setVisibility(View.GONE);
                }
                moreHotText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, HotCommListActivity.class);
                        intent.putExtra("extraDataList", commentInfo.getTarget_id());
                        activity.startActivity(intent);
                    }
                });
                // A section header appears only when isTitle is positive and movie names are off;
                // 1 gives the latest-comments header, and any other positive value gives the
                // hot-comments header.
                if (commentInfo.getIsTitle() > 0 && isShowMovieName == 0) {
                    titleText.setVisibility(View.VISIBLE);
                    if (commentInfo.getIsTitle() == 1) {
                        titleText.setText("最新评论");
                    } else {
                        titleText.setText("最热评论");
                    }
                } else {
                    titleText.setVisibility(View.GONE);
                }
                // Detail mode hides the section title whatever was decided above. A top row gets a
                // spacer and no praise button, and other rows get the praise button and bottom
                // menu with the bottom praise layout hidden. isDetail 0 only turns the bottom menu
                // on, and other values leave it as it was.
                if (isDetail == 1) {
                    bottomMenu.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                    if (isTop) {
                        spaceView.setVisibility(View.VISIBLE);
                        parseLayout.setVisibility(View.GONE);
                    } else {
                        parseLayout.setVisibility(View.VISIBLE);
                        spaceView.setVisibility(View.GONE);
                        bottomMenu.setVisibility(View.VISIBLE);
                        bottomParseLayout.setVisibility(View.GONE);
                    }
                } else if (isDetail == 0) {
                    bottomMenu.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(commentInfo.getAvatar())) {
                    userHead.setImageResource(R.drawable.ic_empty_user_header);
                } else {
                    // Appending "" turns the avatar value into a string before it is passed to the
                    // loader.
                    loader.displayImage(commentInfo.getAvatar() + "", userHead, options);
                }
                // The reply line shows only when there is a replied comment, formatted with the
                // nickname as a click span.
                if(commentInfo.getReply_content()!=null){
                    replyDesText.setVisibility(View.VISIBLE);
                    replyDesText.setText(formatCommentContent(commentInfo.getReply_content().getNickname(),
                            commentInfo.getReply_content().getContent(),activity));
                }else {
                    replyDesText.setVisibility(View.GONE);
                }
                // This listener is set even when the name is hidden, and it opens the movie given
                // by the comment's target id.
                movieName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.goMovieInfo(commentInfo.getTarget_id());
                    }
                });
                parseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        parse(commentInfo);
                    }
                });
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextDialog textDialog = new TextDialog.Builder(activity)
                                .setTitle("提示")
                                .setMessage("确定要删除该评论吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only a server status of 1 counts as deleted and reaches
                                        // the listener; any other status shows the server's error
                                        // text and leaves the row in place.
                                        CommentManage.getInstance().deleteComm(commentInfo.getId(), new AbstractHttpRepsonse() {

                                            @Override
                                            public void onSucces(Object response, boolean isCache) {
                                                BaseEntity baseEntity = (BaseEntity) response;
                                                if (baseEntity.getS() != 1) {
                                                    activity.showMsg(baseEntity.getErr_str());
                                                } else {
                                                    if (onDeleteCommListener != null) {
                                                        onDeleteCommListener.onDelete(commentInfo);
                                                    }
                                                }
                                            }

                                        });
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).create();
                        textDialog.show();
                    }
                });

                // A comment already praised gets the filled icon and a disabled praise layout, so
                // taps on it do nothing; the state is reset on each bind because rows are
                // recycled.
                if (commentInfo.getIs_praise() == 1) {
                    pariseIcon.setImageResource(R.drawable.praise_true);
                    parseLayout.setEnabled(false);
                } else {
                    pariseIcon.setImageResource(R.drawable.parse_icon);
                    parseLayout.setEnabled(true);
                }
                // In list mode the content is cut to three lines; detail rows leave the line limit
                // as the layout sets it.
                if (isDetail != 1) {
                    commDesText.setMaxLines(3);
                }
                userName.setText(commentInfo.getNickname());
                userLvText.setText("Lv." + commentInfo.getLevel());
                int parseNum = commentInfo.getUp();
                // A count of zero shows an empty label, and 12 shows "12".
                parseNumText.setText(parseNum == 0 ? "" : (parseNum + ""));
                // The time is given in seconds and is turned into milliseconds in long arithmetic,
                // so large values do not overflow an int.
                timeText.setText(ComputingTime.calculateInvalidTime(commentInfo.getTime() * 1000L));
                commDesText.setText(commentInfo.getContent());
                commentNumText.setText(commentInfo.getCom_num() == 0 ? "" : commentInfo.getCom_num() + "");
                if (TextUtils.isEmpty(commentInfo.getTitle())) {
                    commTitleText.setVisibility(View.GONE);
                } else {
                    commTitleText.setVisibility(View.VISIBLE);
                    commTitleText.setText(commentInfo.getTitle());
                }
                // Clears any click listener left on the title view.
                titleText.setOnClickListener(null);
            }

        }

        /**
         * Sends a praise only for a logged-in user who has not praised yet. A failed request shows
         * its error.
         */
        public void parse(final MovieCommentInfo movieCommentInfo) {
            if (UserHelper.isLogin(activity, true)) {
                if (movieCommentInfo.getIs_praise() == 1) {
                    activity.showMsg("您已经点过赞了");
                } else {
                    // Nothing is sent for a comment whose local flag already marks it as praised;
                    // the user gets a message instead.
                    CommentManage.getInstance().praise(movieCommentInfo.getId(), new OnHttpResponseListener() {
                        @Override
                        public void onSucces(Object response, boolean isCache) {
                            Praise praise = (Praise) response;
                            if (praise.getS() != 1) {
                                activity.showMsg(praise.getErr_str());
                            } else if (praise.getD() != null && praise.getD().getStatus() == -1) {
                                activity.showMsg("您已经点过赞了");
                            } else {
                                activity.showMsg("点赞成功");
                                // Updates the comment object itself, so later binds of this row
                                // show the new count and the praised state without a reload.
                                movieCommentInfo.setIs_praise(1);
                                movieCommentInfo.setUp(movieCommentInfo.getUp() + 1);
                                // The holder may have been rebound to another comment while the
                                // request was pending; the view is only changed if it still shows
                                // this one. For example, a count of 4 becomes 5 in the model, and
                                // the label shows "5" only when boundInfo still matches.
                                if (boundInfo == movieCommentInfo) {
                                    parseNumText.setText(movieCommentInfo.getUp() + "");
                                    pariseIcon.setImageResource(R.drawable.praise_true);
                                    parseLayout.setEnabled(false);
                                }
                            }
                        }

                        @Override
                        public void onError(String response) {
                            // The error text from the response is shown directly; a lost
                            // connection is ignored without a message.
                            activity.showMsg(response);
                        }

                        @Override
                        public void onNetDisconnect() {

                        }
                    });
                }
            }
        }
    }
}
