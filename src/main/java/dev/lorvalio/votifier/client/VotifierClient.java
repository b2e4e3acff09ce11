/*
 * Registers NeoForge's generic ConfigurationScreen as this mod's config screen factory; the mod
 * constructor calls it only on the client dist.
 */
package dev.lorvalio.votifier.client;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

public class VotifierClient {

    public static void init(ModContainer modContainer) {
        modContainer.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

}
