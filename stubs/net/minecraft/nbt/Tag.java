// Stand-in of Minecraft (see README).
package net.minecraft.nbt;

public interface Tag extends java.io.Serializable {
    byte TAG_COMPOUND = 10;
}
