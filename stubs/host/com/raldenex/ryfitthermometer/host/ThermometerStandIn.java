/*
 * Stand-in for the "Somy T01" BLE thermometer (a device, not rebuilt): builds its advertisement
 * record and hands it to the LE scan callbacks registered on Robolectric's Bluetooth adapter.
 */
package com.raldenex.ryfitthermometer.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

public final class ThermometerStandIn {

    public static final String NAME = "Somy T01";

    private final BluetoothDevice device;
    private final int number;

    /** deviceNumber as the app shows it, e.g. "00001234". */
    public ThermometerStandIn(String address, String deviceNumber) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(NAME);
        number = Integer.parseInt(deviceNumber);
    }

    /**
     * The 31-byte record: device number in bytes 6-8, temperature in tenths of a degree in bytes
     * 9-10, low battery in the top bit of byte 16 (all big-endian).
     */
    public byte[] record(int tenths, boolean lowBattery) {
        byte[] r = new byte[31];
        r[0] = 2;
        r[1] = 1;
        r[2] = 6;
        r[6] = (byte) (number >> 16);
        r[7] = (byte) (number >> 8);
        r[8] = (byte) number;
        r[9] = (byte) (tenths >> 8);
        r[10] = (byte) tenths;
        r[16] = (byte) (lowBattery ? 0x80 : 0);
        return r;
    }

    /** Advertises once; returns how many scan callbacks got the record. */
    public int advertise(int tenths, boolean lowBattery) {
        byte[] record = record(tenths, lowBattery);
        List<BluetoothAdapter.LeScanCallback> callbacks;
        while (true) {
            try {
                callbacks = new ArrayList<BluetoothAdapter.LeScanCallback>(
                        shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks());
                break;
            } catch (ConcurrentModificationException e) {
                // the scanning service's thread is restarting its scan; read again
            }
        }
        for (BluetoothAdapter.LeScanCallback callback : callbacks) {
            // Every scan result reports a fixed signal strength of -60. A real scan reports the
            // strength it measures, which varies.
            callback.onLeScan(device, -60, record);
        }
        return callbacks.size();
    }
}
