// Stand-in of Minecraft (see README).
package net.minecraft.world.phys.shapes;

public record VoxelShape(boolean isEmpty) {}
