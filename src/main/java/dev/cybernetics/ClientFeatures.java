/*
 * Builds a client config spec of four boolean keys, all true by default. Static fields initialise
 * in source order, so each define call reaches BUILDER before SPEC is built from it; map() reads
 * the map key's current value.
 */
package dev.cybernetics;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The mod's client config. */
public final class ClientFeatures {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec.BooleanValue MAP = BUILDER.define("map", true);
    public static final ModConfigSpec.BooleanValue SHOW_HOSTILES = BUILDER.define("showHostiles", true);
    public static final ModConfigSpec.BooleanValue SHOW_PLAYERS = BUILDER.define("showPlayers", true);
    public static final ModConfigSpec.BooleanValue SHOW_PASSIVE = BUILDER.define("showPassive", true);
    public static final ModConfigSpec SPEC = BUILDER.build();

    public static boolean map() { return MAP.get(); }
}
