// Stand-in for YACL's EnumControllerBuilder: a choice of enum constants, read by name, case-insensitive.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

import net.minecraft.network.chat.Component;

public final class EnumControllerBuilder<E extends Enum<E>> implements ControllerBuilder<E> {
    private Class<E> enumClass;
    private ValueFormatter<E> formatter = v -> Component.literal(v.name());

    /**
     * The option is not kept here, unlike YACL, whose builder holds it for its controller.
     */
    public static <E extends Enum<E>> EnumControllerBuilder<E> create(Option<E> option) {
        return new EnumControllerBuilder<>();
    }

    /** Required: the constants a player can pick from. */
    public EnumControllerBuilder<E> enumClass(Class<E> enumClass) {
        this.enumClass = enumClass;
        return this;
    }

    public EnumControllerBuilder<E> formatValue(ValueFormatter<E> formatter) {
        this.formatter = formatter;
        return this;
    }

    @Override
    public Component format(E value) {
        return formatter.format(value);
    }

    @Override
    public E parse(String text) {
        for (E e : enumClass.getEnumConstants()) {
            if (e.name().equalsIgnoreCase(text)) return e;
        }
        return null;
    }
}
