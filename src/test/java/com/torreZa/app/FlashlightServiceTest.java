/*
 * Drives FlashlightService through the start page's JSInterface bridge and checks the camera it
 * opens. Each test starts with a flash feature and a launched MainActivity. It toggles the light
 * through the bridge and builds the service from the intent the activity queued. Then it reads the
 * service's private camera field to check the flash mode, the preview, and that the camera is
 * released when the service stops. The static FlashlightService.ON_OFF flag is shared by the
 * service and the tests, so setup forces it off first.
 */
package com.torreZa.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FlashlightServiceTest
{
	MainActivity activity;
	MenuInterface bridge;

	@Before
	public void launchWithAFlash()
	{
		// The flag is static and can keep its value from an earlier test in the same run, so it is
		// reset before the activity can read it.
		FlashlightService.ON_OFF = false;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		activity = MainActivityTest.launch().get();
		bridge = MainActivityTest.bridge(activity);
	}

	/**
	 * Turns the start intent that the activity queued into a running service: create() runs
	 * onCreate, then startCommand delivers the intent with flags 0 and start id 1. It must be
	 * called after a toggle, or there is no queued intent.
	 */
	ServiceController<FlashlightService> runStartedService()
	{
		Intent intent = shadowOf(activity).getNextStartedService();
		return Robolectric.buildService(FlashlightService.class, intent).create().startCommand(0, 1);
	}

	static Camera camera(ServiceController<FlashlightService> service)
	{
		// The camera is a private field, so it is read by name through reflection; it is null when
		// the service opened none.
		return ReflectionHelpers.getField(service.get(), "camera");
	}

	/**
	 * A toggle that turns the light off must queue a stop for FlashlightService. Destroying the
	 * controller then releases the camera and clears the shared flag.
	 */
	void stopsWithRelease(ServiceController<FlashlightService> service)
	{
		assertEquals(FlashlightService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertTrue(shadowOf(camera(service)).isReleased());
		assertFalse(FlashlightService.ON_OFF);
	}

	@Test
	public void steadyLightTurnsOnAndOff()
	{
		bridge.flashlightOnOff();
		ServiceController<FlashlightService> service = runStartedService();
		// A steady light is asked for with no "type" extra, unlike the "blinking" request below.
		assertNull(service.getIntent().getStringExtra("type"));
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(service).getParameters().getFlashMode());
		assertTrue(shadowOf(camera(service)).isPreviewing());
		assertTrue(FlashlightService.ON_OFF);

		bridge.flashlightOnOff();
		stopsWithRelease(service);
	}

	@Test
	public void steadyLightWithoutAFlashLeavesTheLightOff()
	{
		// The flash feature is turned off after launch, so only the service sees the device
		// without a flash.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		bridge.flashlightOnOff();
		assertNull(camera(runStartedService()));
		assertFalse(FlashlightService.ON_OFF);
	}

	@Test
	public void blinkingLightAlternatesAndEitherToggleStopsIt() throws InterruptedException
	{
		bridge.blinkingOnOff();
		ServiceController<FlashlightService> service = runStartedService();
		assertEquals("blinking", service.getIntent().getStringExtra("type"));
		Set<String> both = Set.of(Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF);
		Set<String> modes = new HashSet<>();
		// Blinking changes the flash mode while the test sleeps. Polling up to 100 times at 20 ms
		// gives the light about two seconds to show both torch and off, and the loop stops as soon
		// as both have been seen.
		for (int i = 0; i < 100 && !modes.containsAll(both); i++)
		{
			modes.add(camera(service).getParameters().getFlashMode());
			Thread.sleep(20);
		}
		assertTrue(modes.containsAll(both));
		assertTrue(FlashlightService.ON_OFF);

		// The steady-light toggle stops the blinking service too, not only blinkingOnOff.
		bridge.flashlightOnOff();
		stopsWithRelease(service);
	}
}
