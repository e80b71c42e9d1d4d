/*
 * Lets a signed-in user attach pictures and text and post them to the server as a scenic share.
 * Pictures are added from a menu that offers the gallery or the camera. They come back in
 * onActivityResult as URI strings and are held by the image adapter, and a long press offers
 * deletion. Each of the three share buttons records sharePlatform, shows the progress dialog and
 * calls submitShare. submitShare turns every adapter entry into a compressed cache file through
 * resolveImagePath and uploads the files with the account key and text, and ShareResultListener
 * receives the result.
 */
package com.qz.liang.toumaps.activity.travel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.adapter.travel.share.ShareImageAdapter;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.status.MenuItem;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.BitmapCompressor;
import com.qz.liang.toumaps.util.FileCopier;
import com.qz.liang.toumaps.util.ShareHelper;
import com.qz.liang.toumaps.util.TempFileManager;
import com.qz.liang.toumaps.util.http.HttpUtil;
import com.qz.liang.toumaps.widget.dialog.TextMenuDialog;
import com.qz.liang.toumaps.widget.dialog.TextMenuDialog.OnTextMenuDialogClickListener;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;
import com.qz.liang.toumaps.widget.dialog.TouMapsProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as the button click listener, the grid's item and long-click listener, and the menu
 * dialog's listener; the menu dialog reports the chosen item through OnClick(MenuItem).
 */
