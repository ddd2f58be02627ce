/*
 * Stand-in for com.tencent.mmkv.MMKV (the served library needs its Android native code, which can't
 * load on this JVM). A small working key-value store: each instance keeps its typed values in one
 * file, <root>/<id>.kv, under the directory given to initialize(), and writes it on every change.
 * Only the members the app calls.
 */
package com.tencent.mmkv;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps each instance's typed values in a map and rewrites the whole file <root>/<id>.kv on every
 * change through save. Unlike MMKV's own memory-mapped files, the file has this stub's own format,
 * and load reads it back only when the instance is made, leaving it empty on a read error.
 * Instances are cached per id in a static map, which initialize clears when the root changes. The
 * SharedPreferences and Editor calls route to encode and decode, and edit returns the same object.
 */
public class MMKV implements SharedPreferences, SharedPreferences.Editor {

    public static final int SINGLE_PROCESS_MODE = 1 << 0;

    /** Loads the native library; the stand-in has none to load. */
    public interface LibLoader {
        void loadLibrary(String libName);
    }

    private static String rootDir;
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final File file;
    private final Map<String, Object> values = new HashMap<>();

    private MMKV(File file) {
        this.file = file;
        load();
    }

    /**
     * The loader and log level are ignored here, whereas MMKV uses the loader to load its native
     * library.
     */
    public static String initialize(String rootDir, LibLoader loader, MMKVLogLevel logLevel) {
        new File(rootDir).mkdirs();
        synchronized (instances) {
            if (!rootDir.equals(MMKV.rootDir)) {
                instances.clear();
            }
            MMKV.rootDir = rootDir;
        }
        return rootDir;
    }

