package com.qz.liang.toumaps.adapter2;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qz.liang.toumaps.entity.option.Session;

/**
 * Caches the views of one scenic row and its bound session, so click handlers reach the scenic
 * through the clicked view's tag.
 */
class ScenicListHolder 
{
	
	// The adapter
	final ScenicListAdapter adapter;
			
	ImageView coverView = null;
	// The name view
	TextView  nameView = null;
	// The content view
	TextView  descView  = null;
	// The favor button view
	ImageView collectView = null;
	// The progress bar
	ProgressBar progressBar = null;
	// the scenic information
	Session scenic = null;
	
	ScenicListHolder( ScenicListAdapter adp )
	{
		adapter = adp;
	}
}
