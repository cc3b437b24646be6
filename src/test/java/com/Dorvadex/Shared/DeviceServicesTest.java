/*
 * Exercises the call log, call-state, Bluetooth headset and analytics helpers under Robolectric,
 * with each test building the device state it needs. A content provider registered under the call
 * log authority serves three fixed rows and keeps every cursor it hands out, so the test can check
 * afterwards that they were closed. A proxy installed through TelephonyManager's test hook answers
 * every phone-service call with the shared _callState field, so the test thread can change the
 * state while the hook's polling thread reads it. Listener callbacks append to _events, which
 * waitForEvents checks after draining the main looper.
 */
package com.Dorvadex.Shared;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.Dorvadex.Shared.Utils.GAUtils;
import com.Dorvadex.Shared.Utils.PhoneUtils;
import com.Dorvadex.Xposed.JitScreenOn.TestSupport;
import com.android.internal.telephony.ITelephony;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Call log lookup, call-state watcher, Bluetooth headset and analytics. */
@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest extends TestSupport {
    private Application _app;
    /**
     * Copy-on-write so that callbacks can append while the test thread reads it; tests compare its
     * toString, for example "[offhook, idle]".
     */
    private final List<String> _events = new CopyOnWriteArrayList<>();
    /** The phone service's call state; null makes it fail. */
    private volatile Integer _callState;

    /** The device's call log: number, date, duration rows, newest first as the provider sorts. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself and the test has no handle on the
         * instance; each cursor from query lands here, so the number of queries and whether each
         * cursor was closed can be asserted.
         */
        static final List<Cursor> _given = new CopyOnWriteArrayList<>();
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection, arguments and sort order, and returns the same three rows
         * on every call, already ordered newest date first.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor rows = new MatrixCursor(new String[]{"number", "date", "duration"});
            _given.add(rows);
            rows.addRow(new Object[]{"555-3", 3000L, 30L});
            rows.addRow(new Object[]{"555-2", 2000L, 20L});
            rows.addRow(new Object[]{"555-1", 1000L, 10L});
            return rows;
        }
        /**
         * The remaining provider operations are not used by these tests and do nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        _app = RuntimeEnvironment.getApplication();
        // The helper keeps a static instance, so without this reset a helper initialized by an
        // earlier test would make the "not initialized" check fail.
        ReflectionHelpers.setStaticField(BluetoothHelper.class, "_helperInstance", null);
    }

    /**
     * Robolectric has no phone service (getITelephony gives null) and ShadowTelephonyManager's call
     * state does not reach it, so the platform's own test hook serves one whose state the test drives.
     */
    private void servePhoneService() {
        // Every ITelephony method comes through this one handler, whichever method it is, and gets
        // the boxed state back; the volatile field is read on each call, so a new value reaches
        // the polling thread without serving the proxy again.
        TelephonyManager.setupITelephonyForTest((ITelephony) Proxy.newProxyInstance(ITelephony.class.getClassLoader(), new Class[]{ITelephony.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws RemoteException {
                // A null state models a dead phone service; the hook must turn this
                // RemoteException into onError.
                if (_callState == null) {
                    throw new RemoteException("phone service died");
                }
                return _callState;
            }
        }));
    }

    /**
     * Each callback records one fixed word, so the order of the calls can be checked as a single
     * string.
     */
    private TelephonyHook newHook() {
        return new TelephonyHook(_app, new TelephonyHook.ITelephonyListener() {
            @Override public void onError() { _events.add("error"); }
            @Override public void onIdle() { _events.add("idle"); }
            @Override public void onOffHook() { _events.add("offhook"); }
        });
    }

    /**
     * Waits until at least count events have arrived, idling the main looper before each check so
     * that callbacks posted to it get a chance to run.
     */
    private void waitForEvents(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(getMainLooper()).idle();
                return _events.size() >= count;
            }
        });
    }

    @Test
    public void callLogGivesNewestDateAndFirstCallAfterDate() {
        CallLogProvider._given.clear();
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        // The newest of the three dates, 3000, is the last call log record date.
        assertEquals(3000L, PhoneUtils.getLastCallLogRecordDate(_app));
        // For 1500 the expected row is 555-2 at 2000 with duration 20: the first call after the
        // date, which is neither the newest row (555-3) nor 555-1, dated before it.
        PhoneUtils.CallData call = PhoneUtils.getLastIncomingOrOutgoingPhoneNumberRelativeToDate(_app, 1500L);
        assertEquals("555-2", call.getNumber());
        assertEquals(20L, call.getDuration());
        // Two queries, one per helper call, and both cursors closed; a cursor left open fails
        // here.
        assertEquals(2, CallLogProvider._given.size());
        for (Cursor cursor : CallLogProvider._given) {
            assertTrue("cursor closed", cursor.isClosed());
        }
    }

    @Test
    public void telephonyHookReportsOutgoingCallOffHookThenIdle() throws Exception {
        servePhoneService();
        _callState = TelephonyManager.CALL_STATE_IDLE;
        TelephonyHook hook = newHook();
        hook.hook(false);
        hook.unhook();
        hook.hook(false); // hooked again at once: only the new polling thread reports
        // Gives the polling thread time to see the idle state, then drains the main looper so that
        // any callback it posted would show up in _events.
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        assertTrue("idle while dialing is not the end of the call", _events.isEmpty());

        // Off-hook followed by idle must be reported as exactly these two events, in this order.
        _callState = TelephonyManager.CALL_STATE_OFFHOOK;
        waitForEvents(1);
        _callState = TelephonyManager.CALL_STATE_IDLE;
        waitForEvents(2);
        assertEquals("[offhook, idle]", _events.toString());
    }

    @Test
    public void telephonyHookReportsIncomingIdleAtOnceAndServiceFailureAsError() throws Exception {
        servePhoneService();
        _callState = TelephonyManager.CALL_STATE_IDLE;
        // For an incoming call (true) the test expects idle to be reported straight away.
        newHook().hook(true);
        waitForEvents(1);
        assertEquals("[idle]", _events.toString());

        // With the state set to null the proxy throws, and a fresh hook must report error instead
        // of a state.
        _callState = null;
        newHook().hook(true);
        waitForEvents(2);
        assertEquals("[idle, error]", _events.toString());
    }

    @Test
    public void bluetoothConnectedOnlyWithConnectedHeadset() {
        BluetoothHelper helper = BluetoothHelper.getInstance();
        // Before init the helper answers false instead of failing.
        assertFalse("not initialized", helper.isBluetoothConnected());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        // The headset proxy is given to the adapter shadow before init so that init's request for
        // the profile can be answered; idling the looper lets the connection callback run.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        helper.init(_app);
        shadowOf(getMainLooper()).idle();
        assertFalse("no device", helper.isBluetoothConnected());

        // A device added after init is reported as connected without calling init again, so the
        // earlier false answer was not kept.
        shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
        assertTrue(helper.isBluetoothConnected());
        // After the profile service disconnects, the helper reports false even though the device
        // is still listed.
        helper.onServiceDisconnected(BluetoothProfile.HEADSET);
        assertFalse(helper.isBluetoothConnected());
    }

    @Test
    public void analyticsUnconfiguredTracksNothingAndClearsFirstUsage() {
        // With no tracker configured the getter returns null, and trackFirstUsage must still clear
        // FIRST_USAGE; the read defaults to true, so a missing write would fail the assertion.
        assertNull(GAUtils.getTracker(_app));
        GAUtils.trackFirstUsage(_app);
        assertFalse(_app.getSharedPreferences("APP_PREFS", 0).getBoolean("FIRST_USAGE", true));
    }
}
