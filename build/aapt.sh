#!/usr/bin/env bash
# Makes R (the app's package and each androidx package) and the resource package that Robolectric loads, with
# Debian's aapt: src/main/res first, then every unpacked AAR's res/ (androidx/target/aars), linked against
# Debian's framework-res.apk. Usage: aapt.sh TOP TARGET FRAMEWORK_RES_APK
set -euo pipefail
top=$1 target=$2 framework=$3
gen=$target/generated-sources/r
cfg=$target/generated-test-resources/com/android/tools
mkdir -p "$gen" "$cfg"
args=(-S "$top/src/main/res")
pkgs=()
for aar in "$top"/androidx/target/aars/*/; do
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && args+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
assets=()
[ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$top/src/main/AndroidManifest.xml" "${args[@]}" "${assets[@]}" \
  -I "$framework" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_resources=$top/src/main/res
android_merged_assets=$top/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.evvevik.top.chief.fso.mtrader.activity
CFG
