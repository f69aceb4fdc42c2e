#!/usr/bin/env bash
# Build step of the app module (run by Maven in generate-sources): puts the classes of each
# AAR that Maven copied to target/aar on the class path (target/classes; target/aar-classes for Kotlin), links the app's resources with those of the
# AARs through Debian's aapt (R.java and the resource apk), and tells Robolectric where they are.
set -euo pipefail
module=$(cd "$(dirname "$0")" && pwd)
target=$module/target
aars=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/aar-classes" "$target/generated-sources/aapt" "$target/test-classes/com/android/tools" "$target/aapt-res"
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar" classes.jar AndroidManifest.xml res)
  [ -f "$dir/classes.jar" ] && (cd "$target/classes" && jar xf "$dir/classes.jar")
  [ -f "$dir/classes.jar" ] && (cd "$target/aar-classes" && jar xf "$dir/classes.jar")
done
rm -rf "$target/classes/META-INF" "$target/aar-classes/META-INF"

# AAR resources: a build copy in what Debian's aapt takes: the <id name="x"/> tag becomes
# <item type="id" name="x"/>, a styleable names Android's own attributes without a format, and a
# layout may name an id before the file that declares it. Each library package gets its own R.
res_args=() packages=()
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
  [ -d "$dir/res" ] || continue
  rm -rf "$target/aapt-res/$name" && cp -r "$dir/res" "$target/aapt-res/$name"
  find "$target/aapt-res/$name" -name '*.xml' -path '*/values*' -exec sed -i \
    -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
    -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
  find "$target/aapt-res/$name" -name '*.xml' -path '*/layout*' -exec sed -i 's|"@id/|"@+id/|g' {} +
  res_args+=(-S "$target/aapt-res/$name")
done
extra=$(IFS=:; echo "${packages[*]:-}")

assets=()
[ -d "$module/src/main/assets" ] && assets=(-A "$module/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$module/src/main/AndroidManifest.xml" \
  -S "$module/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" \
  ${extra:+--extra-packages "$extra"} \
  --custom-package com.fenvelia.mobilock.nuovo.sdk -J "$target/generated-sources/aapt" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$module/src/main/AndroidManifest.xml
android_merged_assets=$module/src/main/assets
PROPS
