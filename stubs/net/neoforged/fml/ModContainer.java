// Stand-in for NeoForge and FML.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final String modId;
    private final Map<Class<?>, Object> extensionPoints = new HashMap<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    /**
     * The mod's files are found on the class path.
     */
    public IModInfo getModInfo() {
        return () -> () -> path -> {
            try {
                return Path.of(ModContainer.class.getClassLoader().getResource(String.join("/", path)).toURI());
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    /**
     * Loads the file under config/, writes the defaults of what it lacks, then posts the loading
     * event.
     */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        try {
            // Every type is read from config/ here; NeoForge keeps SERVER configs in the world's
            // serverconfig folder and loads them when a server starts.
            spec.load(FMLPaths.CONFIGDIR.get().resolve(fileName));
        } catch (IOException e) {
            throw new UncheckedIOException("unable to load config " + fileName + " of " + modId, e);
        }
        NeoForge.EVENT_BUS.post(new ModConfigEvent.Loading(new ModConfig(type, fileName)));
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, extension);
    }
}
