/*
 * Stand-in for the SatelliteMenu library's view (android.view.ext.SatelliteMenu), written from
 * this app's calls. A FrameLayout with a main image near its bottom-left corner: a tap on it
 * opens (or closes) the items, which fan out on an arc of radius satelliteDistance spanning
 * totalSpacingDegree, centred on the up-right diagonal, in expandDuration ms. A tap on an open
 * item reports its id to the listener (on the main thread, from the click) and, when
 * closeItemsOnClick is set, closes the items. The items keep their place in the layout while
 * closed (invisible), so a wrap_content menu has room for the open arc.
 */
package android.view.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class SatelliteMenu extends FrameLayout {

	public interface SateliteClickedListener {
		void eventOccured(int id);
	}

	private ImageView mainImage;
	private final List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
	private final List<ImageView> itemViews = new ArrayList<ImageView>();
	private int mainWidth;
	private int mainHeight;
	private int itemWidth;
	private int itemHeight;
	private int satelliteDistance;
	private float totalSpacingDegree = 90;
	private int expandDuration = 400;
	private boolean closeItemsOnClick = true;
	private boolean open = false;
	private SateliteClickedListener itemClickedListener = null;

	public SatelliteMenu(Context context) {
		super(context);
		init(context);
	}

	public SatelliteMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SatelliteMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mainWidth = mainHeight = dp(48);
		itemWidth = itemHeight = dp(40);
		satelliteDistance = dp(100);
		mainImage = new ImageView(context);
		mainImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOpen(!open);
			}
		});
		addView(mainImage);
		relayout();
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	public void setMainImage(int resId) {
		mainImage.setImageResource(resId);
	}

	public void addItems(List<SatelliteMenuItem> newItems) {
		for (final SatelliteMenuItem item : newItems) {
			ImageView view = new ImageView(getContext());
			view.setImageResource(item.getImgResourceId());
			view.setVisibility(View.INVISIBLE);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClicked(item);
				}
			});
			items.add(item);
			itemViews.add(view);
			// below the main image, so closed items hide behind it
			addView(view, 0);
		}
		relayout();
	}

	public void setMainImangeSize(int width, int height) {
		this.mainWidth = width;
		this.mainHeight = height;
		relayout();
	}

	public void setItemSize(int width, int height) {
		this.itemWidth = width;
		this.itemHeight = height;
		relayout();
	}

	public void setSatelliteDistance(int distance) {
		this.satelliteDistance = distance;
		relayout();
	}

	public void setTotalSpacingDegree(float degree) {
		this.totalSpacingDegree = degree;
		relayout();
	}

	public void setExpandDuration(int duration) {
		this.expandDuration = duration;
	}

	public void setCloseItemsOnClick(boolean close) {
		this.closeItemsOnClick = close;
	}

	public void setOnItemClickedListener(SateliteClickedListener listener) {
		this.itemClickedListener = listener;
	}

	private void onItemClicked(SatelliteMenuItem item) {
		if (!open) {
			return;
		}
		if (itemClickedListener != null) {
			itemClickedListener.eventOccured(item.getId());
		}
		if (closeItemsOnClick) {
			setOpen(false);
		}
	}

	/** Angle of item i in degrees, clockwise from straight up, centred on the up-right diagonal. */
	private double angle(int i) {
		int n = itemViews.size();
		if (n < 2) {
			return 45;
		}
		return 45 - totalSpacingDegree / 2 + i * totalSpacingDegree / (n - 1);
	}

	private float offsetX(int i) {
		return (float) (satelliteDistance * Math.sin(Math.toRadians(angle(i))));
	}

	/** Upward offset of item i from the main image's centre. */
	private float offsetUp(int i) {
		return (float) (satelliteDistance * Math.cos(Math.toRadians(angle(i))));
	}

	/** Places the main image so every open item fits right of and above the bottom-left corner. */
	private void relayout() {
		float centerX = mainWidth / 2f;
		float centerUp = mainHeight / 2f;
		for (int i = 0; i < itemViews.size(); i++) {
			centerX = Math.max(centerX, itemWidth / 2f - offsetX(i));
			centerUp = Math.max(centerUp, itemHeight / 2f - offsetUp(i));
		}
		LayoutParams mainParams = new LayoutParams(mainWidth, mainHeight, Gravity.LEFT | Gravity.BOTTOM);
		mainParams.leftMargin = Math.round(centerX - mainWidth / 2f);
		mainParams.bottomMargin = Math.round(centerUp - mainHeight / 2f);
		mainImage.setLayoutParams(mainParams);
		for (int i = 0; i < itemViews.size(); i++) {
			ImageView view = itemViews.get(i);
			LayoutParams params = new LayoutParams(itemWidth, itemHeight, Gravity.LEFT | Gravity.BOTTOM);
			params.leftMargin = Math.round(centerX + offsetX(i) - itemWidth / 2f);
			params.bottomMargin = Math.round(centerUp + offsetUp(i) - itemHeight / 2f);
			view.setLayoutParams(params);
			if (!open) {
				view.setTranslationX(-offsetX(i));
				view.setTranslationY(offsetUp(i));
			}
		}
	}

	private void setOpen(boolean toOpen) {
		open = toOpen;
		for (int i = 0; i < itemViews.size(); i++) {
			final ImageView view = itemViews.get(i);
			view.animate().cancel();
			if (toOpen) {
				view.setVisibility(View.VISIBLE);
				view.animate().translationX(0).translationY(0).setDuration(expandDuration);
			} else {
				view.animate().translationX(-offsetX(i)).translationY(offsetUp(i)).setDuration(expandDuration)
						.withEndAction(new Runnable() {
							@Override
							public void run() {
								if (!open) {
									view.setVisibility(View.INVISIBLE);
								}
							}
						});
			}
		}
	}
}
