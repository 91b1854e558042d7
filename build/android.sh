#!/bin/bash
# Puts the Android libraries (AARs) on the class path and builds R and the resource table with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/test-aar $T/generated-sources/r
mkdir -p $T/aar $T/test-aar $T/classes $T/test-classes $T/generated-sources/r
unpack() { # folder of AARs, where they go, where their classes go
    for a in "$1"/*.aar; do
        [ -f "$a" ] || continue
        n=$(basename "$a" .aar)
        unzip -qo "$a" -d "$2/$n"
        for j in "$2/$n"/classes.jar "$2/$n"/libs/*.jar; do
            [ -f "$j" ] && { unzip -qqo "$j" -d "$3" -x 'META-INF/*' || [ $? = 11 ]; }
        done
    done
    return 0
}
unpack $T/aars $T/aar $T/classes
unpack $T/test-aars $T/test-aar $T/test-classes
res=(); pkgs=()
for d in $T/aar/*; do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    res+=(-S "$PWD/$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
rm -f $T/generated-sources/r/earth/odi/service/Manifest.java
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=earth.odi.service
PROPS
