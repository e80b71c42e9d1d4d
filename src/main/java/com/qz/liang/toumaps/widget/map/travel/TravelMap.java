/*
 * Draws a map image (a picture or a bitmap) inside the on-screen rectangle `bound`, lets the user
 * pan it with one finger and pinch-zoom it with two, and converts between view pixels and
 * latitude/longitude from four corner coordinates. Touch handlers shift or resize `bound`, then
 * route it through calMap and checkBound, which keep the image either covering the view or inside
 * it, set the drawable bounds and post a redraw. onTouchEvent casts its parent to TravelMapView,
 * so the view only works inside one. The listener is told through a Handler after each touch
 * event, after a successful setCenter and on the first draw that has an image. The coordinate
 * conversions return placeholder values until the corners are set and `bound` is non-empty.
 */
package com.qz.liang.toumaps.widget.map.travel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * <p/> 简单地图.
 */
@SuppressLint("HandlerLeak")
public class TravelMap extends View {

    /** 可操作性. */
    enum TrivelMapMode {
        /** 不操作. */
        MODE_NONE,
        /** 拖动. */
        MODE_MOVE,
        /** 缩放. */
        MODE_ZOOM
    }

    /** 地图背景，照片 */
    private Drawable bgDrawable = null;

    /**
     * Image rectangle in view pixels; when zoomed it can extend past the view edges. Drawing,
     * touch handling and both coordinate conversions read it, and it is modified in place rather
     * than replaced.
     */
    private Rect bound = new Rect(0, 0, 0, 0);
    /** 经纬度表示. */
    private LatLng ltPos = new LatLng(0, 0), lbPos = new LatLng(0, 0), rtPos = new LatLng(0, 0), rbPos = new LatLng(0, 0);
    /**
     * Last single-finger position, so each move event pans by the delta since the previous event.
     */
    private PointF prePoint = new PointF(0, 0);
    /**
     * Last positions of pointers 0 and 1; the ratio of their distances between move events sets
     * the zoom factor.
     */
    private PointF oneTouch = new PointF(), twoTouch = new PointF();
    /**
     * Intrinsic width divided by height of the image, used to derive a zoomed height from a zoomed
     * width so the aspect ratio is kept.
     */
    private double imgRation = 1.0;
    /**
     * Current gesture. A move event in the wrong mode only re-anchors and does not shift the
     * image.
     */
    private TrivelMapMode mode = TrivelMapMode.MODE_NONE;
    /**
     * Guards bgDrawable between the setMapImg methods and onDraw.
     */
    private Object lockObj = new Object();
    OnTravelMapListener listener = null;
    /**
     * Posts listener callbacks instead of calling the listener inline from touch and draw code.
     */
    private Handler listenerHandler = null;
    /**
     * Ensures the listener gets one notification when the image is first drawn.
     */
    private boolean isFirstDraw = true;

