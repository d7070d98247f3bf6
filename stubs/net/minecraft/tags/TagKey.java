// Stand-in of Minecraft (see README).
package net.minecraft.tags;

public record TagKey(String location) {}
