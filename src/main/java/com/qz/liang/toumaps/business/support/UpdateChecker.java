/*
 * Asks the server for the latest version; when its versionCode differs from the installed one and
 * a download URL is given, it shows a dialog, and the positive button opens that URL with
 * ACTION_VIEW. The static checking flag is shared by every instance and keeps a second request
 * from starting until onResult clears it.
 */
package com.qz.liang.toumaps.business.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.util.http.HttpCallback;
import com.qz.liang.toumaps.util.http.HttpUtil;
import com.qz.liang.toumaps.widget.dialog.ComDialog;
import com.qz.liang.toumaps.widget.dialog.OnComDialogListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdateChecker implements HttpCallback, OnComDialogListener {

	private Context context = null;
	/**
	 * Kept from the reply so that onComDialogResp can open it after the user answers the dialog.
	 */
	private String downloadUrl = null;	
	
	private static boolean checking = false;

	public UpdateChecker(Context context) {
		this.context = context;
	}

	public void checkUpdate() {
		if (!checking) {
			checking = true;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "1"));
			HttpUtil.post("http://api.example/app/phone/sys/getLastVersion", params, null, this);
		}
	}

	@Override
	public void onResult(Object key, String response) {
		checking = false;
		ApiResponse res = ApiResponse.parse(response);
		if (res != null) {
			JSONObject json = res.getBodyObject();
			int vcode = 0;
			if(json != null){
				PackageInfo info;
				try {
					// A missing versionCode or url, or a failed package lookup, ends the check
					// silently with no dialog.
					vcode = json.getInt("versionCode");
					downloadUrl = json.getString("url");
					
					//获取系统当前版本
					PackageManager manager = context.getPackageManager();
					info = manager.getPackageInfo(
							context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// Any mismatch prompts, not only a newer server version: an installed 5 against a
				// server 4 also shows the dialog.
				if(info.versionCode != vcode && !downloadUrl.equals("")){
					ComDialog dialog = new ComDialog(context);
					dialog.setText("有新惊喜，下载更新?");
					dialog.setNegStr("不了");
					dialog.setPostStr("下载");
					dialog.setListener(this);
					dialog.show();
				}
			}
		}
	}

	@Override
	public void onComDialogResp(ComDialog dialog, Object param, int which) {
		if(which == ComDialog.STATE_OK){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(downloadUrl));
			context.startActivity(intent);
		}
	}
}
