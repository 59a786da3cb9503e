#!/bin/sh
# Runs after maven-dependency-plugin has copied every AAR (compile and test scope) to target/aar/.
# 1. unpacks each AAR and extracts its classes.jar into target/classes (Maven puts no AAR on a class path);
# 2. links src/main/res with every AAR's res/ using Debian's aapt (framework-res of API 29):
#    R.java for the app and for every AAR package (same ids) -> target/generated-sources/r,
#    compiled resources + manifest -> target/resources.ap_ (read by Robolectric, see test_config.properties).
set -eu
B=$(pwd)
RES=""
PKGS=""
mkdir -p "$B/target/classes" "$B/target/generated-sources/r"
for aar in "$B"/target/aar/*.aar; do
  d="${aar%.aar}"
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  [ -f "$d/classes.jar" ] && (cd "$B/target/classes" && jar xf "$d/classes.jar")
  if [ -d "$d/res" ]; then
    # aapt2 shorthand <id name="x"/> is unknown to aapt (v1): spell it <item type="id" name="x"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
    RES="$RES -S $d/res"
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$B/target/generated-sources/r" \
  --extra-packages "${PKGS#:}" \
  -F "$B/target/resources.ap_"
