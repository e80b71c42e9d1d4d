/*
 * Feeds a list view with city rows: setCities copies the given items into the adapter's own list
 * and requests a redraw, and getView inflates the province row layout only when no recycled view
 * is offered, keeping its name TextView in a CityHolder set as the view's tag. Items are cast to
 * Profession when shown or fetched, so callers must supply only Profession instances.
 */
package com.qz.liang.toumaps.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.option.Profession;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs a list of cities; each item is cast to Profession and shown by its name.
 */
public class CityAdapter extends BaseAdapter{

	// The context
	private Context     context    = null;
	// The items
	private List        items      = new ArrayList();
	
	public CityAdapter( Context context )
	{
		this.context = context;
	}

	public Profession getCity( int position )
	{
		return (Profession)items.get(position);
	}
	
	public void setCities( List cities )
	{
		// Clearing before copying means the adapter keeps its own list, and later changes to the
		// caller's list are not seen until the next call.
		items.clear();
		for( Object city : cities )
		{
			items.add(city);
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
		CityHolder holder = null;
		if( convertView == null )
		{
			holder = new CityHolder(this);
			convertView = View.inflate(context, R.layout.province_adapter, null);
			holder.nameView = (TextView)convertView.findViewById(R.id.name);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (CityHolder)convertView.getTag();
		}
		
		holder.nameView.setText(((Profession)items.get(location)).getOptionName());
		
		return convertView;
	}

}
