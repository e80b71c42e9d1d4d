/*
 * Holds a province row's name TextView, attached as that row's tag for reuse.
 */
package com.qz.liang.toumaps.adapter2;

import android.widget.TextView;

class ProvinceHolder 
{

	// The adapter
	final ProvinceAdapter adapter;

	TextView nameView = null;
	
	ProvinceHolder( ProvinceAdapter adapter )
	{
		this.adapter = adapter;
		
		nameView = null;
	}
	
}
