// Stand-in of Minecraft (see README).
package net.minecraft.client.multiplayer;

import java.util.*;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/** Blocks live in a map; each column keeps its highest non-air y so that heights stay cheap. */
public class ClientLevel {
    private final ResourceKey dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Long, Integer> tops = new HashMap<>();
    private final List<LivingEntity> entities = new ArrayList<>();
    private final ClientChunkCache chunkSource = new ClientChunkCache();
    private final Set<Long> chunks = new HashSet<>();

    public ClientLevel(ResourceKey dimension) { this.dimension = dimension; }
    private static long column(int x, int z) { return ((long) x << 32) | (z & 0xffffffffL); }
    public ResourceKey dimension() { return dimension; }
    public ClientChunkCache getChunkSource() { return chunkSource; }
    /**
     * Fixed for every dimension; the game takes build limits from the dimension type.
     */
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }
    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, BlockState.AIR); }
    /**
     * The heightmap type is ignored, and every type counts any non-air block, as WORLD_SURFACE
     * does.
     */
    public int getHeight(Heightmap.Types type, int x, int z) { return tops.getOrDefault(column(x, z), getMinBuildHeight() - 1) + 1; }
    public boolean canSeeSky(BlockPos pos) { return getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ()) <= pos.getY() + 1; }
    public void addEntity(LivingEntity entity) { entities.add(entity); }

    public void setBlockAndUpdate(BlockPos pos, BlockState state) {
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        chunks.add(column(x >> 4, z >> 4));
        if (state.isAir()) blocks.remove(pos); else blocks.put(new BlockPos(x, y, z), state);
        int top = getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        if (y > top && !state.isAir()) top = y;
        while (top >= getMinBuildHeight() && getBlockState(new BlockPos(x, top, z)).isAir()) top--;
        tops.put(column(x, z), top);
    }

    public <T extends LivingEntity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return entities.stream().filter(type::isInstance).map(type::cast).filter(e -> e.getBoundingBox().intersects(box) && filter.test(e)).toList();
    }

    public class ClientChunkCache {
        /**
         * Ignores status and load; a chunk exists once a block in it was set.
         */
        public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) { return chunks.contains(column(x, z)) ? new LevelChunk(ClientLevel.this, x, z) : null; }
    }
}
