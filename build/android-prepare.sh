#!/bin/bash
# Part of the Maven build (run by exec-maven-plugin before compiling): Maven puts no AAR on a class path,
# so this unpacks the AARs that maven-dependency-plugin copied to target/aar-deps, puts their classes into
# target/classes, and links the app's and the libraries' resources with Debian's aapt into R classes
# (target/generated-sources/r) and target/resources.ap_, which Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target
# Own packages that get a copy of R besides the app's (library code that reads resources under its own name).
OWN_EXTRA_PACKAGES="com.garvirio.crema.publicmodule"
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
RES=()
PKGS="$OWN_EXTRA_PACKAGES"
for f in "$T"/aar-deps/*.aar; do
    d="$T/aar/$(basename "$f" .aar)"
    mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null; done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # aapt 1 reads neither <id name=".."/>, nor the API 31 attribute android:lStar, nor a format on an
        # android: attribute, nor an @id that its layout defines further down.
        find "$d/res" -name '*.xml' -print0 | xargs -0 sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e '/<attr name="android:lStar"[[:space:]]*\/>/d' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
            -e 's#"@id/#"@+id/#g'
        RES+=(-S "$d/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        PKGS="$PKGS:$pkg"
    fi
done
PKGS="${PKGS#:}"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${RES[@]}" --extra-packages "$PKGS" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
