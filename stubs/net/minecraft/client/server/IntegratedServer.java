// Stand-in of Minecraft (see README).
package net.minecraft.client.server;

import java.nio.file.Path;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Holds only a world folder; no server runs.
 */
public record IntegratedServer(Path worldFolder) {
    public Path getWorldPath(LevelResource resource) { return worldFolder.resolve(resource.id()); }
}
