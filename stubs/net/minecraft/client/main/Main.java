// Stand-in of the game's launcher (see README): it plays the host's part and no more.
package net.minecraft.client.main;

import dev.cybernetics.Cybernetics;
import dev.cybernetics.client.Atlas;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.*;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.*;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Unlike the game's Main, which parses launch options and starts the client, this builds a fixed
 * hilly world with a tree and three entities, runs a hundred client ticks, renders one GUI frame
 * to a PNG and prints the layers, marks and archive files; implant and awaitSaves have no
 * counterpart in the game.
 */
public class Main {
    public static void main(String[] args) throws Exception {
        // Only --gameDir given as the first two arguments is read; the game accepts it anywhere
        // among its options.
        var dir = new File(args.length > 1 && args[0].equals("--gameDir") ? args[1] : ".").getAbsoluteFile();
        var mc = Minecraft.getInstance();
        mc.gameDirectory = dir;
        mc.singleplayerServer = new IntegratedServer(dir.toPath().resolve("saves/World"));
        var level = mc.level = new ClientLevel(new ResourceKey(new ResourceLocation("minecraft", "overworld")));
        for (int x = -48; x < 48; x++) for (int z = -48; z < 48; z++) {
            int y = 65 + (int) Math.round(3 * Math.sin(x / 7.0) + 3 * Math.cos(z / 9.0));
            level.setBlockAndUpdate(new BlockPos(x, y, z), new BlockState(0x7fb238, true, true, false, null));
            for (y++; y <= 62; y++) level.setBlockAndUpdate(new BlockPos(x, y, z), new BlockState(0x4040ff, false, false, true, null));
        }
        int ground = level.getHeight(Heightmap.Types.WORLD_SURFACE, 12, -6);
        for (int y = ground; y < ground + 4; y++) level.setBlockAndUpdate(new BlockPos(12, y, -6), new BlockState(0x8f7748, true, true, false, BlockTags.LOGS));
        for (int x = 10; x <= 14; x++) for (int z = -8; z <= -4; z++) level.setBlockAndUpdate(new BlockPos(x, ground + 4, z), new BlockState(0x007c00, true, false, false, BlockTags.LEAVES));
        var player = mc.player = new LocalPlayer();
        player.setItemSlot(EquipmentSlot.HEAD, implant(4));
        player.setYRot(180);
        LivingEntity[] entities = {new Zombie(), new LivingEntity(), new Player()};
        for (int i = 0; i < 3; i++) level.addEntity(place(entities[i], 10 - 12 * i, 12 - 15 * i));
        level.addEntity(player);
        new Cybernetics(new ModContainer());

        // The player dies on the first tick, lives again on the next and walks north a quarter block a tick.
        for (int t = 1; t <= 100; t++) {
            player.setHealth(t == 1 ? 0 : 20);
            place(player, 0.5, 20.5 - t / 4.0).tickCount++;
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
        var screen = new BufferedImage(854, 480, BufferedImage.TYPE_INT_ARGB);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(new GuiGraphics(screen)));
        var png = new File(dir, "screenshots/minimap.png");
        png.getParentFile().mkdirs();
        ImageIO.write(screen, "png", png);
        Atlas.MAPS.forEach((key, map) -> System.out.println("layer " + key + ": " + map.size() + " pixels"));
        Atlas.MARKS.forEach(mark -> System.out.println("mark " + mark));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        mc.level = null;
        mc.player = null;
        awaitSaves();
        System.out.println("minimap " + png);
        Files.list(dir.toPath().resolve("cybernetics-maps")).forEach(file -> System.out.println("archive " + file));
    }

    /** A head implant whose custom data is {map: tier}. */
    public static ItemStack implant(int tier) {
        var tag = new CompoundTag();
        tag.putInt("map", tier);
        var implant = new ItemStack();
        implant.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return implant;
    }

    /** The archive is written on a daemon thread: this waits until that thread is idle. */
    public static void awaitSaves() throws InterruptedException {
        do Thread.sleep(50);
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("Cybernetics map saves") && t.getState() != Thread.State.WAITING));
    }

    /** Stands an entity on the ground at x, z. */
    private static LivingEntity place(LivingEntity entity, double x, double z) {
        entity.setPos(x, Minecraft.getInstance().level.getHeight(Heightmap.Types.WORLD_SURFACE, (int) Math.floor(x), (int) Math.floor(z)), z);
        return entity;
    }
}
