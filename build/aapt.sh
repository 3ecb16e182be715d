#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/, compiles the resources with Debian's aapt into
# the R classes and target/resources.ap_, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T="$PWD/target"
rm -rf "$T/aar" "$T/generated-sources/r"
# unzip's 11 is "nothing matched": a classes.jar that holds only META-INF.
unz() { unzip -qo "$@" || [ $? = 11 ]; }
mkdir -p "$T/aar" "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r" "$T/generated-test-resources/com/android/tools"

args=(-S src/main/res -S stubs/res)
packages=(com.mikepenz.actionitembadge.library)
for aar in "$T"/aars/*.aar; do
  dir="$T/aar/$(basename "$aar" .aar)"
  unz "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unz "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unz "$jar" -d "$T/classes" -x 'META-INF/*'; done
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  [ -d "$dir/assets" ] && args+=(-A "$dir/assets")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for aar in "$T"/test-aars/*.aar; do
  unz "$aar" classes.jar -d "$T/aar/test" && unz "$T/aar/test/classes.jar" -d "$T/test-aar-classes"
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --min-sdk-version 15 --target-sdk-version 23 \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# ng/slots/android/Manifest.java is a source file of the app: keep aapt's copy out.
rm -f "$T/generated-sources/r/ng/slots/android/Manifest.java"

cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=ng.slots.android
EOF
