#!/bin/sh
# Unpacks the AAR dependencies (classes into target/classes or target/test-classes) and runs aapt over the app's
# resources and theirs, which writes R for the app and for every package named below, and target/resources.ap_.
set -e
T=target
RES=""
PKGS="com.mj.payment:com.mj.app.player"
unpack() { # $1 = folder of AARs, $2 = where their classes go
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="$T/aar-unpacked/$(basename "$aar" .aar)"
    rm -rf "$d"; mkdir -p "$d" "$2"
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2"; fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # an AAR whose res repeats another's (androidx.core 1.0.0 = support-compat 28) adds only its package: aapt
      # refuses the same enum attrs twice
      same=""
      for r in $RES; do [ "$r" != "-S" ] && diff -rq "$r" "$d/res" >/dev/null 2>&1 && same=1; done
      [ -n "$same" ] || RES="$RES -S $d/res"
      PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
  done
}
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-classes"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$PKGS" -F "$T/resources.ap_"
