// Stand-in for YACL's Option: a bound value with its controller and flags, plus the value set but not saved.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.api.controller.ControllerBuilder;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public final class Option<T> {
    private final Component name;
    private final OptionDescription description;
    private final Supplier<T> getter;
    private final Consumer<T> setter;
    private final Set<OptionFlag> flags;
    private ControllerBuilder<T> controller;
    private T pending;

    private Option(Builder<T> b) {
        name = Objects.requireNonNull(b.name, "name");
        description = b.description;
        getter = Objects.requireNonNull(b.getter, "binding");
        setter = b.setter;
        flags = Set.copyOf(b.flags);
    }

    public static <T> Builder<T> createBuilder() { return new Builder<>(); }

    public Component name() { return name; }
    public OptionDescription description() { return description; }
    public ControllerBuilder<T> controller() { return controller; }
    public Set<OptionFlag> flags() { return flags; }
    /** What a save would write: the pending value, else the binding's current one. */
    public T pendingValue() { return pending != null ? pending : getter.get(); }
    public void requestSet(T value) { pending = value; }

    /** Writes the pending value through the binding if it differs; returns whether it did. */
    public boolean applyValue() {
        T value = pending;
        pending = null;
        if (value == null || value.equals(getter.get())) return false;
        setter.accept(value);
        return true;
    }

    public static final class Builder<T> {
        private Component name;
        private OptionDescription description = OptionDescription.of();
        private Supplier<T> getter;
        private Consumer<T> setter;
        private Function<Option<T>, ControllerBuilder<T>> controller;
        private final Set<OptionFlag> flags = new LinkedHashSet<>();

        public Builder<T> name(Component name) { this.name = name; return this; }
        public Builder<T> flag(OptionFlag... flags) { Collections.addAll(this.flags, flags); return this; }

        public Builder<T> description(OptionDescription description) {
            this.description = description;
            return this;
        }

        public Builder<T> controller(Function<Option<T>, ControllerBuilder<T>> controller) {
            this.controller = controller;
            return this;
        }

        /** {@code def} is the reset value, which the console screen does not offer. */
        public Builder<T> binding(T def, Supplier<T> getter, Consumer<T> setter) {
            this.getter = getter;
            this.setter = setter;
            return this;
        }

        public Option<T> build() {
            Option<T> option = new Option<>(this);
            option.controller = Objects.requireNonNull(controller, "controller").apply(option);
            return option;
        }
    }
}
