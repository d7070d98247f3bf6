// Stand-in of Minecraft (see README).
package net.minecraft.tags;

public class BlockTags {
    public static final TagKey LEAVES = new TagKey("leaves"), LOGS = new TagKey("logs");
}
