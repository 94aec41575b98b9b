package com.telvaren.UVsense;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

@SuppressLint("Wakelock")
public class FunctionService extends Service {

	public RBLService mBLEservice ;
	public byte[] data = new byte[3];
	
	static final int RESULT_ENABLE = 1;

	DevicePolicyManager deviceManger;
	ActivityManager activityManager;

	protected static final String TAG = "FunctionService";
	
	public Handler mCleanLedHandler_pd = new Handler();
	
	private int portrait_pd =1;
	private int RSSIcounter = 0, RSSIcheck;
	private int RSSIsave[] = new int[10];
	private boolean rssiFlag = false;

	public Handler gesture_handler= new Handler();
	public Handler gestureRECtime= new Handler();


	
	DatabaseHandler db = new DatabaseHandler(this);

	/**
	 * Of the five filtered actions, only data and RSSI broadcasts are handled; the rest are logged
	 * and ignored.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    		
	    		String action = intent.getAction();
	    		Log.d("LocalBroadcast", "Received!");

	            if ("ACTION_DATA_AVAILABLE".equals(action)) {

	            	// The extra may be missing, giving null; DataExtracter returns early on null
	            	// or on fewer than three bytes.
	            	data = intent.getByteArrayExtra("EXTRA_DATA");

	            	DataExtracter(data);
	    	       
	                
	            }else if ("ACTION_GATT_RSSI".equals(action)){

		            	UVsensor.mBluetoothLeService.readRssi();
		            	String rssi = intent.getStringExtra("EXTRA_DATA");
		            	if (rssi != null) {
		            		RSSIprocess(rssi);

		            		Log.d(TAG, rssi);
		            	}
	            }
            
	    }
	};


    
	private void RSSIprocess(String str_value){
		Integer Rssi_value;
		try {
			// Text that is not a number is dropped without counting; trim allows surrounding
			// whitespace.
			Rssi_value = Integer.valueOf(str_value.trim());
		} catch (NumberFormatException e) {
			return;
		}
		// Negated so that a weaker signal gives a larger number: -105 dBm becomes 105, which
		// counts as weak (>= 104).
		Rssi_value=-Rssi_value;
		RSSIsave[RSSIcounter]=Rssi_value;
		RSSIcounter++;

		// count weak readings; after 7 of them the LED indicator is shown
		if(Rssi_value>=104)
			RSSIcheck++;
		// Strong readings never lower RSSIcheck, so the seven weak readings need not be
		// consecutive.
		if(RSSIcheck>=7){
			RSSIcheck=0;
			rssiFlag = true;
		}
		// The index wraps after 9 writes, so only RSSIsave[0..8] are ever written.
		if(RSSIcounter==9)
		RSSIcounter = 0;

		if(rssiFlag){
			rssiFlag =false;
			RSSIindicator_on();
		}
	}
	
	// packets are processed in groups of three bytes
	private void DataExtracter(byte[] data){
		
		// This guard keeps data[1] and data[2] in range for the checks below.
		if (data == null || data.length < 3)
			return;

		for(int i = 0; i < data.length; i += 3)
		{
			// A lead byte of 10–13 marks a group; reading i+1 is bounds-checked for a short final
			// group.
			if (data[i] == 10){

				byte value = i + 1 < data.length ? data[i + 1] : 0;
			}
			
			else if (data[i] == 12)
			{

				byte value = i + 1 < data.length ? data[i + 1] : 0;
			}			

			else if (data[i] == 11)
			{
				
				byte value = i + 1 < data.length ? data[i + 1] : 0;
			}
			else if (data[i] == 13)
			{

				byte value = i + 1 < data.length ? data[i + 1] : 0;
			}
			else if (data[0] == 0x00)
			{
				// These branches test data[0] and data[1] of the whole packet, not the current
				// group, so they run again for every group whose lead byte is not 10–13.
				if (data[1] != 0x00)
				{
					
					byte value = data[1];
				}
			}
				else if (data[0] == 0x01)
				{
					if (data[1] == 0x00)
					{
						NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				        Notification note=new Notification(R.drawable.bar3,(data[2] & 0xFF)+ "mW/cm2",
				            System.currentTimeMillis());
				        
				        // This pending intent will open after notification click
				        PendingIntent pi=PendingIntent.getActivity(this, 0,
				            new Intent(this, UVsensor.class), 0);
				        
				        //  set the latest event information and pending intent
				        note.setLatestEventInfo(this, "UV intensity: "+ (data[2] & 0xFF) +"mW/cm2",
				            "",pi);
				        
				        // Send out the notification
				        mgr.notify(1, note);
				        
					}
					else
					{
						byte value = data[1];
					}
				}
	        }
	}
	
	/**
	 * Cancels notification id 2, the RSSI LED, just as RSSIindicator_off does.
	 */
	private void ClearLED_pd()
    {
    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    
    nm.cancel(2);
    }

	/**
	 * Posts under id portrait_pd (1), the same id as the UV reading notification, so each replaces
	 * the other.
	 */
	private void PortraitDown()
    {
        // The notification manager is responsible high level

        NotificationManager nm = (NotificationManager)
getSystemService(Context.NOTIFICATION_SERVICE);
// To play with the led, we only use the Notification object
Notification notif = new Notification();
		// Here, this is the ARGB integer to describe the color of the LED
// (see Android's Color class)
        notif.ledARGB = 0xffff8800;
		// Blink our led ...
        notif.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONLY_ALERT_ONCE;
		// ...at a 50ms rate
notif.ledOnMS = 50;
        notif.ledOffMS = 50;
        // And post our notification

nm.notify(portrait_pd, notif);
    }

    	private void RSSIindicator_on()
        {
            // The notification manager is responsible high level

            NotificationManager nm = (NotificationManager)
    getSystemService(Context.NOTIFICATION_SERVICE);
    // To play with the led, we only use the Notification object
    Notification notif = new Notification();
    		// Here, this is the ARGB integer to describe the color of the LED
    // (see Android's Color class)
            notif.ledARGB = 0xffff0000;
    		// Blink our led ...
            notif.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONLY_ALERT_ONCE;
    		// ...at a 50ms rate
    notif.ledOnMS = 50;
            notif.ledOffMS = 50;
            // And post our notification

    nm.notify(2, notif);
            // Each trigger queues another clear 2000 ms later on this handler; every queued clear
            // cancels id 2, even one shown more recently.
            mCleanLedHandler_pd.postDelayed(mClearLED_pd, 2000);
        }

    	private void RSSIindicator_off()
    	{
    		NotificationManager nm = (NotificationManager)
    	    getSystemService(Context.NOTIFICATION_SERVICE);
    	    nm.cancel(2);
    	}



	private Runnable mClearLED_pd = new Runnable() {
		public void run()
		{
			synchronized(FunctionService.this)
			{
				ClearLED_pd();
			}
			
		}
	};

	/**
	 * These action strings must match exactly the ones the broadcasting side sends.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_GATT_CONNECTED");
		intentFilter.addAction("ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("ACTION_DATA_AVAILABLE");
		intentFilter.addAction("ACTION_GATT_RSSI");
		return intentFilter;
	}



	@Override
	public void onCreate() {
		super.onCreate();
		
	
		registerReceiver(mReceiver, makeGattUpdateIntentFilter());
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(mReceiver);
	}
}
