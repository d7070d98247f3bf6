// Stand-in of Minecraft (see README).
package net.minecraft.resources;

public record ResourceKey(ResourceLocation location) {}
