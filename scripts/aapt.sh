#!/usr/bin/env bash
# Makes R.java for the app and every library (library code reads its own R) and the resource apk
# with Debian's aapt, and tells Robolectric where they are (com/android/tools/test_config.properties).
# $1 = project root, $2 = the app module's target folder, $3 = the exploded AARs (aar-libs/target/aars)
set -euo pipefail
root=$(cd "$1" && pwd); target="$2"; aars="$3"
gen="$target/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen" "$target/test-config/com/android/tools"
args=(); pkgs=()
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" --extra-packages "$extra" \
  -F "$target/resources.ap_"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_custom_package=com.melrotor.timetable
PROPS
