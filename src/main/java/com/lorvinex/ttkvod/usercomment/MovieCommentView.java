/*
 * Builds and drives a full-screen comment editor dialog for one movie, with title and content
 * fields, a horizontal strip of up to nine picked images, and, as an alternative, a single GIF.
 * The owning BaseActivity constructs it, sets mid and isDetail, calls create() and then show().
 * The activity must also forward its onActivityResult, so that picker, GIF list and gallery
 * results update the shared lists and gifPath state. Images and a GIF exclude each other: choosing
 * one disables the other button until that selection is emptied again. Send validates the text and
 * hands title, content and either the image list or a one-element GIF list to OnPreDataListener.
 */
package com.lorvinex.ttkvod.usercomment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nanchen.compresshelper.CompressHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.qpstv.app.R;
import com.lorvinex.file.FileSizeUtil;
import com.lorvinex.file.RootFile;
import com.lorvinex.tools.BitmapCondense;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.view.crop.ImageGalleryActivity;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifImageView;

public class MovieCommentView {

    /**
     * Receives the trimmed title and content plus the attachments. When no GIF is chosen, lists is
     * the live image list, which still ends with the id -1 placeholder whenever fewer than nine
     * images are picked, so receivers have to skip it.
     */
    public interface OnPreDataListener {
        void onData(String title, String content,List<ImagePath> lists);
    }

    /**
     * Cap on strip entries, counting the placeholder. With nine real images the placeholder is
     * removed, so the strip never shows more than nine tiles.
     */
    int maxNum = 9;

    BaseActivity baseActivity;
    TextView inputNumText;

    /**
     * The three request codes (this one, REQUEST_GIF_CODE and IMAGE_LIST_CODE) tell the results
     * apart in onActivityResult, so the host must pass them through unchanged.
     */
    public static final int REQUEST_CODE = 1144;

    public static final int REQUEST_GIF_CODE = 1145;

    EditText contentInput;
    EditText titleInput;

    View mView;

    View imageParentLayout;

    View gifParentLayout;

    ImageView gifSelectBtn;

    View imageLayoutParent;

    RecyclerView recyclerView;

    SelectImageAdapter selectImageAdapter;

    View menuLayout;

    View sendBtn;

    Dialog dialog;

    ImageView imageSelectBtn;

    GifImageView gifImageView;

    View deleteBtn;

    ImagePath gifPath;

    GifDrawableBuilder mGifDrawableBuilder;

    OnPreDataListener onPreDataListener;

    /**
     * 影片id
     */
    int mid;

    /**
     * Read only inside create(): a value of 1 hides the GIF button and the title field, so it must
     * be set before create() runs.
     */
    int isDetail;

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setIsDetail(int isDetail) {
        this.isDetail = isDetail;
    }

    public void setOnPreDataListener(OnPreDataListener onPreDataListener) {
        this.onPreDataListener = onPreDataListener;
    }

    /**
     * Does nothing until create() has assigned contentInput; after that it prefixes the given text
     * with a fixed reply label.
     */
    public void setContentInputHint(String text) {
        if (contentInput != null) {
            contentInput.setHint("回复" + text);
        }
    }

    /**
     * Returns the editor to its empty state: the strip goes back to just the placeholder, the GIF
     * is dropped, and both buttons are re-enabled. Every view field is dereferenced here, so
     * create() must already have run.
     */
    public void clear() {
        titleInput.setText("");
        contentInput.setText("");
        lists.clear();
        lists.add(addImagePath);
        selectImageAdapter.notifyDataSetChanged();
        gifPath = null;
        gifImageView.setImageResource(0);
        imageSelectBtn.setImageResource(R.drawable.comm_image_true);
        gifSelectBtn.setImageResource(R.drawable.comm_gif_true);
        imageSelectBtn.setEnabled(true);
        gifSelectBtn.setEnabled(true);

        imageLayoutParent.setVisibility(View.GONE);
    }

