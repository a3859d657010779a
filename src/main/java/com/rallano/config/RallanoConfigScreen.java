/*
 * Builds the YetAnotherConfigLib settings screen over the shared RallanoConfig instance. create
 * pairs the live instance with a fresh default instance and passes both to two category builders.
 * Every option reads and writes a public field of the live instance through getter and setter
 * lambdas, and resets to the same field on the default instance. YACL calls RallanoConfig::save
 * when the user saves, and save runs clamp() before writing JSON. Slider ranges follow the clamp()
 * limits, except parallaxQuality, whose slider starts at 16 while clamp() accepts 8. Every option
 * here carries ASSET_RELOAD, so saving a changed value also reloads game assets.
 */
package com.rallano.config;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionFlag;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.controller.BooleanControllerBuilder;
import dev.isxander.yacl3.api.controller.EnumControllerBuilder;
import dev.isxander.yacl3.api.controller.FloatSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.IntegerSliderControllerBuilder;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The YACL config screen. Only ever built from {@link RallanoConfigUi#screen},
 * which is the single place that checks the library is present.
 */
final class RallanoConfigScreen {

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private RallanoConfigScreen() {}

    /**
     * Every label lives under rallano.config. For example, tr("title") gives rallano.config.title.
     */
    private static Component tr(String key) {
        // The component is translated when drawn, so a key missing from the language files shows
        // up as the raw key text instead of failing.
        return Component.translatable("rallano.config." + key);
    }

    /**
     * Descriptions use the option key plus .desc. For example, "haze" reads
     * rallano.config.haze.desc.
     */
    private static OptionDescription desc(String key) {
        // Wraps the translated .desc text as the option's description panel.
        return OptionDescription.of(tr(key + ".desc"));
    }

    /**
     * parent is the screen YACL returns to when this one closes.
     */
    static Screen create(Screen parent) {
        // The lambdas capture this object, not the static field, so if load() later replaces the
        // instance, an already open screen keeps editing the old object; build a fresh screen each
        // time it is opened.
        RallanoConfig cfg = RallanoConfig.get();
        // A new object holds only the field initialisers, for example hazeDistance 100 and
        // celLevels 0, so it supplies each option's reset value and is never saved.
        RallanoConfig def = new RallanoConfig();

        // Categories appear as tabs in call order, materials before experimental.
        return YetAnotherConfigLib.createBuilder()
                .title(tr("title"))
                .category(materials(cfg, def))
                .category(experimental(cfg, def))
                .save(RallanoConfig::save)
                .build()
                .generateScreen(parent);
    }

    /**
     * Experimental effects. Same config fields as everything else, grouped in a
     * category of their own.
     */
    private static ConfigCategory experimental(RallanoConfig cfg, RallanoConfig def) {
        // The key atmosphereEnabled differs from the field name atmosphere, so the translation
        // entry must use the key. Turning atmosphere off only flips the field, and the relight,
        // glare and haze sliders stay editable. glslDefines then writes 0 for relight, haze
        // strength and sun glare but still writes hazeDistance, and skyEnabled and cloudsEnabled
        // also need it on. The two outline toggles become one value through outlineMode: disabled
        // gives 0 whatever outlineLight holds, enabled with dark gives 1, enabled with light gives
        // 2. For celLevels, 0 shows the off label and any other step shows its number, for example
        // 4.
        return ConfigCategory.createBuilder()
                .name(tr("experimental"))
                .tooltip(tr("experimental.tooltip"))
                .group(OptionGroup.createBuilder()
                        .name(tr("atmosphere")).description(desc("atmosphere"))
                        .option(bool("atmosphereEnabled", def.atmosphere,
                                () -> cfg.atmosphere, v -> cfg.atmosphere = v))
                        .option(slider("relightStrength", def.relightStrength, () -> cfg.relightStrength,
                                v -> cfg.relightStrength = v, 0f, 2f, 0.05f))
                        .option(slider("sunGlare", def.sunGlare, () -> cfg.sunGlare,
                                v -> cfg.sunGlare = v, 0f, 3f, 0.05f))
                        .build())
                .group(OptionGroup.createBuilder()
                        .name(tr("haze")).description(desc("haze"))
                        .option(slider("hazeStrength", def.hazeStrength, () -> cfg.hazeStrength,
                                v -> cfg.hazeStrength = v, 0f, 3f, 0.05f))
                        .option(slider("hazeDistance", def.hazeDistance, () -> cfg.hazeDistance,
                                v -> cfg.hazeDistance = v, 10f, 400f, 5f))
                        .build())
                .group(OptionGroup.createBuilder()
                        .name(tr("skyClouds")).description(desc("skyClouds"))
                        .option(bool("skyGradient", def.skyGradient,
                                () -> cfg.skyGradient, v -> cfg.skyGradient = v))
                        .option(bool("cloudTint", def.cloudTint,
                                () -> cfg.cloudTint, v -> cfg.cloudTint = v))
                        .build())
                .group(OptionGroup.createBuilder()
                        .name(tr("exOcean")).description(desc("exOcean"))
                        .option(bool("waterWaves", def.waterWaves,
                                () -> cfg.waterWaves, v -> cfg.waterWaves = v))
                        .option(slider("waterWaveStrength", def.waterWaveStrength, () -> cfg.waterWaveStrength,
                                v -> cfg.waterWaveStrength = v, 0f, 3f, 0.05f))
                        .build())
                .group(OptionGroup.createBuilder()
                        .name(tr("exMotion")).description(desc("exMotion"))
                        .option(bool("wavingFoliage", def.wavingFoliage,
                                () -> cfg.wavingFoliage, v -> cfg.wavingFoliage = v))
                        .option(slider("wavingStrength", def.wavingStrength, () -> cfg.wavingStrength,
                                v -> cfg.wavingStrength = v, 0f, 3f, 0.05f))
                        .build())
                .group(OptionGroup.createBuilder()
                        .name(tr("exLighting")).description(desc("exLighting"))
                        .option(bool("directionalBlocklight", def.directionalBlocklight,
                                () -> cfg.directionalBlocklight, v -> cfg.directionalBlocklight = v))
                        .build())
                .group(OptionGroup.createBuilder()
                        .name(tr("exGlowOres")).description(desc("exGlowOres"))
                        .option(bool("glowingOres", def.glowingOres,
                                () -> cfg.glowingOres, v -> cfg.glowingOres = v))
                        .option(slider("oreGlowStrength", def.oreGlowStrength, () -> cfg.oreGlowStrength,
                                v -> cfg.oreGlowStrength = v, 0f, 1f, 0.05f))
                        .build())
                .group(OptionGroup.createBuilder()
                        .name(tr("exStyle")).description(desc("exStyle"))
                        .option(bool("outlineEnabled", def.outlineEnabled,
                                () -> cfg.outlineEnabled, v -> cfg.outlineEnabled = v))
                        .option(Option.<Boolean>createBuilder()
                                .name(tr("outlineLight")).description(desc("outlineLight"))
                                .binding(def.outlineLight, () -> cfg.outlineLight, v -> cfg.outlineLight = v)
                                .controller(o -> BooleanControllerBuilder.create(o)
                                        .formatValue(v -> v
                                                ? Component.translatable("rallano.config.outlineLight.light")
                                                : Component.translatable("rallano.config.outlineLight.dark"))
                                        .coloured(true))
                                .flag(OptionFlag.ASSET_RELOAD)
                                .build())
                        .option(Option.<Integer>createBuilder()
                                .name(tr("celLevels")).description(desc("celLevels"))
                                .binding(def.celLevels, () -> cfg.celLevels, v -> cfg.celLevels = v)
                                .controller(o -> IntegerSliderControllerBuilder.create(o)
                                        .range(0, 8).step(1)
                                        .formatValue(v -> v == 0
                                                ? Component.translatable("rallano.config.celLevels.off")
                                                : Component.literal(Integer.toString(v))))
                                .flag(OptionFlag.ASSET_RELOAD)
                                .build())
                        .build())
                .build();
    }

    /**
     * The master switch sits above the groups. normalResolution is edited as an exponent: the
     * slider's 4 to 8 maps through 1 << v to 16 to 256, the same set clamp() accepts. The label
     * shows the resulting power, so 7 reads as 128. Display mode labels use the lowercased name,
     * so FORCE_POM reads rallano.config.displayMode.force_pom. parallaxQuality moves in steps of 16
     * from 16 to 512. The advanced group starts collapsed.
     */
    private static ConfigCategory materials(RallanoConfig cfg, RallanoConfig def) {
        // enabled is added straight to the category, outside any group, so it has no group header.
        // displayMode's ordinal is written to the shaders as PBR_DISPLAY_MODE, so reordering the
        // enum changes what they receive; AUTO and FORCE_POM set PBR_POM to 1. For
        // normalResolution, a stored 128 loads as slider 7, and moving the slider to 5 stores 1 <<
        // 5 = 32.
        return ConfigCategory.createBuilder()
                .name(tr("materials")).tooltip(tr("materials.tooltip"))
                .option(bool("enabled", def.enabled, () -> cfg.enabled, v -> cfg.enabled = v))
                .group(OptionGroup.createBuilder()
                        .name(tr("normalMapping")).description(desc("normalMapping"))
                        .option(Option.<Float>createBuilder()
                                .name(tr("normalStrength")).description(desc("normalStrength"))
                                .binding(def.normalStrength, () -> cfg.normalStrength, v -> cfg.normalStrength = v)
                                .controller(o -> FloatSliderControllerBuilder.create(o).range(0f, 300f).step(5f))
                                .flag(OptionFlag.ASSET_RELOAD)
                                .build())
                        .option(Option.<Integer>createBuilder()
                                .name(tr("normalResolution")).description(desc("normalResolution"))
                                .binding(log2(def.normalResolution), () -> log2(cfg.normalResolution),
                                        v -> cfg.normalResolution = 1 << v)
                                .controller(o -> IntegerSliderControllerBuilder.create(o)
                                        .range(4, 8).step(1).formatValue(v -> Component.literal(Integer.toString(1 << v))))
                                .flag(OptionFlag.ASSET_RELOAD)
                                .build())
                        .option(slider("authoredNormalStrength", def.authoredNormalStrength,
                                () -> cfg.authoredNormalStrength, v -> cfg.authoredNormalStrength = v, 0f, 4f, 0.05f))
                        .option(slider("heightmapStrength", def.heightmapStrength,
                                () -> cfg.heightmapStrength, v -> cfg.heightmapStrength = v, 0f, 3f, 0.05f))
                        .build())
                .group(OptionGroup.createBuilder()
                        .name(tr("displayGroup")).description(desc("displayGroup"))
                        .option(Option.<RallanoConfig.DisplayMode>createBuilder()
                                .name(tr("displayMode")).description(desc("displayMode"))
                                .binding(def.displayMode, () -> cfg.displayMode, v -> cfg.displayMode = v)
                                .controller(o -> EnumControllerBuilder.create(o)
                                        .enumClass(RallanoConfig.DisplayMode.class)
                                        .formatValue(v -> Component.translatable("rallano.config.displayMode."
                                                + v.name().toLowerCase(Locale.ROOT))))
                                .flag(OptionFlag.ASSET_RELOAD)
                                .build())
                        .option(Option.<Boolean>createBuilder()
                                .name(tr("proceduralGen")).description(desc("proceduralGen"))
                                .binding(def.proceduralGen, () -> cfg.proceduralGen, v -> cfg.proceduralGen = v)
                                .controller(o -> BooleanControllerBuilder.create(o)
                                        .formatValue(v -> v
                                                ? Component.translatable("rallano.config.proceduralGen.auto")
                                                : Component.translatable("rallano.config.proceduralGen.off"))
                                        .coloured(true))
                                .flag(OptionFlag.ASSET_RELOAD)
                                .build())
                        .option(slider("parallaxDepth", def.parallaxDepth, () -> cfg.parallaxDepth,
                                v -> cfg.parallaxDepth = v, 0f, 2f, 0.05f))
                        .option(Option.<Integer>createBuilder()
                                .name(tr("parallaxQuality")).description(desc("parallaxQuality"))
                                .binding(def.parallaxQuality, () -> cfg.parallaxQuality, v -> cfg.parallaxQuality = v)
                                .controller(o -> IntegerSliderControllerBuilder.create(o).range(16, 512).step(16))
                                .flag(OptionFlag.ASSET_RELOAD)
                                .build())
                        .option(slider("parallaxDistance", def.parallaxDistance,
                                () -> cfg.parallaxDistance, v -> cfg.parallaxDistance = v, 4f, 128f, 2f))
                        .build())
                .group(OptionGroup.createBuilder()
                        .name(tr("emissionGroup")).description(desc("emissionGroup"))
                        .option(slider("emission", def.emission, () -> cfg.emission, v -> cfg.emission = v, 0f, 2f, 0.05f))
                        .build())
                .group(OptionGroup.createBuilder()
                        .name(tr("advanced")).description(desc("advanced"))
                        .collapsed(true)
                        .option(slider("contrastDeadzone", def.contrastDeadzone,
                                () -> cfg.contrastDeadzone, v -> cfg.contrastDeadzone = v, 0f, 0.5f, 0.01f))
                        .option(slider("gradientClamp", def.gradientClamp, () -> cfg.gradientClamp,
                                v -> cfg.gradientClamp = v, 0.01f, 1f, 0.01f))
                        .option(slider("softness", def.softness, () -> cfg.softness, v -> cfg.softness = v, 0f, 1f, 0.05f))
                        .option(slider("minShade", def.minShade, () -> cfg.minShade, v -> cfg.minShade = v, 0f, 1f, 0.05f))
                        .option(slider("maxShade", def.maxShade, () -> cfg.maxShade, v -> cfg.maxShade = v, 1f, 3f, 0.05f))
                        .build())
                .build();
    }

    /**
     * A coloured on/off toggle whose reset value is defaultValue.
     */
    private static Option<Boolean> bool(String key, boolean defaultValue,
            Supplier<Boolean> get, Consumer<Boolean> set) {
        // The key names both the label and the description, so an option such as waterWaves needs
        // rallano.config.waterWaves and rallano.config.waterWaves.desc. onOffFormatter gives the
        // standard on/off labels, and coloured tints them.
        return Option.<Boolean>createBuilder()
                .name(tr(key)).description(desc(key))
                .binding(defaultValue, get, set)
                .controller(o -> BooleanControllerBuilder.create(o).onOffFormatter().coloured(true))
                .flag(OptionFlag.ASSET_RELOAD)
                .build();
    }

    /**
     * min, max and step only bound the slider, and clamp() still limits the field on save. For
     * example, hazeDistance at 10 to 400 in steps of 5 offers 79 positions.
     */
    private static Option<Float> slider(String key, float defaultValue, Supplier<Float> get,
            Consumer<Float> set, float min, float max, float step) {
        // The float lambdas are boxed to Float to match the generic binding.
        return Option.<Float>createBuilder()
                .name(tr(key)).description(desc(key))
                .binding(defaultValue, get, set)
                .controller(o -> FloatSliderControllerBuilder.create(o).range(min, max).step(step))
                .flag(OptionFlag.ASSET_RELOAD)
                .build();
    }

    /**
     * Trailing zeros equal the exponent only for a power of two: 128 is binary 10000000, giving 7.
     * clamp() keeps normalResolution within 16, 32, 64, 128 and 256 on load and save, so the
     * result stays 4 to 8, matching the slider range.
     */
    private static int log2(int v) {
        return Integer.numberOfTrailingZeros(v);
    }
}
