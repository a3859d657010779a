// Stand-in for YACL's FloatSliderControllerBuilder: a float slider that clamps typed numbers to its range.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

import java.util.Locale;

import net.minecraft.network.chat.Component;

public final class FloatSliderControllerBuilder implements ControllerBuilder<Float> {
    private float min = -Float.MAX_VALUE;
    private float max = Float.MAX_VALUE;
    private ValueFormatter<Float> formatter = v -> Component.literal(String.format(Locale.ROOT, "%.2f", v));

    public static FloatSliderControllerBuilder create(Option<Float> option) {
        return new FloatSliderControllerBuilder();
    }

    public FloatSliderControllerBuilder range(Float min, Float max) {
        this.min = min;
        this.max = max;
        return this;
    }

    /** Typed values need not land on a step, so the step is not enforced. */
    public FloatSliderControllerBuilder step(Float step) {
        return this;
    }

    public FloatSliderControllerBuilder formatValue(ValueFormatter<Float> formatter) {
        this.formatter = formatter;
        return this;
    }

    @Override
    public Component format(Float value) {
        return formatter.format(value);
    }

    @Override
    public Float parse(String text) {
        try {
            float v = Float.parseFloat(text);
            return Float.isFinite(v) ? Math.clamp(v, min, max) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
