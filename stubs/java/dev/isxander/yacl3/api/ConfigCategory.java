// Stand-in for YACL's ConfigCategory: a named page of top-level options and option groups.
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public record ConfigCategory(Component name, List<Component> tooltip, List<Option<?>> options,
        List<OptionGroup> groups) {

    public static Builder createBuilder() { return new Builder(); }

    public static final class Builder {
        /**
         * The name defaults to empty text here, while YACL's builder refuses to build a category
         * without a name.
         */
        private Component name = Component.literal("");
        private final List<Component> tooltip = new ArrayList<>();
        private final List<Option<?>> options = new ArrayList<>();
        private final List<OptionGroup> groups = new ArrayList<>();

        public Builder name(Component name) { this.name = name; return this; }
        public Builder tooltip(Component... tooltip) { this.tooltip.addAll(List.of(tooltip)); return this; }
        public Builder option(Option<?> option) { options.add(option); return this; }
        public Builder group(OptionGroup group) { groups.add(group); return this; }

        public ConfigCategory build() {
            return new ConfigCategory(name, List.copyOf(tooltip), List.copyOf(options), List.copyOf(groups));
        }
    }
}
