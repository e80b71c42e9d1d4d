/*
 * Stand-in for the zbar scanner library's com.zbar.lib.BaseQrActivity, written from this app's
 * calls: a screen that shows the camera preview in the subclass's SurfaceView and reads QR codes
 * from it with ZXing. The camera opens when the surface is there (on resume) and closes on pause.
 * Each preview frame asked for is turned to portrait (90 degrees clockwise), cut to the crop the
 * subclass sets (x, y, width, height in portrait frame pixels; the whole frame while unset) and
 * decoded. No code: the next frame is asked for. A code: its text goes to onScanResult later on
 * the main thread, and scanning goes on only if that returns true.
 */
package com.zbar.lib;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zbar.lib.camera.CameraManager;

import java.io.IOException;

public abstract class BaseQrActivity extends Activity implements SurfaceHolder.Callback {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final QRCodeReader reader = new QRCodeReader();
	private boolean hasSurface = false;
	private boolean frameRequested = false;
	private int x = 0;
	private int y = 0;
	private int cropWidth = 0;
	private int cropHeight = 0;

	private final Camera.PreviewCallback frameCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// One frame per request.
			if (!frameRequested) {
				return;
			}
			frameRequested = false;
			final String text = decode(data);
			if (text == null) {
				requestFrame();
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (onScanResult(text)) {
						requestFrame();
					}
				}
			});
		}
	};

	/**
	 * Gets the text of a scanned code; returns whether to go on scanning.
	 */
	protected abstract boolean onScanResult(String text);

	public abstract SurfaceView getSurfaceView();

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setCropWidth(int cropWidth) {
		this.cropWidth = cropWidth;
	}

	public void setCropHeight(int cropHeight) {
		this.cropHeight = cropHeight;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = getSurfaceView().getHolder();
		if (hasSurface) {
			startCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		frameRequested = false;
		CameraManager.get().closeDriver();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			startCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void startCamera(SurfaceHolder holder) {
		try {
			CameraManager.get().openDriver(holder);
		} catch (IOException e) {
			Log.w("BaseQrActivity", "camera not opened", e);
			return;
		} catch (RuntimeException e) {
			Log.w("BaseQrActivity", "camera not opened", e);
			return;
		}
		CameraManager.get().startPreview();
		requestFrame();
	}

	private void requestFrame() {
		frameRequested = true;
		CameraManager.get().requestPreviewFrame(frameCallback);
	}

	/**
	 * Decodes a QR code from an NV21 preview frame; null when none is found.
	 */
	private String decode(byte[] data) {
		Point resolution = CameraManager.get().getCameraResolution();
		int width = resolution.x;
		int height = resolution.y;
		// Luminance turned 90 degrees clockwise: the portrait frame is height wide, width high.
		byte[] rotated = new byte[width * height];
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				rotated[col * height + height - 1 - row] = data[row * width + col];
			}
		}
		int frameWidth = height;
		int frameHeight = width;
		int left = 0;
		int top = 0;
		int areaWidth = frameWidth;
		int areaHeight = frameHeight;
		if (cropWidth > 0 && cropHeight > 0) {
			left = Math.max(0, Math.min(x, frameWidth - 1));
			top = Math.max(0, Math.min(y, frameHeight - 1));
			areaWidth = Math.min(cropWidth, frameWidth - left);
			areaHeight = Math.min(cropHeight, frameHeight - top);
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, frameWidth,
				frameHeight, left, top, areaWidth, areaHeight, false);
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}
}
