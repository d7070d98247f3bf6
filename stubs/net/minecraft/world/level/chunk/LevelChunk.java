// Stand-in of Minecraft (see README).
package net.minecraft.world.level.chunk;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.levelgen.Heightmap;

public record LevelChunk(ClientLevel level, int chunkX, int chunkZ) {
    /** The low 4 bits of x and z count; the result is the highest non-air block's y itself. */
    public int getHeight(Heightmap.Types type, int x, int z) { return level.getHeight(type, chunkX << 4 | x & 15, chunkZ << 4 | z & 15) - 1; }
}
