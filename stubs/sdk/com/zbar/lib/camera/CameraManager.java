/*
 * Stand-in for the zbar scanner library's com.zbar.lib.camera.CameraManager, written from this
 * app's calls: one shared holder of android.hardware.Camera. Opening it shows the preview in the
 * given surface, turned for a portrait screen, and records the preview size as the camera
 * resolution (x = preview width, y = preview height). Frames are asked for one at a time.
 */
package com.zbar.lib.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {
	private static CameraManager cameraManager = null;

	private Camera camera = null;
	private Point cameraResolution = null;

	private CameraManager() {
	}

	public static synchronized CameraManager get() {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
		return cameraManager;
	}

	public Point getCameraResolution() {
		return cameraResolution;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no back-facing camera");
			}
		}
		camera.setPreviewDisplay(holder);
		camera.setDisplayOrientation(90);
		Camera.Size size = camera.getParameters().getPreviewSize();
		cameraResolution = new Point(size.width, size.height);
	}

	public void startPreview() {
		if (camera != null) {
			camera.startPreview();
		}
	}

	/**
	 * Asks for the next preview frame (NV21) to go to the callback.
	 */
	public void requestPreviewFrame(Camera.PreviewCallback callback) {
		if (camera != null) {
			camera.setOneShotPreviewCallback(callback);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
