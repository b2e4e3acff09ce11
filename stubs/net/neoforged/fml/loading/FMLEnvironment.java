// Stand-in for NeoForge and FML.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * Fixed here; the loader sets it from the side it was launched on.
     */
    public static final Dist dist = Dist.DEDICATED_SERVER;
}
