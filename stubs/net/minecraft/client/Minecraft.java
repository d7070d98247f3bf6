// Stand-in of Minecraft (see README).
package net.minecraft.client;

import java.io.File;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private final TextureManager textureManager = new TextureManager();
    public LocalPlayer player;
    public ClientLevel level;
    public File gameDirectory = new File(".");
    /**
     * Public and set by hand here; the game keeps this and currentServer private.
     */
    public IntegratedServer singleplayerServer;
    public ServerData currentServer;

    public static Minecraft getInstance() { return INSTANCE; }
    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }
    public ServerData getCurrentServer() { return currentServer; }
    public TextureManager getTextureManager() { return textureManager; }
}
