/*
 * Background service that keeps running BLE scans and matches each advertisement against the
 * thermometer number saved in preferences. onCreate fetches the adapter and prepares one broadcast
 * intent limited to this package. The first onStart reads the saved number and starts a thread
 * that alternates startLeScan and a 10-second sleep. The scan callback rebuilds the device number
 * from the advertisement and, on a match, broadcasts the whole record as hex. onDestroy clears
 * mScanning to end the loop.
 */
package com.raldenex.ryfitthermometer.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.raldenex.ryfitthermometer.util.SharePreferencesUtil;

public class ScanningService extends Service {
	/**
	 * volatile so that the scan thread sees the false written by onDestroy on the main thread.
	 */
	private volatile boolean mScanning;
	private BluetoothAdapter mBluetoothAdapter;
	private Intent intent_BroadCast;
	private String address;
	private Thread mScanThread;

	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// 设备编号位于广播数据第 7~9 字节，数据不足时忽略
			if (null == scanRecord || scanRecord.length < 9) {
				return;
			}
			// Each byte becomes two hex digits and a space, so byte k starts at offset 3k. The
			// substrings at 18, 21 and 24 are therefore bytes 6, 7 and 8.
			StringBuilder sb = new StringBuilder(scanRecord.length);
			if (null != scanRecord && scanRecord.length > 0) {
				 for (byte byteChar : scanRecord) 
	                sb.append(String.format("%02X ", byteChar)); 
	                
			}
			String number = sb.toString().substring(18, 20)
					+ sb.toString().substring(21, 23)
					+ sb.toString().substring(24, 26);

			// Those three bytes give six hex digits, at most 0xFFFFFF = 16777215, which is eight
			// decimal digits. Example: bytes 00 30 39 give "003039", which is 12345 and is padded
			// to "00012345".
			int num = Integer.parseInt(number, 16);//体温设备编号

			String deviceNumber = num + "";
			// Numbers are padded to 8 digits.
			if (deviceNumber.length() == 1) {
				deviceNumber = "0000000" + deviceNumber;
			}
			if (deviceNumber.length() == 2) {
				deviceNumber = "000000" + deviceNumber;
			}
			if (deviceNumber.length() == 3) {
				deviceNumber = "00000" + deviceNumber;
			}
			if (deviceNumber.length() == 4) {
				deviceNumber = "0000" + deviceNumber;
			}
			if (deviceNumber.length() == 5) {
				deviceNumber = "000" + deviceNumber;
			}
			if (deviceNumber.length() == 6) {
				deviceNumber = "00" + deviceNumber;
			}
			if (deviceNumber.length() == 7) {
				deviceNumber = "0" + deviceNumber;
			}
			
			if (null != scanRecord && scanRecord.length > 0) {
				// 编号与保存的设备编号一致时发送广播
				if (address.equals(deviceNumber)) {
				    intent_BroadCast.putExtra("com.example.bluetooth.le.EXTRA_DATA", sb.toString());
                    sendBroadcast(intent_BroadCast);
				}
			}
		}
	};
	

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
       BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        mScanning = true;
        intent_BroadCast = new Intent("com.raldenex.ryfitthermometer.TemperatureBroadCast");
        // setPackage makes the broadcast reach only receivers in this app.
        intent_BroadCast.setPackage(getPackageName());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@SuppressLint("NewApi")
	@Override
	public void onStart(Intent intent, int startId) {
		// Read on every start, so a newly saved number takes effect without restarting the thread.
		address = SharePreferencesUtil.getString(getApplicationContext(), "address_number", "-1");
		// Only the first start launches the scan thread. While the adapter is on, it repeats
		// 10-second LE scans until the service is destroyed.
		if (mScanThread != null) {
			return;
		}
		mScanThread = new Thread()
		{
			public void run() 
			{
				while(mScanning)
				{
					try
					{
                        // When the adapter is off, the loop skips the scan and checks again.
                        if(mBluetoothAdapter.isEnabled())
                        {
                        	mBluetoothAdapter.startLeScan(mLeScanCallback);
                        	Thread.sleep(10000);
                        	mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		};
		mScanThread.start();
	}

	@Override
	public void onDestroy() {
		// The thread exits only after its current sleep ends, so a scan can run for up to 10 more
		// seconds after the service is destroyed.
		mScanning = false;
		super.onDestroy();
	}
}
