#!/usr/bin/env bash
# Unpacks the AARs that Maven gathered into target/aars: their classes go on the class path
# (main ones into target/classes, test ones into target/test-classes) and their res to aapt,
# which writes R for the app and for every library package, and the resource apk that
# Robolectric loads (target/resources.ap_). $1 is the framework-res.apk to link against.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=(); pkgs=()
for kind in main test; do
  for a in $t/aars/$kind/*.aar; do
    [ -e "$a" ] || continue
    [ $kind = test ] && [ -e $t/aars/main/$(basename "$a") ] && continue
    name=$(basename "$a" .aar); d=$t/aar/$name
    mkdir -p "$d"; unzip -qo "$a" -d "$d"
    out=$t/classes; [ $kind = test ] && out=$t/test-classes
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
    # androidx.core's res repeats support-compat's, and linking both fails
    if [ $kind = main ] && [ "$name" != androidx.core.core-1.0.0 ] && [ -d "$d/res" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$1" -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
