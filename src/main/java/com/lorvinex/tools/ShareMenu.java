/*
 * Bottom menu that shares a TtkShare payload by firing Android ACTION_SEND intents straight at the
 * QQ, WeChat or Sina Weibo app, checking first that the target package is installed. It also
 * offers a favourite/unfavourite button and a cancel button. The setters for the payload,
 * bottom-menu visibility, the Weibo hiding flag and the favourite state only store values; getView
 * reads the flags while it builds the view, and the payload is read when a platform is tapped. The
 * static helpers zoomImage and isInstalled are also called from ShareDialog.
 */
package com.lorvinex.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qpstv.app.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lorvinex.http.UserHttpManager;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.view.BottomMenu.BottomBaseMenu;

public class ShareMenu extends BottomBaseMenu {

    /**
     * Share type codes used by share(int); the click handler maps the menu buttons to codes 1 to
     * 5, and code 6 can be reached only by calling share directly.
     */
    public static final int SHARE_QQ = 1;
    public static final int SHARE_QQZONE = 2;
    public static final int SHARE_WXFRIEND = 3;
    public static final int SHARE_WXPYQ = 4;
    public static final int SHARE_SINA = 5;
    public static final int SHARE_ANDROID_WX = 6;
    /**
     * Payload for every share; share(int) does nothing while it is null.
     */
    TtkShare diupinShare;

      BaseActivity activity;

