/*
 * Scans QR codes from the camera preview and opens SweepBuyActivity with the decoded text as its
 * "url" extra. The camera is opened in onResume once the camera permission is held, and released
 * in onPause. The preview starts only when both the camera and the surface exist, as tracked by
 * the camera field and hasSurface, so whichever arrives second starts it. Each preview frame is
 * decoded whole as a luminance image. The first success removes the frame callback, starts the
 * next screen and finishes.
 */
package com.dranoria.app.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.activity.SweepBuyActivity;
import com.dranoria.app.commons.AppManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫一扫：相机预览的每一帧交给 zxing 识别二维码，识别出的内容作为 url 打开 SweepBuyActivity（扫码购买）
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface;
	private int previewWidth, previewHeight;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.backlayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before API 23 the permission comes with the install, so only newer systems check it at
		// run time.
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// 拒绝后已 finish，不再重复申请
			if (!isFinishing()) {
				requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
			}
			return;
		}
		openCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 允许后 onResume 会再次执行并打开相机
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(this, "请允许使用相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			// The frame callback is cleared and the preview stopped before release, so no frame
			// arrives for a released camera; onResume opens it again.
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void openCamera() {
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// 竖屏显示
		camera.setDisplayOrientation(90);
		Camera.Parameters parameters = camera.getParameters();
		// Continuous focus is set only where it is listed as supported, because setParameters
		// rejects unsupported values.
		if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// These sizes must match the frame bytes that onPreviewFrame hands to the decoder.
		Camera.Size size = parameters.getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		// Frames are delivered on the thread that opened the camera, here the main thread.
		camera.setPreviewCallback(this);
		// If the surface is not ready yet, surfaceCreated starts the preview later.
		if (hasSurface) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	/**
	 * 预览帧(NV21，前 width*height 字节为亮度)：识别出二维码后停止取帧，打开 SweepBuyActivity
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The whole frame is used, with no crop offset, no rotation and no mirroring (the final
		// false).
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
				0, 0, previewWidth, previewHeight, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// Cleared at once, so no later frame decodes and starts SweepBuyActivity a second
			// time.
			camera.setPreviewCallback(null);
			Intent intent = new Intent(this, SweepBuyActivity.class);
			intent.putExtra("url", result.getText());
			startActivity(intent);
			finish();
		} catch (ReaderException e) {
			// 这一帧没有识别出二维码，等下一帧
		} finally {
			// Reset after every attempt, success or failure, so the reader carries nothing into
			// the next frame.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		// Covers the surface arriving after onResume has already opened the camera.
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Without a surface, a camera reopened in onResume waits for surfaceCreated before it
		// previews.
		hasSurface = false;
	}
}
