/*
 * Drives Atlas only through host events: tick() posts a client tick, render() posts a GUI frame
 * into an image, and leave() posts logout. Tests then check Atlas's static MAPS, MARKS and visible
 * flag, and drawn pixels. JUnit makes a new instance per test, so level and player start fresh
 * each time.
 */
package dev.cybernetics;

import static org.junit.jupiter.api.Assertions.*;

import dev.cybernetics.client.Atlas;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.stream.IntStream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.*;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.*;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.*;

/** The host's part: a flat red world at y=64 over two chunks a side, the player standing at 0, 65, 0. */
class AtlasTest {
    static final Minecraft mc = Minecraft.getInstance();
    static final BlockState RED = new BlockState(0xff0000, true, true, false, null);
    static final BlockState STONE = new BlockState(0x00ff00, true, true, false, null);
    ClientLevel level = new ClientLevel(new ResourceKey(new ResourceLocation("minecraft", "overworld")));
    LocalPlayer player = new LocalPlayer();

    /**
     * Built once, so each listener is on the shared bus once.
     */
    @BeforeAll static void start() { new Cybernetics(new ModContainer()); }

    @BeforeEach void join() {
        // A fresh directory keeps one test's logout archive from being restored in the next.
        mc.gameDirectory = new File("target/game/" + UUID.randomUUID());
        mc.singleplayerServer = new IntegratedServer(mc.gameDirectory.toPath().resolve("world"));
        for (int x = -16; x < 16; x++) for (int z = -16; z < 16; z++) set(x, 64, z, RED);
        player.setPos(0, 65, 0);
        enter();
    }

    void enter() {
        mc.level = level;
        mc.player = player;
    }

