#!/usr/bin/env bash
# Unpacks each AAR (classes into target/classes), makes R.java and the resource apk with Debian's aapt from src/main/res and each unpacked AAR's res/,
# and points Robolectric at the manifest, resource apk and assets (test_config.properties).
set -e
aars=$1; target=$2; base=$(cd "$(dirname "$0")/.." && pwd)
res=(-S "$base/src/main/res"); pkgs=()
for a in "$aars"/*.aar; do
  d=${a%.aar}
  [ "$a" -nt "$d" ] || continue
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$target/classes"; done
  touch "$d"
done
for d in "$aars"/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.taltafen.nwouser
P
