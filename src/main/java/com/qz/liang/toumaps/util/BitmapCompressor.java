/*
 * Downsamples an image file and writes it as a PNG at a destination path. The source is decoded
 * twice: first for its bounds only, to choose a sample factor, then for its pixels at that factor.
 * A File is returned only when the compress call reports success, otherwise null.
 */
package com.qz.liang.toumaps.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapCompressor {

	private void closeOutputStream(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 保存图片原宽高
		final int height = options.outHeight;
		final int width = options.outWidth;
		// 初始化压缩比例为1
		int inSampleSize = 1;
		// 当宽或者高大于目标的宽高
		if (height > reqHeight || width > reqWidth) {
			// 计算宽高实际值和目标值的比例
			final long heightRatio = Math.round((double) height
					/ (double) reqHeight);
			// Example: a 4000x3000 image with a 1000x1000 request gives heightRatio round(3.0)=3
			// and widthRatio round(4.0)=4, so inSampleSize is 4.
			final long widthRatio = Math.round((double) width
					/ (double) reqWidth);
			// 取最大的宽高比例值作为最终压缩的比例
			inSampleSize = (int) Math.max(heightRatio, widthRatio);
			// 比例小于1时设为1
			if (inSampleSize < 1) {
				inSampleSize = 1;
			}
		}
		return inSampleSize;
	}

	/**
	 * 根据计算的inSampleSize，得到压缩后图片
	 */
	public File compressBitmapFile(String srcPath, String dstPath,int reqWidth, int reqHeight) {
		
		// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
		// no pixels.
		BitmapFactory.decodeFile(srcPath, options);
		// 调用上面定义的方法计算inSampleSize值
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		// 使用获取到的inSampleSize值再次解析图片
		options.inJustDecodeBounds = false;
		Bitmap sBitmap = BitmapFactory.decodeFile(srcPath, options);
		OutputStream os = null;
		File dstFile = new File(dstPath);
		try {
			// Opening the stream creates or truncates the destination before the bitmap is known
			// to be valid, which is why the null-bitmap branch deletes the file.
			os = new FileOutputStream(dstFile);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
				
		boolean result = false;
		if (sBitmap != null) {
			// PNG is lossless, so compress ignores the quality value of 100.
			result = sBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			closeOutputStream(os);
			// recycle frees the pixel memory, so sBitmap must not be used after this.
			sBitmap.recycle();
		} else {
			if(dstFile.exists() && dstFile.isFile()){
				dstFile.delete();				
			}
			closeOutputStream(os);
		}
		if (!result) {
			// Null tells the caller that decoding or compressing failed.
			dstFile = null;
		}
		return dstFile;		
	}
}
