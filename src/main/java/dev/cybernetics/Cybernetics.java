/*
 * Entry point: registers the client config and routes each client tick to Atlas.tick, each logout
 * to Atlas.disconnect and each finished GUI frame to the minimap. worn and level read a module's
 * integer level from an item's custom data.
 */
package dev.cybernetics;

import dev.cybernetics.client.Atlas;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod("cybernetics")
public final class Cybernetics {
    public Cybernetics(ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, ClientFeatures.SPEC);
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> Atlas.tick());
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> Atlas.disconnect());
        NeoForge.EVENT_BUS.addListener(RenderGuiEvent.Post.class, Cybernetics::minimap);
    }

    /** The minimap: 96 pixels square in the top right corner, a pixel a block. */
    private static void minimap(RenderGuiEvent.Post event) {
        var player = Minecraft.getInstance().player;
        // Draws nothing with no player, while the atlas is hidden, or at tier 0.
        if (player == null || !Atlas.visible || Atlas.tier() == 0) return;
        var g = event.getGuiGraphics();
        // The box runs from 102 to 6 pixels in from the right edge and from 6 down; on a 200-wide
        // screen the tests find the player's block at 146, 54.
        Atlas.draw(g, Atlas.key(), g.guiWidth() - 102, 6, 96, 96, player.getBlockX(), player.getBlockZ(), 1);
    }

    public static int worn(LivingEntity entity, EquipmentSlot slot, String module) { return level(entity.getItemBySlot(slot), module); }
    /**
     * A missing custom data component or key gives 0, so an item with no modules reads as level 0.
     */
    public static int level(ItemStack stack, String module) { return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getInt(module); }
}
