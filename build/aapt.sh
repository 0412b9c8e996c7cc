#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, res/ kept for aapt),
# then runs Debian's aapt: R.java for the app and for each AAR's package, and the resource APK with the assets.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
t=${2:-target}
mkdir -p $t/classes $t/aar-res $t/generated-sources/r $t/classes/com/android/tools
res=(-S src/main/res) packages=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" classes.jar -d $t/aar-res/$name 2>/dev/null && unzip -qo $t/aar-res/$name/classes.jar -d $t/classes
  if unzip -l "$aar" 'res/*' >/dev/null 2>&1; then
    unzip -qo "$aar" 'res/*' AndroidManifest.xml -d $t/aar-res/$name
    res+=(-S $t/aar-res/$name/res)
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aar-res/$name/AndroidManifest.xml | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  --extra-packages "$extra" -I "$framework" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $t && pwd)/resources.ap_
android_custom_package=com.zenmemex.cytacare
PROPS
