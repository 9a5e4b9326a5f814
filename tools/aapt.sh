#!/usr/bin/env bash
# Unpacks the AARs (classes into target/classes, resources for aapt) and links the resources into R.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
rm -rf $T/unpacked; mkdir -p $T/unpacked $T/classes $T/test-classes $T/generated-sources/r
res=(); pkgs=(app com.usercentrics.sdk.ui)
for aar in $T/aars/*.aar; do
  n=$(basename "$aar" .aar); d=$T/unpacked/$n
  unzip -q -o "$aar" -d "$d"
  dest=$T/classes; [[ $n == monitor-* ]] && dest=$T/test-classes
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $dest -x META-INF/MANIFEST.MF >/dev/null
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -name '*.xml' -exec sed -i -E 's|<id name="([^"]+)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.sweerney.journeet
P
