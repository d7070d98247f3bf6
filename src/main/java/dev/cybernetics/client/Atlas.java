/*
 * Builds and draws a client-side map of the terrain the local player has explored. tick samples
 * block colours in columns around a scan origin, nearest first. It shades each sample by height
 * (surface) or by floor depth (cave layers) and stores it in MAPS under a dimension-and-layer key,
 * bumping revision whenever a pixel changes. Maps and marks belong to one world-and-player
 * identity, which is loaded from a compressed NBT file and saved to it on a background thread.
 * draw paints a layer through one reused dynamic texture, rebuilt only when the view or revision
 * changes, then overlays the player arrow, nearby entities and marks by tier. disconnect releases
 * the texture and clears the state.
 */
package dev.cybernetics.client;

import dev.cybernetics.ClientFeatures;
import dev.cybernetics.Cybernetics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;

public final class Atlas {
    /**
     * Per-layer pixel cap: tick trims each layer to this size and load truncates each stored layer
     * to it.
     */
    private static final int MAP_LIMIT = 262144;
    /**
     * Heights tried by caveFloor around the scan height, nearest first, alternating one below then
     * one above, out to four blocks.
     */
    private static final int[] CAVE_OFFSETS = {0, -1, 1, -2, 2, -3, 3, -4, 4};
    /**
     * All 193 × 193 = 37249 columns within 96 blocks of the origin, sorted by squared distance.
     * The cursor therefore walks outward: (0,0) comes first, then the four columns at distance 1.
     */
    private static final List<BlockPos> OFFSETS = offsets();
    private static List<BlockPos> offsets() {
        ArrayList<BlockPos> list = new ArrayList<>();
        for (int x = -96; x <= 96; x++) for (int z = -96; z <= 96; z++) list.add(new BlockPos(x, 0, z));
        list.sort(Comparator.comparingInt(p -> p.getX() * p.getX() + p.getZ() * p.getZ()));
        return list;
    }

    public static boolean visible = true;
    private static String identity = "", scanKey = "";
    /**
     * cursor indexes OFFSETS and restarts at 0 whenever the scan origin is reset; ticks counts the
     * tick calls that get past the tier check, for periodic saving.
     */
    private static int cursor, ticks, originX, originZ, originY;
    private static boolean recordedDeath;
    /**
     * Raised whenever a tick changes any stored pixel; drawTerrain compares it with
     * terrainRevision to know when to redraw.
     */
    private static long revision;
    private static java.nio.file.Path file;

    public record Mark(String name, String dimension, int x, int y, int z) {}

    /**
     * Capped at 128 entries, both in tick and in load.
     */
    public static final List<Mark> MARKS = new ArrayList<>();
    // Access order keeps the layer used longest ago first, so it is the one evicted past 32 layers.
    public static final LinkedHashMap<String, LinkedHashMap<Long, Integer>> MAPS = new LinkedHashMap<>(16, 0.75f, true);

    /**
     * 0 when the map feature is off; otherwise the level reported for the "map" item worn on the
     * head. Tier 2 enables marks, tier 3 cave layers and tier 4 entity markers.
     */
    public static int tier() { return ClientFeatures.map() ? Cybernetics.worn(Minecraft.getInstance().player, EquipmentSlot.HEAD, "map") : 0; }
    public static String dimension() { return Minecraft.getInstance().level.dimension().location().toString(); }
    /**
     * Cave layers are 8-block bands, e.g. y = -13 gives floorDiv(-13, 8) = -2, so "cave:-2"; y = 7
     * gives "cave:0".
     */
    public static String layer() {
        var mc = Minecraft.getInstance();
        return tier() >= 3 && underground() ? "cave:" + Math.floorDiv(mc.player.getBlockY(), 8) : "surface";
    }

