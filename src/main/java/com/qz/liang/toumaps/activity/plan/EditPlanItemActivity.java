/*
 * Edits one plan item. onCreate reads the id, type, content and time from the launching intent,
 * picks a title and input hint for the type, and fills both fields. The time picker writes a
 * milliseconds-after-midnight value into itemTime, which showTime, createTimeDialog and onTimeSet
 * all share. Confirming with non-blank content returns all four values as the activity result and
 * closes the screen.
 */
package com.qz.liang.toumaps.activity.plan;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class EditPlanItemActivity extends Activity implements TimePickerDialog.OnTimeSetListener, View.OnClickListener {
	private int itemId = -1;
	private int itemType = -1;
	private String content = null;
	/**
	 * Time of day in milliseconds after midnight, as onTimeSet builds it. Any negative value means
	 * no time is set and shows an empty field.
	 */
	private long itemTime = -1l;

	private EditText timeEdit = null, contentEdit = null;
	private String hint = "";

	// 32 returns the edited item to the caller, any other code returns an empty result
	private void setResultCode(int resultCode) {
		Intent intent = new Intent();
		if (32 != resultCode) {
			setResult(resultCode, intent);
		} else {
			intent.putExtra("id", itemId);
			intent.putExtra("type", itemType);
			intent.putExtra("content", content);
			intent.putExtra("time", itemTime);
			setResult(resultCode, intent);
		}
	}

	/**
	 * Splits the offset into hours and minutes, zero-padded. For example, 47,100,000 ms gives h =
	 * 13 and m = 5, so the text ends in 13:05, with the prefix picked by h >= 12.
	 */
	private void showTime(long itemTime) {
		if (itemTime < 0) {
			timeEdit.setText("");
		} else {
			int h = (int) (itemTime / (1000 * 60 * 60));
			int m = (int) ((itemTime % (1000 * 60 * 60)) / (1000 * 60));
			String time = h >= 12 ? "下午" : "上午";

			time += "  " + (h < 10 ? "0" : "") + h;
			time += ":" + (m < 10 ? "0" : "") + m;

			timeEdit.setText(time);
		}
	}

	/**
	 * With no time set, the picker opens on the current hour and minute. Otherwise the stored
	 * offset is split back into hours and minutes the same way showTime does. The dialog reports
	 * back through onTimeSet.
	 */
	private TimePickerDialog createTimeDialog(long itemTime) {
		if (itemTime < 0) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			itemTime = (c.get(Calendar.HOUR_OF_DAY) * (1000 * 60 * 60))
					+ c.get(Calendar.MINUTE) * (1000 * 60);
		}

		int h = (int) (itemTime / (1000 * 60 * 60));
		int m = (int) ((itemTime % (1000 * 60 * 60)) / (1000 * 60));

		return new TimePickerDialog(this, this, h, m, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_con:
			createTimeDialog(this.itemTime).show();
			break;

		case R.id.btn_sure:
			content = contentEdit.getText().toString().trim();
			// Blank or whitespace-only content is rejected with the type-specific hint chosen in
			// onCreate, and the activity stays open.
			if (content.equals("")) {
				ToastUtil.showToast(this, hint, Toast.LENGTH_SHORT);
			} else {
				setResultCode(32);
				finish();
			}

			break;

		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_plan_item);

		Bundle bundle = getIntent().getExtras();
		timeEdit = (EditText) findViewById(R.id.et_time);
		contentEdit = (EditText) findViewById(R.id.et_content);

		itemId = bundle.getInt("id");
		itemType = bundle.getInt("type");
		content = bundle.getString("content");
		itemTime = bundle.getLong("time");

		String typeName = "";
		// Types 0 to 8 each get their own title and hint, and any other value falls to the custom
		// label.
		switch (itemType) {
		case 0:
			typeName = "景区";
			hint = "请输入景区名称";
			break;

		case 1:
			typeName = "集点";
			hint = "请输入集中地点";
			break;

		case 2:
			typeName = "自驾";
			hint = "请输入自驾内容";
			break;

		case 3:
			typeName = "飞机";
			hint = "请输入飞机班次";
			break;

		case 4:
			typeName = "巴士";
			hint = "请输入巴士名称";
			break;

		case 5:
			typeName = "火车";
			hint = "请输入火车班次";
			break;

		case 6:
			typeName = "就餐";
			hint = "请输入餐馆名称";
			break;

		case 7:
			typeName = "住宿";
			hint = "请输入酒店名称";
			break;

		case 8:
			typeName = "自由活动";
			hint = "请输入自由活动内容";
			break;

		default:
			typeName = "自定义";
			hint = "请输入自定义内容";
			break;
		}

		TextView tv = (TextView) findViewById(R.id.tvTitle);
		tv.setText(typeName);
		contentEdit.setHint(hint);
		contentEdit.setText(content);

		showTime(itemTime);

		findViewById(R.id.time_con).setOnClickListener(this);
		findViewById(R.id.btn_sure).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);

		// Presets a result with no extras, so leaving through the back view or the system back key
		// gives the caller an empty result. The confirm button later replaces it.
		setResultCode(64);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are reported to the analytics agent in step with the activity
		// lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// For example, hourOfDay 9 and minute 30 give 9 * 3,600,000 + 30 * 60,000 = 34,200,000 ms.
		itemTime = (hourOfDay * (1000 * 60 * 60));
		itemTime += (minute * (1000 * 60));
		showTime(itemTime);
	}
}
