// Stand-in for ImageSelector's picker screen (com.yuyh.library.imgsel), written from its callers: the activity
// ISNav.toListActivity starts. It lists the device's images (MediaStore, newest first; if that gives none, the
// files under DCIM and Pictures) in a 3-column grid, with a camera entry first when config.needCamera. In single
// mode a tap picks the image; in multi mode taps toggle up to config.maxNum images and the title-bar button
// confirms. With config.needCrop a single pick is cut to its centre square and saved as a JPEG in the app's
// cache. The result (RESULT_OK) carries the paths as an ArrayList<String> under ISNav.EXTRA_RESULT ("result").
// Needs a manifest entry and READ_EXTERNAL_STORAGE / READ_MEDIA_IMAGES, which it asks for at run time.
package com.yuyh.library.imgsel.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ISListActivity extends Activity {

    private static final String EXTRA_CONFIG = "config";
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PERMISSION = 2;
    private static final int COLUMNS = 3;

    /** The last confirmed selection, offered again when config.rememberSelected. */
    private static final ArrayList<String> sLastSelected = new ArrayList<>();

    private ISListConfig mConfig;
    private final List<String> mImages = new ArrayList<>();
    private final ArrayList<String> mSelected = new ArrayList<>();
    private ImageAdapter mAdapter;
    private TextView mConfirmBtn;
    private Uri mCameraUri;

    public static Intent intent(Context context, ISListConfig config) {
        return new Intent(context, ISListActivity.class).putExtra(EXTRA_CONFIG, config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = (ISListConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (mConfig == null) {
            mConfig = new ISListConfig.Builder().build();
        }
        if (savedInstanceState != null) {
            mCameraUri = savedInstanceState.getParcelable("cameraUri");
        }
        if (mConfig.rememberSelected) {
            mSelected.addAll(sLastSelected);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(mConfig.statusBarColor);
        }
        setContentView(buildContent());
        updateConfirm();

        String permission = readPermission();
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
        } else {
            loadImages();
        }
    }

    private static String readPermission() {
        return Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
                : "android.permission.READ_EXTERNAL_STORAGE";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            loadImages();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraUri", mCameraUri);
    }

    private View buildContent() {
        float density = getResources().getDisplayMetrics().density;
        int barHeight = Math.round(48 * density);
        int pad = Math.round(12 * density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);

        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(mConfig.titleBgColor);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

        View back;
        if (mConfig.backResId != 0) {
            ImageView backImage = new ImageView(this);
            backImage.setImageResource(mConfig.backResId);
            backImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            back = backImage;
        } else {
            TextView backText = new TextView(this);
            backText.setText("<");
            backText.setTextColor(mConfig.titleColor);
            backText.setGravity(Gravity.CENTER);
            back = backText;
        }
        back.setPadding(pad, 0, pad, 0);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        bar.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView title = new TextView(this);
        title.setText(mConfig.title);
        title.setTextColor(mConfig.titleColor);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        mConfirmBtn = new TextView(this);
        mConfirmBtn.setTextColor(mConfig.btnTextColor);
        mConfirmBtn.setGravity(Gravity.CENTER);
        mConfirmBtn.setPadding(pad, 0, pad, 0);
        mConfirmBtn.setVisibility(mConfig.multiSelect ? View.VISIBLE : View.GONE);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSelected.isEmpty()) {
                    finishWith(new ArrayList<>(mSelected));
                }
            }
        });
        bar.addView(mConfirmBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        int spacing = Math.round(2 * density);
        grid.setHorizontalSpacing(spacing);
        grid.setVerticalSpacing(spacing);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mAdapter = new ImageAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mAdapter.getItem(position);
                if (path == null) {
                    openCamera();
                } else {
                    pick(path);
                }
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    private void updateConfirm() {
        mConfirmBtn.setText(mSelected.isEmpty() ? "确定" : "确定(" + mSelected.size() + "/" + mConfig.maxNum + ")");
    }

    private void pick(String path) {
        if (!mConfig.multiSelect) {
            ArrayList<String> result = new ArrayList<>();
            result.add(mConfig.needCrop ? cropCenterSquare(path) : path);
            if (result.get(0) == null) {
                Toast.makeText(this, "图片无法读取", Toast.LENGTH_SHORT).show();
                return;
            }
            finishWith(result);
            return;
        }
        if (mSelected.remove(path)) {
            // deselected
        } else if (mSelected.size() >= mConfig.maxNum) {
            Toast.makeText(this, "最多选择" + mConfig.maxNum + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelected.add(path);
        }
        updateConfirm();
        mAdapter.notifyDataSetChanged();
    }

    private void finishWith(ArrayList<String> paths) {
        if (mConfig.rememberSelected) {
            sLastSelected.clear();
            sLastSelected.addAll(paths);
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(ISNav.EXTRA_RESULT, paths));
        finish();
    }

    private void openCamera() {
        if (mConfig.multiSelect && mSelected.size() >= mConfig.maxNum) {
            Toast.makeText(this, "最多选择" + mConfig.maxNum + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            mCameraUri = null;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (mCameraUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        }
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            deleteCameraEntry();
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteCameraEntry() {
        if (mCameraUri != null) {
            try {
                getContentResolver().delete(mCameraUri, null, null);
            } catch (RuntimeException ignored) {
            }
            mCameraUri = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        String path = resultCode == RESULT_OK ? pathOf(mCameraUri) : null;
        if (path == null || !new File(path).exists()) {
            deleteCameraEntry();
            return;
        }
        mCameraUri = null;
        if (mConfig.multiSelect) {
            ArrayList<String> result = new ArrayList<>(mSelected);
            result.add(path);
            finishWith(result);
        } else {
            pick(path);
        }
    }

    private String pathOf(Uri uri) {
        if (uri == null) {
            return null;
        }
        Cursor c = null;
        try {
            c = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (c != null) c.close();
        }
    }

    private void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> found = queryMediaStore();
                if (found.isEmpty()) {
                    scanFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), found, 0);
                    scanFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found, 0);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mImages.clear();
                        mImages.addAll(found);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }, "ISListActivity-load").start();
    }

    private List<String> queryMediaStore() {
        List<String> paths = new ArrayList<>();
        Cursor c = null;
        try {
            c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                    paths.add(path);
                }
            }
        } catch (RuntimeException ignored) {
            // no media provider: the folders are scanned instead
        } finally {
            if (c != null) c.close();
        }
        return paths;
    }

    private static void scanFolder(File dir, List<String> out, int depth) {
        File[] files = dir == null || depth > 4 ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                if (!f.getName().startsWith(".")) {
                    scanFolder(f, out, depth + 1);
                }
            } else {
                String name = f.getName().toLowerCase(Locale.US);
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                        || name.endsWith(".gif") || name.endsWith(".webp")) {
                    out.add(f.getAbsolutePath());
                }
            }
        }
    }

    /** The centre square of the image, at most 1080 px, saved as a JPEG in the cache; null if unreadable. */
    private String cropCenterSquare(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        int side = Math.min(bounds.outWidth, bounds.outHeight);
        while (side / (opts.inSampleSize * 2) >= 1080) {
            opts.inSampleSize *= 2;
        }
        Bitmap full = BitmapFactory.decodeFile(path, opts);
        if (full == null) {
            return null;
        }
        int size = Math.min(full.getWidth(), full.getHeight());
        Bitmap square = Bitmap.createBitmap(full, (full.getWidth() - size) / 2, (full.getHeight() - size) / 2, size, size);
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File out = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            square.compress(Bitmap.CompressFormat.JPEG, 90, os);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Camera entry (item null) first when config.needCamera, then the images. */
    private class ImageAdapter extends BaseAdapter {

        private int offset() {
            return mConfig.needCamera ? 1 : 0;
        }

        @Override
        public int getCount() {
            return mImages.size() + offset();
        }

        @Override
        public String getItem(int position) {
            return position < offset() ? null : mImages.get(position - offset());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Cell cell = convertView instanceof Cell ? (Cell) convertView : new Cell(parent.getContext());
            cell.bind(getItem(position));
            return cell;
        }
    }

    /** A square grid cell: thumbnail (or camera label) plus a selection mark. */
    private class Cell extends FrameLayout {
        final ImageView image;
        final TextView label;
        final TextView mark;
        String path;

        Cell(Context context) {
            super(context);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            label = new TextView(context);
            label.setText("拍照");
            label.setTextColor(Color.WHITE);
            label.setGravity(Gravity.CENTER);
            label.setBackgroundColor(Color.DKGRAY);
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mark = new TextView(context);
            mark.setText("✓");
            mark.setTextColor(Color.WHITE);
            mark.setGravity(Gravity.CENTER);
            mark.setBackgroundColor(0xCC000000 | (mConfig.btnTextColor & 0xFFFFFF));
            int size = Math.round(24 * getResources().getDisplayMetrics().density);
            addView(mark, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }

        void bind(String newPath) {
            boolean camera = newPath == null;
            label.setVisibility(camera ? VISIBLE : GONE);
            image.setVisibility(camera ? GONE : VISIBLE);
            mark.setVisibility(!camera && mConfig.multiSelect && mSelected.contains(newPath) ? VISIBLE : GONE);
            if (!camera && !newPath.equals(path)) {
                image.setImageDrawable(null);
                if (!ISNav.getInstance().displayImage(getContext(), newPath, image)) {
                    image.setImageBitmap(thumbnail(newPath));
                }
            }
            path = newPath;
        }
    }

    /** Used only when ISNav.init was given no loader: a small decode of the file. */
    private static Bitmap thumbnail(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= 240 && opts.outHeight / (sample * 2) >= 240) {
            sample *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, decode);
    }
}
