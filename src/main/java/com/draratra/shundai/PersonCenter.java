/*
 * Shows one server web page in a WebView under a title bar with a back button, as chosen by the
 * launching intent. The caller supplies theUrl, newID, token and a page number "only": the id and
 * token are appended as query parameters, and the number picks the title. Links tapped inside the
 * page load in the same WebView.
 */
package com.draratra.shundai;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratra.biaoshi.R;

@SuppressLint("SetJavaScriptEnabled") public class PersonCenter extends FragmentActivity 
			implements View.OnClickListener{
	TextView title;
	
	ImageView back;
	WebView webView;
	String id;
	static String indexUrl = "http://www.delivery.example/index.php/android/index/index.html";
	String token;
	String myurl = null;
	
	int number;
	public static final String TAG = "PersonCenter";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.only_webview);
		
		title = (TextView) findViewById(R.id.person_context);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.show_content);
		
		// 让WebView支持JS脚本
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        
        // 支持网页内带有超链接的网页
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 当你点击网页中的url时会回调此方法
                view.loadUrl(url);
                // Loading the link in this view and returning true keeps navigation inside the app
                // instead of handing it to a browser.
                return true;
            }
        });
        // Without a "theUrl" extra nothing is loaded and the page stays blank.
        if(getIntent() != null && getIntent().hasExtra("theUrl")){
        	myurl = getIntent().getStringExtra("theUrl");
        	id = getIntent().getStringExtra("newID");
        	token = getIntent().getStringExtra("token");
        	number = getIntent().getIntExtra("only", 0);
        	Log.i(TAG, id);
        	Log.i(TAG, myurl);
        	// Expects theUrl to have no query yet: "X", id 42 and token abc give
        	// "X?id=42&token=abc".
        	myurl = myurl+"?" + "id="+id+"&token="+token;
        	switch (number) {
			case 0:
				title.setText("订单中心");
				break;
			case 1:
				title.setText("账户余额");
				break;
			case 2:
				title.setText("邀请好友");
				break;
			case 3:
				title.setText("填写邀请码");
				break;
			case 4:
				title.setText("消息中心");
				break;
			case 5:
				title.setText("个人信息");
				break;

			// Any other number leaves the title text as set in the layout.
			default:
				break;
			}
        	webView.loadUrl(myurl);
        }
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
		
	}
}
