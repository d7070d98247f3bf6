// Stand-in of Minecraft (see README).
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final HashMap<ResourceLocation, DynamicTexture> textures = new HashMap<>();
    /**
     * One counter for all names; the game numbers each name separately.
     */
    private int registered;

    public ResourceLocation register(String name, DynamicTexture texture) {
        var id = new ResourceLocation("minecraft", "dynamic/" + name + "_" + ++registered);
        textures.put(id, texture);
        return id;
    }
    public DynamicTexture getTexture(ResourceLocation id) { return textures.get(id); }
    public void release(ResourceLocation id) { textures.remove(id); }
}
