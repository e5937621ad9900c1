package com.galtania.sws.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.galtania.sws.webapp.WebAppInterface;

import java.io.File;

/**
 * 页面基类: 为网页拍照/选图, 并裁剪图片
 * 
 */
public class BaseActivity extends FragmentActivity implements WebAppInterface.Listener {
	/**
	 * 网页传来的上传地址
	 */
	protected String uploadUrl;
	/**
	 * 相机照片的保存位置
	 */
	protected Uri imageUri;
	/**
	 * 网页调用的接口, 页面用INTERFACE_NAME注册到WebView
	 */
	protected WebAppInterface webAppInterface;

	/**
	 * 初始化WebAppInterface, 本页面接收它的结果
	 */
	protected void initWai() {
		webAppInterface = new WebAppInterface(this);
		webAppInterface.setListener(this);
	}

	@Override
	public void getResult(Intent intent) {
		uploadUrl = intent.getStringExtra("data");
		String action = intent.getAction();
		if (WebAppInterface.intent.ACTION_OPEN_CAMERA.equals(action)) {
			openCamera();
		} else if (WebAppInterface.intent.ACTION_OPEN_PHOTOS.equals(action)) {
			openPhotos();
		} else if (WebAppInterface.intent.ACTION_OPEN_SELECT.equals(action)) {
			new AlertDialog.Builder(this).setItems(new String[] { "拍照", "从相册选择" },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								openCamera();
							} else {
								openPhotos();
							}
						}
					}).show();
		}
	}

	private void openCamera() {
		imageUri = getTempUri();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, 34);
	}

	private void openPhotos() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 17);
	}

	/**
	 * 裁剪图片, 结果覆盖原图
	 */
	protected void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		cropImage(uri, uri, outputX, outputY, requestCode);
	}

	/**
	 * 裁剪图片, 结果写到output
	 */
	protected void cropImage(Uri uri, Uri output, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 临时图片文件的Uri
	 */
	protected Uri getTempUri() {
		return Uri.fromFile(new File(getExternalCacheDir(), "temp.jpg"));
	}
}
