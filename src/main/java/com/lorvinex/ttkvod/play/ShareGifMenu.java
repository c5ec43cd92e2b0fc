/*
 * Shows a full-screen share sheet for a captured still image or GIF file. The Builder collects the
 * file, the type and the upload metadata, and create() inflates the layout, sets up the window and
 * wires every button. For a GIF, create() also starts an upload whose callbacks update a progress
 * bar and status text; when the upload completes they store the returned address, which unlocks
 * the share buttons, and then register that address with the server. The share buttons share one
 * TtkShare object, and each button overwrites its content and URL before handing it to ShareMenu.
 */
package com.lorvinex.ttkvod.play;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.media.upload.UploadTask;
import com.bumptech.glide.Glide;
import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.file.RootFile;
import com.lorvinex.http.AbstractHttpRepsonse;
import com.lorvinex.http.CommentManage;
import com.lorvinex.tools.ShareMenu;
import com.lorvinex.tools.TtkShare;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.usercomment.UploadFile;

import java.io.File;

/**
 * Dialog built only through Builder; the two TYPE_ constants are the values Builder.setType
 * expects.
 */
public class ShareGifMenu extends Dialog {
    public static final int TYPE_GIF = 2;
    public static final int TYPE_IMAGE = 1;

    public ShareGifMenu(Context context) {
        super(context);
    }

    public ShareGifMenu(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch counts as handled while the dialog is showing, and the base Dialog touch
        // handling, where touch-outside cancelling lives, never runs; the sheet closes through the
        // cancel button or back.
        return isShowing();
    }


    /**
     * Setters return the builder so calls can be chained; all values must be set before create(),
     * and the click listeners read these fields again each time they fire.
     */
    public static class Builder {

        private BaseActivity context;
        /**
         * Required: create() calls file.getAbsolutePath() straight away, so a null file throws
         * there.
         */
        File file;
        /**
         * Written only by the upload-complete callback; while it is empty, sharing in GIF mode is
         * refused.
         */
        String gifUrl;
        int duration;
        String extra;
        int mid;
        /**
         * create() treats every value other than TYPE_IMAGE as the GIF path and starts an upload,
         * but the share guards compare against TYPE_GIF exactly.
         */
        int type;

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }



