/*
 * Scans for Bluetooth LE devices for a fixed period, turns each advertisement from a device with
 * the expected name into an eight-digit decimal device number, and lists these numbers without
 * repeats. The scan callback fills mDeviceNames on the UI thread, and the list adapter shows it;
 * item positions index into the same list. Choosing an item saves the number, returns it to the
 * caller with result code 200, starts ScanningService and closes the screen. initAction needs the
 * views found in initView and sets up the Bluetooth adapter before any scan starts.
 */
package com.raldenex.ryfitthermometer.activity.homepage;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldenex.chronocloudprojectlibs.base.BaseActivity;
import com.raldenex.ryfitthermometer.MainActivity;
import com.raldenex.ryfitthermometer.R;
import com.raldenex.ryfitthermometer.adapter.DeviceListAdapter;
import com.raldenex.ryfitthermometer.service.ScanningService;
import com.raldenex.ryfitthermometer.util.SharePreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *@ClassName DeviceListActivity.java
 *@Description 设备列表（蓝牙搜索设备列表）
 */
public class DeviceListActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mIvLeft;
	private TextView mTvCenter;
	private ListView mLvDevice;
	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning;
	private Handler mHandler = new Handler();
	/**
	 * Scan length in milliseconds: each scan is stopped 6000 ms (six seconds) after it starts.
	 */
	private static final long SCAN_PERIOD = 6000;
	private DeviceListAdapter mAdapter;
	/**
	 * Device numbers in the order they were found, each kept once; the adapter shows this list and
	 * a clicked position indexes into it.
	 */
	private List<String> mDeviceNames = new ArrayList<String>();
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_device_list);
		mIvLeft = findViewById(R.id.iv_left);
		mTvCenter = findViewById(R.id.tv_center);
		mLvDevice = findViewById(R.id.lv_device);
	}

	@Override
	protected void initData() {
		mIvLeft.setImageDrawable(getResources().getDrawable(R.drawable.left));
		mTvCenter.setText(getResources().getString(R.string.device_list));

	}

	@Override
	protected void initAction() {
		mIvLeft.setOnClickListener(this);
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// The Bluetooth adapter must be set here, before scanLeDevice(true) and before any item
		// click, because both use it.
		mBluetoothAdapter = bluetoothManager.getAdapter();
		mAdapter = new DeviceListAdapter(mContext, mDeviceNames);
		mLvDevice.setAdapter(mAdapter);
		// Scanning starts only after the adapter is attached, so the first results already have a
		// list to show in.
		scanLeDevice(true);
		mLvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An empty list means no device was found, so a click does nothing.
				if (mDeviceNames.size() > 0) {
					String str = mDeviceNames.get(position);
					// The chosen number is both saved under "address_number" and sent back in the
					// result intent under the same key.
					SharePreferencesUtil.addString(mContext, "address_number", str);
					Intent intent = new Intent(mContext, MainActivity.class);
					intent.putExtra("address_number", str);
					setResult(200, intent);
					// This screen's scan is stopped before ScanningService is started and the
					// screen closes.
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					Intent serviceIntent = new Intent(mContext, ScanningService.class);
					serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startService(serviceIntent);
					finish();
				}
			}
		});
	}
	
	@Override
	protected void onStop() {		
		super.onStop();
		// Leaving the screen stops the scan; a delayed stop posted earlier can still run later and
		// calls stopLeScan again.
		scanLeDevice(false);
	}

	/**
	 * With true, a stop is first posted for SCAN_PERIOD later and then the scan starts; each such
	 * call posts its own delayed stop. With false, the scan stops at once.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// Stops scanning after a pre-defined scan period.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}
			}, SCAN_PERIOD);

			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}
	
	/**
	 * Scan results are handled inside runOnUiThread, so mDeviceNames and the adapter are only
	 * changed on the UI thread, the same thread that reads them on a click.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Only devices advertising exactly this name are listed; every other
					// advertisement is ignored.
					if ("Somy T01".equals(device.getName())) {
					StringBuilder stringBuilder = new StringBuilder(
							scanRecord.length);
					if (scanRecord != null && scanRecord.length > 0) {
						for (byte byteChar : scanRecord)
							stringBuilder.append(String.format("%02X ",
									byteChar));
					}
					// Device number is taken from three bytes of the scan record (hex), shown as decimal
					String str = stringBuilder.toString().substring(18, 20)
							+ stringBuilder.toString().substring(21, 23)
							+ stringBuilder.toString().substring(24, 26);
					// Each byte is written as "XX " (3 chars), so offsets 18, 21 and 24 are bytes
					// 6, 7 and 8. Example: 00 01 2C gives "00012C", which is 300 and pads to
					// "00000300". Every value is padded to eight digits.
					String deviceNumber = "" + Integer.parseInt(str, 16);
					// Only one of these checks can match, because each padding brings the length
					// to eight. Three bytes give at most FFFFFF = 16777215, which already has
					// eight digits and passes through unchanged.
					if (deviceNumber.length() == 1)
						deviceNumber = "0000000" + deviceNumber;
					if (deviceNumber.length() == 2)
						deviceNumber = "000000" + deviceNumber;
					if (deviceNumber.length() == 3)
						deviceNumber = "00000" + deviceNumber;
					if (deviceNumber.length() == 4)
						deviceNumber = "0000" + deviceNumber;
					if (deviceNumber.length() == 5)
						deviceNumber = "000" + deviceNumber;
					if (deviceNumber.length() == 6)
						deviceNumber = "00" + deviceNumber;
					if (deviceNumber.length() == 7)
						deviceNumber = "0" + deviceNumber;
					
					// A device that keeps advertising gives the same number again, and that repeat
					// is dropped.
					if (!mDeviceNames.contains(deviceNumber)) {

						mDeviceNames.add(deviceNumber);
					}

					// The adapter is given the list again and redrawn after every matching result,
					// even when nothing was added.
					mAdapter.setData(mDeviceNames);
					mAdapter.notifyDataSetChanged();
				}
				}
			});
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			// The back arrow closes the screen without setting a result or saving anything.
			finish();
			break;

		default:
			break;
		}

	}

}
