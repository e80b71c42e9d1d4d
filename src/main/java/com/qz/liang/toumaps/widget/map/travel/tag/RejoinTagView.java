/*
 * Shows a rejoin point on the map with a countdown to its meeting time. setLocation stores the
 * location, converts its time into whole seconds remaining, and creates and starts one
 * PeriodicTimer on the first call only. Each onTimeout tick formats remainTime as HH:MM:SS into
 * tvDesc and then decrements it. A single lock serialises the tick, setLocation and onDestory,
 * because they all read or write remainTime and timeLooper.
 */
package com.qz.liang.toumaps.widget.map.travel.tag;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.location.RejoinLocation;
import com.qz.liang.toumaps.util.timer.PeriodicTimer;
import com.qz.liang.toumaps.util.timer.TimeoutListener;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/***
 * 地图界面上显示的集合点
 *
 *
 */
public class RejoinTagView extends TagView implements TimeoutListener {

	private int relX = 0;
	private int relY = 0;
	// 存储集合点的坐标信息
	private RejoinLocation location = null;
	private TextView tvDesc = null;
	private Rect bound = new Rect();
	private PeriodicTimer timeLooper = null;
	// 记录集合点的剩余时间
	private long remainTime = 0;
	// 定时器回调与外部调用共用的锁
	private Lock lock = new ReentrantLock();

	public RejoinTagView(Context context) {
		super(context);
		View v = View.inflate(context, R.layout.tag_rejoin, null);
		addView(v, new LinearLayout.LayoutParams(-1, -1));
		// The offset places the given point at the bottom centre of the image.
		relX = -getResDimenPix(R.dimen.map_tag_rejoin_img_w) / 2;
		relY = -getResDimenPix(R.dimen.map_tag_rejoin_img_h);
		tvDesc = (TextView) v.findViewById(R.id.tvDesc);
	}

	/**
	 * 获取集合点的坐标
	 */
	public LatLng getLatLng() {
		// Requires setLocation to have been called first, because location is null until then.
		return new LatLng(location.getLat(), location.getLng());
	}

	public RejoinLocation getLocation() {
		return location;
	}

	@Override
	public Point onCalPos(Point pos) {
		pos.x += relX;
		pos.y += relY;
		return pos;
	}

	public void onDestory() {
		// The timer is stopped but not cleared, so a later setLocation will not create a new one.
		lock.lock();
		if (timeLooper != null)
			timeLooper.stopTimer();
		lock.unlock();
	}

	/**
	 * 需要实时更新时间
	 */
	@Override
	public void onTimeout(PeriodicTimer timer) {
		lock.lock();
		int hour, min, sec;
		// Once the countdown reaches zero, the next tick drops remainTime to -1, and this clamp
		// brings it back to 0, so the text stays at 00:00:00.
		if (remainTime < 0) {
			remainTime = 0;
		}
		// Example: 3725 s gives 1 h, 2 min, 5 s, shown as "01:02:05". Hours above 99 take more
		// than two digits.
		hour = (int) (remainTime / 3600);
		min = (int) ((remainTime % 3600) / 60);
		sec = (int) ((remainTime % 3600) % 60);
		StringBuffer sb = new StringBuffer();
		if (hour < 10)
			sb.append(0);
		sb.append(hour);
		sb.append(":");
		if (min < 10)
			sb.append(0);
		sb.append(min);
		sb.append(":");
		if (sec < 10)
			sb.append(0);
		sb.append(sec);
		tvDesc.setText(sb);
		remainTime--;
		lock.unlock();
	}

	/**
	 * 设置集合点并开始倒计时
	 */
	public void setLocation(RejoinLocation location) {
		lock.lock();
		this.location = location;
		// Location time and the current time are in milliseconds. Integer division truncates
		// toward zero, so a time already past gives a negative value, which the next tick clamps
		// to 0.
		remainTime = (location.getTime() - System.currentTimeMillis()) / 1000;
		// Later calls only replace the location and the remaining time, and the running timer
		// keeps ticking.
		if (timeLooper == null) {
			timeLooper = new PeriodicTimer(1000, false);
			timeLooper.setListener(this);
			timeLooper.start();
		}
		lock.unlock();
	}

	/**
	 * 设置集合点的图片在地图中显示的边界区域<br>
	 * 以左上角作为参照点，因此需要减去自身控件的宽高
	 */
	public void setMapBound(Rect bound) {
		// The right and bottom edges are pulled in by the view's own width and image height, so
		// the rectangle limits the top-left corner rather than the whole view.
		this.bound.left = bound.left;
		this.bound.right = bound.right
				- getResDimenPix(R.dimen.map_tag_rejoin_container_w);
		this.bound.top = bound.top;
		this.bound.bottom = bound.bottom
				- getResDimenPix(R.dimen.map_tag_rejoin_img_h);
	}

}
