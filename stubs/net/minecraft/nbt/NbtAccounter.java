// Stand-in of Minecraft (see README).
package net.minecraft.nbt;

public record NbtAccounter(long quota) {
    public static NbtAccounter create(long quota) { return new NbtAccounter(quota); }
}
