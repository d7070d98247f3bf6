// Stand-in of Minecraft (see README).
package net.minecraft.client.multiplayer;

public class ServerData {
    public String ip;
}
