// Stand-in for NeoForge and FML.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    IModFileInfo getOwningFile();
}
