// Stand-in for NeoForge and FML. Client only, never shown on a server.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

public class ConfigurationScreen extends Screen {
    public ConfigurationScreen(ModContainer container, Screen parent) {
    }
}
