// Stand-in for YACL's ControllerBuilder: each builder here is itself the controller that shows and reads values.
package dev.isxander.yacl3.api.controller;

import net.minecraft.network.chat.Component;

public interface ControllerBuilder<T> {
    Component format(T value);

    /** The player's text as a value (sliders clamp it to their range), or null when it does not parse. */
    T parse(String text);
}