        public Builder setMid(int mid) {
            this.mid = mid;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder(BaseActivity context) {
            this.context = context;
        }

        public Builder setFile(File file) {
            this.file = file;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * Must run on the UI thread, since it inflates views and the upload callbacks write to
         * them.
         */
        public ShareGifMenu create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final ShareGifMenu dialog = new ShareGifMenu(context, R.style.commentDialog);
            View layout = inflater.inflate(R.layout.share_gif_layout, null);
            // The window is stretched to fill the screen and its decor padding is cleared, so the
            // layout can cover the whole display.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            Window win = dialog.getWindow();
            win.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = ViewGroup.LayoutParams.FILL_PARENT;
            lp.height = ViewGroup.LayoutParams.FILL_PARENT;
            win.setAttributes(lp);
            win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            View cancelShareBtn = layout.findViewById(R.id.cancelShareBtn);
            cancelShareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ImageView cutImage = layout.findViewById(R.id.cutImage);
            View saveFileBtn = layout.findViewById(R.id.saveFileBtn);
            TextView uploadText=layout.findViewById(R.id.uploadText);
            ProgressBar progressBar=layout.findViewById(R.id.progressBar);
            ShareMenu shareMenu = new ShareMenu(context);
            final TtkShare ttkShare = new TtkShare();

            // Built for both types but started only in the GIF branch below, so an image never
            // uploads.
            UploadFile uploadFile = new UploadFile(file.getAbsolutePath());
            uploadFile.setOnUploadFileListener(new UploadFile.OnUploadFileListener() {

                @Override
                public void onUploadComplete(String object) {
                    // Storing the address here is what lets the share buttons stop refusing in GIF
                    // mode.
                    gifUrl = object;
                    uploadText.setText("上传成功，快来分享吧");
                    //上传地址
                    CommentManage.getInstance().addGif(object, 160, 90, 1, duration, extra, mid, new AbstractHttpRepsonse() {

                        @Override
                        public void onSucces(Object object, boolean cache) {
                            BaseEntity baseEntity = (BaseEntity) object;
                            if (baseEntity.getS() != 1) {
                                System.out.println("上传GIF = " + baseEntity.getErr_str());
                            } else {
                                System.out.println("上传GIF成功");
                            }
                        }
                    });
                }

                @Override
                public void onUploadFailed() {
                    uploadText.setText("上传失败");
                    TTKVodConfig.showMsg("上传失败，请稍后重试");
                }

                @Override
                public void onUploadLoading(UploadTask task) {
                    // For example, with 300 of 1200 bytes sent the bar is 300/1200 and pro is
                    // 0.25, so the text reads 25%.
                    progressBar.setMax((int)task.getTotal());
                    float pro=task.getCurrent()*1.0f/task.getTotal();
                    progressBar.setProgress((int)task.getCurrent());
                    uploadText.setText("上传中"+(int)(pro*100)+"%");
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if(type==TYPE_IMAGE){
                    }
                }
            });

            String title;
            // Image mode hides the preview and save button and uses the status text as a "share
            // to" label.
            if(type==TYPE_IMAGE){
                cutImage.setVisibility(View.GONE);
                saveFileBtn.setVisibility(View.GONE);
                uploadText.setText("分享至");
                uploadText.setTextSize(16);
                title="我在全视频TV截取了一张有趣的图片，快来看看";
            }else {
                uploadText.setText("上传中");
                saveFileBtn.setVisibility(View.VISIBLE);
                cutImage.setVisibility(View.VISIBLE);
                Glide.with(context).load(file).into(cutImage);
                title="我在全视频TV截取了一张好玩的动图，快来看看";
                // Started last, after the listener is attached and the text and preview are set,
                // so the first progress callback finds the views ready.
                uploadFile.excute(5);
            }


            saveFileBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The copy keeps the source file name inside the GIF folder, and the saved
                    // path is reported only when the copy succeeds.
                    String pathName = RootFile.getGifFiles().getPath()+"/"+file.getName();
                    boolean isCopy = RootFile.fileCopy(file.getAbsolutePath(), pathName);
                    if(isCopy){
                        TTKVodConfig.showMsg("文件保存在"+pathName);
                    }
                }
            });


            // One TtkShare serves all three buttons; the title and file are fixed here, and the
            // content and URL are reset on each click.
            ttkShare.setTitle(title);
            ttkShare.setFile(file);
            shareMenu.setTtkShare(ttkShare);
            shareMenu.create();
            View qqLayout = layout.findViewById(R.id.qqFriend);
            qqLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In GIF mode sharing is refused until the upload has returned an address.
                    if(type==TYPE_GIF&&TextUtils.isEmpty(gifUrl)){
                        TTKVodConfig.showMsg("小视频截取中，截取完成才能分享哦");
                        return;
                    }
                    // Clearing content and URL leaves only the title and the file for the qqFriend
                    // share.
                    ttkShare.setContent(null);
                    ttkShare.setUrl(null);
                    shareMenu.share(1);
                }
            });
            View qqZoneLayout = layout.findViewById(R.id.qqZone);
            qqZoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(type==TYPE_GIF&&TextUtils.isEmpty(gifUrl)){
                        TTKVodConfig.showMsg("小视频截取中，截取完成才能分享哦");
                        return;
                    }
                    // The qqZone share gets a blank content string and the uploaded address in GIF
                    // mode, or an empty URL for an image.
                    ttkShare.setContent(" ");
                    if(type==TYPE_GIF){
                        ttkShare.setUrl(gifUrl);
                    }else {
                        ttkShare.setUrl("");
                    }

                    shareMenu.share(2);
                }
            });
            View sinaLayout = layout.findViewById(R.id.sinaWb);
            sinaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(type==TYPE_GIF&&TextUtils.isEmpty(gifUrl)){
                        TTKVodConfig.showMsg("小视频截取中，截取完成才能分享哦");
                        return;
                    }
                    ttkShare.setContent("我在视频TV截取了一张有趣的图片，快来看看");
                    // For an image, no upload runs and gifUrl stays unset, so the sinaWb share
                    // gets no address.
                    ttkShare.setUrl(gifUrl);
                    shareMenu.share(5);
                }
            });
            return dialog;
        }
    }

}
