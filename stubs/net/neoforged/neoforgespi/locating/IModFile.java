// Stand-in for NeoForge and FML.
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path findResource(String... path);
}
