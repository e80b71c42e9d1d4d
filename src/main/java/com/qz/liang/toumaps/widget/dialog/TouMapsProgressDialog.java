package com.qz.liang.toumaps.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.qz.liang.toumaps.R;

public class TouMapsProgressDialog extends Dialog {

	public TouMapsProgressDialog(Context context) {
		super(context, R.style.loading_dialog);
		this.setContentView(R.layout.toumaps_progrss_dialog);
	}
	
	public void setText(String text){
		((TextView)this.findViewById(R.id.tvText)).setText(text);
	}
	
	@Override
	public void show() {
		// Started anew on every show. The icon spins about its own centre, one turn per second,
		// forever, at constant speed because of the linear interpolator.
		RotateAnimation animation = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		animation.setRepeatCount(RotateAnimation.INFINITE);
		animation.setRepeatMode(RotateAnimation.RESTART);

		animation.setInterpolator(new LinearInterpolator());  
		this.findViewById(R.id.icImg).startAnimation(animation);
		
		super.show();
	}
	
	/**
	 * The text is set before showing so the first frame has it.
	 */
	public void show(String text){
		setText(text);
		show();
	}
}
