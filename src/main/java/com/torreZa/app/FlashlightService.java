package com.torreZa.app;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.IBinder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class FlashlightService extends Service {

	/**
	 * Static and shared with MainActivity, which reads it to choose between starting and stopping.
	 * Steady mode (when a camera is held) and blinking mode set it to true. Only closeFlash clears
	 * it, and only when a camera is held.
	 */
	public static boolean ON_OFF = false;
	private Camera camera = null;
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	private boolean torchOnNextTick;
	private ScheduledFuture<?> blinkingHandle;

	public FlashlightService() {
		super();
		torchOnNextTick = true;
		blinkingHandle = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A camera is opened only if the device reports a flash and none is held yet, so repeated
		// start commands reuse the same handle.
		initCamera();

		String type = intent.getStringExtra("type");
		// Any non-null "type" value selects blinking. Without the extra, the torch stays on
		// steadily.
		if (type != null) {
			openBlinking();
		} else {
			openFlash();
		}
		// After the system kills the process, the service is not recreated until a new start
		// command arrives.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// The camera is released and ON_OFF cleared first. Then the blinking task is cancelled
		// with interruption and the scheduler's thread is shut down.
		closeFlash();
		if (blinkingHandle != null) {
			blinkingHandle.cancel(true);
		}
		scheduler.shutdown();
	}

	private void initCamera() {
		if (isFlashAvailable() && camera == null) {
			camera = Camera.open();
		}
	}

	public void openBlinking() {
		ON_OFF = true;
		// Toggles the torch every tick while ON_OFF is set, otherwise releases the camera
		final Runnable blinker = new Runnable() {

			@Override
			public void run() {
				if (ON_OFF == true) {

					Camera.Parameters parameters = camera.getParameters();
					if (torchOnNextTick) {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					} else {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					}
					// torchOnNextTick starts true, so the first tick turns the torch on. Later ticks
					// alternate, so one on/off cycle takes 2 x 100 ms = 200 ms.
					torchOnNextTick = !torchOnNextTick;
					camera.setParameters(parameters);
					camera.startPreview();
				} else {
					camera.stopPreview();
					camera.release();
				}
			}
		};

		// First tick runs at once, then every 100 ms on the single scheduler thread.
		blinkingHandle = scheduler.scheduleAtFixedRate(blinker, 0, 100, TimeUnit.MILLISECONDS);
	}

	private void openFlash() {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);
		camera.startPreview();
		ON_OFF = true;
	}

	private void closeFlash() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			ON_OFF = false;
		}
	}

	private boolean isFlashAvailable() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

}
