/*
 * Drives the launch path end to end. UVsensor starts FunctionService and binds RBLService, then a
 * simulated scan result and GATT connection run RBLService's discovery and notification setup. The
 * resulting broadcasts reach FunctionService, and its notifications are read back from the shadow
 * NotificationManager. launch builds this state and must run first in each test; sensorNotifies
 * then feeds packets through the saved GATT callback, and the RSSI test steps the main looper one
 * task at a time so the repeated polling can be counted. The tests cover connection setup, the UV
 * reading notification with id 1, and the LED alert with id 2.
 */
package com.telvaren.UVsense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

/** The app started as a user starts it, with the phone's radio and the sensor played by Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class UVsensorTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowNotificationManager notifications = shadowOf(manager);
	private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
	private final BluetoothDevice sensor = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
	private final BluetoothGattCharacteristic reading = new BluetoothGattCharacteristic(
			UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"),
			BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
	private final BluetoothGattDescriptor clientConfig = new BluetoothGattDescriptor(
			UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE);
	private RBLService rblService;
	private ServiceController<FunctionService> functionService;
	private ShadowBluetoothGatt gatt;
	private BluetoothGattCallback sensorCallback;

	/** Launches UVsensor; its scan finds the sensor, which offers one notifying characteristic and reports rssi. */
	private void launch(int rssi) {
		rblService = Robolectric.setupService(RBLService.class);
		// Registers the real service's binder so UVsensor's bindService hands back this instance,
		// which the scan callback then uses.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RBLService.class),
				rblService.onBind(null));
		ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
		adapter.setEnabled(true);

		Robolectric.buildActivity(UVsensor.class).setup();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(FunctionService.class.getName(), started.getComponent().getClassName());
		// Creates FunctionService from the exact intent UVsensor started, so it runs as it would
		// after a real startService.
		functionService = Robolectric.buildService(FunctionService.class, started).create().startCommand(0, 1);

		// Plays the scan finding the sensor; UVsensor should stop the scan at once, which the next
		// assertion checks.
		adapter.getSingleLeScanCallback().onLeScan(sensor, -50, new byte[0]);
		assertTrue(adapter.getLeScanCallbacks().isEmpty());
		gatt = shadowOf(shadowOf(sensor).getBluetoothGatts().get(0));
		BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		reading.addDescriptor(clientConfig);
		service.addCharacteristic(reading);
		// The service and its notifying characteristic must exist before the connection change,
		// because connecting triggers discovery.
		gatt.addDiscoverableService(service);
		// Lets setCharacteristicNotification succeed for this characteristic.
		gatt.allowCharacteristicNotification(reading);
		gatt.setRssi(rssi);
		// Fires onConnectionStateChange, which leads through discovery to the descriptor write and
		// the first RSSI read.
		shadowOf(sensor).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		// Kept so packets can still be delivered after sensorNotifies clears the callback on the
		// shadow.
		sensorCallback = gatt.getGattCallback();
	}

	/** The sensor notifies a packet, with the RSSI polling stopped so that the looper can idle. */
	private void sensorNotifies(byte... packet) {
		gatt.setGattCallback(null);
		reading.setValue(packet);
		// RBLService ignores the gatt argument, so null is enough.
		sensorCallback.onCharacteristicChanged(null, reading);
		mainLooper.idle();
	}

	private static String title(Notification note) {
		return note.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	@Test
	public void launchStartsFunctionServiceAndConnectsTheFoundSensor() {
		launch(-60);
		assertSame(rblService, UVsensor.mBluetoothLeService);
		assertEquals(1, shadowOf(sensor).getBluetoothGatts().size());
		// The descriptor now holds the enable value, showing RBLService wrote it during discovery.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, clientConfig.getValue());
	}

	@Test
	public void uvPacketPostsTheReadingUntilTheServiceStops() {
		launch(-60);
		// The third byte is the reading: 25 shows as 25mW/cm2.
		sensorNotifies((byte) 0x01, (byte) 0x00, (byte) 25);
		Notification note = notifications.getNotification(1);
		assertEquals("25mW/cm2", note.tickerText.toString());
		assertEquals("UV intensity: 25mW/cm2", title(note));
		assertEquals(UVsensor.class.getName(),
				shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());

		// 0xC8 is expected to read as unsigned, giving 200 rather than -56.
		sensorNotifies((byte) 0x01, (byte) 0x00, (byte) 0xC8);
		note = notifications.getNotification(1);
		assertEquals("200mW/cm2", note.tickerText.toString());
		assertEquals("UV intensity: 200mW/cm2", title(note));

		manager.cancelAll();
		// A two-byte packet, with no reading byte, is expected to post nothing.
		sensorNotifies((byte) 0x01, (byte) 0x00);
		assertEquals(0, notifications.size());

		functionService.destroy();
		// After destroy, the same packet that posted before is expected to post nothing.
		sensorNotifies((byte) 0x01, (byte) 0x00, (byte) 25);
		assertEquals(0, notifications.size());
	}

	@Test
	public void seventhWeakRssiFlashesTheLedForTwoSeconds() {
		launch(-60);
		// Ten tasks of the polling loop at -60 must not raise the LED notification.
		for (int i = 0; i < 10; i++)
			mainLooper.runOneTask();
		assertNull(notifications.getNotification(2));

		gatt.setRssi(-105);
		// Non-numeric EXTRA_DATA is expected to be dropped rather than counted as weak.
		app.sendBroadcast(new Intent("ACTION_GATT_RSSI").putExtra("EXTRA_DATA", "weak"));
		// The poll queued before, the text (dropped, not counted), then six weak readings
		for (int i = 0; i < 8; i++)
			mainLooper.runOneTask();
		assertNull(notifications.getNotification(2));

		// This task carries the seventh weak reading, the first at which id 2 appears.
		mainLooper.runOneTask();
		Notification led = notifications.getNotification(2);
		// ARGB with full alpha and only the red channel set.
		assertEquals(0xffff0000, led.ledARGB);
		assertTrue((led.flags & Notification.FLAG_SHOW_LIGHTS) != 0);

		gatt.setGattCallback(null);
		// With polling stopped, two seconds of looper time must clear the LED notification.
		mainLooper.idleFor(Duration.ofMillis(2000));
		assertNull(notifications.getNotification(2));
	}
}
