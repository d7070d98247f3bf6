// Stand-in of NeoForge (see README).
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type { CLIENT }
}
