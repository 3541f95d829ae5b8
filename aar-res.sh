#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to TARGET/aar: its classes.jar into CLASSES (the class path),
# its res/ into aapt; then aapt makes com.galvenia.mailui.R, each library's R and resources.ap_.
set -e
target=$1 classes=$2 framework=$3
mkdir -p "$classes" "$target/generated-sources/r" "$target/generated-test-resources/com/android/tools"
res=() pkgs=()
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -I "$framework" -F "$target/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.galvenia.mailui
PROPS
