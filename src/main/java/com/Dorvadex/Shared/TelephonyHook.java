/*
 * Watches the phone's call state for one call, reaching the hidden ITelephony interface through
 * reflection and polling it on a background thread. hook starts polling every 50 ms, reporting
 * off-hook once and idle once to the listener on the main thread. unhook stops polling and
 * suppresses callbacks still queued. Errors, and an outgoing call that doesn't go off-hook within
 * 30 seconds, are reported through onError on the polling thread.
 */
package com.Dorvadex.Shared;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.Dorvadex.Shared.Log.ClassLogger;
import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.Date;

public class TelephonyHook {

    private volatile boolean _isHooked = false;
    private final ClassLogger _logger = new ClassLogger(TelephonyHook.class, "Application");
    /**
     * Receives callbacks: onIdle and onOffHook run on the main thread, onError on the constructing
     * or polling thread.
     */
    private final ITelephonyListener _listener;
    private ITelephony _telephony;
    /**
     * Identifies the current polling thread; an older thread sees a different value and exits its
     * loop.
     */
    private volatile Thread _telephonyPollingThread;
    private final Context _context;
    private final Handler _mainThreadHandler;

    public TelephonyHook(Context context, ITelephonyListener listener) {

        _logger.d("TelephonyHook constructor called");

        _listener = listener;
        // Both fields must be set before getITelephony runs, since it uses the context and may
        // call the listener.
        _context = context;

        // create the handler on the main thread
        _mainThreadHandler = new Handler(Looper.getMainLooper());

        // Null when reflection fails; hook then does nothing.
        _telephony = getITelephony();

        _logger.d("TelephonyHook created");
    }

    /**
     * A second hook while still hooked is ignored. isIncoming makes an idle state end polling
     * immediately, even before off-hook.
     */
    public synchronized void hook(final boolean isIncoming) {

        if (_telephony == null) {
            _logger.w("telephony service cannot be hooked");
            return;
        }

        if (_isHooked) {
            return;
        }

        _isHooked = true;

        _logger.d("Hooked");

        _telephonyPollingThread = new Thread(new Runnable() {

            @Override
            public void run() {
                boolean  keepPolling = true;
                int state;

                boolean offHookReported = false;
                Date startDate = new Date();

                // Polling stops on unhook (or once a newer hook's thread replaces this one), after
                // idle is reported, on timeout or on error.
                while (_isHooked && keepPolling && _telephonyPollingThread == Thread.currentThread()) {
                    try {
                        try {
                            Thread.sleep(50);
                        }
                        catch (Throwable ignore)
                        {}

                        // Any exception from this call ends polling with onError.
                        state = _telephony.getCallState();

                        switch (state) {
                            case TelephonyManager.CALL_STATE_IDLE:
                                // For an outgoing call, idle seen before off-hook is skipped and
                                // polling continues.
                                if (offHookReported || isIncoming) {
                                    // Idle => the other side hung up.
                                    _logger.d("Call State: IDLE");

                                    // run the call on the main thread
                                    _mainThreadHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // we must be sure we are still hooked...
                                            if (_isHooked)
                                                _listener.onIdle();
                                        }
                                    });

                                    keepPolling = false;
                                }

                                break;
                            case TelephonyManager.CALL_STATE_OFFHOOK:

                                // offHookReported limits the off-hook callback to once per hook,
                                // however many polls see that state.
                                if (!offHookReported) {

                                    _logger.d("Call State: OFFHOOK");
                                    offHookReported = true;

                                    // run the call on the main thread
                                    _mainThreadHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // we must be sure we are still hooked...
                                            if (_isHooked)
                                                _listener.onOffHook();
                                        }
                                    });
                                }

                         }

                        // an outgoing call that hasn't gone off-hook within 30 seconds is reported as an error
                        if (!offHookReported &&
                            !isIncoming &&
                            (new Date().getTime()) - startDate.getTime() >= 30000) {
                            // With 50 ms sleeps this is about 600 polls. onError here runs on the
                            // polling thread, not through the handler.
                            _logger.he("Outgoing Call hasn't started after 30");
                            _listener.onError();
                            keepPolling = false;
                        }
                    }
                    catch (Exception ex) {
                        _logger.e("Error querying call state", ex);
                        _listener.onError();
                        keepPolling = false;
                    }
                }
            }
        });

        _telephonyPollingThread.start();
    }

    /**
     * Only clears the flag. The polling thread notices on its next loop pass, within about 50 ms,
     * and callbacks already posted check the flag before calling the listener.
     */
    public synchronized void unhook() {

        if (_isHooked) {
            _isHooked = false;
            _logger.d("Unhooked");
        }
    }

    /**
     * Calls TelephonyManager's non-public getITelephony method via reflection. On failure it logs,
     * calls onError on the caller's thread and returns null.
     */
    private ITelephony getITelephony() {

        ITelephony telephony;

        try {
            TelephonyManager telephonyManager =
                (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
            Class c = Class.forName(telephonyManager.getClass().getName());
            Method m;

            m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            telephony = (ITelephony) m.invoke(telephonyManager);
        }
        catch (Exception ex) {
            _logger.e("Error getting telephony service", ex);
            _listener.onError();
            telephony = null;
        }

        return telephony;
    }

    /**
     * Callbacks that hook delivers for one call.
     */
    public interface ITelephonyListener {

        void onError();

        void onIdle();

        void onOffHook();
    }

}
