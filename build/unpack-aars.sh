#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar: their classes (classes.jar, libs/*.jar) into
# target/classes, the rest (res/, AndroidManifest.xml) into target/aar-x/<name> for aapt.
set -e
OUT=$1
mkdir -p "$OUT/aar-x" "$OUT/classes"
for aar in "$OUT"/aar/*.aar; do
  dir=$OUT/aar-x/$(basename "$aar" .aar)
  [ "$aar" -ot "$dir" ] && continue
  rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$OUT/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' || [ $? = 11 ]; }
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 with the API 29 framework takes neither <id name=".."/> in values nor android:lStar
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    find "$dir/res" -name '*.xml' -exec sed -i -E 's#\s*android:lStar="[^"]*"##g; /<item name="android:lStar">/d; /<attr name="android:lStar"\/>/d' {} +
  fi
done
