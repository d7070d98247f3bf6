// Stand-in of Minecraft (see README).
package net.minecraft.nbt;

import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/** Gzipped Java serialization, not the game's file form; reading admits only tags, their values and the quota's bytes. */
public class NbtIo {
    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (var out = new ObjectOutputStream(new GZIPOutputStream(Files.newOutputStream(path)))) { out.writeObject(tag); }
    }

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (var in = new ObjectInputStream(new GZIPInputStream(Files.newInputStream(path)))) {
            in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("maxbytes=" + accounter.quota() + ";net.minecraft.nbt.*;java.util.*;java.lang.*;!*"));
            return (CompoundTag) in.readObject();
        } catch (ClassNotFoundException e) { throw new IOException(e); }
    }
}
