// Stand-in for Minecraft's local player: the overlay message above the hotbar, printed on the console.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class LocalPlayer {
    public void sendOverlayMessage(Component message) {
        Minecraft.getInstance().print("[overlay] " + message.getString());
    }
}
