package com.qz.liang.toumaps.business.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.qz.liang.toumaps.util.TempFileManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片加载线程
 * Loads an assets://, content:// or file:// image through the image loader, writes a downsized
 * copy into the temp dir and reports its path (null for an empty uri or on failure) on the main
 * thread.
 */
public class ImageLoadTask extends Thread {

	private static final int MAX_SIZE = 300;// 压缩后的最大边长

	private Context context = null;
	private String uri = null;
	private ImageCallback callback = null;
	private Handler handler = null;

	public ImageLoadTask(Context context, String uri) {
		this.context = context;
		this.uri = uri;
		this.handler = new Handler(Looper.getMainLooper());
	}

	public void setCallback(ImageCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		super.run();
		final String path = loadImage();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onImageLoaded(path);
				}
			}
		});
	}

	private String loadImage() {
		if (uri == null || uri.equals("")) {
			return null;
		}
		FileOutputStream os = null;
		try {
			Bitmap bm = ImageLoader.getInstance().loadImageSync(uri,
					new ImageSize(MAX_SIZE, MAX_SIZE));
			if (bm == null) {
				return null;
			}
			File f = new File(TempFileManager.getTempDir(), "head_"
					+ System.currentTimeMillis() + ".jpg");
			os = new FileOutputStream(f);
			if (!bm.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
				return null;
			}
			return f.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
