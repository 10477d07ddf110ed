#!/usr/bin/env bash
# Builds the native DRM client stand-in (stubs/native/undrmclient.c) into target/native/libundrmclient.so
# with gcc and the JDK's JNI headers. Run by the Maven build (exec-maven-plugin, id native-undrm).
set -euo pipefail
cd "$(dirname "$0")/../.."
if [ -z "${JAVA_HOME:-}" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    JAVA_HOME="$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")"
fi
mkdir -p target/native
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o target/native/libundrmclient.so stubs/native/undrmclient.c
