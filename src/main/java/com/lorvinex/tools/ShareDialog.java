/*
 * Builds a themed share dialog for one movie and sends the movie's title, description, picture and
 * link to QQ, QQ Zone, WeChat, WeChat Moments or Sina Weibo through the Umeng ShareAction API. The
 * nested Builder must get setMovieInfo before share does anything, because that call fills the
 * TtkShare payload that share reads. create inflates the layout and wires five platform buttons as
 * a single-choice group: the selected one carries view tag 1 and a "true" icon. The action button
 * then passes the selected view to share, which picks the platform from the view id.
 */
package com.lorvinex.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qpstv.app.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.ttkvod.BaseActivity;

/**
 * 类描述：分享对话框
 */
public class ShareDialog extends Dialog {
    /**
     * Plain constructor with the default dialog theme; the Builder uses the themed constructor
     * instead.
     */
    public ShareDialog(Context context) {
        super(context);
    }

    public ShareDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Collects the activity and the movie, then creates the dialog; the same Builder instance
     * keeps serving share calls fired from the dialog's buttons.
     */
    public static class Builder {
        BaseActivity context;
        /**
         * Share payload built by setMovieInfo; it stays null until then, and share does nothing
         * while it is null.
         */
        TtkShare diupinShare;

        /**
         * movieInfo must not be null, since its id, name, picture and description are read
         * straight away; calling this again replaces the whole payload.
         */
        public Builder setMovieInfo(MovieInfo movieInfo) {
            this.movieInfo = movieInfo;
            diupinShare = new TtkShare();
            diupinShare.setMovieId(movieInfo.getId());
            diupinShare.setTitle("我正在用《番茄》看：" + movieInfo.getName());
            diupinShare.setImageUrl(movieInfo.getPic());
            diupinShare.setContent(movieInfo.getDescription());
            // The link is the dynamic config's share prefix with the movie id appended as a
            // string, so id 42 adds "42" to the end of that prefix.
            diupinShare.setUrl(TTKVodConfig.getDynamicConfig().getShare() + movieInfo.getId());

            return this;
        }

        /**
         * Kept so share can build the per-movie preference key from the id.
         */
        MovieInfo movieInfo;

        public Builder(BaseActivity context) {
            this.context = context;
        }

        /**
         * Create the custom dialog
         */
        public ShareDialog create() {

            // instantiate the dialog with the custom Theme
            final ShareDialog dialog = new ShareDialog(context, R.style.lorvinexDialogBg);
            // The layout is inflated with no parent and then given explicit params: full width and
            // only as tall as its content.
            View layout = null;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = inflater.inflate(R.layout.share_dialog_layout, null);


            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            View closeBtn = layout.findViewById(R.id.closeBtn);
            final View actionBtn = layout.findViewById(R.id.actionBtn);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The five platform buttons and their icons are captured as finals so both click
            // listeners below can reach them.
            final View qqShare = layout.findViewById(R.id.qqShare);
            final View qzoneShare = layout.findViewById(R.id.qzoneShare);
            final View wxShare = layout.findViewById(R.id.wxShare);
            final View wxPyqShare = layout.findViewById(R.id.wxPyqShare);
            final View sinaShare = layout.findViewById(R.id.sinaShare);

            final ImageView qqShareImage = (ImageView) layout.findViewById(R.id.qqShareImage);
            final ImageView qzoneShareImage = (ImageView) layout.findViewById(R.id.qzoneShareImage);
            final ImageView wxShareImage = (ImageView) layout.findViewById(R.id.wxShareImage);
            final ImageView wxPyqShareImage = (ImageView) layout.findViewById(R.id.wxPyqShareImage);
            final ImageView sinaShareImage = (ImageView) layout.findViewById(R.id.sinaShareImage);

            // WeChat Moments starts out selected (tag 1 and its "true" icon), so pressing the
            // action button at once shares there.
            wxPyqShare.setTag(1);
            wxPyqShareImage.setImageResource(R.drawable.share_pyq_true);
            // Single-choice handler shared by all five platform buttons: every icon and tag is
            // first reset to unselected, then only the clicked view is marked, so at most one tag
            // is 1 at any time.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qqShareImage.setImageResource(R.drawable.share_qq_false);
                    qzoneShareImage.setImageResource(R.drawable.share_qzone_false);
                    wxShareImage.setImageResource(R.drawable.share_wx_false);
                    wxPyqShareImage.setImageResource(R.drawable.share_pyq_false);
                    sinaShareImage.setImageResource(R.drawable.share_sina_false);

                    qqShare.setTag(0);
                    qzoneShare.setTag(0);
                    wxShare.setTag(0);
                    wxPyqShare.setTag(0);
                    sinaShare.setTag(0);
                    // An id that matches no case leaves all five buttons unselected.
                    switch (v.getId()) {
                        case R.id.qqShare:
                            qqShareImage.setImageResource(R.drawable.share_qq_true);
                            qqShare.setTag(1);
                            break;
                        case R.id.qzoneShare:
                            qzoneShareImage.setImageResource(R.drawable.share_qzone_true);
                            qzoneShare.setTag(1);
                            break;
                        case R.id.wxShare:
                            wxShareImage.setImageResource(R.drawable.share_wx_true);
                            wxShare.setTag(1);
                            break;
                        case R.id.wxPyqShare:
                            wxPyqShareImage.setImageResource(R.drawable.share_pyq_true);
                            wxPyqShare.setTag(1);
                            break;
                        case R.id.sinaShare:
                            sinaShareImage.setImageResource(R.drawable.share_sina_true);
                            sinaShare.setTag(1);
                            break;
                    }
                }
            };

