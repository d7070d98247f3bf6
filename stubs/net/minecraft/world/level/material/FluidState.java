// Stand-in of Minecraft (see README).
package net.minecraft.world.level.material;

public record FluidState(boolean isEmpty) {}
