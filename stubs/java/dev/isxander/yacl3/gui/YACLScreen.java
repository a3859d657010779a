// Stand-in for YACL's config screen: prints every category, group and option, and takes set and save lines.
package dev.isxander.yacl3.gui;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionFlag;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class YACLScreen extends Screen {
    private static final String USAGE = "This screen accepts: set <option> <value> | save";
    public final YetAnotherConfigLib config;
    public final Screen parent;

    public YACLScreen(YetAnotherConfigLib config, Screen parent) {
        super(config.title());
        this.config = config;
        this.parent = parent;
    }

    @Override
    public String render() {
        StringBuilder out = new StringBuilder(super.render()).append('\n');
        // Every category is printed at once here, where YACL's screen shows one category tab at a
        // time.
        for (ConfigCategory category : config.categories()) {
            out.append("\n[").append(category.name().getString()).append("]\n");
            text(out, "  ", category.tooltip());
            category.options().forEach(o -> option(out, "  ", o));
            for (OptionGroup group : category.groups()) {
                // A collapsed group only gets a label here and still lists its options, where
                // YACL's screen hides them until the group is expanded.
                out.append("  -- ").append(group.name().getString())
                        .append(group.collapsed() ? " -- (collapsed)\n" : " --\n");
                text(out, "    ", group.description().text());
                group.options().forEach(o -> option(out, "    ", o));
            }
        }
        return out.append('\n').append(USAGE).toString();
    }

    @Override
    public String input(String line) {
        String[] words = line.trim().split("\\s+");
        if (words.length == 1 && words[0].equalsIgnoreCase("save")) return save();
        if (words.length < 3 || !words[0].equalsIgnoreCase("set")) return USAGE;
        // The value is the last word, so labels with spaces work too.
        String name = String.join(" ", Arrays.copyOfRange(words, 1, words.length - 1));
        String value = words[words.length - 1];
        Option<?> option = options().filter(o -> matches(o, name)).findFirst().orElse(null);
        if (option == null) return "Unknown option: " + name;
        if (!set(option, value)) return "Not a value for " + option.name().getString() + ": " + value;
        return line(option);
    }

    /** Writes changed options, then runs the save action, then each distinct flag of what changed. */
    private String save() {
        List<Option<?>> changed = new ArrayList<>();
        options().forEach(o -> { if (o.applyValue()) changed.add(o); });
        if (changed.isEmpty()) return "Nothing to save.";
        config.saveFunction().run();
        Set<OptionFlag> flags = new LinkedHashSet<>();
        changed.forEach(o -> flags.addAll(o.flags()));
        flags.forEach(f -> f.accept(Minecraft.getInstance()));
        return "Saved " + changed.size() + (changed.size() == 1 ? " option." : " options.");
    }

    private Stream<Option<?>> options() {
        return config.categories().stream().flatMap(c -> Stream.concat(c.options().stream(),
                c.groups().stream().flatMap(g -> g.options().stream())));
    }

    /** By the last segment of the name's translation key, or by the label. */
    private static boolean matches(Option<?> option, String name) {
        String key = option.name().key();
        return name.equalsIgnoreCase(option.name().getString().trim())
                || key != null && name.equalsIgnoreCase(key.substring(key.lastIndexOf('.') + 1));
    }

    private static <T> boolean set(Option<T> option, String text) {
        T value = option.controller().parse(text);
        if (value != null) option.requestSet(value);
        return value != null;
    }

    private static <T> String line(Option<T> option) {
        return option.name().getString() + ": " + option.controller().format(option.pendingValue()).getString();
    }

    private static void option(StringBuilder out, String indent, Option<?> option) {
        out.append(indent).append(line(option)).append('\n');
        text(out, indent + "    ", option.description().text());
    }

    private static void text(StringBuilder out, String indent, List<Component> text) {
        if (text.isEmpty()) return;
        out.append(indent).append(text.stream().map(Component::getString).collect(Collectors.joining(" ")))
                .append('\n');
    }
}