            qqShare.setOnClickListener(onClickListener);
            qzoneShare.setOnClickListener(onClickListener);
            wxShare.setOnClickListener(onClickListener);
            wxPyqShare.setOnClickListener(onClickListener);
            sinaShare.setOnClickListener(onClickListener);

            // Sends the share for the selected platform; if no button is selected, nothing is
            // shared and the dialog stays open.
            actionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fixed scan order, QQ to Weibo; because the listener above keeps the
                    // selection exclusive, at most one view matches.
                    View[] views = new View[]{qqShare, qzoneShare, wxShare, wxPyqShare, sinaShare};
                    for (int i = 0; i < views.length; i++) {
                        // A view whose tag was never set counts as unselected (0).
                        int tag = views[i].getTag() ==null ?0:(Integer) views[i].getTag();
                        if (tag == 1) {
                            share(views[i]);
                            // The dialog closes right after share returns, even though the Weibo
                            // path may still be loading its image in the background.
                            dialog.dismiss();
                        }
                    }
                }
            });
            return dialog;
        }

        /**
         * Umeng callback for every share from this builder: only a successful result shows a
         * message, while errors and cancels are silently ignored.
         */
        private UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                TTKVodConfig.showMsg("分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {

            }
        };

        /**
         * 分享
         */
        public void share(View v) {
            // Without setMovieInfo there is no payload and the call is a no-op.
            if (diupinShare != null) {
                // Stores a per-movie boolean, for example key "isShowShare42" for id 42, before
                // any platform call is made, so it is set even if the share later fails or is
                // cancelled.
                TTKVodConfig.setBooleanByKey("isShowShare" + movieInfo.getId(), true);
                UMImage image;
                // With no picture URL a bundled drawable is decoded as the share image; otherwise
                // Umeng receives the URL itself.
                if (TextUtils.isEmpty(diupinShare.getImageUrl())) {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ttkvod_share_log);
                    image = new UMImage(context, bitmap);//bitmap文件
                } else {
                    image = new UMImage(context, diupinShare.getImageUrl());//网络图片
                }
                // Chooses the target from the id of the view passed in, so only the five platform
                // button views lead to a share.
                switch (v.getId()) {
                    case R.id.qqShare:
                        new ShareAction(context).setPlatform(SHARE_MEDIA.QQ)
                                .setCallback(umShareListener)
                                .withText(diupinShare.getContent())
                                .withMedia(image)
                                .withTitle(diupinShare.getTitle())
                                .withTargetUrl(diupinShare.getUrl())
                                .share();
                        break;
                    case R.id.qzoneShare:
                        new ShareAction(context).setPlatform(SHARE_MEDIA.QZONE)
                                .setCallback(umShareListener)
                                .withText(diupinShare.getContent())
                                .withMedia(image)
                                .withTitle(diupinShare.getTitle())
                                .withTargetUrl(diupinShare.getUrl())
                                .share();
                        break;
                    case R.id.wxShare:
                        new ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN)
                                .setCallback(umShareListener)
                                .withMedia(image)
                                .withTitle(diupinShare.getTitle())
                                .withText(diupinShare.getContent())
                                .withTargetUrl(diupinShare.getUrl())
                                .share();
                        break;
                    case R.id.wxPyqShare:
                        new ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setCallback(umShareListener)
                                .withMedia(image)
                                .withTitle(diupinShare.getTitle())
                                .withText(diupinShare.getContent())
                                .withTargetUrl(diupinShare.getUrl())
                                .share();
                        break;
                    case R.id.sinaShare:
                        // Only Weibo is checked for an installed client here; if it is missing a
                        // message is shown and nothing is sent.
                        if (!ShareMenu.isInstalled(context, "com.sina.weibo")) {
                            TTKVodConfig.showMsg("您还没有安装新浪微博客户端");
                            return;
                        }
                        // Limits the text to its first 130 characters: 200 characters become 130,
                        // while 50 stay as they are.
                        final String content = diupinShare.getContent().substring(0, diupinShare.getContent().length() <= 130 ? diupinShare.getContent().length() : 130);

                        // With no picture URL the bundled bitmap chosen above goes out at once.
                        if(TextUtils.isEmpty(diupinShare.getImageUrl())){
                            new ShareAction(context).setPlatform(SHARE_MEDIA.SINA)
                                    .setCallback(umShareListener)
                                    .withText(content)
                                    .withMedia(image)
                                    .withTargetUrl(diupinShare.getUrl())
                                    .share();
                        }else {
                            // With a picture URL the image is first downloaded through
                            // ImageLoader, and the share runs only in onLoadingComplete; if
                            // loading fails or is cancelled, nothing is shared.
                            ImageLoader imageLoader = ImageLoader.getInstance();
                            imageLoader.loadImage(diupinShare.getImageUrl(), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }
                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                    // The downloaded bitmap is scaled to 100 by 150 pixels before
                                    // it is wrapped, so Weibo receives that fixed size whatever
                                    // the source dimensions.
                                    UMImage image = new UMImage(context, ShareMenu.zoomImage(bitmap,100,150));
                                    new ShareAction(context).setPlatform(SHARE_MEDIA.SINA)
                                            .setCallback(umShareListener)
                                            .withText(content)
                                            .withMedia(image)
                                            .withTargetUrl(diupinShare.getUrl())
                                            .share();
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                }
                            });
                        }
                        break;
                }
            }
        }

    }
}
