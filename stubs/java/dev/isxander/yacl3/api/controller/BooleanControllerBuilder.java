// Stand-in for YACL's BooleanControllerBuilder: a toggle that reads true/false/on/off.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

import java.util.Locale;

import net.minecraft.network.chat.Component;

public final class BooleanControllerBuilder implements ControllerBuilder<Boolean> {
    private ValueFormatter<Boolean> formatter = v -> Component.literal(v ? "True" : "False");

    /**
     * The option is not kept here, unlike YACL, whose builder holds it for its controller.
     */
    public static BooleanControllerBuilder create(Option<Boolean> option) {
        return new BooleanControllerBuilder();
    }

    public BooleanControllerBuilder onOffFormatter() {
        return formatValue(v -> Component.literal(v ? "On" : "Off"));
    }

    /** The console has no colours, so this changes nothing. */
    public BooleanControllerBuilder coloured(boolean coloured) {
        return this;
    }

    public BooleanControllerBuilder formatValue(ValueFormatter<Boolean> formatter) {
        this.formatter = formatter;
        return this;
    }

    @Override
    public Component format(Boolean value) {
        return formatter.format(value);
    }

    @Override
    public Boolean parse(String text) {
        return switch (text.toLowerCase(Locale.ROOT)) {
            case "true", "on" -> true;
            case "false", "off" -> false;
            default -> null;
        };
    }
}
