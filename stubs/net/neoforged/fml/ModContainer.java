// Stand-in of NeoForge (see README).
package net.neoforged.fml;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    /** The stand-in reads no config file, so a registered spec keeps its defaults. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {}
}
