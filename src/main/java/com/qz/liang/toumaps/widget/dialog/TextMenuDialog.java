/*
 * A text-only popup menu built in code. setItems turns each MenuItem into a white single-line row
 * on a translucent dark panel, and tapping a row gives that MenuItem to the listener and closes
 * the menu. Each row carries its MenuItem as its view tag, which is how onClick finds it. All
 * sizes come from dimension resources, read in pixels.
 */
package com.qz.liang.toumaps.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.status.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class TextMenuDialog extends Dialog implements View.OnClickListener {
	private LinearLayout contentView = null;
	private List<MenuItem> items = new ArrayList<MenuItem>();
	private OnTextMenuDialogClickListener listener = null;

	public TextMenuDialog(Context context) {
		super(context, R.style.txt_menu_dialog);

		setCanceledOnTouchOutside(true);
		contentView = new LinearLayout(context);

		setContentView(contentView);

		contentView.setBackgroundColor(Color.parseColor("#BB000000"));
		contentView.setOrientation(LinearLayout.VERTICAL);

		// The same padding goes above and below the list, with none at the sides.
		int val = getResDimenPix(R.dimen.text_menu_dlg_con_ptb);
		contentView.setPadding(0, val, 0, val);
	}

	private View createItem(MenuItem vo) {
		TextView v = new TextView(getContext());

		v.setTag(vo);
		v.setText(vo.getMessage());
		v.setTextColor(Color.WHITE);
		// The unit is pixels because getDimensionPixelSize already returns pixels; the default sp
		// unit would scale the size a second time.
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResDimenPix(R.dimen.text_menu_dlg_item_txt));

		int val = getResDimenPix(R.dimen.text_menu_dlg_item_txt_plr);
		v.setPadding(val, 0, val, 0);

		v.setSingleLine();
		v.setGravity(Gravity.CENTER_VERTICAL);

		v.setOnClickListener(this);
		return v;
	}

	private int getResDimenPix(int id) {
		return getContext().getResources().getDimensionPixelSize(id);
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// The cast holds because only rows built by createItem use this click listener.
			listener.OnClick((MenuItem) v.getTag());
		}
		dismiss();
	}

	public void setItems(List<MenuItem> lis) {
		// Replaces the rows rather than adding to them; an empty list leaves just the padded
		// panel.
		items.clear();
		contentView.removeAllViews();

		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				getResDimenPix(R.dimen.text_menu_dlg_item_w),
				getResDimenPix(R.dimen.text_menu_dlg_item_h));

		for (MenuItem vo : lis) {
			items.add(vo);
			contentView.addView(createItem(vo), lParams);
		}
	}

	public void setListener(OnTextMenuDialogClickListener listener) {
		this.listener = listener;
	}

	public interface OnTextMenuDialogClickListener {
		public void OnClick(MenuItem item);
	}

}
