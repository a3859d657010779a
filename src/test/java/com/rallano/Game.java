package com.rallano;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;

import net.fabricmc.loader.impl.launch.knot.Knot;

/** Plays the stand-in game in a game folder, as a player would from the console, and returns all it printed. */
final class Game {
    final Path dir;

    Game(Path dir) {
        this.dir = dir;
    }

    String play(String mods, String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8);
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        System.setOut(out);
        System.setErr(out);
        try {
            Knot.launch(dir, mods, new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)), out);
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** A file's path in the test resource pack, e.g. "sodium/shaders/x.fsh", its folders made. */
    private Path packFile(String file) throws IOException {
        Path p = dir.resolve("resourcepacks/test/assets/" + file);
        Files.createDirectories(p.getParent());
        return p;
    }

    void write(String file, String text) throws IOException {
        Files.writeString(packFile(file), text);
    }

    /** A block texture in the test resource pack, its pixels given as ARGB by (x, y). */
    void texture(String name, int w, int h, IntBinaryOperator argb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) img.setRGB(x, y, argb.applyAsInt(x, y));
        }
        ImageIO.write(img, "png", packFile("minecraft/textures/block/" + name + ".png").toFile());
    }

    BufferedImage screenshot(String name) throws IOException {
        return ImageIO.read(dir.resolve("screenshots/" + name + ".png").toFile());
    }

    String config() throws IOException {
        return Files.readString(dir.resolve("config/rallano.json"));
    }
}