    /**
     * constructor.
     * @param context context.
     */
    public TravelMap(Context context) {
        super(context);
        // A Handler built without a Looper binds to the constructing thread's looper, so
        // onMapResize runs on that thread; the message content is ignored.
        listenerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (listener != null) {
                    listener.onMapResize(TravelMap.this);
                }
            }
        };
    }

    /**
     * 计算地图尺寸.
     * @param newBound 新坐标,可以小于0也可以超出画布;为null或无效时复位
     * @param canvasWidth 画布宽度 pixels
     * @param canvasHeight 画布高度
     */
    private void calMap(Rect newBound, int canvasWidth, int canvasHeight) {
        // With an empty or null newBound the image is reset to fit inside the canvas and centred;
        // otherwise newBound is copied. In both cases the result is clamped by checkBound before
        // it becomes the drawable bounds.
        if (bgDrawable == null) {
            // nothing
        } else {
            int imageWidth = bgDrawable.getIntrinsicWidth(), imageHeight = bgDrawable.getIntrinsicHeight();
            imgRation = imageWidth / (double) imageHeight;
            if (newBound == null //
                    || newBound.width() < 1 || newBound.height() < 1) {
                // 复位
                bound.set(0, 0, 0, 0);
                // A zero-sized canvas or image leaves an empty bound, which later code treats as
                // "no map".
                if (canvasWidth < 1 || canvasHeight < 1 //
                        || imageWidth < 1 || imageHeight < 1) {
                    bgDrawable.setBounds(bound);
                    return;
                }
                double ration = imageWidth / (double) imageHeight;
                // Example: canvas 1000x500 (ratio 2) and image 800x600 (ratio 1.33): 2 > 1.33, so
                // bottom = 500, right = 666, dx = 167, giving bound (167, 0, 833, 500).
                if (canvasWidth / (double) canvasHeight > ration) {// 高度优先，垂直方向放满,水平方向留白
                    bound.bottom = canvasHeight;
                    bound.right = (int) (ration * canvasHeight);
                } else {// 宽度优先,水平方向放满,垂直方向留白
                    bound.right = canvasWidth;
                    bound.bottom = (int) (canvasWidth / ration);
                }
                // 剧中
                int dx = (canvasWidth - bound.width()) / 2, dy = (canvasHeight - bound.height()) / 2;
                bound.left += dx;
                bound.right += dx;
                bound.top += dy;
                bound.bottom += dy;
            } else {
                bound.set(newBound);
            }
            // Clamps against the view's laid-out size, falling back to the measured size before
            // layout, rather than against the canvas arguments.
            bound = checkBound(bound, getWidth() < 1 ? getMeasuredWidth() : getWidth() //
                    , getHeight() < 1 ? getMeasuredHeight() : getHeight());
            bgDrawable.setBounds(bound);
        }
    }

    /**
     * 对已经做的新的bound做最后的判断修正.
     * @param newBound 新的位置信息
     * @param width 宽度
     * @param height 高度
     * @return 调整后的位置信息(即传入的对象)。
     */
    private Rect checkBound(Rect newBound, int width, int height) {
        // Keeps size and only shifts. If the rectangle is wider than the view, it must cover it
        // (left <= 0, right >= width); otherwise it must sit fully inside. Example, view width
        // 1000: (-800..700) is 1500 wide with right < 1000, so it becomes (-500..1000). Height
        // follows the same rules. The passed object is modified and returned.
        int rWidth = newBound.width();
        if (rWidth > width) { // 必须充满
            if (newBound.left > 0) { // 对齐最优
                newBound.left = 0;
                newBound.right = newBound.left + rWidth;
            }
            if (newBound.right < width) {
                newBound.right = width;
                newBound.left = newBound.right - rWidth;
            }
        } else {
            if (newBound.left < 0) { // 对齐最优
                newBound.left = 0;
                newBound.right = newBound.left + rWidth;
            }
            if (newBound.right > width) {
                newBound.right = width;
                newBound.left = newBound.right - rWidth;
            }
        }
        int rHeight = newBound.height();
        if (rHeight > height) {
            if (newBound.top > 0) {
                newBound.top = 0;
                newBound.bottom = newBound.top + rHeight;
            }
            if (newBound.bottom < height) {
                newBound.bottom = height;
                newBound.top = newBound.bottom - rHeight;
            }
        } else {
            if (newBound.top < 0) {
                newBound.top = 0;
                newBound.bottom = newBound.top + rHeight;
            }
            if (newBound.bottom > height) {
                newBound.bottom = height;
                newBound.top = newBound.bottom - rHeight;
            }
        }
        return newBound;
    }

    /**
     * 计算两点之间距离
     * @param pa 点1
     * @param pb 点2
     * @return 距离
     */
    private double getDistance(PointF pa, PointF pb) {
        // Euclidean distance in pixels.
        return Math.sqrt((pa.x - pb.x) * (pa.x - pb.x) + (pa.y - pb.y) * (pa.y - pb.y));
    }

    /** 初始化地图尺寸. */
    private void initMapSize() {
        // Unlike the reset in calMap, which fits inside, this covers the view and lets the other
        // axis overflow. Example: view 1000x500, image ratio 1.33: right = 1000, bottom = 750, dy
        // = -125, giving (0, -125, 1000, 625). It uses getWidth, so before layout the bound stays
        // empty.
        int width = getWidth(), height = getHeight();
        if (bgDrawable == null) {
            // nothing
        } else {
            int imageWidth = bgDrawable.getIntrinsicWidth(), imageHeight = bgDrawable.getIntrinsicHeight();
            imgRation = imageWidth / (double) imageHeight;
            // 复位
            bound.set(0, 0, 0, 0);
            if (width < 1 || height < 1 //
                    || imageWidth < 1 || imageHeight < 1) {
                bgDrawable.setBounds(bound);
                return;
            }

            double ration = imageWidth / (double) imageHeight;
            if (width / (double) height > ration) {// 宽度优先，水平方向放满,垂直方向超出
                bound.right = width;
                bound.bottom = (int) (width / ration);
            } else {// 高度优先,垂直方向放满,水平方向超出
                bound.bottom = height;
                bound.right = (int) (ration * height);
            }
            // 剧中
            int dx = (width - bound.width()) / 2, dy = (height - bound.height()) / 2;
            bound.left += dx;
            bound.right += dx;
            bound.top += dy;
            bound.bottom += dy;
            // 定位
            bgDrawable.setBounds(bound);
        }
    }

    /**
     * 触摸移动.
     * @param event 触摸事件
     * @return consumed.
     */
    private boolean onMoveTouch(MotionEvent event) {
        // Single-pointer panning. Every event is reported as consumed.
        float pointerX = event.getX();
        float pointerY = event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                prePoint.x = pointerX;
                prePoint.y = pointerY;
                mode = TrivelMapMode.MODE_MOVE;
            }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mode = TrivelMapMode.MODE_NONE;
            }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == TrivelMapMode.MODE_MOVE) {
                    // Deltas are truncated to whole pixels while prePoint stores the exact
                    // position, so sub-pixel motion between events is dropped.
                    int dx = (int) (pointerX - prePoint.x), dy = (int) (pointerY - prePoint.y);
                    prePoint.x = pointerX;
                    prePoint.y = pointerY;
                    bound.left += dx;
                    bound.right += dx;
                    bound.top += dy;
                    bound.bottom += dy;
                    // 实时重绘
                    calMap(bound, getMeasuredWidth(), getMeasuredHeight());
                    postInvalidate();
                } else {
                    // After a zoom, the first one-finger move only records its anchor, so lifting
                    // one finger does not make the image jump.
                    prePoint.x = pointerX;
                    prePoint.y = pointerY;
                    mode = TrivelMapMode.MODE_MOVE;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 触摸缩放.
     * @param event 触摸事件
     * @return consumed.
     */
    private boolean onScaleTouch(MotionEvent event) {
        // Reads pointers 0 and 1; it is called only when more than one pointer is down.
        float x1 = event.getX(0), y1 = event.getY(0), x2 = event.getX(1), y2 = event.getY(1);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP: {
                oneTouch.x = x1;
                oneTouch.y = y1;
                twoTouch.x = x2;
                twoTouch.y = y2;
                mode = TrivelMapMode.MODE_ZOOM;
            }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == TrivelMapMode.MODE_ZOOM) {
                    double beforeDis = getDistance(oneTouch, twoTouch);
                    oneTouch.x = x1;
                    oneTouch.y = y1;
                    twoTouch.x = x2;
                    twoTouch.y = y2;
                    double afterDis = getDistance(oneTouch, twoTouch);
                    // Distances under one pixel are skipped to avoid dividing by a near-zero
                    // distance.
                    if (beforeDis < 1 || afterDis < 1) {
                        // nothing
                    } else {
                        // Example: the finger distance goes from 200 to 300 with bound width 1000,
                        // so width = 1500; with imgRation 1.5, height = 1000.
                        int width = (int) (afterDis / beforeDis * bound.width());
                        int height = (int) (width / imgRation);
                        int measuredWidth = getMeasuredWidth();
                        int measuredHeight = getMeasuredHeight();
                        // 最大放大到画布的4倍
                        double maxWidth = measuredWidth * 4.0, maxHeight = measuredHeight * 4.0;
                        if (width > maxWidth //
                                || height > maxHeight) {
                            // Shrinks the scale so neither axis exceeds four times the view.
                            // Example: view 500x800 (limit 2000x3200), bound 1800x1200 and a
                            // requested width of 2700: min(2000/1800, 3200/1200) = 1.11, so width
                            // = 2000 and height = 1333.
                            width = (int) (Math.min(maxWidth / (bound.width() < 1 ? 1 : bound.width()) //
                                    , maxHeight / (bound.height() < 1 ? 1 : bound.height())) //
                                    * bound.width());
                            height = (int) (width / imgRation);
                        } else if (width < measuredWidth //
                                && height < measuredHeight) {
                            // 重置
                            calMap(null, getMeasuredWidth(), getMeasuredHeight());
                            // When the zoomed image would be smaller than the view on both axes,
                            // the layout snaps back to the fitted reset, and the break skips the
                            // resize below.
                            postInvalidate();
                            break;
                        }
                        // Grows or shrinks evenly about the current centre; integer halving can
                        // lose one pixel on odd differences.
                        int detaWidth = (width - bound.width()) / 2;
                        bound.left -= detaWidth;
                        bound.right += detaWidth;
                        int detaHeight = (height - bound.height()) / 2;
                        bound.top -= detaHeight;
                        bound.bottom += detaHeight;
                        // 实时重绘
                        calMap(bound, getMeasuredWidth(), getMeasuredHeight());
                        postInvalidate();
                    }
                } else {
                    oneTouch.x = x1;
                    oneTouch.y = y1;
                    twoTouch.x = x2;
                    twoTouch.y = y2;
                    mode = TrivelMapMode.MODE_ZOOM;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 计算恰当位置
     * @param screenPoint 屏幕坐标
     * @param width 对象宽度
     * @param height 对象高度
     * @return 计算后的坐标
     */
    public Point calPos(Point screenPoint, int width, int height) {
        // Clamps the point so an object of the given size centred on it stays within the image.
        // Example: bound left 100 with width 40 gives a minimum x of 120. The passed point is
        // modified and returned.
        Rect rBound = bound;
        Rect rectPos = new Rect();
        rectPos.left = rBound.left + width / 2;
        rectPos.right = rBound.right - width / 2;
        rectPos.top = rBound.top + height / 2;
        rectPos.bottom = rBound.bottom - height / 2;
        if (screenPoint.x < rectPos.left) {
            screenPoint.x = rectPos.left;
        } else if (screenPoint.x > rectPos.right) {
            screenPoint.x = rectPos.right;
        }
        if (screenPoint.y < rectPos.top) {
            screenPoint.y = rectPos.top;
        } else if (screenPoint.y > rectPos.bottom) {
            screenPoint.y = rectPos.bottom;
        }
        return screenPoint;
    }

    /**
     * 获取地图位置.
     * @return 地图位置
     */
    public Rect getBound() {
        // Returns the field itself, so changes made by the caller alter what is drawn.
        return bound;
    }

    /**
     * 判断点是否在图片中
     * @param screenPoint 屏幕点
     * @param width 区域宽度
     * @param height 区域高度
     * @return 是否在内部
     */
    public boolean isPosInMap(Point screenPoint, int width, int height) {
        // Insets by the full width and height on every side, not by half as calPos does.
        // Rect.contains excludes the right and bottom edges.
        Rect rOuter = new Rect(bound);
        rOuter.left += width;
        rOuter.right -= width;
        rOuter.top += height;
        rOuter.bottom -= height;
        return rOuter.contains(screenPoint.x, screenPoint.y);
    }

    /**
     * 经纬度转屏幕坐标，可能屏幕之外坐标.
     * @param pos 经纬度
     * @return 屏幕坐标
     */
    public Point latlngToScreen(LatLng pos) {
        // Uses ground distance per pixel, averaging the top and bottom edges for x and the left
        // and right edges for y. x is the distance from the top-left corner to a point on its
        // latitude at the target's longitude, and y is the distance from there to the target. The
        // signs are flipped for points west of or north of that corner. Returns (0,0) when the
        // bound is empty or the corners coincide.
        Point screenPoint = new Point();
        int width = bound.width(), height = bound.height();
        if (width < 1 || height < 1) {
            // nothing
        } else {
            double dDisPixelLng = (DistanceUtil.getDistance(ltPos, rtPos) / width // 上
                    + DistanceUtil.getDistance(lbPos, rbPos) / width // 下
                    )/ 2;
            double dDisPixelLat = (DistanceUtil.getDistance(ltPos, lbPos) / height // 左
                    + DistanceUtil.getDistance(rtPos, rbPos) / height // 右
                    )/ 2;
            if (dDisPixelLng == 0 || dDisPixelLat == 0) {
                // nothing
            } else {
                LatLng virtualPos = new LatLng(ltPos.latitude, pos.longitude);
                screenPoint.x = (int) (DistanceUtil.getDistance(ltPos, virtualPos) / dDisPixelLng);
                screenPoint.y = (int) (DistanceUtil.getDistance(pos, virtualPos) / dDisPixelLat);
                if (pos.longitude < ltPos.longitude) {
                    screenPoint.x = -screenPoint.x;
                }
                if (pos.latitude > ltPos.latitude) {
                    screenPoint.y = -screenPoint.y;
                }
                screenPoint.x += bound.left;
                screenPoint.y += bound.top;
            }
        }
        return screenPoint;
    }
    /**
     * A PictureDrawable is scaled straight into bound; other drawables use the bounds already set
     * by calMap or initMapSize.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lockObj) {
            if (bgDrawable != null) {
                if (isFirstDraw) {
                    isFirstDraw = false;
                    listenerHandler.sendEmptyMessage(0);
                }
                if (bgDrawable instanceof PictureDrawable) {
                    PictureDrawable pvDrawable = (PictureDrawable) bgDrawable;
                    canvas.drawPicture(pvDrawable.getPicture(), bound);
                } else {
                    bgDrawable.draw(canvas);
                }
            }
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-clamps the current bound to the new size; an empty bound triggers the fitted reset
        // instead.
        calMap(bound, getMeasuredWidth(), getMeasuredHeight());
        postInvalidate();
    }

    /**
     * Every event is forwarded to the parent first, and is always consumed here.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 事件同时交给父容器
        TravelMapView rTravelmapView = (TravelMapView) getParent();
        rTravelmapView.onTouchEvent(event);

        if (event.getPointerCount() == 1) {
            onMoveTouch(event);
        } else if (event.getPointerCount() > 1) {
            onScaleTouch(event);
        }
        // Notifies the listener after every touch event, including ones that moved nothing.
        listenerHandler.sendEmptyMessage(0);
        return true;
    }

    /**
     * 屏幕坐标转经纬度.
     * @param x x
     * @param y y
     * @return 经纬度
     */
    public LatLng screenToLatlng(int x, int y) {
        // Interpolates linearly in degrees, unlike latlngToScreen, which uses ground distance, and
        // assumes north is up. Example: a longitude span of 0.01 across 500 pixels is 0.00002 per
        // pixel, so x = left + 100 adds 0.002. Returns (0,0) when the bound is empty.
        LatLng center = new LatLng(0, 0);
        int width = bound.width(), height = bound.height();
        if (width >= 1 && height >= 1) {
            double dDisPixelLng = (Math.abs(ltPos.longitude - rtPos.longitude) / width // 上
                    + Math.abs(lbPos.longitude - rbPos.longitude) / width // 下
                    )/ 2;
            double dDisPixelLat = (Math.abs(ltPos.latitude - lbPos.latitude) / height // 左
                    + Math.abs(rtPos.latitude - rbPos.latitude) / height // 右
                    )/ 2;
            double dLng = Math.abs(dDisPixelLng * Math.abs(x - bound.left));
            double dLat = Math.abs(dDisPixelLat * Math.abs(y - bound.top));
            center = new LatLng(
                    ltPos.latitude + (y > bound.top ? -dLat : dLat) //
                    , ltPos.longitude + (x < bound.left ? -dLng : dLng));
        }
        return center;
    }

    /**
     * 地图移动到此位置.
     * @param center 中心点位置
     * @return 设置结果是否成功
     */
    public boolean setCenter(LatLng center) {
        // Works only if the target maps inside the image. It is shifted to the view centre and
        // then clamped, so near the edges it may end up off centre.
        boolean ret = false;
        Point screenCenter = latlngToScreen(center);
        if (bound.contains(screenCenter.x, screenCenter.y)) {
            // 移动屏幕中心点到中心点
            int ddx = getWidth() / 2 - screenCenter.x, ddy = getHeight() / 2 - screenCenter.y;
            bound.left += ddx;
            bound.right += ddx;
            bound.top += ddy;
            bound.bottom += ddy;
            // 重绘
            bound = checkBound(bound, getWidth(), getHeight());
            postInvalidate();
            listenerHandler.sendEmptyMessage(0);
            ret = true;
        }
        return ret;
    }

    /**
     * 设置地图四个经纬度位置.
     * @param ltp 左上角
     * @param lbp 左下角
     * @param rtp 右上角
     * @param rbp 右下角
     */
    public void setCornerGps(LatLng ltp, LatLng lbp, LatLng rtp, LatLng rbp) {
        // Applies the fitted reset from calMap, which discards any pan or zoom and differs from
        // the covering layout of initMapSize.
        ltPos = ltp;
        rtPos = rtp;
        lbPos = lbp;
        rbPos = rbp;
        calMap(null, getMeasuredWidth(), getMeasuredHeight());
        postInvalidate();
    }

    /**
     * 设置监听器.
     * @param listener 监听器
     */
    public void setListener(OnTravelMapListener listener) {
        this.listener = listener;
    }

    /**
     * 设置地图背景(SVG格式).
     * @param bgDrawable 地图来源
     */
    public void setMapImg(PictureDrawable bgDrawable) {
        // Sizing runs outside the lock; only the swap of the drawable is synchronized with onDraw.
        synchronized (lockObj) {
            this.bgDrawable = bgDrawable;
        }
        initMapSize();
        postInvalidate();
    }

    /**
     * 设置地图图片(支持各种图片).
     * @param filePath 图片路径
     */
    public void setMapImg(String filePath) {
        // Replaces the image with a bitmap decoded from the path and then applies the covering
        // layout.
        synchronized (lockObj) {
            bgDrawable = new BitmapDrawable(getResources(), filePath);
        }
        initMapSize();
        postInvalidate();
    }
}
