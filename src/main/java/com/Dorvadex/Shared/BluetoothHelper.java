/*
 * Tracks whether a Bluetooth headset is connected, through one shared instance registered as the
 * listener for the platform's HEADSET profile proxy. init requests the proxy asynchronously,
 * onServiceConnected stores it, and isBluetoothConnected asks it for connected devices. release
 * closes the proxy. Until the proxy arrives, or after it disconnects, isBluetoothConnected reports
 * false.
 */
package com.Dorvadex.Shared;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.Dorvadex.Shared.Log.ClassLogger;

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BluetoothHelper implements BluetoothProfile.ServiceListener {

    private boolean _initialized = false;

    private static BluetoothHelper _helperInstance;
    private BluetoothHeadset _bluetoothHeadset = null;

    /**
     * Lazily creates the shared instance on first call.
     */
    public static BluetoothHelper getInstance() {
        if (_helperInstance == null) {
            _helperInstance = new BluetoothHelper();
        }

        return _helperInstance;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {

        // Callbacks for other profiles are ignored.
        if (profile != BluetoothProfile.HEADSET) {
            return;
        }

        _bluetoothHeadset = (BluetoothHeadset) proxy;

        if (_bluetoothHeadset == null) {
            ClassLogger logger =
                new ClassLogger(BluetoothHelper.class, "Application");
            logger.w("BluetoothHeadset is null");
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        if (profile != BluetoothProfile.HEADSET) {
            return;
        }

        _bluetoothHeadset = null;
    }

    /**
     * Repeated calls do nothing until release. The proxy arrives later through onServiceConnected,
     * not during this call.
     */
    public void init(Context context) {
        if (_initialized) {
            return;
        }

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

        // Establish connection to the proxy.
        btAdapter.getProfileProxy(context, this, BluetoothProfile.HEADSET);

        _initialized = true;
    }

    public void release(Context context) {
        if (!_initialized) {
            return;
        }

        // With a null context the proxy is left open, but the helper is still marked
        // uninitialized.
        if (context != null) {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            btAdapter.closeProfileProxy(BluetoothProfile.HEADSET, _bluetoothHeadset);
        }

        _initialized = false;
    }

    public boolean isBluetoothConnected() {

        ClassLogger logger =
            new ClassLogger(BluetoothHelper.class, "Application");
        if (!_initialized) {
            logger.w("Not initialized");
            return false;
        }

        // Null when the proxy hasn't connected yet or has disconnected.
        if (_bluetoothHeadset != null) {

            List<BluetoothDevice> devices = _bluetoothHeadset.getConnectedDevices();
            return devices.size() > 0;
        }

        return false;
    }

}
