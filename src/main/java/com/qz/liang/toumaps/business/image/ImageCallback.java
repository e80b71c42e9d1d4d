package com.qz.liang.toumaps.business.image;

/**
 * 图片加载完成回调
 * imgLocalPath is the downsized local copy, or null when there was no image or it failed.
 */
public interface ImageCallback {
	void onImageLoaded(String imgLocalPath);
}
