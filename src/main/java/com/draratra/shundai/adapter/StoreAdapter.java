/*
 * Backs a list of StoreBean orders, each shown in an item_store row with a grab button. A button
 * click builds a GET URL from theurl, the order's ID and driverid, and httpMypost enqueues it
 * through VolleySingleton. The response's "flag" is passed with the order ID to Listener.getFlag.
 * A flag of "1" then shows a success toast and opens DingDanDetail with the order ID and an MD5
 * token, while any other flag shows an already-taken toast. Holder caches each row's views in the
 * row's tag so recycled rows skip the findViewById lookups.
 */
package com.draratra.shundai.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.draratra.biaoshi.R;
import com.draratra.shundai.DingDanDetail;
import com.draratra.shundai.VolleySingleton;
import com.draratra.shundai.bean.StoreBean;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class StoreAdapter extends BaseAdapter{
	/**
	 * May be null; getCount, getItem and getView each check for that.
	 */
	List<StoreBean> list;
	LayoutInflater inflater;
	Context mContext;
	String driverid;
	/**
	 * Base address of the grab endpoint; getView appends the query string.
	 */
	String theurl="http://www.orders.example/index.php/bsmoble/order/jiebiao";
	int myposition;
	String token;
	Listener listener;
	/**
	 * Receives the flag and order ID of every successful response, before the toast and
	 * navigation.
	 */
	public interface Listener{
		public void getFlag(String flag,int id);
	}
	public StoreAdapter(Context context, List<StoreBean> list,String driverid,Listener listener) {
		this.list = list;
		this.inflater=LayoutInflater.from(context);
		this.mContext=context;
		this.driverid=driverid;
		this.listener=listener;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end returns null instead of throwing.
		return list != null && position < list.size() ? list.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;

		// New rows are inflated and given a Holder; recycled rows reuse the Holder stored in their
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_store, parent, false);
			holder = new Holder();

			holder.storename = (TextView) convertView.findViewById(R.id.store);
			holder.shangjinnum = (TextView) convertView.findViewById(R.id.shangjin_Num);
			holder.beginplace = (TextView) convertView.findViewById(R.id.cong_place);
			holder.daoplace = (TextView) convertView.findViewById(R.id.dao_place);
			holder.juning=(TextView)convertView.findViewById(R.id.juning_Num);
			holder.jufahuo=(TextView)convertView.findViewById(R.id.jufahuo_Num);
			holder.yijuhua=(TextView)convertView.findViewById(R.id.shaojuhua_content);
			holder.time=(TextView)convertView.findViewById(R.id.quhuo_time);

			holder.jiebiao=(Button)convertView.findViewById(R.id.jiebiao);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (list != null && position < list.size()) {
			holder.storename.setText(list.get(position).storeName);
			holder.shangjinnum.setText(list.get(position).shangjinNum);
			holder.beginplace.setText(list.get(position).congPlace);
			holder.daoplace.setText(list.get(position).daoPlace);
			Random r=new Random();
			// nextInt(200) gives 0 to 199, so the shown number is 100 to 299 and changes each time
			// the row is bound again.
			int juning=r.nextInt(200)+100;
			holder.juning.setText(""+juning);
			holder.jufahuo.setText(list.get(position).distanceFahuo);
			holder.yijuhua.setText(list.get(position).saysomething);
			holder.time.setText(list.get(position).time);
			
			// The listener is replaced on each bind and captures this row's position.
			holder.jiebiao.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				// For ID 42 and driverid "7": theurl?id=42&driverid=7.
				String	url=theurl+"?id="+list.get(position).ID+"&"+"driverid="+driverid;
					httpMypost(url, position);
				}
			});
		}
		return convertView;
	}

	public void httpMypost(String url,final int position){
		System.out.println("url = "+ url);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,
				url, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response = "	+ response.toString());
						// A missing "flag" becomes "" and takes the failure branch.
						String flag=response.optString("flag");
						// The list is read again by position when the response arrives.
						int nowID=list.get(position).ID;
						listener.getFlag(flag,nowID);
						if (flag.equals("1")) {
							Toast.makeText(mContext, "抢单成功!", Toast.LENGTH_SHORT).show();
							myposition=position;
							Intent intent = new Intent(mContext,DingDanDetail.class);
							intent.putExtra("ddID",list.get(myposition).ID );
							// The token is the MD5 hex of "bsm_order" plus the ID, for example
							// "bsm_order42" for ID 42.
							token=getMD5Str("bsm_order"+list.get(myposition).ID);
							intent.putExtra("mytoken", token);
							mContext.startActivity(intent);
						}else{
							
							Toast.makeText(mContext, "订单已被抢!", Toast.LENGTH_SHORT).show();
						}
					}
					
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		VolleySingleton.getVolleySingleton(mContext).addToRequestQueue(jsonObjectRequest);
	}
	
	/**
	 * Returns the UTF-8 MD5 digest of str as 32 lowercase hex characters, two per byte.
	 */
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
            // Masking with 0xFF makes a negative byte positive, and values below 16 give one hex
            // digit, so a "0" is added: byte 0x0A becomes "a" and then "0a", while byte -1 becomes
            // 255 and then "ff".
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1){  
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));}  
            else{  
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));}  
        }  
  
        return md5StrBuff.toString();  
    } 
	
	
	/**
	 * Row view cache stored as the convertView tag.
	 */
	class Holder {
		
		TextView shangjinnum;
		TextView storename;
		TextView beginplace;
		TextView daoplace;
		TextView juning;
		TextView jufahuo;
		TextView yijuhua;
		TextView time;
		Button jiebiao;
		
	}

}
