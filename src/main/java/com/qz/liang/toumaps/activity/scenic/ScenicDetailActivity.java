/*
 * Shows one scenic spot and lets a logged-in user toggle it as a favourite. onCreate shows a
 * progress dialog and posts the id from the launching intent. onResult parses the reply into a
 * ScenicDetail with its image list; any failure closes the page with a toast, and success hands on
 * to ScenicLoadThread. A collect tap flips the local state, updates the button and the activity
 * result, then runs a DbWorkerThread. That thread calls onExecute for the database change and
 * onComplete to post the same change to the server. Action code 3 adds the favourite and 1 removes
 * it.
 */
package com.qz.liang.toumaps.activity.scenic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.activity.travel.MapActivity;
import com.qz.liang.toumaps.adapter2.ScenicImagePagerAdapter;
import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.chat.CollectRecord;
import com.qz.liang.toumaps.entity.collect.CollectMessage;
import com.qz.liang.toumaps.entity.option.ScenicDetail;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.database.BaseDao;
import com.qz.liang.toumaps.util.database.CollectionDao;
import com.qz.liang.toumaps.util.database.DbTaskCallback;
import com.qz.liang.toumaps.util.database.DbWorkerThread;
import com.qz.liang.toumaps.util.http.HttpCallback;
import com.qz.liang.toumaps.util.http.HttpPoster;
import com.qz.liang.toumaps.util.http.HttpUtil;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;
import com.qz.liang.toumaps.widget.dialog.TouMapsProgressDialog;
import com.qz.liang.toumaps.widget.menu.ScenicDetailMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ScenicDetailActivity extends Activity implements 
												OnClickListener,DbTaskCallback, HttpCallback{
	CollectionDao collectManager;
	ScenicDetail scenic = null;
	TouMapsProgressDialog progressDialog = null;
	Handler handler = null;
	UserInfo currentUser = null;
	/**
	 * ScenicListActivity reloads its list when it sees this result code.
	 */
	private final int resultCode = 101;

	ScenicImagePagerAdapter imageAdapter = null;
	ViewPager viewPager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_scenic_detail);

			((TextView)findViewById(R.id.tvTitle)).setText("景区详情");
			((TextView)findViewById(R.id.tvDesc)).setMovementMethod(ScrollingMovementMethod.getInstance());

		findViewById(R.id.share).setOnClickListener(this);
			View shareButton = findViewById(R.id.share);
			shareButton.setVisibility(View.INVISIBLE);

			findViewById(R.id.back).setOnClickListener(this);

		//景区图片集相关
			viewPager = (ViewPager) findViewById(R.id.viewPager);
			imageAdapter = new ScenicImagePagerAdapter(this,(LinearLayout) findViewById(R.id.imgsIndexContainer));
			viewPager.setAdapter(imageAdapter);
			viewPager.setOnPageChangeListener(imageAdapter);
		//网络请求进度条
			progressDialog = new TouMapsProgressDialog(this);
			progressDialog.show(getString(R.string.wait));
		//数据库处理对象
			collectManager = new CollectionDao(this);
		//用户信息	
			currentUser = new AppPreferences(this).getAccount();

		findViewById(R.id.btn_op).setOnClickListener(this);
		findViewById(R.id.btn_coll).setOnClickListener(this);
		
		View opLayout = findViewById(R.id.layout_op);
		// Without a stored account the operation bar is hidden; updateCollectButton also leaves
		// the button alone in that case.
		opLayout.setVisibility(currentUser==null?View.GONE:View.VISIBLE);
		
		handler = new ScenicDetailHandler(this);
		
		List param = new ArrayList();
		Bundle b = getIntent().getExtras();
		// This assigns the field declared further down; field initializers run at construction,
		// before onCreate, so -1 is overwritten here. A missing "id" extra reads as 0.
		scenicId =  b.getInt("id");
		param.add(new BasicNameValuePair("id", String.valueOf(scenicId)));
		// The reply arrives in onResult with a null cbArg.
		HttpUtil.post("http://server.example/api/phone/scenic/getDetail",
				param, null, this);
	}
	
	private void returnCollectResult(int scenicId, boolean isCollected){
		Intent data = new Intent();
		data.putExtra("scenicId", scenicId);
		data.putExtra("isColl", isCollected);
		setResult(resultCode, data);
	}
	
	@Override
	public void onResult(Object cbArg, String res) {
		// A reply that fails to parse and one without a body object both take the same failure
		// path.
		ApiResponse r = ApiResponse.parse(res);
		JSONObject jObj = null;
		if(r!=null)
			jObj = r.getBodyObject();
		if(jObj==null){
			progressDialog.dismiss();
			ToastUtil.showToast(this, getString(R.string.req_fail_try_again), Toast.LENGTH_SHORT);
			finish();
			return;
		}
		try{
			// The collected flag always starts false here; it is not read from the response.
			scenic = new ScenicDetail(jObj.getInt("id"), jObj.getString("name"),
					jObj.getString("desc"), jObj.getString("longDesc"),
					false,
					jObj.getInt("colCount"), jObj.getInt("city"), jObj.getString("coverImg"),
					jObj.getDouble("ltLat"),jObj.getDouble("ltLng"),
					jObj.getDouble("rbLat"),jObj.getDouble("rbLng"),
					jObj.getDouble("mLat"),jObj.getDouble("mLng"));
			// Images come as one comma-separated string, and blank entries are skipped. For
			// example, "a.jpg, ,b.jpg," adds a.jpg and b.jpg, because split drops the trailing
			// empty string and the blank middle entry trims to "".
			for(String s : jObj.getString("imgs").split(",")){
				s = s.trim();
				if(!s.equals(""))
					scenic.addImage(s);
			}
		}catch(Exception e){
			e.printStackTrace();
			progressDialog.dismiss();
			ToastUtil.showToast(this, getString(R.string.req_fail_try_again), Toast.LENGTH_SHORT);
			finish();
			return;
		}
		// Further loading continues in ScenicLoadThread, which is started only once scenic has
		// been built.
		ScenicLoadThread t = new ScenicLoadThread(this);
		t.start();
	}
	
	final void updateCollectButton(boolean isColl){
		ImageButton iBtn = (ImageButton) findViewById(R.id.btn_coll);
		TextView tv = (TextView) findViewById(R.id.tv_coll);
		if(currentUser!=null){
			if(isColl){
				iBtn.setImageResource(R.drawable.ic_collection_f);
				tv.setText( "已收藏" );
				tv.setTextColor(Color.parseColor("#00ADA7"));
			}
			else{
				iBtn.setImageResource(R.drawable.ic_collection);
				tv.setText( "收藏" );
				tv.setTextColor(Color.parseColor("#9FA0A0"));
			}
		}
	}
	
	/**
	 * Stays -1 until onCreate reads the intent extra.
	 */
	private int scenicId = -1;
	/**
	 * One poster is reused for every favourite sync from this page.
	 */
	private HttpPoster httpPoster = new HttpPoster();
	@Override
	public void onComplete(BaseDao dao, Object obj) {
		CollectMessage m = (CollectMessage)obj;
		switch(m.getAction()){
		case 3://本地服务成功后开始远程同步
			ToastUtil.showToast(this, getString(R.string.collected), Toast.LENGTH_SHORT);
			
			List param = new ArrayList();
			param.add(new BasicNameValuePair("key",currentUser.getKey()));
			param.add(new BasicNameValuePair("id",String.valueOf(m.getScenicId())));
			param.add(new BasicNameValuePair("isCollect",String.valueOf(1)));
			httpPoster.post("http://server.example/api/phone/scenic/collect", param);
			break;
		case 1://本地服务成功后开始远程同步
			ToastUtil.showToast(this, getString(R.string.msg_del_collection), Toast.LENGTH_SHORT);
			
			param = new ArrayList();
			param.add(new BasicNameValuePair("key",currentUser.getKey()));
			param.add(new BasicNameValuePair("id",String.valueOf(m.getScenicId())));
			param.add(new BasicNameValuePair("isCollect",String.valueOf(0)));
			httpPoster.post("http://server.example/api/phone/scenic/collect", param);
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.btn_coll:
			CollectMessage m = null;
			//根据原来的状态定动作
			if(scenic.isCollected()){
				m = new CollectMessage(scenic.getId(),
										1,
										currentUser.getAccount(),""
										);
			}else{
				m = new CollectMessage(scenic.getId(),
						3,
						currentUser.getAccount(),""
						);
			}
			// The state is flipped first, so the button and the activity result below both show
			// the new value before the database work starts.
			scenic.setCollected(!scenic.isCollected());//反转状态
			updateCollectButton(scenic.isCollected());//更新本地界面
			// Every toggle sets the result again, so the list page receives the last state along
			// with result code 101.
			returnCollectResult(scenicId, scenic.isCollected());//更新其它界面
			//异步更新数据库
			DbWorkerThread t = new DbWorkerThread(null,m);
			t.setListener(this);
			t.start();
			break;
		case R.id.btn_op:
			// The map opens only once the detail has loaded, centred on the spot's coordinates.
			if(scenic!=null){
				Intent i = new Intent(this,MapActivity.class);
				i.putExtra("scenic_id", scenic.getId());
				i.putExtra("lat", scenic.getLat());
				i.putExtra("lng", scenic.getLng());
				startActivity(i);
			}
			break;
		case R.id.share:
			(new ScenicDetailMenu(this)).show();
			break;
		}
	}
	@Override
	public void onExecute(BaseDao dao, Object obj) {
		CollectMessage m = (CollectMessage)obj;
		switch(m.getAction()){
		case 3:
			collectManager.addCollection(new CollectRecord(0, m.getAccount(), m.getScenicId()));
			break;
		case 1:
			collectManager.removeCollection(m.getAccount(), m.getScenicId());
			break;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
