/*
 * Connects to one Bluetooth LE device over GATT, switches on notifications for every
 * characteristic that supports them, and rebroadcasts what arrives as app-wide intents. The GATT
 * callbacks drive the flow in order: a connected state starts service discovery, and discovery
 * enables notifications and asks for the first RSSI. After that, each notification becomes an
 * ACTION_DATA_AVAILABLE broadcast carrying the raw bytes, and each RSSI result becomes an
 * ACTION_GATT_RSSI broadcast carrying the value as text. Clients bind through LocalBinder, call
 * connect once, then call readRssi to poll again.
 */
package com.telvaren.UVsense;

import java.util.UUID;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The Bluetooth LE link to the sensor. It turns the sensor's notifications and RSSI readings into
 * the broadcasts that FunctionService's receiver filters for.
 */
public class RBLService extends Service {

	// The client characteristic configuration descriptor that switches notifications on
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Null until connect runs, and readRssi relies on it being set.
	 */
	private BluetoothGatt mBluetoothGatt;
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		RBLService getService() {
			return RBLService.this;
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Other states, disconnection included, are ignored, so nothing is rediscovered or
			// broadcast when the link drops.
			if (newState == BluetoothProfile.STATE_CONNECTED)
				gatt.discoverServices();
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			for (BluetoothGattService service : gatt.getServices()) {
				for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
					if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0)
						continue;
					gatt.setCharacteristicNotification(characteristic, true);
					BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
					// The local flag alone does not make the device send; the descriptor write
					// does, and a characteristic without this descriptor keeps only the local
					// flag.
					if (descriptor != null) {
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						gatt.writeDescriptor(descriptor);
					}
				}
			}
			// The first reading; FunctionService asks for the next one on each ACTION_GATT_RSSI
			gatt.readRemoteRssi();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			sendBroadcast(new Intent("ACTION_DATA_AVAILABLE").putExtra("EXTRA_DATA", characteristic.getValue()));
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			// The RSSI goes out as decimal text, for example -60 becomes "-60".
			sendBroadcast(new Intent("ACTION_GATT_RSSI").putExtra("EXTRA_DATA", String.valueOf(rssi)));
		}
	};

	public void connect(BluetoothDevice device) {
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
	}

	public void readRssi() {
		mBluetoothGatt.readRemoteRssi();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