    /**
     * The mode is ignored, so every instance acts as single-process, unlike MMKV, which honours
     * the mode, for example for multi-process access.
     */
    public static MMKV mmkvWithID(String mmapID, int mode) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        synchronized (instances) {
            MMKV kv = instances.get(mmapID);
            if (kv == null) {
                kv = new MMKV(new File(rootDir, mmapID + ".kv"));
                instances.put(mmapID, kv);
            }
            return kv;
        }
    }

    /** Copies every entry of the preferences in; answers how many were taken. */
    public int importFromSharedPreferences(SharedPreferences preferences) {
        Map<String, ?> all = preferences.getAll();
        synchronized (values) {
            for (Map.Entry<String, ?> e : all.entrySet()) {
                if (e.getValue() != null) {
                    values.put(e.getKey(), e.getValue());
                }
            }
        }
        save();
        return all.size();
    }

    public boolean encode(String key, boolean value) { return put(key, value); }
    public boolean encode(String key, int value) { return put(key, value); }
    public boolean encode(String key, long value) { return put(key, value); }
    public boolean encode(String key, float value) { return put(key, value); }
    public boolean encode(String key, double value) { return put(key, value); }
    public boolean encode(String key, String value) { return put(key, value); }
    public boolean encode(String key, byte[] value) { return put(key, value); }
    public boolean encode(String key, Set<String> value) { return put(key, value == null ? null : new HashSet<>(value)); }

    public boolean encode(String key, Parcelable value) {
        if (value == null) {
            return put(key, null);
        }
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            return put(key, parcel.marshall());
        } finally {
            parcel.recycle();
        }
    }

    public boolean decodeBool(String key) { return decodeBool(key, false); }
    public boolean decodeBool(String key, boolean defaultValue) { return get(key, Boolean.class, defaultValue); }
    public int decodeInt(String key) { return decodeInt(key, 0); }
    public int decodeInt(String key, int defaultValue) { return get(key, Integer.class, defaultValue); }
    public long decodeLong(String key) { return decodeLong(key, 0L); }
    public long decodeLong(String key, long defaultValue) { return get(key, Long.class, defaultValue); }
    public float decodeFloat(String key) { return decodeFloat(key, 0f); }
    public float decodeFloat(String key, float defaultValue) { return get(key, Float.class, defaultValue); }
    public double decodeDouble(String key) { return decodeDouble(key, 0d); }
    public double decodeDouble(String key, double defaultValue) { return get(key, Double.class, defaultValue); }
    public String decodeString(String key) { return decodeString(key, null); }
    public String decodeString(String key, String defaultValue) { return get(key, String.class, defaultValue); }
    public byte[] decodeBytes(String key) { return decodeBytes(key, null); }
    public byte[] decodeBytes(String key, byte[] defaultValue) { return get(key, byte[].class, defaultValue); }

    @SuppressWarnings("unchecked")
    public Set<String> decodeStringSet(String key, Set<String> defaultValue) {
        return get(key, Set.class, defaultValue);
    }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T decodeParcelable(String key, Class<T> tClass) {
        byte[] bytes = decodeBytes(key);
        if (bytes == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            Parcelable.Creator<T> creator = (Parcelable.Creator<T>) tClass.getField("CREATOR").get(null);
            return creator.createFromParcel(parcel);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(tClass + " has no CREATOR", e);
        } finally {
            parcel.recycle();
        }
    }

    public boolean containsKey(String key) {
        synchronized (values) {
            return values.containsKey(key);
        }
    }

    public void removeValueForKey(String key) {
        put(key, null);
    }

    public void clearAll() {
        synchronized (values) {
            values.clear();
        }
        save();
    }

    // SharedPreferences

    @Override
    public Map<String, ?> getAll() {
        // Returns a copy of all entries, unlike MMKV, which throws UnsupportedOperationException
        // from getAll.
        synchronized (values) {
            return new HashMap<>(values);
        }
    }

    @Override public String getString(String key, String defValue) { return decodeString(key, defValue); }
    @Override public Set<String> getStringSet(String key, Set<String> defValues) { return decodeStringSet(key, defValues); }
    @Override public int getInt(String key, int defValue) { return decodeInt(key, defValue); }
    @Override public long getLong(String key, long defValue) { return decodeLong(key, defValue); }
    @Override public float getFloat(String key, float defValue) { return decodeFloat(key, defValue); }
    @Override public boolean getBoolean(String key, boolean defValue) { return decodeBool(key, defValue); }
    @Override public boolean contains(String key) { return containsKey(key); }
    @Override public Editor edit() { return this; }
    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) { }
    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) { }

    // SharedPreferences.Editor: every change is written at once

    @Override public Editor putString(String key, String value) { encode(key, value); return this; }
    @Override public Editor putStringSet(String key, Set<String> values) { encode(key, values); return this; }
    @Override public Editor putInt(String key, int value) { encode(key, value); return this; }
    @Override public Editor putLong(String key, long value) { encode(key, value); return this; }
    @Override public Editor putFloat(String key, float value) { encode(key, value); return this; }
    @Override public Editor putBoolean(String key, boolean value) { encode(key, value); return this; }
    @Override public Editor remove(String key) { removeValueForKey(key); return this; }
    @Override public Editor clear() { clearAll(); return this; }
    @Override public boolean commit() { return true; }
    @Override public void apply() { }

    private boolean put(String key, Object value) {
        synchronized (values) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }
        return save();
    }

    private <T> T get(String key, Class<T> type, T defaultValue) {
        synchronized (values) {
            Object value = values.get(key);
            return type.isInstance(value) ? type.cast(value) : defaultValue;
        }
    }

    // The file: a count, then per entry the key, a type letter and the value.

    private void load() {
        if (!file.exists()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                String key = in.readUTF();
                char type = in.readChar();
                Object value;
                switch (type) {
                    case 'Z': value = in.readBoolean(); break;
                    case 'I': value = in.readInt(); break;
                    case 'J': value = in.readLong(); break;
                    case 'F': value = in.readFloat(); break;
                    case 'D': value = in.readDouble(); break;
                    case 'S': value = readString(in); break;
                    case 'B': value = readBytes(in); break;
                    default: {
                        Set<String> set = new HashSet<>();
                        for (int k = in.readInt(); k > 0; k--) {
                            set.add(readString(in));
                        }
                        value = set;
                    }
                }
                values.put(key, value);
            }
        } catch (IOException e) {
            values.clear();
        }
    }

    private boolean save() {
        Map<String, Object> copy;
        synchronized (values) {
            copy = new HashMap<>(values);
        }
        synchronized (file) {
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
                out.writeInt(copy.size());
                for (Map.Entry<String, Object> e : copy.entrySet()) {
                    out.writeUTF(e.getKey());
                    Object v = e.getValue();
                    if (v instanceof Boolean) { out.writeChar('Z'); out.writeBoolean((Boolean) v); }
                    else if (v instanceof Integer) { out.writeChar('I'); out.writeInt((Integer) v); }
                    else if (v instanceof Long) { out.writeChar('J'); out.writeLong((Long) v); }
                    else if (v instanceof Float) { out.writeChar('F'); out.writeFloat((Float) v); }
                    else if (v instanceof Double) { out.writeChar('D'); out.writeDouble((Double) v); }
                    else if (v instanceof String) { out.writeChar('S'); writeString(out, (String) v); }
                    else if (v instanceof byte[]) { out.writeChar('B'); out.writeInt(((byte[]) v).length); out.write((byte[]) v); }
                    else {
                        out.writeChar('T');
                        Set<?> set = (Set<?>) v;
                        out.writeInt(set.size());
                        for (Object s : set) {
                            writeString(out, (String) s);
                        }
                    }
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    // writeUTF is limited to 64 KB; long texts (JSON) go as counted UTF-8 bytes
    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    private static String readString(DataInputStream in) throws IOException {
        return new String(readBytes(in), java.nio.charset.StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }
}
