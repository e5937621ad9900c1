/*
 * Shows and edits the signed-in user's profile. onCreate binds the views, reads "userID" and
 * "user_token" from the launching intent and starts Mythread, whose getInfor enqueues a Volley
 * GET; its response fills the sex, age, phone, kefu and name fields and starts MyAsyncTask to
 * download the head image. Row clicks open two dialogs, one for the avatar source and one for sex,
 * and those dialogs send their clicks back to onClick. A picked or captured photo comes back
 * through onActivityResult under BACKFROM_ALBUM or BACKFROM_CAMERA. The dialog fields are assigned
 * only in showDialog and sexDialog, so onClick's album, camera, male and female cases expect that
 * dialog to exist.
 */
package com.draratra.shundai;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.draratra.biaoshi.R;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * 顺路 个人信息
 * 
 * */
public class PersonInformation extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Tag for the Log calls in getInfor.
	 */
	private static final String TAG = "PersonInformation";
	/**
	 * Profile rows: first opens the avatar dialog, third opens the sex dialog, and touches on
	 * second and fourth make the name and age fields editable.
	 */
	RelativeLayout first;
	RelativeLayout second;
	RelativeLayout third;
	RelativeLayout fourth;
	
	ImageView touxiang;
	/**
	 * Avatar-source dialog; rebuilt by each showDialog call and dismissed in onClick after an
	 * album or camera choice.
	 */
	AlertDialog mydialog;
	TextView album;
	TextView camera;
	TextView male;
	TextView female;
	ViewGroup group;
	
	EditText name;
	EditText age;
	TextView sex;
	/**
	 * Sex-choice dialog; rebuilt by each sexDialog call and dismissed in onClick after male or
	 * female is tapped.
	 */
	AlertDialog sexdialog;
	TextView phone;
	TextView kefu;
	ImageView back;
	Button edit;
//	用户跳过来的时候的 id 和token 
	String id;
	/**
	 * Stays null when the intent has no "userID" extra; string concatenation in getInfor then puts
	 * the text "null" into the URL.
	 */
	String token;
//	子线程
	 Mythread mythread;
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	public static final int BACKFROM_ALBUM=111;// 如果是从相册返回
	public static final int BACKFROM_CAMERA=112;// 如果是从相机返回
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinformation);
		
		group=(ViewGroup)findViewById(R.id.parent);
		
		first=(RelativeLayout)findViewById(R.id.first);
		second=(RelativeLayout)findViewById(R.id.second);
		third=(RelativeLayout)findViewById(R.id.third);
		fourth=(RelativeLayout)findViewById(R.id.fourth);
		
		first.setOnClickListener(this);
		// A touch listener rather than a click listener, so editing is enabled as soon as the row
		// is touched.
		second.setOnTouchListener(new MyTouch());
		third.setOnClickListener(this);
		fourth.setOnTouchListener(new MyTouch());
		touxiang=(ImageView)findViewById(R.id.touxiangicon);
		touxiang.setOnClickListener(this);
		name=(EditText)findViewById(R.id.name_detail);
		sex=(TextView)findViewById(R.id.sex_detail);
		sex.setOnClickListener(this);
		age=(EditText)findViewById(R.id.age_detail);
		phone=(TextView)findViewById(R.id.phone_detail);
		kefu=(TextView)findViewById(R.id.kefu_detail);
		
		// The token is read under the same check as the id, without testing its own key.
		if(getIntent() !=null && getIntent().hasExtra("userID")){
			id=getIntent().getStringExtra("userID");
			token=getIntent().getStringExtra("user_token");
		}
		
		edit=(Button)findViewById(R.id.edit);
		back=(ImageView)findViewById(R.id.my_back);
		back.setOnClickListener(this);
		
		// The thread only builds and enqueues the request; the queue performs the network work.
		mythread=new Mythread();
		mythread.start();
	}

	class MyTouch implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(v.getId()){
				case R.id.second:
				    // Lets the EditText take focus from a touch and puts the cursor after its last
				    // character.
				    name.setFocusableInTouchMode(true);
				    name.setSelection(name.length());
				    break;
				case R.id.fourth:
					age.setFocusableInTouchMode(true);
					age.setSelection(age.length());
					break;
			default:break;
			}
			// Returning false leaves the event unconsumed, so normal touch handling still runs.
			return false;
		}
	}
	
	/*****
	 * 请求个人信息
	 */
	public void getInfor(){
		
		// id and token go into the query string without URL encoding.
		String url="http://orders.example/index.php/bsmoble/user/index/?id="+id+"&token="+token;
		Log.i(TAG, "user info request, id=" + id);
		JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Method.GET, url, null, 
				new Response.Listener<JSONObject>() {

					@SuppressLint("NewApi")
					@Override
					public void onResponse(JSONObject response) {
						
						JSONObject data=response.optJSONObject("data");
						// A response without a "data" object leaves every field unchanged.
						if(data==null){
							return;
						}
						// optString returns "" for a missing key, so a missing field clears its
						// view.
						sex.setText(data.optString("dsex"));
						age.setText(data.optString("dage"));
						phone.setText(data.optString("phone"));
						kefu.setText(data.optString("kefu"));
						//加载头像
						if(data.optString("head").length()>0){

							// Removes the view's background drawable, then downloads the head URL
							// off the main thread; MyAsyncTask sets the bitmap when it finishes.
							touxiang.setBackground(null);
							new MyAsyncTask(touxiang).execute(data.optString("head"));
						}
						if(data.optString("name").length()>0){
							name.setText(data.optString("name"));
						}else{
							// An empty name shows fixed placeholder text instead of a blank field.
							name.setText("没有添加姓名");
						}
					}
					
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors are only logged; the views keep whatever the layout set.
						Log.i(TAG, error.toString());
					}
				});
		VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
	}
	
	
	
	
	
	@Override
	public void onClick(View v) {
		// Handles ids from the main layout and from both dialog layouts.
		switch(v.getId()){
		case R.id.male:
			sex.setText(male.getText().toString().trim());
			sexdialog.dismiss();
			break;
		case R.id.female:
			sex.setText(female.getText().toString().trim());
			sexdialog.dismiss();
			break;
		case R.id.album:
			// Opens the gallery picker; its result arrives in onActivityResult under
			// BACKFROM_ALBUM.
			Intent intent =new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, BACKFROM_ALBUM);
			mydialog.dismiss();
			break;
		case R.id.camera:
			// Started without an output location; its result arrives under BACKFROM_CAMERA.
			Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
			startActivityForResult(intent2, BACKFROM_CAMERA);
			mydialog.dismiss();
			break;
			
		case R.id.my_back:
			finish();
			break;
		case R.id.first:
			showDialog();
			break;
		case R.id.third:
			sexDialog();
			break;
			default:
				break;
		 }
		
	}
	
