#!/bin/bash
# aapt over the app's and the libraries' resources: the R classes of the app and of each library
# (target/generated-sources/r) and the resource table that Robolectric loads (target/resources.ap_).
set -e
AARS=$1; MAIN=$2; OUT=$3
RES_ARGS=(); PKGS=()
for dir in "$AARS"/*; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  RES_ARGS+=(-S "$dir/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p "$OUT/generated-sources/r"
aapt package -f -m --auto-add-overlay --min-sdk-version 24 --target-sdk-version 34 \
  -M "$MAIN/AndroidManifest.xml" -S "$MAIN/res" "${RES_ARGS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
