// Stand-in of NeoForge (see README).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /** Posted on leaving a world or server, before the level and the player are cleared. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {}
}