    @AfterEach void leave() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        mc.level = null;
        mc.player = null;
    }

    void set(int x, int y, int z, BlockState state) { level.setBlockAndUpdate(new BlockPos(x, y, z), state); }
    static void tick() { NeoForge.EVENT_BUS.post(new ClientTickEvent.Post()); }
    /**
     * Keys are the dimension id, a bar, then the layer; an absent layer gives null.
     */
    static Map<Long, Integer> map(String layer) { return Atlas.MAPS.get("minecraft:overworld|" + layer); }

    void wear(int tier) { player.setItemSlot(EquipmentSlot.HEAD, Main.implant(tier)); }

    /**
     * Here the minimap spans x 98 to 193 and y 6 to 101.
     */
    static BufferedImage render() {
        var image = new BufferedImage(200, 120, BufferedImage.TYPE_INT_ARGB);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(new GuiGraphics(image)));
        return image;
    }

    @Test void tickEventReachesAtlas() {
        wear(1);
        tick();
        assertFalse(map("surface").isEmpty());
        // Thirty-two empty layers elsewhere must not cost the current surface layer.
        for (int i = 0; i < 32; i++) Atlas.MAPS.put("minecraft:the_nether|cave:" + i, new LinkedHashMap<>());
        tick();
        assertNotNull(map("surface"));
    }

    /**
     * Raised column 3, 5 reads full red as higher than its north neighbour, 3, 6 south of it reads
     * 0xa5 as lower, and flat 3, -3 reads 0xdc.
     */
    @Test void surfaceIsShadedAgainstNorthNeighbour() {
        set(3, 65, 5, RED);
        wear(1);
        tick();
        assertEquals(0xffff0000, map("surface").get(Atlas.pos(3, 5)));
        assertEquals(0xffa50000, map("surface").get(Atlas.pos(3, 6)));
        assertEquals(0xffdc0000, map("surface").get(Atlas.pos(3, -3)));
    }

    /**
     * MAP is reset before asserting, so a failure cannot leave mapping off.
     */
    @Test void nothingIsMappedWithoutImplantOrWithMapOff() {
        tick();
        ClientFeatures.MAP.set(false);
        wear(4);
        tick();
        ClientFeatures.MAP.set(true);
        assertTrue(Atlas.MAPS.isEmpty());
    }

    /**
     * Player at -13 under the red surface: floor column 2, 2 reads 0xdc green, and the pillar
     * column 2, -2 reads the dimmer 0xa5.
     */
    @Test void caveLayerMapsFloorsAndDimWalls() {
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) set(x, -14, z, STONE);
        for (int y = -19; y < -7; y++) set(2, y, -2, STONE);
        player.setPos(0, -13, 0);
        wear(3);
        tick();
        assertEquals(0xff00dc00, map("cave:-2").get(Atlas.pos(2, 2)));
        assertEquals(0xff00a500, map("cave:-2").get(Atlas.pos(2, -2)));
    }

    /**
     * Leaves and a log overhead block the sky, yet no cave layer may appear.
     */
    @Test void treeCoverAloneIsNotUnderground() {
        set(0, 67, 0, new BlockState(0x00ff00, true, true, false, BlockTags.LEAVES));
        set(0, 68, 0, new BlockState(0x00ff00, true, true, false, BlockTags.LOGS));
        wear(3);
        tick();
        assertEquals(Set.of("minecraft:overworld|surface"), Atlas.MAPS.keySet());
    }

    /**
     * Tier 1 leaves no mark; after a tier 2 revival and a death at 5, 65, -5, only that mark
     * remains.
     */
    @Test void deathMarkFromTierTwoReplacesTheLast() {
        wear(1);
        player.setHealth(0);
        tick();
        assertTrue(Atlas.MARKS.isEmpty());
        wear(2);
        tick();
        player.setHealth(20);
        tick();
        player.setPos(5, 65, -5);
        player.setHealth(0);
        tick();
        assertEquals(List.of(new Atlas.Mark("Last death", "minecraft:overworld", 5, 65, -5)), Atlas.MARKS);
    }

    @Test void archiveRestoresMapsAndMarksAndSkipsABrokenFile() throws Exception {
        wear(2);
        player.setHealth(0);
        tick();
        var maps = new HashMap<>(Atlas.MAPS);
        var marks = List.copyOf(Atlas.MARKS);
        leave();
        Main.awaitSaves();
        // awaitSaves comes first, as the logout save runs on another thread.
        var archive = Files.list(mc.gameDirectory.toPath().resolve("cybernetics-maps")).findFirst().orElseThrow();
        // No implant is worn, yet re-entering restores the maps and marks.
        wear(0);
        enter();
        tick();
        assertEquals(maps, Atlas.MAPS);
        assertEquals(marks, Atlas.MARKS);
        leave();
        Main.awaitSaves();
        // An unreadable archive leaves both empty rather than failing the tick.
        Files.writeString(archive, "broken");
        enter();
        tick();
        assertTrue(Atlas.MAPS.isEmpty() && Atlas.MARKS.isEmpty());
    }

    @Test void minimapDrawsTerrainArrowEntitiesAndMarks() {
        LivingEntity[] entities = {new Zombie(), new Player(), new LivingEntity()};
        for (int i = 0; i < 3; i++) {
            // Entities at dx, dz of -10, 0, then 10, 0, then 0, 10 land at 136, 54, then 156, 54
            // and 146, 64, around the player's 146, 54.
            entities[i].setPos(i == 2 ? 0 : 20 * i - 10, 65, i == 2 ? 10 : 0);
            level.addEntity(entities[i]);
        }
        wear(4);
        tick();
        var image = render();
        assertEquals(0xffdc0000, image.getRGB(151, 59));
        assertEquals(0xffffee81, image.getRGB(145, 56));
        assertEquals(0xffff5555, image.getRGB(136, 54));
        assertEquals(0xffc76dff, image.getRGB(156, 54));
        assertEquals(0xff73df7e, image.getRGB(146, 64));
        ClientFeatures.SHOW_HOSTILES.set(false);
        // Config is read at render: the zombie pixel shows terrain without a tick.
        assertEquals(0xffdc0000, render().getRGB(136, 54));
        ClientFeatures.SHOW_HOSTILES.set(true);
        wear(2);
        player.setHealth(0);
        tick();
        image = render();
        assertEquals(0xffffff55, image.getRGB(146, 54));
        // At tier 2 the death mark is drawn but the other player is not.
        assertEquals(0xffdc0000, image.getRGB(156, 54));
        Atlas.visible = false;
        assertEquals(0, render().getRGB(146, 54));
        Atlas.visible = true;
    }

    @Test void leavingClearsMapsMarksAndTexture() {
        wear(2);
        player.setHealth(0);
        tick();
        render();
        leave();
        assertTrue(Atlas.MAPS.isEmpty() && Atlas.MARKS.isEmpty());
        // No cybernetics_atlas texture id from 1 to 998 may stay registered.
        assertTrue(IntStream.range(1, 999).allMatch(i -> mc.getTextureManager().getTexture(new ResourceLocation("minecraft", "dynamic/cybernetics_atlas_" + i)) == null));
    }

    /**
     * x takes the high 32 bits and z's low 32 bits are masked, so -1 adds 0xFFFFFFFF without sign
     * bits spilling into x.
     */
    @Test void posMasksNegativeZ() { assertEquals(0x00000001FFFFFFFFL, Atlas.pos(1, -1)); }
}
