/*
 * Holds one DisplayImageOptions instance, built once in a static initializer. It caches images in
 * memory and on disk and shows the same placeholder drawable while loading, for an empty URI and
 * on failure.
 */
package com.qz.liang.toumaps.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.qz.liang.toumaps.R;

public class ImageOptionsHolder {
	
	private static DisplayImageOptions displayOptions;
	
	static{
		displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true).showImageOnFail(R.drawable.ic_round_img_null).
		showImageForEmptyUri(R.drawable.ic_round_img_null).
		showImageOnFail(R.drawable.ic_round_img_null).
		showImageOnLoading(R.drawable.ic_round_img_null).build();		
	}
	
	public static DisplayImageOptions getDisplayOptions(){
		return displayOptions;
	}
}