public class ShareScenicActivity extends Activity implements OnClickListener,
		OnItemClickListener,OnItemLongClickListener,OnTextMenuDialogClickListener {

	/**分享平台：1朋友圈，2微信，3新浪*/
	int sharePlatform;
	/**
	 * Created in onCreate and released in onDestroy.
	 */
	ShareHelper shareHelper;
	private EditText contentEdit;
	/**分享的图片列表*/
	ArrayList uploadedPaths;
	// 照片适配器
	private ShareImageAdapter imageAdapter=null;
	/**菜单id*/
	private final int menuAlbumId	  = 0;
	private final int menuCameraId	  = 1;
	/**
	 * The delete code is negative, so it stays distinct from the album (0) and camera (1) codes
	 * and one OnClick switch can tell all three menu items apart.
	 */
	private final int menuDeleteId	  = -1;
	/**相册请求*/
	private final int requestPickImage=128;
	/**相机请求*/
	private final int requestCaptureImage=129;
	/**拍照图片路径*/
	private String capturePath = null;
	/**被选中的项*/
	private int selectedIndex=0;
	/**用户*/
	private UserInfo user=null;
	/**进度条对话框*/
	TouMapsProgressDialog progressDialog=null;
	String shareIcon;
	String shareTitle;
	String shareUrl;
	
	/**assets路径标志*/
	private final String assetsPrefix ="assets://";
	/**file路径标志*/
	private final String filePrefix ="file://";
	/**contentProvider路径标志*/
	private final String contentPrefix ="content://";
	/**目标路径*/
	private String resolvedPath = null;
	/**
	 * Ends with a separator so file names can be appended directly; it is evaluated when the
	 * activity instance is constructed, before onCreate.
	 */
	private final String cacheDir = TempFileManager.getTempDir().getAbsolutePath() + File.separator;
	
	/**
	 * 获取图片真实路径，并压缩到缓存目录
	 * 
	 * @param sourcePath
	 *            图片路径（assets://、file://或content://）
	 * @return 压缩后的图片路径，失败时为null
	 */
	@SuppressLint("NewApi")
	private String resolveImagePath(String sourcePath) {
		// A null source returns at once without resetting resolvedPath.
		if (sourcePath == null) {
			return null;
		}
		// resolvedPath is a field shared by every call, so it is reset here; without this, a
		// source that fails to resolve would return the previous picture's path.
		resolvedPath = null;
		sourcePath = sourcePath.trim();
		FileCopier copyer = new FileCopier();
		final String lowerCasePath = sourcePath.toLowerCase(Locale.CHINA);
		if (lowerCasePath.indexOf(assetsPrefix) != -1) {
			final String assetsFileName = sourcePath.substring(
					assetsPrefix.length(),
					lowerCasePath.length());
			// The asset is copied into the cache directory; a null result leaves resolvedPath
			// null.
			File f = copyer.copyAsset(this.getAssets(), assetsFileName,
					cacheDir);
			if(f!=null){
				resolvedPath = f.getAbsolutePath();
			}
		} else if (lowerCasePath.indexOf(filePrefix) != -1) {
			resolvedPath = sourcePath.substring(
					filePrefix.length(),
					sourcePath.length());
		} else if (lowerCasePath.indexOf(contentPrefix) != -1) {
			// Below API 19 the URI is queried for the MediaStore DATA column to get a file path
			// directly; from API 19 on, the content is copied into the cache instead.
			if (Build.VERSION.SDK_INT < 19) {
				Cursor cursor = null;
				Uri imageFileUri = Uri.parse(sourcePath);
				String[] projection = { MediaStore.Images.Media.DATA };
				try {
					String strUriTemp = URLDecoder.decode(sourcePath, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} // 转译中文名称
				try {
					cursor = this.getContentResolver().query(imageFileUri,
							projection, null, null, null);
					// Only the first row is read; a null or empty cursor leaves resolvedPath null.
					if (cursor != null && cursor.moveToFirst()) {
						resolvedPath = cursor.getString(0);
					}
				} finally {
					// The cursor is closed in finally, so it is released even if the query row
					// cannot be read.
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			else {
				// The copy is named with the current milliseconds so successive copies get
				// different names.
				final String outPath=cacheDir+"share_"+ System.currentTimeMillis() +".jpg";
				File f = null;
				try {
					Uri selectedImage = Uri.parse(sourcePath);
					InputStream inputstream = getContentResolver()
							.openInputStream(selectedImage);
					// Any failure to open or copy the stream is printed and leaves f null, so
					// nothing is recorded.
					f = copyer.copyStream(inputstream, outPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (f != null) {
					resolvedPath = f.getAbsolutePath();
					// The intermediate copy is also recorded in uploadedPaths.
					uploadedPaths.add(resolvedPath);
				}
			}
		}
		// Every resolved path, whatever its scheme, is compressed into a new timestamp-named cache
		// file; if compression returns null, the whole result becomes null.
		if(resolvedPath!=null){
			final String outPath2=cacheDir+System.currentTimeMillis() +".jpg";
			BitmapCompressor compressor=new BitmapCompressor();
			File f2 = compressor.compressBitmapFile(resolvedPath, outPath2, 300, 200);
			if(f2!=null){
				resolvedPath = f2.getAbsolutePath();
			}else{
				resolvedPath=null;
			}
		}
		return resolvedPath;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void submitShare() {
		// onClick shows the progress dialog before calling here, so each early return must dismiss
		// it.
		if(user==null){
			ToastUtil.showToast(this, getString(R.string.msg_please_login), Toast.LENGTH_SHORT);
			progressDialog.dismiss();
			return;
		}
		List params = new ArrayList();
		params.add(new BasicNameValuePair("key",user.getKey()));
		params.add(new BasicNameValuePair("content",contentEdit.getText().toString().trim()));
		
		List files = new ArrayList();
		// A null or empty image list is rejected before any picture is resolved.
		if(this.imageAdapter.getImages()==null||this.imageAdapter.getImages().size()<=0){
			ToastUtil.showToast(this, "请添加图片", Toast.LENGTH_SHORT);
			progressDialog.dismiss();
			return;
		}
		// Entries are resolved in adapter order; each result, including a null from a failed
		// resolution, is added as a "files" pair and to uploadedPaths.
		for(int i=0;i<this.imageAdapter.getImages().size();i++){
			String path=(String)this.imageAdapter.getImages().get(i);
			path=this.resolveImagePath(path);
			files.add(new BasicNameValuePair("files",path));
			this.uploadedPaths.add(path);
		}
		// Posts the form fields and file list; ShareResultListener gets this activity to report
		// the outcome.
		HttpUtil.postFile("https://server.travelguide.example/api/phone/scenic/share", params, files, null,
			new ShareResultListener(this));
	}

	@Override
	public void onClick(View v) {
		// The three share cases differ only in the sharePlatform value, which is set before
		// submitShare runs.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.share_sina:
			sharePlatform = 3;
			progressDialog.show(getString(R.string.wait));
			this.submitShare();
			break;
		case R.id.share_wechat:
			sharePlatform = 2;
			progressDialog.show(getString(R.string.wait));
			this.submitShare();
			break;
		case R.id.share_wechatmoment:
			sharePlatform = 1;
			progressDialog.show(getString(R.string.wait));
			this.submitShare();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_scenic);
		((TextView)findViewById(R.id.tvTitle)).setText(getResources().getText(R.string.share_scenic).toString());
		shareHelper=new ShareHelper(this);
		// Must exist before resolveImagePath runs, since that method appends to it.
		uploadedPaths=new ArrayList();
		// The account is read once at creation; it is null when no one is signed in, which
		// submitShare checks.
		this.user=new AppPreferences(this).getAccount();
		GridView gridview = (GridView) this.findViewById(R.id.gridview);
        imageAdapter = new ShareImageAdapter(this);
        gridview.setAdapter(imageAdapter);
        gridview.setOnItemClickListener(this );
        gridview.setOnItemLongClickListener(this);
        contentEdit=(EditText) findViewById(R.id.share_content);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.share_wechatmoment).setOnClickListener(this);
        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_sina).setOnClickListener(this);
        // onClick, submitShare and onStop all use this dialog without a null check.
        progressDialog=new TouMapsProgressDialog(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		shareHelper.release();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onItemClick(AdapterView adapter, View view, int position,
			long id) {
		// Only the position equal to the image count, one past the last image, opens the
		// album/camera menu; clicks on images do nothing.
		if(position==this.imageAdapter.getImageCount()){
			TextMenuDialog tmd=new TextMenuDialog(this);
			List menu=new ArrayList<MenuItem>();
			MenuItem mi=new MenuItem(menuAlbumId,"相册");
			menu.add(mi);
			mi=new MenuItem(menuCameraId,"拍照");
			menu.add(mi);
			tmd.setItems(menu);
			tmd.setListener(this);
			tmd.show();
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public boolean onItemLongClick(AdapterView adapter, View view, int position,long id) {
		// A long press on any other position remembers selectedIndex for the delete item;
		// returning true consumes the event.
		if(position!=this.imageAdapter.getImageCount()){
			selectedIndex=position;
			TextMenuDialog tmd=new TextMenuDialog(this);
			List menu=new ArrayList<MenuItem>();
			MenuItem mi=new MenuItem(menuDeleteId,"删除");
			menu.add(mi);
			tmd.setItems(menu);
			tmd.setListener(this);
			tmd.show();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode == requestPickImage){
				if(data!=null){
					this.imageAdapter.addImage(data.getData().toString());
				}
			}
			else if(requestCode == requestCaptureImage){
				this.imageAdapter.addImage(filePrefix + capturePath);
			}
		}
	}

	@Override
	public void OnClick(MenuItem item) {
		switch (item.getCode()){
		case menuAlbumId:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, requestPickImage);
			break;
		case menuCameraId:
			Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// createShareFile supplies the target file, and EXTRA_OUTPUT asks the camera app to
			// write the photo there; capturePath keeps it for onActivityResult.
			File f =TempFileManager.createShareFile();
			capturePath=f.getAbsolutePath();
			intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			startActivityForResult(intent2, requestCaptureImage);
			break;
		case menuDeleteId:
			// The path is read before removal because removeImage shifts later indices.
			StringBuffer path = new StringBuffer((String)this.imageAdapter.getImages().get(selectedIndex));
			this.imageAdapter.removeImage(selectedIndex);
			if(path.indexOf(filePrefix) != -1){
				path.delete(0, filePrefix.length()+1);//删除绝对路径的/
				File img = new File(path.toString());
				if(img.exists() && img.isFile())
					img.delete();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // Analytics pause and resume are paired with the activity's own callbacks.
	    MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses any progress dialog still showing once the activity stops.
		progressDialog.dismiss();
	}
}
