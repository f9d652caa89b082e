#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the AARs that Maven copied to
# target/aar on the class paths, makes R and the resource apk with Debian's aapt, and writes the
# test_config.properties that tells Robolectric where the manifest, resources and assets are.
set -euo pipefail
base=$1
t=$base/target
x=$t/aar/x
rm -rf "$x" "$t/assets" "$t/generated-sources/r"
mkdir -p "$x" "$t/assets" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

# unpack AAR $1 to $x and its classes into folder $2
unpack() {
    local d=$x/$(basename "$1" .aar)
    unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && { unzip -qqo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
    done
    return 0
}

res=()
pkgs=()
for aar in "$t"/aar/main/*.aar; do
    unpack "$aar" "$t/classes"
    d=$x/$(basename "$aar" .aar)
    [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    [ -d "$d/assets" ] && cp -r "$d/assets/." "$t/assets/"
done
cp -r "$base/src/main/assets/." "$t/assets/"

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -A "$t/assets" -0 '' \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"

for aar in "$t"/aar/test/*.aar; do
    [ -f "$t/aar/main/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes"
done

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$t/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.bralevo.natureeffectvideomaker
PROPS
