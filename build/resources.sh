#!/bin/bash
# Puts the AARs' classes on the class paths (Maven puts no AAR there) and makes R and the resource
# apk with Debian's aapt, for the compiler and for Robolectric (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
t="$PWD/target"
framework=/usr/share/android-framework-res/framework-res.apk

# unpack AAR CLASSES_DIR: the AAR goes to target/aar/x/NAME, its jars into CLASSES_DIR
unpack() {
  local d="$t/aar/x/$(basename "$1" .aar)"
  rm -rf "$d" && mkdir -p "$d" "$2"
  unzip -qo "$1" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
  done
}

res=(-S src/main/res)
packages=(com.alveza.virola.callkit com.alveza.virola.push_notification_service)
for aar in "$t"/aar/main/*.aar; do
  unpack "$aar" "$t/classes"
  d="$t/aar/x/$(basename "$aar" .aar)"
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
for aar in "$t"/aar/test/*.aar; do
  if [ ! -f "$t/aar/main/$(basename "$aar")" ]; then unpack "$aar" "$t/test-classes"; fi
done

mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I "$framework" --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
  -J "$t/generated-sources/r" -F "$t/resources.apk"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$t/resources.apk
android_custom_package=com.alveza.virola
PROPS
