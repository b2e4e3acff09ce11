// Stand-in for NeoForge and FML. The game folder is the working folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private final Path path;

    FMLPaths(String relative) {
        this.path = Path.of(relative).toAbsolutePath();
    }

    public Path get() {
        return path;
    }
}
