/*
 * Stand-in for the Xposed framework API (a host program these machines lack): read-only access from
 * a hooked app to another package's preference file, shared_prefs/<name>.xml in that package's data
 * folder. Under Robolectric the running application is that package, so its own data folder is used.
 */
package de.robv.android.xposed;

import android.app.ActivityThread;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;

import com.android.internal.util.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class XSharedPreferences implements SharedPreferences {
    private final File _file;
    private Map<String, ?> _map = new HashMap<String, Object>();

    public XSharedPreferences(String packageName, String prefFileName) {
        Application current = ActivityThread.currentApplication();
        File dataDir = (current != null && packageName.equals(current.getPackageName()))
                ? current.getDataDir()
                : new File(Environment.getDataDirectory(), "data/" + packageName);
        _file = new File(dataDir, "shared_prefs/" + prefFileName + ".xml");
        reload();
    }

    public File getFile() {
        return _file;
    }

    public boolean makeWorldReadable() {
        return _file.exists() && _file.setReadable(true, false);
    }

    /** Reads the file again; a missing or unreadable file reads as empty. */
    @SuppressWarnings("unchecked")
    public synchronized void reload() {
        // The Xposed API's reload reads the file again only when it has changed on disk; this one
        // always reads it again, at once, on the calling thread.
        Map<String, ?> map = new HashMap<String, Object>();
        if (_file.canRead()) {
            try (FileInputStream in = new FileInputStream(_file)) {
                map = XmlUtils.readMapXml(in);
            } catch (Exception e) {
                XposedBridge.log("Cannot read " + _file + ": " + e);
            }
        }
        _map = map;
    }

    @Override
    public synchronized Map<String, ?> getAll() {
        return new HashMap<String, Object>(_map);
    }

    @Override
    public synchronized String getString(String key, String defValue) {
        Object v = _map.get(key);
        return v != null ? (String) v : defValue;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized Set<String> getStringSet(String key, Set<String> defValues) {
        Object v = _map.get(key);
        return v != null ? (Set<String>) v : defValues;
    }

    @Override
    public synchronized int getInt(String key, int defValue) {
        Object v = _map.get(key);
        return v != null ? (Integer) v : defValue;
    }

    @Override
    public synchronized long getLong(String key, long defValue) {
        Object v = _map.get(key);
        return v != null ? (Long) v : defValue;
    }

    @Override
    public synchronized float getFloat(String key, float defValue) {
        Object v = _map.get(key);
        return v != null ? (Float) v : defValue;
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defValue) {
        Object v = _map.get(key);
        return v != null ? (Boolean) v : defValue;
    }

    @Override
    public synchronized boolean contains(String key) {
        return _map.containsKey(key);
    }

    /** Read-only: hooked apps may not write another package's settings. */
    @Override
    public Editor edit() {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException("read-only");
    }
}
