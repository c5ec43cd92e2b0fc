/*
 * Drives a menu for choosing a photo source. create builds a ScreenMenu with two items plus a
 * cancel row and registers this object as its item listener. A tap on the first row starts the
 * camera and writes to a timestamped file in RootFile's cache directory. A tap on the second row
 * opens ChooseImageActivity with the image count, the isOperate flag and the caller's class name.
 * Both results return to the activity's onActivityResult under FLAG_CHOOSE_PHONE or
 * FLAG_CHOOSE_IMG, and getFileImageName rebuilds the camera file's path afterwards.
 */
package com.lorvinex.view.BottomMenu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.lorvinex.file.RootFile;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.image.ChooseImageActivity;

import java.io.File;
import java.util.Date;

/**
 * 描 述：专门用于从相册或者照相选择 照片而提出的Pop菜单，所有菜单项不能自定义
 */
public class SelectPicMenu implements AdapterView.OnItemClickListener {

	private OnSelectMenuClickListener mOnSelectMenuClickListener;
	BaseActivity activity;
	ScreenMenu menu;
	/** 设置最多能选择的图片数量,默认为1 */
	private int selectImageNum = 1;
	/** 存储临时文件名，这样保证不重名 */
	private String localTempImageFileName = "";
	/** 拍照操作 */
	public static final int FLAG_CHOOSE_PHONE = 20;
	/** 相册操作 */
	public static final int FLAG_CHOOSE_IMG = 10;

	private boolean isOperate ;
	
	public SelectPicMenu(BaseActivity activity) {
		this.activity = activity;
		menu = new ScreenMenu(activity);
		menu.setTitle("选择照片");
	}

	public String getFileImageName() {
		// Called before getCacheFiles, as it is in takePhoto; its return value is not used.
		RootFile.getFileObj();
		return RootFile.getCacheFiles().getPath() + "/"
				+ localTempImageFileName;
	}

	/**
	 * 描 述：设置图片选择数量
	 */
	public void setSelectImageNum(int num) {
		selectImageNum = num;
	}

	/**
	 * 描 述：设置点击监听
	 */
	public void setOnSelectMenuClickListener(OnSelectMenuClickListener l) {
		mOnSelectMenuClickListener = l;
	}
	
	/**
	 * 
	 *描 述：设置传给选图页面的isOperate参数
	 */
	public void setIsOperate(boolean isOperate){
		this.isOperate = isOperate;
	}

	/**
	 * 描述：创建
	 */
	public void create() {
		// 创建adapter
		SelectAdapter adapter = new SelectAdapter(activity, new String[] {"拍照", "相册" },true);
		menu.setAdapter(adapter);
		menu.setOnItemClickListener(this);
		menu.create();
	}

	/**
	 * 
	 * 描 述：显示
	 */
	public void show() {
		menu.show();
	}

	public void dismiss() {
		menu.dismiss();
	}

	/**
	 * 
	 * 描 述:拍照
	 */
	public void takePhoto() {
		if (mOnSelectMenuClickListener != null) {
			// The listener's return value replaces any count from setSelectImageNum; a count of
			// zero closes the menu and stops here.
			selectImageNum = mOnSelectMenuClickListener.onClick();
			if (selectImageNum == 0) {
				dismiss();
				activity.showMsg("选择图片数量为0");
				return;
			}
		}
		if (!RootFile.checkSdCardState()) {
			activity.showMsg("未检测到SD卡或SD卡已损坏");
		} else {
			// When storage passes the card check but is not reported as mounted, nothing is
			// launched and no message is shown.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				try {
					this.localTempImageFileName = "";
					// Milliseconds since the epoch give each shot its own name; for example, a
					// time of 1234 gives 1234.png.
					this.localTempImageFileName = String.valueOf((new Date())
							.getTime()) + ".png";
					RootFile.getFileObj();
					File filePath = RootFile.getCacheFiles();
					if (!filePath.exists()) {
						// Creates the cache directory so the camera has a place to write the
						// output file.
						filePath.mkdirs();
					}
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					File f = new File(filePath, localTempImageFileName);
					Uri u = Uri.fromFile(f);
					intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
					activity.startActivityForResult(intent,FLAG_CHOOSE_PHONE);
				} catch (Exception e) {
					activity.showMsg("获取图片出错!");
				}
			}
		}
	}

	/**
	 * 
	 * 描 述：相册选照片
	 */
	public void selectPhoto() {
		if (mOnSelectMenuClickListener != null) {
			selectImageNum = mOnSelectMenuClickListener.onClick();
			if (selectImageNum == 0) {
				dismiss();
				activity.showMsg("选择图片数量为0");
				return;
			}
		}
		if (!RootFile.checkSdCardState()) {
			activity.showMsg("未检测到SD卡或SD卡已损坏");
		} else {
			Intent intent = new Intent(activity,
					ChooseImageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("ImageCount", selectImageNum);
			bundle.putBoolean("isOperate",isOperate);
			// Passes the calling activity's class name under ReturnClass for the chooser to read.
			bundle.putString("ReturnClass", activity.getClass()
					.getName());
			intent.putExtras(bundle);
			activity.startActivityForResult(intent,FLAG_CHOOSE_IMG);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows 0 and 1 follow the adapter order set in create; the cancel row at position 2 does
		// nothing here, and ScreenMenu has already dismissed the menu.
		if (position == 0) {
			takePhoto();
		} else if (position == 1) {
			selectPhoto();
		}
	}

	/**
	 * 
	 * 描 述：设置点击接口
	 * <p>
	 */
	public interface OnSelectMenuClickListener {
		/**
		 * 
		 * @return 返回选择的图片数量
		 */
		public int onClick();
	}
}
