/*
 * Shows a driver's open delivery orders in a list, with a left drawer of account pages, all keyed
 * by the driver id passed in the launching intent. On start a background thread posts once for the
 * order list and fetches the profile, then every five seconds hops to the main thread and
 * re-queries orders relative to each listed order's time, appending only IDs not yet listed. The
 * list, adapter and views are changed only in main-thread code, since Volley delivers responses on
 * the main thread. httpPost must run before getInfor because it sets the token that getInfor and
 * every drawer page send.
 */
package com.draratra.shundai;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.draratra.biaoshi.R;
import com.draratra.shundai.adapter.StoreAdapter;
import com.draratra.shundai.bean.StoreBean;
import com.draratra.view.CardSwapView;
import com.galtania.sws.activitys.BaseActivity;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, LocationSource{
	
	private FrameLayout content;//中间的覆盖容器
	
	private MapView mapView;//高德地图对象
    private AMap aMap;

	private View header;//头部布局
	private ImageView more;//左面抽屉详情
	private TextView title_tv;//抽屉label文本显示
	private TextView name_tv;
	private ListView showContent;//ListView对象
	private DrawerLayout mDrawerLayout;//抽屉对象
	private CardSwapView csv;
	private RelativeLayout user_info;//个人信息类
	private String uid;
	private RelativeLayout qianbao_item;//钱包item
	private RelativeLayout yaoqing_item;//邀请朋友
	private RelativeLayout yaoqingma_item;//填写邀请码
	private RelativeLayout dingdan_item;//订单
	private RelativeLayout xiaoxi_item;//消息中心
	ImageView icon_header;//头像
	TextView name;//姓名
	ImageView refreshIcon;
	private boolean isBack =false;
	StoreAdapter adapter;
	MyThread myThread;
	Calendar calendar;

	String headerUrl;
	String token;
	/**
	 * Last flag string reported by the adapter for an order; any value not ending in "1" removes
	 * that order from the list.
	 */
	String nowFlag;
	/**
	 * Scratch marker for refreshJieBiao's duplicate check, reset to false for each incoming order.
	 */
	boolean flag = false;
	/**
	 * Shared by the adapter and both request callbacks: httpPost fills it, refreshJieBiao appends
	 * to it, the adapter listener removes from it, and the refresh button clears it.
	 */
	List<StoreBean> list = new ArrayList<StoreBean>();//订单列表
	String url = null;
	
	/**
	 * Comes from the "nowID" extra and is sent as the id parameter of every request and page this
	 * screen opens.
	 */
	private String driverid;
	/**
	 * 主页面路由地址
	 */
	private static final String LOCALURL = "http://www.delivery.example/index.php/Android/index/home";
	/**
	 * 用户订单列表地址
	 */
	private static final String TRIPLIST = "http://www.delivery.example/index.php/Android/index/triplist";
	/**
	 * 用户钱包地址
	 */
	private static final String QIANBAO = "http://www.delivery.example/index.php/Android/index/usermoney";
	/**
	 * 用户邀请好友
	 */
	private static final String YAOQING = "http://www.delivery.example/index.php/Android/index/invitefriend";
	/**
	 * 用户邀请码
	 */
	private static final String YAOQINGMA = "http://www.delivery.example/index.php/Android/index/invitecode";
	/**
	 * 代金券
	 */
	private static final String DAIJINQUAN = "http://www.delivery.example/index.php/Android/index/coupon";
	/**
	 * 消息中心
	 */
	private static final String XIAOXI = "http://www.delivery.example/index.php/Android/index/notice";
	/**
	 * 用户信息
	 */
	private static final String USERINFO = "http://www.delivery.example/index.php/Android/index/userinfo";
	
	@SuppressLint("SimpleDateFormat") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Read before initView, because initView starts the thread whose first request builds its
		// URL from driverid.
		if(getIntent() != null && getIntent().hasExtra("nowID")){
			driverid = getIntent().getStringExtra("nowID");
			System.out.println("driverid = " + driverid);
		}
		
		initView();
		initWai();
		calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The start time is kept as text in the yyyy-MM-dd HH:mm:ss pattern.
		nowtime = sf.format(date);
		System.out.println("nowtime = "+nowtime);
	}
	//获取个人信息
	public void getInfor(){
		// Sends the token computed in httpPost; if httpPost has not run yet the URL carries a null
		// token.
		final String url = "http://delivery.example/index.php/bsmoble/user/index/?id="+driverid+"&token="+token;
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,url,null,
				new Response.Listener<JSONObject>(){
					@SuppressLint("NewApi")
					@Override
					public void onResponse(JSONObject response){
						System.out.println("response = "+response.toString());
						JSONObject jsonObject = response.optJSONObject("data");
						// A response without a "data" object leaves the name and avatar as they
						// are.
						if(jsonObject == null){
							return;
						}
						String pUrl = jsonObject.optString("head");
						String Pname = jsonObject.optString("name");
						System.out.println("headerUrl = "+pUrl);
						System.out.println("headerUrl = "+Pname);
						if(jsonObject.optString("name").length()>0){
							name.setText(jsonObject.optString("name"));

						}else{
							name.setText("没有添加姓名");
						}
						// An empty head URL keeps the current avatar; otherwise the background is
						// cleared and the image is downloaded off the main thread.
						if(pUrl.length()>0){
							icon_header.setBackground(null);
							new MyAsyncTask(icon_header).execute(pUrl);
						}
					}
                 
				},new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error){
					}
				});
		VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(jsonRequest);
	}
	/**
	 * 初始化地图
	 * @param savedInstanceState
	 */
	private void initMap(Bundle savedInstanceState){
		// The MapView must receive the saved state before getMap is asked for the map; the camera
		// is then centred on a fixed point at zoom 15.
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
	        aMap = mapView.getMap();
	    }
	    // Registers this activity as the location source, but activate and deactivate below are
	    // empty, so no positions are pushed to the map.
	    aMap.setLocationSource(this);  

	    LatLng xijin = new LatLng(29.610817, 106.497091);
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(xijin, 15));
	    
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){

        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_dl);
		title_tv = (TextView) findViewById(R.id.title_text);
		showContent = (ListView) findViewById(R.id.content_show);
		icon_header = (ImageView) findViewById(R.id.item_header_head);
		name = (TextView) findViewById(R.id.userName);
		refreshIcon = (ImageView) findViewById(R.id.refreshIcon);
		// The thread starts only after showContent, icon_header and name are bound, because its
		// first responses write to these three views.
		myThread = new MyThread();
		myThread.start();

		more = (ImageView) findViewById(R.id.title_more);
		user_info = (RelativeLayout) findViewById(R.id.user_info);
		dingdan_item = (RelativeLayout) findViewById(R.id.left_dingdan);
		qianbao_item = (RelativeLayout) findViewById(R.id.left_qianbao);
		yaoqing_item = (RelativeLayout) findViewById(R.id.left_youqing);
		yaoqingma_item = (RelativeLayout) findViewById(R.id.left_yaoqingma);
		xiaoxi_item  = (RelativeLayout) findViewById(R.id.left_xiaoxi);
		
		xiaoxi_item.setOnClickListener(this);
		yaoqingma_item.setOnClickListener(this);
		yaoqing_item.setOnClickListener(this);
		qianbao_item.setOnClickListener(this);
		dingdan_item.setOnClickListener(this);
		user_info.setOnClickListener(this);
		more.setOnClickListener(this);
		refreshIcon.setOnClickListener(this);
	
	}

	/**
	 * 网络请求数据
	 */
	
	public void httpPost(){

		String str = "bsm_order"+driverid;
		// Derived from driverid alone, e.g. id "42" hashes the text "bsm_order42", so the token is
		// the same on every call for one driver.
		token = getMD5Str(str);

		url = "http://www.delivery.example/index.php/bsmoble/order/index/?id="+driverid+"&token="+token;
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,url,null,
				new Response.Listener<JSONObject>(){
					@Override
					public void onResponse(JSONObject response){
						try {
							// A response without an "orders" array throws here and leaves the list
							// and adapter unchanged.
							JSONArray jsonArray = response.getJSONArray("orders");
							for(int i=0;i<jsonArray.length();i++){
								StoreBean bean = new StoreBean();
								bean.ID = jsonArray.optJSONObject(i).optInt("id");
								bean.storeName = jsonArray.optJSONObject(i).optString("ordername");
								bean.congPlace = jsonArray.optJSONObject(i).optString("start_addr");
								bean.daoPlace = jsonArray.optJSONObject(i).optString("end_addr");
								bean.time = jsonArray.optJSONObject(i).optString("time");
								bean.saysomething = jsonArray.optJSONObject(i).optString("say");
								bean.shangjinNum = jsonArray.optJSONObject(i).optString("tip");
								// Rows are appended, not replaced, so callers that want a fresh
								// list must clear it first, as the refresh button does.
								list.add(bean);
							}  
							// Each call builds a new adapter over the same shared list, which
							// refreshJieBiao then refreshes through notifyDataSetChanged.
							adapter = new StoreAdapter(MainActivity.this, list, driverid, new StoreAdapter.Listener(){
								@Override
								public void getFlag(String flag, int ID) {

									System.out.println("Mainflag = " + flag);
									System.out.println("MainID = " + ID);
									nowFlag = flag;
									// Only a non-null flag that does not end with "1" counts as
									// the order leaving this driver, and every list entry with
									// that ID is dropped.
									if(nowFlag != null && !nowFlag.endsWith("1")){
										for(int m = 0;m < list.size();m++){
											if(ID == list.get(m).ID){
												list.remove(m);
											}
										}
										adapter.notifyDataSetChanged();
									}
								};
							});

							showContent.setAdapter(adapter);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error){
					}
				});
		VolleySingleton.getVolleySingleton(this).addToRequestQueue(jsonRequest);
	}
	String nowtime;
	//md5摘要
	private static String getMD5Str(String str) {
		  MessageDigest messageDigest = null;
		  try {
		   messageDigest = MessageDigest.getInstance("MD5");
		   messageDigest.reset();
		   messageDigest.update(str.getBytes("UTF-8"));
		  } catch (NoSuchAlgorithmException e) {
		   e.printStackTrace();
		  } catch (UnsupportedEncodingException e) {
		   e.printStackTrace();
		  } 
		  byte[] byteArray = messageDigest.digest();
		  StringBuffer md5StrBuff = new StringBuffer();
		  for (int i = 0; i < byteArray.length; i++) { 
		   // Masking with 0xFF turns a signed byte into 0..255, and single-digit values get a
		   // leading zero: byte 10 gives "a", written as "0a", while byte -1 gives "ff".
		   if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) 
		    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i])); 
		   else 
		    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		  } 
		  return md5StrBuff.toString();    
		 } 


	@Override
	public void onClick(View v) {
		Intent intent1 = new Intent(this,PersonCenter.class);
		switch (v.getId()) {
		case R.id.title_more://打开左侧抽屉
			mDrawerLayout.openDrawer(Gravity.LEFT);
			break;
		case R.id.user_info://点头像
			Intent intent3 = new Intent(this,PersonInformation.class);
			intent3.putExtra("userID", driverid);
			intent3.putExtra("user_token", token);
			startActivity(intent3);
			break;
		case R.id.item_header_head://更改头像
			// Opens the system gallery picker with request code 123.
			Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent1.putExtra("newID", driverid);
			intent1.putExtra("token", token);
		    startActivityForResult(i, 123);
			break;
		case R.id.left_dingdan://用户订单列表
			Intent intent = new Intent(this,PersonCenter.class);
			intent.putExtra("theUrl", "http://www.delivery.example/index.php/Biaoshi/order/orderlist");
			intent.putExtra("newID", driverid);
			intent.putExtra("token", token);
			// Each drawer entry sends a page number 0 to 4, which PersonCenter maps to its title
			// text.
			intent.putExtra("only", 0);
			startActivity(intent);
			break;
		case R.id.left_qianbao://钱包
			Intent intent2 = new Intent(this,PersonCenter.class);
			intent2.putExtra("theUrl", "http://www.delivery.example/index.php/Biaoshi/user/take");
			intent2.putExtra("newID", driverid);
			intent2.putExtra("token", token);
			intent2.putExtra("only", 1);
			startActivity(intent2);
			break;
		case R.id.left_youqing://邀请好友
			Intent intent4 = new Intent(this,PersonCenter.class);
			intent4.putExtra("theUrl", "http://www.delivery.example/index.php/Biaoshi/enjoy/index");
			intent4.putExtra("newID", driverid);
			intent4.putExtra("token", token);
			intent4.putExtra("only", 2);
			startActivity(intent4);
			break;
		case R.id.left_yaoqingma://填写邀请码
			Intent intent5 = new Intent(this,PersonCenter.class);
			intent5.putExtra("theUrl", "http://www.delivery.example/index.php/Biaoshi/enjoy/code");
			intent5.putExtra("newID", driverid);
			intent5.putExtra("token", token);
			intent5.putExtra("only", 3);
			startActivity(intent5);
			break;
		case R.id.left_xiaoxi://消息中心
			Intent intent6 = new Intent(this,PersonCenter.class);
			intent6.putExtra("theUrl", "http://www.delivery.example/index.php/Biaoshi/notice/index");
			intent6.putExtra("newID", driverid);
			intent6.putExtra("token", token);
			intent6.putExtra("only", 4);
			startActivity(intent6);
			break;
		case R.id.refreshIcon://  刷新
			// The list is cleared before reposting because httpPost only appends; without this
			// every order would appear twice.
			list.clear();
			httpPost();

			break;
		default:
			break;
		}
		
	}

	/**
	 * Asks the server for orders relative to the time of list entry j and appends any whose ID is
	 * not already listed.
	 */
	public void refreshJieBiao(int j){

		// The time is URL-encoded so characters such as spaces and colons survive in the query
		// string.
		String url1 = "http://www.delivery.example/index.php/bsmoble/order/order/?id="+driverid+"&time="+ URLEncoder.encode(list.get(j).time)+"&token="+token;
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,url1,null,
				new Response.Listener<JSONObject>(){
					@Override
					public void onResponse(JSONObject response){
						try {
							JSONArray jsonArray = response.getJSONArray("orders");
							for(int i=0;i<jsonArray.length();i++){
								StoreBean bean = new StoreBean();
								bean.ID = jsonArray.optJSONObject(i).optInt("id");
								bean.storeName = jsonArray.optJSONObject(i).optString("ordername");
								bean.congPlace = jsonArray.optJSONObject(i).optString("start_addr");
								bean.daoPlace = jsonArray.optJSONObject(i).optString("end_addr");
								bean.time = jsonArray.optJSONObject(i).optString("time");
								bean.saysomething = jsonArray.optJSONObject(i).optString("say");
								bean.shangjinNum = jsonArray.optJSONObject(i).optString("tip");
								flag=false;
								// Linear scan by ID, so each incoming order costs one pass over
								// the current list.
								for(int j = 0;j<list.size();j++){
									if(bean.ID==list.get(j).ID){
										flag=true;
									}
								}
								if(!flag){
									list.add(bean);
								}
								
								
							}  
							// Safe to call here because list entries only exist after httpPost's
							// callback has created the adapter.
							adapter.notifyDataSetChanged();//刷新


						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error){
					}
				});
		VolleySingleton.getVolleySingleton(this).addToRequestQueue(jsonRequest);

	}
	//每5秒为列表中的每个订单请求一次刷新
	class MyThread extends Thread{
		@Override
		public void run(){
			httpPost();
			getInfor();
			while (true) {
				try {
					// onDestroy's interrupt ends the thread here; an interrupt that arrives
					// between sleeps stays flagged and makes the next sleep throw at once.
					Thread.sleep(5000);
					// the list is only read and changed on the main thread
					runOnUiThread(new Runnable(){
						@Override
						public void run(){
							// The size is read on every pass, so orders added by earlier responses
							// are included in later ticks.
							for(int i=0;i<list.size();i++){
								refreshJieBiao(i);
							}
						}
					});
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
	/**
	 * Downloads one image from a URL in the background and sets it on the given ImageView on the
	 * main thread.
	 */
	class MyAsyncTask extends AsyncTask<String,Integer,Bitmap>{
		ImageView imageView ;
		public MyAsyncTask(ImageView iv) {
			imageView = iv;
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0];
			Bitmap tmpBitmap = null;
			try {
				InputStream is = new java.net.URL(url).openStream();
				tmpBitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null when the download or decoding fails, which clears the image in onPostExecute.
			return tmpBitmap;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			imageView.setImageBitmap(result);
		}

	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener arg0) {
		
	}

	@Override
	public void deactivate() {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 34 crops imageUri to 400 by 400, and code 17 crops the picked image into a
		// temporary URI; both crops report back with code 51, which is only logged.
		if (34 == requestCode && resultCode == RESULT_OK) {
			Say.i("上传地址：" + uploadUrl);
			cropImage(imageUri, 400, 400, 51);
		} else if (17 == requestCode && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			cropImage(uri, getTempUri(), 400, 400, 51);
		} else if (51 == requestCode) {
			Log.e("---------裁剪返回", "-----" + uploadUrl);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	private void sayTo(String msg){
		Say.e("--------------------------------------"+msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		// Stops the polling thread so it no longer posts refresh work after this activity is gone.
		myThread.interrupt();
		super.onDestroy();
	}


}
