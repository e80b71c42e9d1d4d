/*
 * Feeds a list view with province rows: setProvinces copies the given items into the adapter's own
 * list and requests a redraw, and getView inflates a row only when no recycled view is offered,
 * keeping its name TextView in a ProvinceHolder set as the view's tag. Items are cast to Option at
 * display time, so any other type fails with a ClassCastException.
 */
package com.qz.liang.toumaps.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.option.Option;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs a list of provinces; each item is cast to Option and shown by its option name, using the
 * province row layout.
 */
public class ProvinceAdapter extends BaseAdapter{

	// The context
	private Context     context    = null;
	// The items
	private List        items      = new ArrayList();
	
	public ProvinceAdapter( Context context )
	{
		this.context = context;
	}

	public void setProvinces( List provinces )
	{
		items.clear();
		for( Object province : provinces )
		{
			items.add(province);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() 
	{
		return items.size();
	}

	@Override
	public Object getItem(int location) 
	{
		return location;
	}

	@Override
	public long getItemId(int location) 
	{
		return location;
	}

	@Override
	public View getView(int location, View convertView, ViewGroup parent) 
	{
		ProvinceHolder holder = null;
		// A recycled row already carries its holder as tag, so the inflate and lookup run once per
		// row view.
		if( convertView == null )
		{
			holder = new ProvinceHolder(this);
			convertView = View.inflate(context, R.layout.province_adapter, null);
			holder.nameView = (TextView)convertView.findViewById(R.id.name);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ProvinceHolder)convertView.getTag();
		}
		
		holder.nameView.setText(((Option)items.get(location)).getOptionName());
		
		return convertView;
	}

}
