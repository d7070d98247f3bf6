// Stand-in of Minecraft (see README).
package net.minecraft.nbt;

import java.util.HashMap;

/** Absent or mistyped values read as "", 0, an empty array or an empty list. */
public class CompoundTag implements Tag {
    private final HashMap<String, Object> values = new HashMap<>();

    private <T> T get(String key, Class<T> type, T fallback) { return type.isInstance(values.get(key)) ? type.cast(values.get(key)) : fallback; }
    public void putString(String key, String value) { values.put(key, value); }
    public void putInt(String key, int value) { values.put(key, value); }
    public void putIntArray(String key, int[] value) { values.put(key, value); }
    public void putLongArray(String key, long[] value) { values.put(key, value); }
    public void put(String key, Tag value) { values.put(key, value); }
    public String getString(String key) { return get(key, String.class, ""); }
    public int getInt(String key) { return get(key, Integer.class, 0); }
    public int[] getIntArray(String key) { return get(key, int[].class, new int[0]); }
    public long[] getLongArray(String key) { return get(key, long[].class, new long[0]); }
    /**
     * Ignores the element type, which the game checks.
     */
    public ListTag getList(String key, int type) { return get(key, ListTag.class, new ListTag()); }
    /**
     * Shallow, unlike the game's deep copy: nested tags and arrays are shared.
     */
    public CompoundTag copy() {
        var copy = new CompoundTag();
        copy.values.putAll(values);
        return copy;
    }
}
