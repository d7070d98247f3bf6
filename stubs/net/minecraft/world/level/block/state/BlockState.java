// Stand-in of Minecraft (see README).
package net.minecraft.world.level.block.state;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The host's part makes each block it needs from these properties. */
public record BlockState(int color, boolean collides, boolean opaque, boolean fluid, TagKey tag) {
    public static final BlockState AIR = new BlockState(0, false, false, false, null);

    /**
     * One tag per state here; Minecraft blocks can carry many tags.
     */
    public boolean is(TagKey key) { return key.equals(tag); }
    public boolean isAir() { return equals(AIR); }
    public VoxelShape getCollisionShape(ClientLevel level, BlockPos pos) { return new VoxelShape(!collides); }
    public boolean isSolidRender(ClientLevel level, BlockPos pos) { return opaque; }
    public MapColor getMapColor(ClientLevel level, BlockPos pos) { return new MapColor(color); }
    public FluidState getFluidState() { return new FluidState(!fluid); }
}
