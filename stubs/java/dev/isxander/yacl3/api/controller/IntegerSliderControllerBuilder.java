// Stand-in for YACL's IntegerSliderControllerBuilder: an int slider that clamps typed numbers to its range.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

import net.minecraft.network.chat.Component;

public final class IntegerSliderControllerBuilder implements ControllerBuilder<Integer> {
    private int min = Integer.MIN_VALUE;
    private int max = Integer.MAX_VALUE;
    private ValueFormatter<Integer> formatter = v -> Component.literal(Integer.toString(v));

    public static IntegerSliderControllerBuilder create(Option<Integer> option) {
        return new IntegerSliderControllerBuilder();
    }

    public IntegerSliderControllerBuilder range(Integer min, Integer max) {
        this.min = min;
        this.max = max;
        return this;
    }

    /** Typed values need not land on a step, so the step is not enforced. */
    public IntegerSliderControllerBuilder step(Integer step) {
        return this;
    }

    public IntegerSliderControllerBuilder formatValue(ValueFormatter<Integer> formatter) {
        this.formatter = formatter;
        return this;
    }

    @Override
    public Component format(Integer value) {
        return formatter.format(value);
    }

    @Override
    public Integer parse(String text) {
        try {
            return Math.clamp(Long.parseLong(text), min, max);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
