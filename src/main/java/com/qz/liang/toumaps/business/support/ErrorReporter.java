/*
 * Uploads the errors held in ErrorCache together with the device model, SDK level, OS release and
 * the app's version, and empties the cache once the server reports success. The static reporting
 * flag is shared by all instances, so a second upload cannot start until onResult resets it.
 */
package com.qz.liang.toumaps.business.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.util.http.HttpCallback;
import com.qz.liang.toumaps.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ErrorReporter implements HttpCallback{

	private ErrorCache cache = null;
	
	public static boolean reporting = false;
	
	private int versionCode = 0;
	private String versionName = "";
	
	public ErrorReporter(Context context){
		cache = new ErrorCache(context);
		
		PackageInfo info;
		// If the package lookup fails, versionCode stays 0 and versionName stays empty, and
		// reports are still sent with those values.
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void reportErrors(){
		if(!reporting){
			String errs = cache.readAll();
			if(errs != null && !errs.equals("")){
				// Long logs are cut: a 12000-character log is sent as its first 9999 characters.
				if(errs.length() > 10000){
					errs = errs.substring(0, 9999);
				}
				reporting = true;
				StringBuffer sb = new StringBuffer();
				sb.append("model:" + Build.MODEL);				
				sb.append(",sdk_int:" + Build.VERSION.SDK_INT);
				sb.append(",release:" + Build.VERSION.RELEASE);
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("mobile", sb.toString()));
				params.add(new BasicNameValuePair("versionCode", String
						.valueOf(versionCode)));
				params.add(new BasicNameValuePair("versionName", versionName));
				params.add(new BasicNameValuePair("err", errs));
				params.add(new BasicNameValuePair("type", "1"));
				HttpUtil.post("http://api.example/app/phone/sys/reportErr",
						params, null, this);
			}
		}
	}
	
	@Override
	public void onResult(Object key, String response) {
		reporting = false;
		ApiResponse res = ApiResponse.parse(response);
		// A failed or unreadable reply leaves the cache as it was, so the same errors are sent
		// again on the next call.
		if(res != null && res.isSuccess()){
			cache.clear();
		}
	}
}
