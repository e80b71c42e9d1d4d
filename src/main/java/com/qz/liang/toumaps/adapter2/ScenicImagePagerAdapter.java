/*
 * Shows a pager of remote images with a row of dot indicators beneath it. setImages takes the
 * image file names, builds one fixed-size ImageView per image in the indicator layout, refreshes
 * the pager and selects page 0. instantiateItem loads each page image through the shared
 * ImageLoader by prefixing the file name with the server's image path. The adapter is also a
 * page-change listener, so onPageSelected swaps the highlighted indicator drawable; it must be
 * registered with the ViewPager for the dots to follow swipes.
 */
package com.qz.liang.toumaps.adapter2;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.util.ImageOptionsHolder;

import java.util.ArrayList;
import java.util.List;

public class ScenicImagePagerAdapter extends PagerAdapter implements OnPageChangeListener{
	
	// The context
	private Context             context   = null;
	// The image urls
	private List                imageUrls   = new ArrayList();
	// The index layout
	private LinearLayout        indexLayout = null;
	// The image loader
	private ImageLoader         imageLoader = null;
	
	public ScenicImagePagerAdapter( Context context, LinearLayout indexLayout )
	{
		this.context     = context;
		this.indexLayout = indexLayout;
		
		imageLoader = ImageLoader.getInstance();
		indexLayout.removeAllViews();
	}
	
	public void setImages( List imgUrls, ViewPager vp )
	{
		indexLayout.removeAllViews();
		
		for( Object obj : imgUrls )
		{
			imageUrls.add( obj );
		}
		indexLayout.removeAllViews();
		
		// All indicators share one LayoutParams: a square of the index size, with the index margin
		// on its left.
		int size = context.getResources().getDimensionPixelSize(R.dimen.scenic_detail_imgs_index_size);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( size, size );
		int ml = context.getResources().getDimensionPixelSize(R.dimen.scenic_detail_imgs_index_ml);
		lp.leftMargin = ml;
		
		final int s = imgUrls.size();
		for( int i = 0; i < s; ++i )
		{
			ImageView imgView = new ImageView(context);
			
			indexLayout.addView(imgView, lp );
		}
		
		notifyDataSetChanged();
		
		if( s >= 0 )
		{
			this.onPageSelected(0);
			vp.setCurrentItem(0);
		}
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) 
	{
		((ViewPager)container).removeView((View)object);
	}
	
	@Override
	public int getCount() 
	{
		return imageUrls.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
		
		// Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged
		// instead of keeping stale views.
		return PagerAdapter.POSITION_NONE; 
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) 
	{
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		
		String imgUrl = "http://server.travelguide.example/app/uploadFile/scenicImg/" + (String)imageUrls.get(position);
		imageLoader.displayImage( imgUrl, imageView, ImageOptionsHolder.getDisplayOptions() );
		
		((ViewPager)container).addView(imageView);
		
		return imageView;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) 
	{
		return view==(View)object;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {}
	
	@Override
	public void onPageSelected(int position) 
	{
		// Walks every indicator and marks only the one at position; with three dots and position
		// 1, dots 0 and 2 get the plain drawable and dot 1 the focused one.
		int len = indexLayout.getChildCount();
		
		for( int i = 0; i < len; ++i )
		{
			ImageView imgView = (ImageView)indexLayout.getChildAt(i);
			imgView.setImageResource( 
					(i==position)? 
					R.drawable.ic_scenic_img_index_f : R.drawable.ic_scenic_img_index );
		}
	}
}
