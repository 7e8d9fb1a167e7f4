#!/bin/bash
# Build step (pom.xml, generate-sources): unpacks each AAR that Maven copied to <target>/aars, its classes and
# libs/*.jar into <target>/classes, then has Debian's aapt make R for the app, the help desk and every library
# package, and the resource package that Robolectric reads (named in com/android/tools/test_config.properties).
set -e
T=$1
cd "$(dirname "$0")/.."
mkdir -p "$T/classes/com/android/tools" "$T/generated-sources/r" "$T/aar"
RES=(-S src/main/res)
if [ -d src/main/assets ]; then RES+=(-A src/main/assets); fi
PKGS=com.melvinia.beacon.ui:com.roughike.bottombar:xyz.klinker.android.floating_tutorial
for a in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then RES+=(-S "$d/res"); fi
  PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" --extra-packages "$PKGS" \
  -F "$T/resources.ap_"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.selvolio.android
PROPS
