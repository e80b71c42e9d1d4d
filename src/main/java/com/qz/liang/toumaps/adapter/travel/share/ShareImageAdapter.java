/*
 * Holds image URI strings for sharing and shows them in a grid, with an add tile after the last
 * image while there are nine or fewer. addImage and removeImage edit the list and redraw. getView
 * loads each URI through ImageLoader and puts the add drawable in the slot whose index equals the
 * image count.
 */
package com.qz.liang.toumaps.adapter.travel.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.util.ImageOptionsHolder;
import com.qz.liang.toumaps.widget.img.round.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ShareImageAdapter extends BaseAdapter{
	private List images = new ArrayList();
	private Context context = null;
	private ImageLoader imageLoader = null;
	
	public ShareImageAdapter(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance();
	}
	
	public List getImages() {
		return images;
	}
	
	/** 删除图片 */ 
	public void removeImage(int index) {
		// Indexes out of range, including the add tile's index, are ignored.
		if (index < 0 || index >= images.size()) {
			return;
		}
		images.remove(index);
		this.notifyDataSetChanged();
	}
	
	/** 添加图片 */
	public void addImage(String uriString) {
		// Accepts an image while nine or fewer are held, so a tenth is still added; at ten,
		// getCount returns ten and the add tile's slot is gone.
		if (images.size() <= 9) {
			images.add(uriString);
			this.notifyDataSetChanged();
		}
	}
	
	/** 获取图片数量 */
	public int getImageCount() {
		return images.size();
	}

	@Override
	public int getCount() {
		int size = images.size();
		return size <= 9 ? size + 1 : size;
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		ShareImageHolder holder;
		
		if (view == null) {
			view = View.inflate(context, R.layout.adapter_share_scenic_img, null);
			holder = new ShareImageHolder(this);
			view.setTag(holder);
			holder.image = (RoundedImageView)view.findViewById(R.id.img);
		} else {
			holder = (ShareImageHolder)view.getTag();
		}
		
		// 最后一项为添加按钮
		if (i == images.size()) {
			imageLoader.displayImage("drawable://" + R.drawable.ic_share_add_img, holder.image);
		} else {
			String uri = (String)images.get(i);
			imageLoader.displayImage(uri, holder.image, ImageOptionsHolder.getDisplayOptions());
		}
		
		return view;
	}

}
