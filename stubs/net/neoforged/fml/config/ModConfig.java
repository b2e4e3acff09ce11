// Stand-in for NeoForge and FML.
package net.neoforged.fml.config;

public class ModConfig {
    private final Type type;
    private final String fileName;

    public ModConfig(Type type, String fileName) {
        this.type = type;
        this.fileName = fileName;
    }

    public enum Type {
        COMMON, CLIENT, SERVER
    }
}
