// Stand-in of Minecraft (see README).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/** The stand-in's one entity class: the game's Entity members that the mod calls live here too. */
public class LivingEntity {
    private final UUID uuid = UUID.randomUUID();
    private final EnumMap<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
    private double x, y, z;
    private float yRot, health = 20;
    public int tickCount;

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    /**
     * No clamp to 0 and max health, unlike the game's setHealth.
     */
    public void setHealth(float health) { this.health = health; }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { items.put(slot, stack); }
    public ItemStack getItemBySlot(EquipmentSlot slot) { return items.getOrDefault(slot, ItemStack.EMPTY); }
    public double getX() { return x; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public BlockPos blockPosition() { return new BlockPos(getBlockX(), getBlockY(), getBlockZ()); }
    public UUID getUUID() { return uuid; }
    public boolean isAlive() { return health > 0; }
    public float getYRot() { return yRot; }
    /**
     * A fixed 0.6 by 1.8 box for every entity; the game sizes it by type.
     */
    public AABB getBoundingBox() { return new AABB(x - .3, y, z - .3, x + .3, y + 1.8, z + .3); }
    public double distanceToSqr(LivingEntity e) { return (x - e.x) * (x - e.x) + (y - e.y) * (y - e.y) + (z - e.z) * (z - e.z); }
}
