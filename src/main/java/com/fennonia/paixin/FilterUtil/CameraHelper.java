package com.fennonia.paixin.FilterUtil;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Camera access for the capture screens (CameraCapture, CameraSwap): which cameras the device
 * has, opening one by id, its facing, and the rotation that shows its picture upright on the
 * activity's display.
 */
@SuppressWarnings("deprecation")
public class CameraHelper {

	public CameraHelper(Activity activity) {
	}

	public int getNumberOfCameras() {
		return Camera.getNumberOfCameras();
	}

	/**
	 * Throws a RuntimeException when the camera is missing or in use by another app.
	 */
	public Camera openCamera(int id) {
		return Camera.open(id);
	}

	public boolean hasFrontCamera() {
		return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	public boolean hasBackCamera() {
		return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	private boolean hasCamera(int facing) {
		CameraInfo2 cameraInfo = new CameraInfo2();
		for (int i = 0; i < getNumberOfCameras(); i++) {
			getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == facing) {
				return true;
			}
		}
		return false;
	}

	public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		cameraInfo.facing = info.facing;
		cameraInfo.orientation = info.orientation;
	}

	/**
	 * Degrees (0, 90, 180 or 270) to turn the camera's image clockwise so it is upright on the
	 * activity's display: the sensor's mounting angle less the display's rotation, the other way
	 * round for a front camera, whose image is mirrored. A back camera mounted at 90 on a display
	 * in its natural orientation gives 90; a front camera mounted at 270 gives 90 as well.
	 */
	public int getCameraDisplayOrientation(Activity activity, int cameraId) {
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			break;
		}
		CameraInfo2 cameraInfo = new CameraInfo2();
		getCameraInfo(cameraId, cameraInfo);
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (cameraInfo.orientation + degrees) % 360) % 360;
		}
		return (cameraInfo.orientation - degrees + 360) % 360;
	}

	/**
	 * Facing (Camera.CameraInfo.CAMERA_FACING_BACK or _FRONT) and mounting angle of one camera.
	 */
	public static class CameraInfo2 {
		public int facing;
		public int orientation;
	}
}
