#!/usr/bin/env bash
# Puts the AAR libraries' classes on the class path and builds R and the resource apk with
# Debian's aapt (there is no Android SDK here). Called by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=()
pkgs=()
for aar in "$T"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-x/$name"
    unzip -q -o "$aar" -d "$dir"
    out="$T/classes"
    [ -f "$T/aar/main/$name.aar" ] || out="$T/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ "$out" = "$T/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 does not read <id name="x"/>
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$extra" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=app.welmerel.english
PROPS