    /**
     * Scans upward from two blocks above the feet to the WORLD_SURFACE height. It returns true at
     * the first block that has collision and a solid render and is neither air, leaves nor a log,
     * so standing under a tree canopy still counts as surface.
     */
    public static boolean underground() {
        var mc = Minecraft.getInstance();
        BlockPos column = mc.player.blockPosition();
        int top = mc.level.getHeight(Heightmap.Types.WORLD_SURFACE, column.getX(), column.getZ());
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = column.getY() + 2; y < top; y++) {
            pos.set(column.getX(), y, column.getZ());
            BlockState state = mc.level.getBlockState(pos);
            if (!state.is(net.minecraft.tags.BlockTags.LEAVES)
                    && !state.is(net.minecraft.tags.BlockTags.LOGS)
                    && !state.isAir()
                    && !state.getCollisionShape(mc.level, pos).isEmpty()
                    && state.isSolidRender(mc.level, pos)) return true;
        }
        return false;
    }

    public static String key() { return dimension() + "|" + layer(); }
    /**
     * Packs x into the high 32 bits and z into the low 32; the mask stops a negative z from
     * sign-extending over x, e.g. x = 1, z = -1 gives 0x00000001FFFFFFFF.
     */
    public static long pos(int x, int z) { return ((long) x << 32) | (z & 0xffffffffL); }
    public static void tick() {
        var mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        // Identifies the world by the singleplayer save folder, or else by the server address.
        String world = mc.getSingleplayerServer() != null
                ? mc.getSingleplayerServer().getWorldPath(LevelResource.ROOT).toAbsolutePath().toString()
                : mc.getCurrentServer() != null ? mc.getCurrentServer().ip : "unknown";
        String id = world + "|" + mc.player.getUUID();
        // On an identity change, the old data is saved before being cleared; the new archive name
        // is a name-based UUID of the identity string, and load then fills MAPS and MARKS from it.
        if (!identity.equals(id)) {
            save();
            MAPS.clear();
            MARKS.clear();
            identity = id;
            file = mc.gameDirectory.toPath().resolve("cybernetics-maps").resolve(java.util.UUID.nameUUIDFromBytes(id.getBytes(java.nio.charset.StandardCharsets.UTF_8)) + ".nbt");
            load();
        }
        // recordedDeath makes the death mark once per death and is reset as soon as the player is
        // alive again. Any older "Last death" is removed first, so at most one exists; it is
        // skipped if 128 marks remain even after that removal.
        if (mc.player.isAlive()) recordedDeath = false;
        else if (!recordedDeath && Cybernetics.level(mc.player.getItemBySlot(EquipmentSlot.HEAD), "map") >= 2 && ClientFeatures.map()) {
            recordedDeath = true;
            MARKS.removeIf(mark -> mark.name().equals("Last death"));
            if (MARKS.size() < 128) {
                MARKS.add(new Mark("Last death", dimension(), mc.player.getBlockX(), mc.player.getBlockY(), mc.player.getBlockZ()));
                save();
            }
        }
        // The death handling above runs even at tier 0, since it checks the head item's level
        // directly.
        if (tier() == 0) return;
        String activeLayer = layer();
        String activeKey = dimension() + "|" + activeLayer;
        // computeIfAbsent also marks this layer as most recently accessed in the access-ordered
        // MAPS.
        var map = MAPS.computeIfAbsent(activeKey, k -> new LinkedHashMap<>());
        boolean cave = activeLayer.startsWith("cave:");
        int px = mc.player.getBlockX(), pz = mc.player.getBlockZ(), py = mc.player.getBlockY();
        // The scan restarts from the nearest ring when the layer changes, when the player moves 24
        // or more blocks on x or z, or, in a cave layer, when they move 2 or more blocks
        // vertically.
        if (!scanKey.equals(activeKey) || Math.abs(px - originX) >= 24 || Math.abs(pz - originZ) >= 24
                || (cave && Math.abs(py - originY) >= 2)) {
            scanKey = activeKey;
            originX = px;
            originZ = pz;
            originY = py;
            cursor = 0;
        }
        var sample = new BlockPos.MutableBlockPos();
        boolean changed = false;
        // 768 samples per tick cover all 37249 offsets in about 49 ticks on the surface; 256 per
        // tick in caves takes about 146. The cursor wraps modulo the list size.
        for (int n = 0; n < (cave ? 256 : 768); n++) {
            BlockPos offset = OFFSETS.get(cursor);
            cursor = (cursor + 1) % OFFSETS.size();
            int x = originX + offset.getX(), z = originZ + offset.getZ();
            // Passing false only returns chunks that are already loaded at FULL status; unloaded
            // columns are skipped without loading them.
            var chunk = mc.level.getChunkSource().getChunk(x >> 4, z >> 4, ChunkStatus.FULL, false);
            if (chunk == null) continue;
            int y = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x & 15, z & 15);
            int brightness = 2;
            if (cave) {
                int floor = caveFloor(mc.level, x, z, originY, sample);
                // With no standable floor nearby, a solid-rendering block exactly at the scan
                // height is drawn dark instead; a scan height outside the build range, or a
                // non-solid block there, leaves the column unsampled.
                if (floor == Integer.MIN_VALUE) {
                    if (originY < mc.level.getMinBuildHeight() || originY >= mc.level.getMaxBuildHeight()
                            || !mc.level.getBlockState(sample.set(x, originY, z)).isSolidRender(mc.level, sample)) continue;
                    y = originY;
                    brightness = 1;
                } else {
                    y = floor;
                    // Floors more than one block below the scan height are dimmed, e.g. with
                    // originY = 20, a floor at 18 gets 1 and a floor at 19 gets 2.
                    brightness = y < originY - 1 ? 1 : 2;
                }
            }
            else if ((z & 15) > 0) {
                int north = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x & 15, (z - 1) & 15);
                brightness = y > north ? 3 : y < north ? 1 : 2;
            }
            var color = mc.level.getBlockState(sample.set(x, y, z)).getMapColor(mc.level, sample);
            // A map colour of 0 is not stored, so the pixel stays blank.
            if (color.col == 0) continue;
            // Brightness 3, 2 and 1 scale each channel by 255, 220 and 165 out of 255, e.g. a
            // channel of 200 at 220 becomes 200 * 220 / 255 = 172.
            int q = brightness == 3 ? 255 : brightness == 2 ? 220 : brightness == 1 ? 165 : 135;
            int rgb = color.col;
            // Alpha is forced to opaque and the result is ARGB.
            int shaded = 0xff000000 | (((rgb >> 16) & 255) * q / 255) << 16 | (((rgb >> 8) & 255) * q / 255) << 8 | ((rgb & 255) * q / 255);
            Integer old = map.put(pos(x, z), shaded);
            if (old == null || old != shaded) changed = true;
        }
        // After the revision bump, the layer is trimmed to MAP_LIMIT by dropping its
        // earliest-inserted pixels (re-putting an existing key keeps its place), and MAPS is
        // trimmed to 32 layers by dropping the least recently accessed.
        if (changed) ++revision;
        while (map.size() > MAP_LIMIT) map.remove(map.keySet().iterator().next());
        while (MAPS.size() > 32) MAPS.remove(MAPS.keySet().iterator().next());
        // Saves every 2400 calls that reach this point.
        if (++ticks % 2400 == 0) save();
    }

    /**
     * For each offset, feet must lie strictly above the minimum build height and feet + 1 below
     * the maximum. Both blocks must be collision-free, and the block below must have collision or
     * hold fluid. The result is that lower block's y. Example: y = 20 with air at 20 and 21 and
     * stone at 19 returns 19 on the first offset.
     */
    static int caveFloor(net.minecraft.client.multiplayer.ClientLevel level, int x, int z, int y, BlockPos.MutableBlockPos pos) {
        for (int offset : CAVE_OFFSETS) {
            int feet = y + offset;
            if (feet <= level.getMinBuildHeight() || feet + 1 >= level.getMaxBuildHeight()) continue;
            BlockState state = level.getBlockState(pos.set(x, feet, z));
            if (!state.getCollisionShape(level, pos).isEmpty()) continue;
            state = level.getBlockState(pos.set(x, feet + 1, z));
            if (!state.getCollisionShape(level, pos).isEmpty()) continue;
            state = level.getBlockState(pos.set(x, feet - 1, z));
            if (state.getCollisionShape(level, pos).isEmpty() && state.getFluidState().isEmpty()) continue;
            return feet - 1;
        }
        return Integer.MIN_VALUE;
    }
    /**
     * The texture is released even when no identity is loaded; the rest is saved and reset only
     * when one is. markerTick = -100 forces an entity refresh on the next draw.
     */
    public static void disconnect() {
        if (terrainId != null) {
            Minecraft.getInstance().getTextureManager().release(terrainId);
            terrainTexture = null;
            terrainId = null;
            viewport = "";
        }
        if (identity.isEmpty()) return;
        save();
        identity = "";
        scanKey = "";
        recordedDeath = false;
        MAPS.clear();
        MARKS.clear();
        markers = List.of();
        markerTick = -100;
        file = null;
    }

    /**
     * One daemon thread runs writes in submission order, so a later save lands after an earlier
     * one, and it does not keep the JVM alive.
     */
    private static final java.util.concurrent.ExecutorService WRITER = java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Cybernetics map saves");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * The NBT snapshot is built on the calling thread; only the file write happens on WRITER.
     * Positions and colours are parallel arrays in each layer's iteration order.
     */
    public static void save() {
        if (file == null) return;
        var root = new net.minecraft.nbt.CompoundTag();
        var list = new net.minecraft.nbt.ListTag();
        for (var entry : MAPS.entrySet()) {
            var c = new net.minecraft.nbt.CompoundTag();
            c.putString("key", entry.getKey());
            long[] positions = new long[entry.getValue().size()];
            int[] colors = new int[positions.length];
            int i = 0;
            for (var pixel : entry.getValue().entrySet()) { positions[i] = pixel.getKey(); colors[i++] = pixel.getValue(); }
            c.putLongArray("positions", positions);
            c.putIntArray("colors", colors);
            list.add(c);
        }
        root.put("maps", list);
        var marks = new net.minecraft.nbt.ListTag();
        for (var mark : MARKS) {
            var c = new net.minecraft.nbt.CompoundTag();
            c.putString("name", mark.name());
            c.putString("dimension", mark.dimension());
            c.putInt("x", mark.x());
            c.putInt("y", mark.y());
            c.putInt("z", mark.z());
            marks.add(c);
        }
        root.put("waypoints", marks);
        // Captured so that a later identity change cannot redirect a write that is still pending.
        var destination = file;
        WRITER.execute(() -> writeArchive(root, destination));
    }

    /**
     * Writes a sibling .tmp file and then moves it over the archive, so a failed write leaves the
     * previous file in place; errors are only logged.
     */
    private static void writeArchive(net.minecraft.nbt.CompoundTag root, java.nio.file.Path destination) {
        try {
            java.nio.file.Files.createDirectories(destination.getParent());
            var temp = destination.resolveSibling(destination.getFileName() + ".tmp");
            net.minecraft.nbt.NbtIo.writeCompressed(root, temp);
            java.nio.file.Files.move(temp, destination, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            org.slf4j.LoggerFactory.getLogger("Cybernetics").warn("Could not save map archive", e);
        }
    }
    /**
     * Arrays are paired by index up to the shorter one and MAP_LIMIT; layers past 32 and waypoints
     * past 128 are dropped. On an exception, whatever was read before it stays loaded.
     */
    private static void load() {
        if (file == null || !java.nio.file.Files.isRegularFile(file)) return;
        try {
            // Reading is capped at 96 MiB of NBT.
            var root = net.minecraft.nbt.NbtIo.readCompressed(file, net.minecraft.nbt.NbtAccounter.create(96L * 1024 * 1024));
            for (var item : root.getList("maps", net.minecraft.nbt.Tag.TAG_COMPOUND)) {
                var c = (net.minecraft.nbt.CompoundTag) item;
                var map = new LinkedHashMap<Long, Integer>();
                long[] positions = c.getLongArray("positions");
                int[] colors = c.getIntArray("colors");
                for (int i = 0; i < Math.min(MAP_LIMIT, Math.min(positions.length, colors.length)); i++) map.put(positions[i], colors[i]);
                if (MAPS.size() < 32) MAPS.put(c.getString("key"), map);
            }
            for (var item : root.getList("waypoints", net.minecraft.nbt.Tag.TAG_COMPOUND)) {
                if (MARKS.size() >= 128) return;
                var c = (net.minecraft.nbt.CompoundTag) item;
                MARKS.add(new Mark(c.getString("name"), c.getString("dimension"), c.getInt("x"), c.getInt("y"), c.getInt("z")));
            }
        } catch (Exception e) { org.slf4j.LoggerFactory.getLogger("Cybernetics").warn("Could not load map archive", e); }
    }
    private static DynamicTexture terrainTexture;
    private static ResourceLocation terrainId;
    /**
     * Describes the last view drawn into the texture; an empty value forces a redraw.
     */
    private static String viewport = "";
    private static long terrainRevision = -1L;

    /**
     * Scale 0 is a half zoom, where each texel spans 2 blocks and the centre snaps to even
     * coordinates. Otherwise each texel is one block drawn scale pixels wide. The texture size is
     * rounded up: w = 100 at scale 3 gives tw = 34 and a 102-pixel raster, centred one pixel
     * outside the area and clipped by the scissor.
     */
    private static void drawTerrain(GuiGraphics g, String key, int x, int y, int w, int h, int cx, int cz, int scale) {
        var mc = Minecraft.getInstance();
        int stride = scale == 0 ? 2 : 1;
        if (stride == 2) {
            cx = Math.floorDiv(cx, 2) * 2;
            cz = Math.floorDiv(cz, 2) * 2;
        }
        int pixelsPerSample = Math.max(1, scale);
        int tw = Math.max(1, (w + pixelsPerSample - 1) / pixelsPerSample);
        int th = Math.max(1, (h + pixelsPerSample - 1) / pixelsPerSample);
        String view = key + ":" + cx + ":" + cz + ":" + w + ":" + h + ":" + scale;
        // The texture is recreated only when its required size changes, releasing the old
        // registration first.
        if (terrainTexture == null || terrainTexture.getPixels().getWidth() != tw || terrainTexture.getPixels().getHeight() != th) {
            if (terrainId != null) mc.getTextureManager().release(terrainId);
            terrainTexture = new DynamicTexture(tw, th, true);
            terrainId = mc.getTextureManager().register("cybernetics_atlas", terrainTexture);
            viewport = "";
        }
        // Texels are rewritten only when the view description or the map revision differs from the
        // last upload.
        if (!viewport.equals(view) || terrainRevision != revision) {
            var pixels = terrainTexture.getPixels();
            var map = MAPS.get(key);
            for (int yy = 0; yy < th; yy++) {
                for (int xx = 0; xx < tw; xx++) {
                    // Texel xx maps to block cx + (xx - tw/2) * stride; blocks with no stored
                    // pixel become 0, fully transparent.
                    int bx = cx + (xx - tw / 2) * stride, bz = cz + (yy - th / 2) * stride;
                    int argb = map == null ? 0 : map.getOrDefault(pos(bx, bz), 0);
                    // swap red and blue: the texture stores pixels as ABGR
                    int abgr = (argb & 0xff00ff00) | ((argb >> 16) & 0xff) | ((argb & 0xff) << 16);
                    pixels.setPixelRGBA(xx, yy, abgr);
                }
            }
            terrainTexture.upload();
            viewport = view;
            terrainRevision = revision;
        }
        int rasterWidth = tw * pixelsPerSample;
        int rasterHeight = th * pixelsPerSample;
        g.enableScissor(x, y, x + w, y + h);
        try {
            g.blit(terrainId, x + (w - rasterWidth) / 2, y + (h - rasterHeight) / 2, rasterWidth, rasterHeight,
                    0.0F, 0.0F, tw, th, tw, th);
        } finally { g.disableScissor(); }
    }
    private static int markerTick = -100;
    private static List<LivingEntity> markers = List.of();

    /**
     * factor is screen pixels per block, 0.5 at scale 0. The player arrow, entities and marks are
     * drawn only when the key's dimension matches, and only inside the drawing area.
     */
    public static void draw(GuiGraphics g, String key, int x, int y, int w, int h, int cx, int cz, int scale) {
        g.fill(x - 2, y - 2, x + w + 2, y + h + 2, 0xdd241d2c);
        drawTerrain(g, key, x, y, w, h, cx, cz, scale);
        double factor = scale == 0 ? .5 : scale;
        var mc = Minecraft.getInstance();
        if (key.startsWith(dimension() + "|")) {
            // E.g. the player 10 blocks east of cx at scale 2 sits 20 pixels right of the centre.
            int px = x + w / 2 + (int) ((mc.player.getBlockX() - cx) * factor), pz = y + h / 2 + (int) ((mc.player.getBlockZ() - cz) * factor);
            if (px >= x && px < x + w && pz >= y && pz < y + h) {
                g.pose().pushPose();
                g.pose().translate(px, pz, 0);
                // The arrow is rotated by yaw + 180 degrees so it points in the player's facing
                // direction.
                g.pose().mulPose(com.mojang.math.Axis.ZP.rotationDegrees(mc.player.getYRot() + 180f));
                // dark outline
                g.fill(-1, -4, 2, -3, 0xff22202d);
                g.fill(-2, -3, 3, 2, 0xff22202d);
                g.fill(-3, 0, 4, 2, 0xff22202d);
                // bright fill
                g.fill(0, -3, 1, -2, 0xffffee81);
                g.fill(-1, -2, 2, 0, 0xffffee81);
                g.fill(-2, 0, 3, 1, 0xffffee81);
                g.pose().popPose();
            }
        }
        // Nearby living entities, refreshed every 5 ticks and capped at the 128 closest.
        if (tier() >= 4 && key.startsWith(dimension() + "|")) {
            // Refreshes when 5 ticks have passed, or when tickCount has dropped below the stored
            // value, as it does for a fresh player entity.
            if (mc.player.tickCount - markerTick >= 5 || mc.player.tickCount < markerTick) {
                markerTick = mc.player.tickCount;
                markers = mc.level.getEntitiesOfClass(LivingEntity.class, mc.player.getBoundingBox().inflate(64), e -> e != mc.player && e.isAlive())
                        .stream().sorted(Comparator.comparingDouble(mc.player::distanceToSqr)).limit(128).toList();
            }
            for (LivingEntity entity : markers) {
                boolean hostile = entity instanceof net.minecraft.world.entity.monster.Enemy;
                boolean player = entity instanceof net.minecraft.world.entity.player.Player;
                // Hostiles, players and other living entities each have their own display toggle.
                if (!(hostile ? ClientFeatures.SHOW_HOSTILES.get() : player ? ClientFeatures.SHOW_PLAYERS.get() : ClientFeatures.SHOW_PASSIVE.get())) continue;
                int ex = x + w / 2 + (int) Math.round((entity.getX() - cx) * factor), ez = y + h / 2 + (int) Math.round((entity.getZ() - cz) * factor);
                if (ex < x || ex >= x + w || ez < y || ez >= y + h) continue;
                int color = hostile ? 0xff5555 : player ? 0xc76dff : 0x73df7e;
                // Entities without a view of the sky are drawn semi-transparent.
                int alpha = mc.level.canSeeSky(entity.blockPosition()) ? 255 : 110;
                g.fill(ex - 1, ez - 1, ex + 2, ez + 2, (alpha << 24) | color);
            }
        }
        // Marks show from tier 2 on every layer of their dimension.
        if (tier() >= 2) for (Mark mark : MARKS) {
            if (key.startsWith(mark.dimension() + "|")) {
                int px = x + w / 2 + (int) ((mark.x() - cx) * factor), pz = y + h / 2 + (int) ((mark.z() - cz) * factor);
                if (px >= x && px < x + w && pz >= y && pz < y + h) g.fill(px - 1, pz - 1, px + 2, pz + 2, 0xffffff55);
            }
        }
    }
}
