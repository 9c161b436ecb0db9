#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) in target/: unpacks the AARs and the pull-to-refresh
# apklib that Maven copied there, puts their classes on the class paths (test AARs apart, so that
# surefire does not scan them for tests), makes R with Debian's aapt from the app's res and each
# library's res, and writes Robolectric's test_config.properties.
set -e
T=$PWD
B=$1
FRAMEWORK_RES=$2
mkdir -p classes test-classes test-aar-classes unpacked generated-sources/r test-classes/com/android/tools

unpack() {
  rm -rf "$2"
  mkdir -p "$2"
  (cd "$2" && jar xf "$1")
}

RES=()
for a in aar/main/*.aar; do
  d=unpacked/$(basename "$a" .aar)
  unpack "$T/$a" "$d"
  (cd classes && jar xf "$T/$d/classes.jar")
  for j in "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd classes && jar xf "$T/$j"); fi
  done
  if [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
done

for a in aar/test/*.aar; do
  if [ -e "aar/main/$(basename "$a")" ]; then continue; fi
  d=unpacked/$(basename "$a" .aar)
  unpack "$T/$a" "$d"
  (cd test-aar-classes && jar xf "$T/$d/classes.jar")
done

for a in apklib/*.apklib; do
  d=unpacked/$(basename "$a" .apklib)
  unpack "$T/$a" "$d"
  RES+=(-S "$d/res")
  ln -sfn "$T/$d/src" unpacked/apklib-src
done

aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${RES[@]}" \
  --extra-packages android.support.v7.appcompat:com.makeramen:com.edmodo.cropper:com.handmark.pulltorefresh.library \
  -I "$FRAMEWORK_RES" -J generated-sources/r -F resources.ap_
# The first commit holds com.fennonia.paixin.Manifest (the permission aapt would write again).
rm -f generated-sources/r/com/fennonia/paixin/Manifest.java

printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.fennonia.paixin\n' \
  "$B/src/main/AndroidManifest.xml" "$T/resources.ap_" > test-classes/com/android/tools/test_config.properties
