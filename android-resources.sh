#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes where compile and tests
# see them, and runs aapt once to make R.java (for the app, each AAR's package and com.srx.widget)
# and the resource package that Robolectric reads (target/resources.ap_).
set -euo pipefail
target="$1"
packages="com.srx.widget"
res_dirs=()
for aar in "$target"/aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages="$packages:$package"
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
done
rm -rf "$target/classes/META-INF"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The app keeps its own Manifest class (the C2D_MESSAGE permission).
rm -f "$target/generated-sources/r/ir/taltadex/fehrestbaha/Manifest.java"
