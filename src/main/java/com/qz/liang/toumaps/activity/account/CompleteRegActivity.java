/*
 * Lets a logged-in user edit nickname, gender and head image, then posts the edit to the server.
 * onCreate loads the stored account and fills the form. The user can pick one of six bundled
 * preset heads, an album image or a camera photo; each choice sets previewPath and shows it in the
 * preview view. Submitting hands previewPath to an ImageLoadTask, whose onImageLoaded callback
 * builds a multipart post. onResult parses the reply, saves the returned account and closes the
 * screen; previewPath is the state that links the selection to the submission.
 */
package com.qz.liang.toumaps.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.business.image.ImageCallback;
import com.qz.liang.toumaps.business.image.ImageLoadTask;
import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.ImageOptionsHolder;
import com.qz.liang.toumaps.util.TempFileManager;
import com.qz.liang.toumaps.util.http.HttpCallback;
import com.qz.liang.toumaps.util.http.HttpUtil;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;
import com.qz.liang.toumaps.widget.dialog.TouMapsProgressDialog;
import com.qz.liang.toumaps.widget.img.round.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CompleteRegActivity extends Activity implements
		OnClickListener,ImageCallback,HttpCallback{

	/**
	 * View ids of the six preset head thumbnails; selectPreviewHead walks this array to recolor
	 * borders, and onCreate registers a click listener on each.
	 */
	private final int[] previewIds = new int[] {R.id.ivPre_1, R.id.ivPre_2,
			R.id.ivPre_3, R.id.ivPre_4, R.id.ivPre_5, R.id.ivPre_6};
	/**
	 * Request codes that let onActivityResult tell an album pick from a camera capture; they only
	 * need to differ from each other.
	 */
	private final int albumRequestCode = 128;
	private final int cameraRequestCode = 129;
	
	/**
	 * URI of the image to upload, empty until a preset, album or camera image is chosen; it is
	 * handed to ImageLoadTask on submit.
	 */
	private String previewPath = "";
	
	private boolean selectPreviewHead(String preFileName, int id) {
		boolean ret = false;
		for(int i = 0; i < previewIds.length; i++) {
			RoundedImageView view = (RoundedImageView) findViewById(previewIds[i]);
			if(previewIds[i] == id) {
				view.setBorderColor(Color.parseColor("#4DC6C1"));
				ret = true;
			}else{
				view.setBorderColor(Color.parseColor("#DCDDDD"));
			}
		}
		// An empty name only updates the borders and leaves previewPath unchanged.
		if(!preFileName.equals("")) {
			previewPath = "assets://preHeadImgs/" + preFileName;
			ImageLoader loader = ImageLoader.getInstance();
			loader.displayImage(previewPath, (ImageView) findViewById(R.id.ivPreview));
		}
		return ret;
	}
	
	private RadioButton maleRadio = null;
	private RadioButton femaleRadio = null;
	
	/**
	 * Account loaded from preferences in onCreate; its key authenticates the edit request.
	 */
	private UserInfo user = null;

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.ivAlubms:
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, albumRequestCode);
				break;
			case R.id.ivTakePhoto:
				Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
				// The camera writes into the temp head file, and onActivityResult later reads the
				// same TempFileManager path.
				it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(TempFileManager.getTempHeadFile()));
				startActivityForResult(it, cameraRequestCode);
				break;
			case R.id.btn_submit:
				// Created lazily on the first submit and reused afterwards; onResult dismisses it.
				if(progressDialog == null) {
					progressDialog = new TouMapsProgressDialog(this);
				}
				// Disabling the button blocks a second submit until onResult makes it clickable
				// again.
				submitButton.setClickable(false);
				progressDialog.show(getString(R.string.wait));
				// Control continues in onImageLoaded once the task has turned previewPath into a
				// local file path or null.
				ImageLoadTask task = new ImageLoadTask(this, previewPath);
				task.setCallback(this);
				task.start();
				break;
			case R.id.ivPre_1:
				selectPreviewHead("pre_head_1.png", v.getId());
				break;
			case R.id.ivPre_2:
				selectPreviewHead("pre_head_2.png", v.getId());
				break;
			case R.id.ivPre_3:
				selectPreviewHead("pre_head_3.png", v.getId());
				break;
			case R.id.ivPre_4:
				selectPreviewHead("pre_head_4.png", v.getId());
				break;
			case R.id.ivPre_5:
				selectPreviewHead("pre_head_5.png", v.getId());
				break;
			case R.id.ivPre_6:
				selectPreviewHead("pre_head_6.png", v.getId());
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_complete_reg);
		
		((TextView)findViewById(R.id.tvTitle)).setText(getResources().getText(R.string.complete_reg).toString());
		
		for(int i = 0; i < previewIds.length; i++) {
			findViewById(previewIds[i]).setOnClickListener(this);
		}
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.ivAlubms).setOnClickListener(this);
		findViewById(R.id.ivTakePhoto).setOnClickListener(this);
		maleRadio = (RadioButton) findViewById(R.id.male);
		femaleRadio = (RadioButton) findViewById(R.id.female);
		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		
		// Without a stored account there is no key to send, so the screen closes at once, and the
		// return skips filling the form.
		user = new AppPreferences(this).getAccount();
		if(user == null) {
			ToastUtil.showToast(this, getString(R.string.msg_relogin),Toast.LENGTH_SHORT);
			finish();
			return;
		}
		
		((EditText) findViewById(R.id.et_nick_name)).setText(user.getNickName());
		// Gender codes are 2 for female and 1 for male; any other value leaves both radios
		// unchecked. onImageLoaded writes the same codes back.
		if(user.getGender() == 2) {
			femaleRadio.setChecked(true);
		}else if(user.getGender() == 1){
			maleRadio.setChecked(true);
		}
		String headImg = user.getHeadImg();
		// The stored head image name is resolved against the server upload folder for display
		// only. previewPath stays empty, so only a preset, album or camera choice changes what is
		// uploaded.
		if(!headImg.equals("")) {
			headImg = "http://server.example/app/uploadFile/userHeadImg/" + headImg;
			ImageLoader loader = ImageLoader.getInstance();
			loader.displayImage(headImg, (ImageView) findViewById(R.id.ivPreview),
					ImageOptionsHolder.getDisplayOptions());
		}
	}
	
	private Button submitButton = null;
	private TouMapsProgressDialog progressDialog = null;

	@Override
	public void onImageLoaded(String imgLocalPath) {
		// Runs after ImageLoadTask. A null path means no new image and is sent as changeImg 0;
		// otherwise changeImg is 1 and the file is attached as img.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("key", user.getKey()));
		params.add(new BasicNameValuePair("nickName", ((EditText) findViewById(R.id.et_nick_name))
				.getText().toString().trim()));
		params.add(new BasicNameValuePair("changeImg", String.valueOf(imgLocalPath == null ? 0 : 1)));
		// Gender 0 is sent when neither radio is checked.
		int gender = 0;
		if(femaleRadio.isChecked()) {
			gender = 2;
		}else if(maleRadio.isChecked()) {
			gender = 1;
		}
		params.add(new BasicNameValuePair("gen", String.valueOf(gender)));
		List<NameValuePair> files = new ArrayList<NameValuePair>();
		// placeholder file name sent when no new head image was chosen
		files.add(new BasicNameValuePair("img", imgLocalPath != null ? imgLocalPath : "_ssdf_1123empdty_file_name_"));
		// The tag is null because this activity has only one kind of request; the reply arrives in
		// onResult.
		HttpUtil.postFile("http://server.example/app/phone/account/edit", params, files, null, this);
	}

	@Override
	public void onResult(Object tag, String json) {
		// The button and dialog are restored first, so every outcome, including an unparseable
		// reply, leaves the form usable.
		submitButton.setClickable(true);
		progressDialog.dismiss();
		ApiResponse res = ApiResponse.parse(json);
		if(res == null) {
			ToastUtil.showToast(this, getString(R.string.req_fail_try_again),Toast.LENGTH_SHORT);
			return;
		}else if(res.isLoginInvalid()) {
			ToastUtil.showToast(this, getString(R.string.msg_relogin),Toast.LENGTH_SHORT);
			return;
		}else if(res.isFailure()) {
			ToastUtil.showToast(this, getString(R.string.save_fail),Toast.LENGTH_SHORT);
			return;
		}		
		// This local user shadows the field. The stored account is replaced only if the body
		// parses into a user, but the screen closes either way.
		UserInfo user = UserInfo.fromJsonObject(res.getBodyObject());
		if(user != null) {
			AppPreferences ap = new AppPreferences(this);
			ap.saveAccount(user);
			
			ToastUtil.showToast(this, getString(R.string.save_success),Toast.LENGTH_SHORT);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or capture leaves previewPath and the preview unchanged.
		if(resultCode == Activity.RESULT_OK) {
			ImageLoader loader = ImageLoader.getInstance();
			if(requestCode == albumRequestCode) {
				if(data != null) {
					// The album result is a content URI string that ImageLoader displays directly.
					previewPath = data.getData().toString();
					loader.displayImage(previewPath, (ImageView) findViewById(R.id.ivPreview));
				}
			}else if(requestCode == cameraRequestCode) {
				previewPath = "file://" + TempFileManager.getTempHeadFile();
				loader.displayImage(previewPath, (ImageView) findViewById(R.id.ivPreview));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call for analytics session tracking.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
