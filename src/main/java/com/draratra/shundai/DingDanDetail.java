/*
 * Shows an order's detail page in a WebView that is created in code rather than in the layout.
 * onCreate reads the order id and token from the launching Intent, appends them to the follow URL
 * as query parameters, loads that URL and adds the WebView to the layout's container group. The
 * back arrow only finishes this screen, while the hardware back key returns to MainActivity.
 */
package com.draratra.shundai;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.draratra.biaoshi.R;

@SuppressLint("SetJavaScriptEnabled")
public class DingDanDetail extends FragmentActivity {
	
	ViewGroup group;
	WebView webView;
	ImageView back;
	
	
	
	/**
	 * 	获取ddid 的值
	 */
	int ddid;
	String token;//获取token
	String driverid;
	/**
	 * 	变量theurl是用来拼接url的
	 */
	String theurl="http://www.delivery.example/index.php/biaoshi/order/follow";
	
	String id;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.dingdandetail);
		group=(ViewGroup) findViewById(R.id.viewGroupDetail);
		
		back=(ImageView) findViewById(R.id.dingdan_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					DingDanDetail.this.finish();
			}
		});
		
		webView = new WebView(DingDanDetail.this);
		
		//启用WebKit所支持的自动开启窗口效果
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		//启用或禁用 WebView 中的 JavaScript支持。
		webView.getSettings().setJavaScriptEnabled(true);
		
		//当webview加载一个链接时，我们不希望调用系统自带的默认浏览器, 而是期望应用的内容在本应用的webview中继续显示 , 所以覆写了shouldOverrideUrlLoading（）方法
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
	    		// Loading the URL here and returning true keeps every followed link inside this
	    		// WebView.
	    		view.loadUrl(url);
	    		return true;
			}
		});
		if(getIntent()!=null){
			if (getIntent().hasExtra("ddID")) {
				// Without the "ddID" extra, ddid keeps 0 and token stays null, so string
				// concatenation yields "?id=0&token=null".
				ddid=getIntent().getIntExtra("ddID", 0);
				token=getIntent().getStringExtra("mytoken");
				
				driverid=getIntent().getStringExtra("dividerid");
				
				System.out.println("ddid = "+ddid);
			}
		}
		
		
		String url2=theurl+"?id="+ddid+"&token="+token;
		
		
		System.out.println("url2 = "+theurl+"?id="+ddid);
		
		webView.loadUrl(url2);
 		group.addView(webView);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
    		Intent intent=new Intent(DingDanDetail.this,MainActivity.class);
    		// These flags reuse a MainActivity already in the task and drop the activities above
    		// it, rather than starting a new copy.
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		startActivity(intent);
    		finish();
    	}
		return super.onKeyDown(keyCode, event);
	}


	
}
