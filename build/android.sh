#!/bin/bash
# Android steps of the Maven build (run by exec-maven-plugin in generate-sources):
# 1. unzip each AAR that maven-dependency-plugin copied to target/aar, and put its classes
#    (classes.jar and libs/*.jar) into target/classes, where javac and surefire find them;
# 2. run aapt over the app's res and every AAR's res: R.java for the manifest package, each
#    own R package and each AAR's package into target/generated-sources/r, and
#    target/resources.ap_ (with src/main/assets) for Robolectric.
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
target="$base/target"
aars="$target/aar"
x="$target/aar-x"
classes="$target/classes"
gen="$target/generated-sources/r"
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$x" "$gen"
mkdir -p "$x" "$classes" "$gen"
packages="com.cynefen.shortvideo:com.cynefen.im:com.veldatia.fala:com.cynefen.common:com.cynefen.fala.common:com.cynefen.msgcenter:com.cynefen.libcommonui:org.lasque.tusdkvideodemo"
resdirs=()
for aar in "$aars"/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$x/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${assets[@]}" \
  -S "$base/src/main/res" "${resdirs[@]}" \
  -I "$framework" \
  -J "$gen" \
  --extra-packages "$packages" \
  -F "$target/resources.ap_"
