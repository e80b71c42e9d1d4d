/*
 * A tab-style button that inflates an icon-and-label layout into itself and switches between a
 * normal and a selected look. A click can only check it, so unchecking has to come from code
 * through setCheked or setChecked. Every state change recolours the label, swaps the icon and,
 * when asked, tells the registered listener along with this view's id.
 */
package com.qz.liang.toumaps.widget.button;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qz.liang.toumaps.R;

public class HomePageIndexButton extends LinearLayout implements View.OnClickListener {
	
	private ImageView ivIcon = null;
	
	private TextView tvName = null;
	
	/**
	 * Both icons show the launcher image until setIcons is called.
	 */
	private int normalIconRes = R.drawable.ic_launcher;
	private int selIconRes = R.drawable.ic_launcher;
	
	private OnCheckChangeListener onCheckChangeListener = null;

	public HomePageIndexButton(Context context) {
		super(context);
		
		init();
	}

	public HomePageIndexButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	private void init(){
		View v = View.inflate(getContext(), R.layout.home_page_index_button, null);
		this.addView(v,new LayoutParams(LayoutParams.MATCH_PARENT, 
				   LayoutParams.MATCH_PARENT));
		// The whole container takes the click, not just the inflated child.
		this.setOnClickListener(this);
		
		ivIcon =(ImageView)v.findViewById(R.id.iv_img);
		tvName = (TextView)v.findViewById(R.id.tv_name);
		
	}

	private boolean checked = false;
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void onClick(View v) {
		// Clicking a button that is already checked does nothing, so the listener gets no repeated
		// notice.
		if(!checked){
			this.setChecked(true);
		}
	}
	public void setChecked(boolean value){
		checked = value;
		this.setCheked(value,true);
	}
	
	/**
	 * Passing needNotice as false lets callers restyle the button without the listener firing.
	 */
	public void setCheked(boolean value,boolean needNotice) {
		checked  = value;
		tvName.setTextColor(value?Color.parseColor("#00ADA7"):Color.parseColor("#999999"));
		ivIcon.setImageResource(value?this.selIconRes:this.normalIconRes);
		if(this.onCheckChangeListener!=null&&needNotice){
			this.onCheckChangeListener.onCheckChange(this.getId(), value, this);
		}
	}

	public void setIcons(int normalRes,int selRes){
		this.normalIconRes = normalRes;
		this.selIconRes = selRes;
		// Redraws at once with whichever icon matches the current state.
		ivIcon.setImageResource(checked?this.selIconRes:this.normalIconRes);
	}
	
	public void setOnCheckChangeListener(OnCheckChangeListener onCheckChangeListener){
		this.onCheckChangeListener = onCheckChangeListener;
	}
	 
	public void setText(String s){
		 tvName.setText(s);
	 }

	public interface OnCheckChangeListener {
		abstract void onCheckChange(int id,boolean isChecked,HomePageIndexButton v);
	}
}