//    Dialog触发的弹出框，用来修改头像的
	public void showDialog(){
		// A new dialog is built on each call, replacing album, camera and mydialog.
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		LayoutInflater inflater=LayoutInflater.from(this);
		// Inflated with a null root, so layout parameters on the layout's root element are not
		// applied.
		View view=inflater.inflate(R.layout.touxiangchange, null);
		album=(TextView)view.findViewById(R.id.album);
		camera=(TextView)view.findViewById(R.id.camera);
		album.setOnClickListener(this);
		camera.setOnClickListener(this);
		dialog.setView(view);
		mydialog=dialog.create();
		mydialog.show();
	}
	public void sexDialog(){
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		LayoutInflater inflater=LayoutInflater.from(this);
		// group supplies layout parameters for the inflated root but is not attached to it.
		View view=inflater.inflate(R.layout.dialog_sex, group,false);
		male=(TextView)view.findViewById(R.id.male);
		female=(TextView)view.findViewById(R.id.female);
		male.setOnClickListener(this);
		female.setOnClickListener(this);
		dialog.setView(view);
		sexdialog=dialog.create();
		sexdialog.show();
	}
	 
	// 如果从相册回来，要完成设置，
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == BACKFROM_ALBUM && resultCode ==RESULT_OK && data !=null){
		      //1.得到图片的路径
		      Uri uri=data.getData();
		      // Queries the DATA column of the picked image, reads the file path from the first
		      // row and closes the cursor before decoding.
		      String []column={MediaStore.Images.Media.DATA};
		      Cursor cursor=this.getContentResolver().query(uri, column, null, null, null);
		      cursor.moveToFirst();
		      String picpath=cursor.getString(cursor.getColumnIndex(column[0]));
		      cursor.close();
		      // decodeFile returns null for an unreadable path, which clears the avatar.
		      touxiang.setImageBitmap(BitmapFactory.decodeFile(picpath));
		}
		else if(requestCode == BACKFROM_CAMERA && resultCode == RESULT_OK && data != null){
			// 没有URI时，相机返回的缩略图在 extras 的 "data" 中
			 Uri uri = data.getData();  
			    if (uri == null) {  
			        // The "data" extra holds the small bitmap that the camera returns.
			        Bitmap photo = (Bitmap) data.getExtras().get("data");  
			        touxiang.setImageBitmap(photo);  
			    }   
		}
	}
	
	
//	异步加载图片
	class MyAsyncTask extends AsyncTask<String, Integer, Bitmap>{

		/**
		 * View that receives the downloaded bitmap in onPostExecute.
		 */
		ImageView imageView;
		
		public MyAsyncTask(ImageView iv){
			this.imageView=iv;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		//后台工作，这里面不能进行UI操作
		@Override
		protected Bitmap doInBackground(String... params) {
			// params[0] is the "head" value passed in from getInfor.
			String url=params[0];//传过来的图片地址
			Bitmap bitmap=null;
			InputStream is;
			try {
				// Any failure while opening or decoding is printed and leaves bitmap null.
				is=  new URL(url).openStream();
				bitmap=BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			} 
				return bitmap;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
		//将这张图显示出来
		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result clears the image.
			imageView.setImageBitmap(result);
		}
	}
	
	//	dp--->px换算
	public int dp2px(int dp){
		 // Multiplies by the screen density: 10 dp at density 2.0 gives 20.0, cast to 20 px.
		 return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	/**
	 * Runs getInfor once on a separate thread, started at the end of onCreate.
	 */
	class Mythread extends Thread{
		@Override
		public void run(){
			getInfor();
		}
	}
}
