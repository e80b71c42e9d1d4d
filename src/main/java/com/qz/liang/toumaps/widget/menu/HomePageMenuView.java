/*
 * Side menu for the home page that slides in from the left over its parent and reports item taps
 * to an OnHomePageMenuListener as integer types. Each constructor runs init, which starts hidden,
 * inflates the menu, wires the click listeners and calls checkLogin to fill in the account header.
 * show and hide run a slide and refuse to overlap while isOnAnimation is set. isShow only flips in
 * onAnimationEnd, so it keeps the old state until a slide finishes. checkLogin is public and can
 * be called again to refresh the header after the login state changes.
 */
package com.qz.liang.toumaps.widget.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.ImageOptionsHolder;
import com.qz.liang.toumaps.util.im.ImHelper;
import com.qz.liang.toumaps.util.im.broadcast.IMAccountRecerver;

/**
 * 首页菜单视图
 */
public class HomePageMenuView extends FrameLayout implements OnClickListener,
		AnimationListener {

	// 属性
	private View contentView = null;// 菜单视图
	/**
	 * Starts true so the hide(0) call in init passes its guard and the first animation end flips
	 * it to false.
	 */
	private boolean isShow = true;// 菜单是否显示
	/**
	 * Set while a slide runs; show and hide return early while it is true, so taps during an
	 * animation are ignored.
	 */
	private boolean isOnAnimation = false;// 是否在动画中

	// 菜单点击事件
	private OnHomePageMenuListener listener = null;

	public HomePageMenuView(Context context) {
		super(context);
		init();
	}

	public HomePageMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HomePageMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("InflateParams")
	private void init() {
		// 全部隐藏
		hide(0);
		// 加载菜单视图
		contentView = View.inflate(getContext(), R.layout.home_page_menu_view,
				null);
		// Kept GONE until show makes it visible, so the hidden menu takes no touches.
		contentView.setVisibility(GONE);
		LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(contentView, ll);
		// 事件监听
		contentView.findViewById(R.id.brank).setOnClickListener(this);
		contentView.findViewById(R.id.bg_user_head_img).setOnClickListener(this);
		contentView.findViewById(R.id.btn_user).setOnClickListener(this);
		contentView.findViewById(R.id.item_account).setOnClickListener(this);
		contentView.findViewById(R.id.item_my_collection).setOnClickListener(
				this);
		contentView.findViewById(R.id.item_my_plan).setOnClickListener(this);
		contentView.findViewById(R.id.item_sys_setting).setOnClickListener(
				this);
		contentView.findViewById(R.id.item_my_qr).setOnClickListener(this);
		// 检测登陆状态
		checkLogin();
	}

	/**
	 * 点击菜单
	 */
	private void onHpMenu(int type) {
		// Taps are dropped silently when no listener has been set.
		if (listener != null) {
			listener.onHPMenuClick(type);
		}
	}

	/**
	 * 检查登录状态
	 */
	public void checkLogin() {
		AppPreferences ap = new AppPreferences(getContext());
		UserInfo account = ap.getAccount();
		ImageLoader il = ImageLoader.getInstance();
		TextView tvUserName = (TextView) contentView.findViewById(R.id.tv_usre_name);
		View itemMyQr = contentView.findViewById(R.id.item_my_qr);
		View btnUser = contentView.findViewById(R.id.btn_user);
		// Logged out: hide the name label and QR item, show the login button and load the bundled
		// default head image.
		if (account == null) {
			tvUserName.setVisibility(GONE);
			itemMyQr.setVisibility(GONE);
			btnUser.setVisibility(VISIBLE);

			il.displayImage("drawable://"+R.drawable.com_bth_user_head, (ImageView) contentView
					.findViewById(R.id.bug_user_head_img), ImageOptionsHolder
					.getDisplayOptions());
		} else {
			// The IM session id is derived from the account id before the header is filled in.
			IMAccountRecerver.login(getContext(), ImHelper.buildSessionId(account.getId()));
			// The label string's {user} placeholder is replaced with the account's nickname.
			tvUserName.setText(getContext().getString(R.string.label_cur_user).replace("{user}",account.getNickName()));
			tvUserName.setVisibility(VISIBLE);
			itemMyQr.setVisibility(VISIBLE);
			btnUser.setVisibility(GONE);
			String headImg = account.getHeadImg();
			// An empty head image name falls back to the bundled default drawable; otherwise the
			// name is appended to a fixed upload path on the server.
			if (headImg.equals("")) {
				il.displayImage("drawable://"+R.drawable.com_bth_user_head, (ImageView) contentView
						.findViewById(R.id.bug_user_head_img),
						ImageOptionsHolder.getDisplayOptions());
			} else {
				ImageLoader
						.getInstance()
						.displayImage(
								"http://server.example/qz/uploadFile/userHeadImg/"
										+ headImg,
								(ImageView) contentView
										.findViewById(R.id.bug_user_head_img),
								ImageOptionsHolder.getDisplayOptions());
			}

		}
	}

	/**
	 * 隐藏菜单 -启动动画
	 */
	public void hide() {
		hide(400);
	}
	
	public void hide(int time) {
		if (!isShow || isOnAnimation)
			return;
		isOnAnimation = true;
		// Already true after the guard above; the actual change to false happens in
		// onAnimationEnd.
		isShow = true;
		// Negative durations are clamped, so hide(-5) runs with duration 0.
		time = time<0?0:time;
		// Slides from the current position to one full own width to the left, and fill-after keeps
		// the view there once the slide ends.
		TranslateAnimation ta = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		ta.setDuration(time);
		ta.setFillAfter(true);
		ta.setAnimationListener(this);
		startAnimation(ta);
	}

	/**
	 * 是否显示菜单
	 */
	public boolean isShow() {
		return isShow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The flip comes first and visibility is derived from the new value. After hide, isShow
		// becomes false and the content goes GONE; after show, it becomes true and stays VISIBLE.
		isShow = !isShow;
		isOnAnimation = false;
		contentView.setVisibility(isShow ? VISIBLE : GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onClick(View v) {
		// Starts at -1, but every path that would leave it at -1 returns before the listener is
		// notified.
		int type = -1;
		switch (v.getId()) {
		case R.id.item_account:
		// The account item, the head image and the user button all report TYPE_USER.
		case R.id.bg_user_head_img:
		case R.id.btn_user:
			type = OnHomePageMenuListener.TYPE_USER;
			break;
		case R.id.item_my_collection:
			type = OnHomePageMenuListener.TYPE_COLLECTION;
			break;
		case R.id.item_my_plan:
			type = OnHomePageMenuListener.TYPE_MY_PLAN;
			break;
		case R.id.item_sys_setting:
			type = OnHomePageMenuListener.TYPE_SYS;
			break;
		case R.id.item_my_qr:
			type = OnHomePageMenuListener.TYPE_QR;
			break;
		// The blank area closes the menu instead of notifying the listener.
		case R.id.brank:
			hide();
			return;
		default:
			return;
		}
		onHpMenu(type);
	}

	/**
	 * 设置监听事件
	 */
	public void setListener(OnHomePageMenuListener listener) {
		this.listener = listener;
	}

	/**
	 * 显示菜单 -启动动画
	 */
	public void show() {
		if (isShow || isOnAnimation)
			return;
		// Made visible before the slide so it is drawn while moving in from one width to the left.
		contentView.setVisibility(VISIBLE);
		isOnAnimation = true;
		isShow = false;
		TranslateAnimation ta = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, -1,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		ta.setDuration(400);
		ta.setFillAfter(true);
		ta.setAnimationListener(this);
		startAnimation(ta);
	}

	//############# 菜单点击监听 #############
	public interface OnHomePageMenuListener {
		/**
		 * Types are consecutive from 0: user 0, collection 1, plan 2, settings 3, QR 4.
		 */
		public static final int TYPE_USER = 0;//个人
		public static final int TYPE_COLLECTION = TYPE_USER + 1;//收藏
		public static final int TYPE_MY_PLAN = TYPE_COLLECTION + 1;//计划
		public static final int TYPE_SYS = TYPE_MY_PLAN + 1;//设置
		public static final int TYPE_QR = TYPE_SYS + 1;//二维码
	
		/**
		 * 点击事件
		 */
		void onHPMenuClick(int type);
	}
}
