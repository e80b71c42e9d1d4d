/*
 * Caches a city row's name TextView, stored as that row's tag.
 */
package com.qz.liang.toumaps.adapter2;

import android.widget.TextView;

class CityHolder 
{

	// The adapter
	final CityAdapter adapter;

	TextView nameView = null;
	
	CityHolder( CityAdapter adapter )
	{
		this.adapter = adapter;
	}
	
}
