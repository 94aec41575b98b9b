/*
 * Wires the two services together at launch in a fixed order. The scan can only start once the
 * binding arrives, because the scan callback calls connect on the static mBluetoothLeService that
 * onServiceConnected sets.
 */
package com.telvaren.UVsense;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The main screen: starts FunctionService, binds RBLService, and connects it to the first sensor
 * that an LE scan finds.
 */
public class UVsensor extends Activity {

	/**
	 * Static, so it can be read without an activity instance; it stays null until the binding is
	 * delivered.
	 */
	static RBLService mBluetoothLeService;

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Stopping first keeps later advertisements from calling connect again and replacing
			// the GATT handle.
			BluetoothAdapter.getDefaultAdapter().stopLeScan(this);
			mBluetoothLeService.connect(device);
		}
	};

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBluetoothLeService = ((RBLService.LocalBinder) service).getService();
			BluetoothAdapter.getDefaultAdapter().startLeScan(mLeScanCallback);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(this, FunctionService.class));
		bindService(new Intent(this, RBLService.class), mServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends only the binding; nothing here stops FunctionService.
		unbindService(mServiceConnection);
	}
}
