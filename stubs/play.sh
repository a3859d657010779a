#!/usr/bin/env bash
# Starts the stand-in game (see README.md) with the built mod jar:
#   bash stubs/play.sh [--gameDir DIR] [--mods yacl,modmenu,sodium]
cd "$(dirname "$0")/.."
JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)}
exec "$JAVA_HOME/bin/java" -cp "target/rallano-1.0.0.jar:target/rallano-1.0.0-stubs.jar:target/lib/*" \
    net.fabricmc.loader.impl.launch.knot.Knot "$@"