    public ShareMenu(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    TextView titleText;
    View wxFriend, wxPyq, qqFriend, qqZone, sinaWb, bottomMenu, cancenBtn;
    /**
     * These flags are read only in getView, so they take effect only for a view built after they
     * are set.
     */
    boolean isShowBottomMenu = false;
    boolean isHideSina = false;
    /**
     * A value of 1 labels the button as "remove from favourites"; any other value labels it "add
     * to favourites".
     */
    int isFav;
    TextView cancelFavBtn;

   /**
    * Called after the menu closes when the favourite button is tapped, whatever its label.
    */
   public interface OnCancelFavListener {
        void onCancelFav();
    }

    OnCancelFavListener onCancelFavListener;

    public void setHideSina(boolean hideSina) {
        isHideSina = hideSina;
    }

    public interface OnShareSuccess {
        void onSucc();
    }

    OnShareSuccess mOnShareSuccess;

    public void setOnShareSuccess(OnShareSuccess onShareSuccess) {
        mOnShareSuccess = onShareSuccess;
    }

    public void setOnCancelFavListener(OnCancelFavListener onCancelFavListener) {
        this.onCancelFavListener = onCancelFavListener;
    }

    public void setShowBottomMenu(boolean isShowBottomMenu) {
        this.isShowBottomMenu = isShowBottomMenu;
    }

    public void setIsFav(int favNum) {
        isFav = favNum;
    }

    public void setTtkShare(TtkShare diupinShare) {
        this.diupinShare = diupinShare;
    }

    /**
     * Uses the default shallow text colour.
     */
    public void setTitle(String name) {
        setTitle(name, R.color.text_shallow_content);
    }

    /**
     * Applies only once getView has found titleText; before that, or with an empty name, the call
     * is ignored. The colour argument is a color resource id and is resolved here.
     */
    public void setTitle(String name, int color) {
        if (!TextUtils.isEmpty(name) && titleText != null) {
            titleText.setText(name);
            titleText.setTextSize(14f);
            int colorNum = activity.getResources().getColor(color);
            titleText.setTextColor(colorNum);
        }
    }

    @Override
    protected View getView() {
        // Re-finds every view and re-applies every flag on each call, so the current setter values
        // decide what a new view shows.
        View view = LayoutInflater.from(activity).inflate(R.layout.share_menu_layout, null);
        // The title id comes from the com.selmeno.dlna R class, so share_menu_layout must contain that
        // id.
        titleText = (TextView) view.findViewById(com.selmeno.dlna.R.id.title);

        wxFriend = view.findViewById(R.id.wxFriend);
        wxPyq = view.findViewById(R.id.wxPyq);
        qqFriend = view.findViewById(R.id.qqFriend);
        qqZone = view.findViewById(R.id.qqZone);
        sinaWb = view.findViewById(R.id.sinaWb);
        bottomMenu = view.findViewById(R.id.bottomMenu);
        cancenBtn = view.findViewById(R.id.cancenBtn);
        cancelFavBtn = (TextView) view.findViewById(R.id.cancelFavBtn);

        if (isShowBottomMenu) {
            bottomMenu.setVisibility(View.VISIBLE);
        } else {
            bottomMenu.setVisibility(View.GONE);
        }
        // Hiding Weibo also makes sure the WeChat friend entry is visible.
        if (isHideSina) {
            sinaWb.setVisibility(View.GONE);
            wxFriend.setVisibility(View.VISIBLE);
        }
        if (isFav == 1) {
            cancelFavBtn.setText("取消收藏");
        } else {
            cancelFavBtn.setText("收藏");
        }
        wxFriend.setOnClickListener(onClickListener);
        wxPyq.setOnClickListener(onClickListener);
        qqFriend.setOnClickListener(onClickListener);
        qqZone.setOnClickListener(onClickListener);
        sinaWb.setOnClickListener(onClickListener);
        cancenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Closes the menu first, then notifies the listener, which works out whether to add or
        // remove the favourite.
        cancelFavBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onCancelFavListener != null) {
                    onCancelFavListener.onCancelFav();
                }
            }
        });
        return view;
    }

    /**
     * Maps the tapped button id to a share type; an id outside the five listed falls back to
     * SHARE_QQ.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int type = SHARE_QQ;
            switch (v.getId()) {
                case R.id.wxFriend:
                    type = SHARE_WXFRIEND;
                    break;
                case R.id.qqFriend:
                    type = SHARE_QQ;
                    break;
                case R.id.qqZone:
                    type = SHARE_QQZONE;
                    break;
                case R.id.wxPyq:
                    type = SHARE_WXPYQ;
                    break;
                case R.id.sinaWb:
                    type = SHARE_SINA;
                    break;
            }
            share(type);
        }
    };

    public void share(int type) {

        if (diupinShare != null) {
            shareData(type);
        }
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            activity.showMsg("分享成功");
            if (UserHelper.isLogin(activity, false)) {
                UserHttpManager.getInstance().addLvGrowth(diupinShare.getType(), 0, diupinShare.getTarget_type(), diupinShare.getTargetId(),
                        diupinShare.getTargetName(), null);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    /**
     * Each app branch checks the package, builds a text/plain ACTION_SEND intent with title,
     * content and URL on separate lines, and shows a failure message if startActivity throws. The
     * menu is dismissed at the end, but the early returns for a missing app leave it open.
     */
    private void shareData(int type) {

        switch (type) {
            case SHARE_WXFRIEND:
                if (!isInstalled(activity, "com.tencent.mm")) {
                    activity.showMsg("您还没有安装微信客户端");
                    return;
                }
                try {
                    Intent weChatIntent = new Intent();
                    weChatIntent.setAction(Intent.ACTION_SEND);
                    weChatIntent.setType("text/plain");
                    weChatIntent.setPackage("com.tencent.mm");
                    weChatIntent.putExtra(Intent.EXTRA_TEXT, diupinShare.getTitle() + "\n" + diupinShare.getContent() + "\n" + diupinShare.getUrl());
                    activity.startActivity(weChatIntent);
                } catch (Exception e) {
                    activity.showMsg("分享失败");
                }
                break;
            // Moments is reached through an explicit WeChat activity component, not only the
            // package, so the intent opens the timeline screen directly.
            case SHARE_WXPYQ:
                if (!isInstalled(activity, "com.tencent.mm")) {
                    activity.showMsg("您还没有安装微信客户端");
                    return;
                }
                try {
                    Intent weChatIntent = new Intent();
                    weChatIntent.setAction(Intent.ACTION_SEND);
                    weChatIntent.setType("text/plain");
                    ComponentName comp = new ComponentName("com.tencent.mm",
                            "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    weChatIntent.setComponent(comp);
                    weChatIntent.putExtra(Intent.EXTRA_TEXT, diupinShare.getTitle() + "\n" + diupinShare.getContent() + "\n" + diupinShare.getUrl());
                    activity.startActivity(weChatIntent);
                } catch (Exception e) {
                    activity.showMsg("分享失败");
                }
                break;
            case SHARE_QQZONE:
                // With Weibo hidden, blank or whitespace-only content is replaced by a single
                // space before it is used in the intent text.
                if (isHideSina && TextUtils.isEmpty(diupinShare.getContent().trim())) {
                    diupinShare.setContent(" ");
                }
                // falls through to the Weibo share
            case SHARE_SINA:
                if (!isInstalled(activity, "com.sina.weibo")) {
                    activity.showMsg("您还没有安装新浪微博客户端");
                    return;
                }
                try {
                    Intent weChatIntent = new Intent();
                    weChatIntent.setAction(Intent.ACTION_SEND);
                    weChatIntent.setType("text/plain");
                    weChatIntent.setPackage("com.sina.weibo");
                    weChatIntent.putExtra(Intent.EXTRA_TEXT, diupinShare.getTitle() + "\n" + diupinShare.getContent() + "\n" + diupinShare.getUrl());
                    activity.startActivity(weChatIntent);
                } catch (Exception e) {
                    activity.showMsg("分享失败");
                }
                break;
            case SHARE_QQ:
                if (!isInstalled(activity, "com.tencent.mobileqq")) {
                    activity.showMsg("您还没有安装QQ客户端");
                    return;
                }
                try {
                    Intent weChatIntent = new Intent();
                    weChatIntent.setAction(Intent.ACTION_SEND);
                    weChatIntent.setType("text/plain");
                    weChatIntent.setPackage("com.tencent.mobileqq");
                    weChatIntent.putExtra(Intent.EXTRA_TEXT, diupinShare.getTitle() + "\n" + diupinShare.getContent() + "\n" + diupinShare.getUrl());
                    activity.startActivity(weChatIntent);
                } catch (Exception e) {
                    activity.showMsg("分享失败");
                }
                break;
            // Shares an image when the payload carries a bitmap: the bitmap is first saved to the
            // media store and its Uri is sent as EXTRA_STREAM. Otherwise type, content and URL are
            // joined with no separator. Any exception, such as no WeChat to handle the intent,
            // shows the not-installed message.
            case SHARE_ANDROID_WX:
                try {
                    Intent wechatIntent = new Intent(Intent.ACTION_SEND);
                    wechatIntent.setPackage("com.tencent.mm");
                    if (diupinShare.getBitmap() != null) {
                        Uri uriToImage = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), diupinShare.getBitmap(), "", ""));
                        wechatIntent.setType("image/*");
                        wechatIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                    } else {
                        wechatIntent.setType("text/plain");
                        wechatIntent.putExtra(Intent.EXTRA_TEXT, diupinShare.getType() + diupinShare.getContent() + diupinShare.getUrl());
                    }
                    activity.startActivity(wechatIntent);
                } catch (Exception e) {
                    activity.showMsg("您的设备没有安装微信");
                    e.printStackTrace();
                }
                break;
        }
        dismiss();
    }

    /**
     * Scales each axis on its own to the target size, so the aspect ratio is not kept: 200×300
     * gives scales 0.5 and 0.5 and a 100×150 result, while 400×300 gives 0.25 and 0.5 and a
     * stretched 100×150. The source bitmap must not be null.
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
        // 获取图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的对象
        Matrix matrix = new Matrix();
        // 缩放图片动作
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
        return bitmap;
    }

    /**
     * Null or empty names give false; otherwise the result is true exactly when the package
     * manager finds the application, and a NameNotFoundException gives false.
     */
    public static boolean isInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Animation resources used by the base menu when it shows and hides.
     */
    @Override
    protected int getInAnimation() {
        return R.anim.roll_out;
    }

    @Override
    protected int getOutAnimation() {
        return R.anim.bottom_out;
    }
}
