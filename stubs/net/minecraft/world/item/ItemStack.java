// Stand-in of Minecraft (see README).
package net.minecraft.world.item;

import java.util.HashMap;
import net.minecraft.core.component.DataComponentType;

/**
 * Only components are held; there is no item or count.
 */
public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack();
    private final HashMap<DataComponentType<?>, Object> components = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(DataComponentType<T> type, T fallback) { return (T) components.getOrDefault(type, fallback); }
    public <T> void set(DataComponentType<T> type, T value) { components.put(type, value); }
}