    /**
     * Inflates the layout, wires every listener and builds the dialog. Call it once, after
     * setIsDetail and before show().
     */
    public void create(){
        mView = LayoutInflater.from(baseActivity)
                .inflate(R.layout.movie_comment_edit_layout, null);

        contentInput = (EditText) mView.findViewById(R.id.contentInput);

        titleInput = (EditText) mView.findViewById(R.id.titleInput);

        inputNumText = (TextView) mView.findViewById(R.id.inputNumText);

        //普通图片
        imageSelectBtn = (ImageView) mView.findViewById(R.id.imageSelectBtn);

        sendBtn = mView.findViewById(R.id.sendBtn);

        menuLayout = mView.findViewById(R.id.menuLayout);

        imageParentLayout = mView.findViewById(R.id.imageParentLayout);

        gifSelectBtn = (ImageView) mView.findViewById(R.id.gifSelectBtn);

        gifParentLayout = mView.findViewById(R.id.gifParentLayout);
        gifImageView = (GifImageView) mView.findViewById(R.id.gifImageView);

        deleteBtn = mView.findViewById(R.id.deleteBtn);

        imageLayoutParent = mView.findViewById(R.id.imageLayoutParent);

        if(isDetail==1){
            gifSelectBtn.setVisibility(View.GONE);
            titleInput.setVisibility(View.GONE);
        }
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against a fixed 300; no limit is enforced here, so 305
                // characters simply read 305/300.
                inputNumText.setText(contentInput.getText().toString().length() + "/300");
            }
        });


        recyclerView = (RecyclerView) mView.findViewById(R.id.recyclerview);

        dialog = new Dialog(baseActivity, R.style.commentDialog);

        // -1 is MATCH_PARENT, so the content fills the dialog in both directions.
        dialog.addContentView(mView, new ViewGroup.LayoutParams(-1, -1));

        // The adapter holds the same lists instance, so every change to lists below must be
        // followed by notifyDataSetChanged.
        selectImageAdapter = new SelectImageAdapter(baseActivity, lists, new SelectImageAdapter.OnActionListener() {
            @Override
            public void onDelete(int position) {
                lists.remove(position);
                // Puts the placeholder back if it was dropped at the cap: from nine real images,
                // deleting one leaves eight, and the add tile reappears at the end.
                if (lists.size() < maxNum && lists.indexOf(addImagePath) == -1) {
                    lists.add(addImagePath);
                }
                selectImageAdapter.notifyDataSetChanged();

                // A size of 1 means only the placeholder is left, so the image/GIF exclusivity is
                // lifted again.
                if (lists.size() == 1) {
                    imageSelectBtn.setImageResource(R.drawable.comm_image_true);
                    gifSelectBtn.setImageResource(R.drawable.comm_gif_true);

                    imageSelectBtn.setEnabled(true);
                    gifSelectBtn.setEnabled(true);
                }
            }

            @Override
            public void onClick(int position) {
                //添加图片
                if (lists.get(position).getId() == -1) {
                    // Id -1 marks the placeholder tile; tapping it opens the multi-image picker
                    // instead of the gallery.
                    ISListConfig config = new ISListConfig.Builder()
                            // 是否记住上次选中记录
                            .rememberSelected(false)
                            .btnTextColor(baseActivity.getResources().getColor(R.color.home_tab_selected))
                            .statusBarColor(Color.GRAY)
                            .title("图片")
                            .titleColor(baseActivity.getResources().getColor(R.color.action_text_color))
                            .titleBgColor(Color.WHITE)
                            .needCamera(true)
                            .maxNum(9-(lists.size()-1))
                            .backResId(R.drawable.go_back_arrow_true)
                            .build();
                    ISNav.getInstance().toListActivity(baseActivity, config, REQUEST_CODE);
                } else {
                    // Only real URLs go to the gallery. The adapter position still matches the
                    // index in this filtered list, because the placeholder always sits last.
                    ArrayList<String> imagePaths = new ArrayList<>();

                    //过滤掉添加按钮
                    for(ImagePath imagePath : lists){
                        if(imagePath.getId()==-1){
                            continue;
                        }
                        imagePaths.add(imagePath.getUrl());
                    }

                    Intent intent = new Intent(baseActivity, ImageGalleryActivity.class);
                    intent.putStringArrayListExtra("images", imagePaths);
                    intent.putExtra("EXTRA_POSITION", position);
                    intent.putExtra("EXTRA_can_delete", true);
                    // The gallery's answer comes back under IMAGE_LIST_CODE, where the strip is
                    // rebuilt from the URLs that were kept.
                    baseActivity.startActivityForResult(intent, IMAGE_LIST_CODE);
                }
            }
        });

        // 显示图片选择区域
        imageSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the image strip and hides the GIF panel inside the shared attachment area.
                imageParentLayout.setVisibility(View.VISIBLE);
                gifParentLayout.setVisibility(View.GONE);
                imageLayoutParent.setVisibility(View.VISIBLE);
            }
        });

        gifSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the GIF panel and hides the image strip in the same area.
                imageParentLayout.setVisibility(View.GONE);
                gifParentLayout.setVisibility(View.VISIBLE);
                imageLayoutParent.setVisibility(View.VISIBLE);
            }
        });

        //gif 选择
        gifParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the GIF list for this movie; mid must be set beforehand, and the choice
                // returns under REQUEST_GIF_CODE.
                Intent intent = new Intent(baseActivity, GifListActivity.class);
                intent.putExtra("extraMovieId", mid);
                baseActivity.startActivityForResult(intent, REQUEST_GIF_CODE);
            }
        });
        recyclerView.setAdapter(selectImageAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(baseActivity, LinearLayoutManager.HORIZONTAL, false));

        // Adds a 5dp gap between strip tiles, converted to pixels for the current screen.
        recyclerView.addItemDecoration(new SpaceItemDecoration(BitmapCondense.DIPtoPX(baseActivity, 5)));

        // Forces the dialog window to full size with zero decor padding. Adjust-resize makes the
        // keyboard shrink the layout instead of covering the input fields.
        Window win = dialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);

        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // An empty click listener makes the menu bar consume taps, so they do not fall through to
        // mView's dismiss listener.
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });


        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // A tap on the root view outside any clickable child closes the dialog without sending.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Drops the chosen GIF, hides its preview and delete button, and re-enables both
        // attachment buttons.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifPath = null;
                deleteBtn.setVisibility(View.GONE);
                gifImageView.setImageResource(0);
                gifImageView.setVisibility(View.GONE);
                imageSelectBtn.setImageResource(R.drawable.comm_image_true);
                gifSelectBtn.setImageResource(R.drawable.comm_gif_true);

                imageSelectBtn.setEnabled(true);
                gifSelectBtn.setEnabled(true);
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The title is optional, but a non-empty one must have at least four characters
                // after trimming: "abc" is rejected while an empty title passes. Content is
                // required.
                if (titleInput.getText().toString().trim().length() > 0 && titleInput.getText().toString().trim().length() < 4) {
                    baseActivity.showMsg("标题至少输入4个字");
                } else if (contentInput.getText().toString().trim().length() == 0) {
                    baseActivity.showMsg("请输入内容");
                } else {
                    if (onPreDataListener != null) {
                        // Without a GIF, the image list goes out as is. With a GIF, only a new
                        // one-element list holding it is sent, even if images were somehow still
                        // present.
                        if(gifPath==null){
                            onPreDataListener.onData(titleInput.getText().toString().trim(),contentInput.getText().toString().trim(),lists);
                        }else{
                            List<ImagePath> imagePaths = new ArrayList<ImagePath>();
                            imagePaths.add(gifPath);
                            onPreDataListener.onData(titleInput.getText().toString().trim(),contentInput.getText().toString().trim(),imagePaths);
                        }
                    }
                }
            }
        });
    }

    /**
     * 预览图片['图片路径1'、'图片路径2']-最多9张
     */
    public static final int IMAGE_LIST_CODE = 1177;

    /**
     * Handles three request codes in independent blocks, each guarded by its own code and
     * RESULT_OK check.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {

            // 重要逻辑 互斥状态
            imageSelectBtn.setImageResource(R.drawable.comm_image_true);
            gifSelectBtn.setImageResource(R.drawable.comm_gif_false);
            imageSelectBtn.setEnabled(true);
            gifSelectBtn.setEnabled(false);


            List<String> pathList = data.getStringArrayListExtra("result");

            // Each returned path passes through addImagePath, which may reject the file or swap it
            // for a compressed copy.
            for (String path : pathList) {

                ImagePath imagePath = new ImagePath();
                imagePath.setUrl(path);
                addImagePath(imagePath);
            }

            selectImageAdapter.notifyDataSetChanged();
        }

        if (requestCode == REQUEST_GIF_CODE && resultCode == Activity.RESULT_OK) {

            // A picked GIF disables the image button; the GIF button stays active.
            gifImageView.setVisibility(View.VISIBLE);
            // 重要逻辑 互斥状态
            imageSelectBtn.setImageResource(R.drawable.comm_image_false);
            gifSelectBtn.setImageResource(R.drawable.comm_gif_true);
            imageSelectBtn.setEnabled(false);
            gifSelectBtn.setEnabled(true);

            gifPath = (ImagePath) data.getSerializableExtra("extraImagePath");

            deleteBtn.setVisibility(View.VISIBLE);
            // Loads the GIF URL through ImageLoader, which first shows a static bitmap. When
            // loading completes, the view is replaced with an animated GifDrawable built from the
            // cached file.
            ImageLoader.getInstance().displayImage(gifPath.getUrl(), gifImageView, imageOption(), new SimpleImageLoadingListener() {
                                                       public void onLoadingStarted(String imageUri, View view) {
                                                       }

                                                       public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                       }

                                                       public void onLoadingCancelled(String imageUri, View view) {
                                                       }

                                                       @Override
                                                       public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                           try {
                                                               if (null == mGifDrawableBuilder) {
                                                                   mGifDrawableBuilder = new GifDrawableBuilder();
                                                               }
                                                               GifImageView gifImageView = (GifImageView) view;
                                                               // Relies on imageOption() enabling disk caching;
                                                               // without a cached file this returns null, and the
                                                               // view keeps the static bitmap.
                                                               File file = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
                                                               if (file != null) {
                                                                   Drawable dr = gifImageView.getDrawable();
                                                                   // Hands the builder the current drawable when it is
                                                                   // already a GifDrawable, otherwise null, so the
                                                                   // builder may reuse the previous animation.
                                                                   mGifDrawableBuilder.with(dr instanceof GifDrawable ? (GifDrawable) dr : null);
                                                                   mGifDrawableBuilder.from(file);
                                                                   gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                                                   gifImageView.setImageDrawable(mGifDrawableBuilder.build());
                                                               }
                                                           } catch (Exception e) {
                                                               e.printStackTrace();
                                                           }
                                                       }
                                                   }

            );
        }


        // The "images" extra lists the URLs the user kept, in order. Matching them back to the
        // existing ImagePath objects keeps their width and height: keeping [b, a] out of [a, b, c,
        // +] gives [b, a, +].
        if(requestCode==IMAGE_LIST_CODE&&resultCode == Activity.RESULT_OK&&data!=null){
            ArrayList<String> stringArrayList = data.getStringArrayListExtra("images");

            if(stringArrayList!=null&&stringArrayList.size()!=0){
                List<ImagePath> imagePaths = new ArrayList<>();

                for(String url : stringArrayList){
                    for(ImagePath imagePath : lists){
                        if(url.equals(imagePath.getUrl())){
                            imagePaths.add(imagePath);
                        }
                    }
                }
                lists.clear();
                lists.addAll(imagePaths);
                if (lists.size() < maxNum) {
                    lists.add(addImagePath);
                }

                selectImageAdapter.notifyDataSetChanged();
            }else{
                // A null or empty result means every image was removed, so only the placeholder
                // stays.
                lists.clear();
                lists.add(addImagePath);
                selectImageAdapter.notifyDataSetChanged();
            }

            if (lists.size() == 1) {
                imageSelectBtn.setImageResource(R.drawable.comm_image_true);
                gifSelectBtn.setImageResource(R.drawable.comm_gif_true);
                imageSelectBtn.setEnabled(true);
                gifSelectBtn.setEnabled(true);
            }
        }
    }

    /**
     * Uses the same empty_image drawable for empty URIs, failures and loading. Disk caching must
     * stay on, because the GIF branch reads the cached file.
     */
    public DisplayImageOptions imageOption() {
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

    //添加图片按钮
    ImagePath addImagePath;

    /**
     * Seeds lists with the placeholder, so the strip starts as one add tile; create() still has to
     * be called before use.
     */
    public MovieCommentView(BaseActivity baseActivity){
        this.baseActivity = baseActivity;
        addImagePath = new ImagePath();
        addImagePath.setId(-1);
        lists.add(addImagePath);
    }

    /**
     * Kept in order with real images first and the placeholder last, except when nine real images
     * remove the placeholder.
     */
    List<ImagePath> lists = new ArrayList<>();

    /**
     * 添加图片
     *
     * @param imagePath
     */
    private void addImagePath(ImagePath imagePath) {

        baseActivity.debugError("imagePath = " + imagePath.toString());

        // Width and height are read from the file itself. Either one being 0 rejects the file with
        // a message and leaves lists unchanged.
        int[] size = BitmapCondense.computOriginalSize(imagePath.getUrl());

        imagePath.setWidth(size[0]);
        imagePath.setHeight(size[1]);
        if(size[0]==0||size[1]==0) {
            baseActivity.showMsg("您选择了无效的图片文件，请重新选择");
            return;
        }

        // When FileSizeUtil reports more than 1 in unit 3, the image is recompressed at quality 80
        // into the cache directory under a timestamp name. The entry then points to that copy.
        if(FileSizeUtil.getFileOrFilesSize(imagePath.getUrl(), 3)>1){

            String cacheFileName = "/" + System.currentTimeMillis();

            File newFile = new CompressHelper.Builder(baseActivity)
                    .setQuality(80)
                    .setFileName(cacheFileName)
                    .setDestinationDirectoryPath(RootFile.getXyCacheFiles().getPath())
                    .build()
                    .compressToFile(new File(imagePath.getUrl()));

            imagePath.setUrl(newFile.getAbsolutePath());
        }
        // Inserts just before the placeholder so it stays last: [a, +] becomes [a, b, +]. With no
        // placeholder present, the image goes to the front.
        if(lists.indexOf(addImagePath)!=-1){
            lists.add(lists.indexOf(addImagePath),imagePath);
        }else{
            lists.add(0,imagePath);
        }
        // At the cap, nine real images plus the placeholder make 10 > 9, so the placeholder is
        // removed.
        if(lists.size()>maxNum){
            lists.remove(addImagePath);
        }
    }

    /**
     * The null check means show() and dismiss() quietly do nothing if create() has not yet built
     * the dialog.
     */
    public void show(){
        if(dialog!=null){
            dialog.show();
        }
    }

    public void dismiss(){
        if(dialog!=null){
            dialog.dismiss();
        }
    }


    /**
     * 判断文件是否是GIF图片
     *
     * @param file
     *            文件类
     * @return true:GIF图片<br/>
     *         false:非Gif图片
     */
    public static boolean isGifFile(File file) {
        // Reads the first four bytes, then skips ahead by available() minus one to read the last
        // byte, and compares all five with the fixed values named above. Any exception makes the
        // method return false.
        try {
            FileInputStream fis = new FileInputStream(file);
            // gif前4个字节为：47 49 46 38
            // gif最后1个字节为：3B
            // 总共5个字节
            int[] gifHead = new int[5];
            gifHead[0] = fis.read();
            gifHead[1] = fis.read();
            gifHead[2] = fis.read();
            gifHead[3] = fis.read();
            fis.skip(fis.available() - 1);
            gifHead[4] = fis.read();
            fis.close();
            if (gifHead[0] == 0x47 && gifHead[1] == 0x49
                    && gifHead[2] == 0x46 && gifHead[3] == 0x38
                    && gifHead[4] == 0x3B) {
                return true;

            } else {
                return false;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
