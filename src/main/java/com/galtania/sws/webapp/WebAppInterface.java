/*
 * JavaScript bridge that turns page requests for a photo source into Intents handed to a
 * registered listener. callPhotoSelect maps the camera, photo or select word to an Intent with a
 * matching action, with the second argument in the data extra. getPhoto always takes the select
 * path. setListener must be called before the page calls either method.
 */
package com.galtania.sws.webapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

public class WebAppInterface {
	public final String INTERFACE_NAME = "Android";
	private Context context;
	private Uri imageUri;

	public WebAppInterface(Context context) {
		super();
		this.context = context;
	}
	

	/**
	 * Bridge methods run on the WebView's JavaBridge thread, not the UI thread, so the listener is
	 * called there too. The JS function name becomes the data extra, and args is not read.
	 */
	@JavascriptInterface
	public void getPhoto(String JsFunctionName, String args) {

		callPhotoSelect(action_open_select, JsFunctionName);

	}
	
	
	/**
	 * Words the page must send exactly, since equals is case-sensitive.
	 */
	private String action_open_camera = "camera";
	private String action_open_photo = "photo";
	private String action_open_select = "select";
	
	
	/**
	 * 选择照片的Intent action
	 */
	public static class intent {
		/**
		 * Intent actions the listener receives, one per action word.
		 */
		public static final String ACTION_OPEN_CAMERA = "open_camera";
		public static final String ACTION_OPEN_PHOTOS = "open_photos";
		public static final String ACTION_OPEN_SELECT = "open_select";

	}
	/**
	 * Single listener that a later setListener replaces; while it is null, any matched call
	 * throws.
	 */
	private Listener mListener;
	public  void setListener(Listener l){
		mListener=l;
	}
	/**
	 * 消息接收监听器
	 * 
	 * 
	 */
	public  interface Listener {
		/**
		 * 当收到消息时回调
		 * 
		 */
		void getResult(Intent intent);
	}
	/**
	 * 选择照片类
	 * 
	 */
	@JavascriptInterface
	public  void callPhotoSelect(String what,
			String uploadUrl, String... bean) {
		
		
		// what must be non-null; an unknown value sends nothing.
		if (what.equals(action_open_camera)) {
			
			Intent cameraIntent=new Intent(intent.ACTION_OPEN_CAMERA);
			// The bean varargs are ignored; only uploadUrl travels, under the key data.
			cameraIntent.putExtra("data", uploadUrl);
			mListener.getResult(cameraIntent);
			

		} else if (what.equals(action_open_photo)) {
			Intent photosIntent=new Intent(intent.ACTION_OPEN_PHOTOS);
			photosIntent.putExtra("data", uploadUrl);
			mListener.getResult(photosIntent);

		
		} else if (what.equals(action_open_select)) {
			Intent selectIntent=new Intent(intent.ACTION_OPEN_SELECT);
			selectIntent.putExtra("data", uploadUrl);
			mListener.getResult(selectIntent);
			
		}
		

	}



}
