// Stand-in for YACL's OptionDescription: the text shown under an option or group.
package dev.isxander.yacl3.api;

import java.util.List;

import net.minecraft.network.chat.Component;

public record OptionDescription(List<Component> text) {

    public static OptionDescription of(Component... text) { return new OptionDescription(List.of(text)); }
}
