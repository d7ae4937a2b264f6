#!/usr/bin/env bash
# Android resource step for a plain Maven build (no Android SDK, no Gradle).
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has
# copied every AAR (direct + transitive) to target/aar-files/<groupId>.<artifactId>.aar.
#  1. unzips each AAR into target/aars/<name>/ and its classes.jar (and libs/*.jar)
#     into target/classes, so javac and surefire see the library classes;
#  2. runs Debian's aapt (aapt1) over src/main/res + every AAR's res/, writing R.java
#     for the app package and for every library package that has resources
#     (--extra-packages) to target/generated-sources/r, and the compiled resources
#     to target/resources.ap_ (used by Robolectric's binary resources mode).
# Usage: android-res.sh <app.package> [more packages that get an R of the app's resources]
set -euo pipefail
app_pkg=$1
own_r=${2:-}
base=$(pwd)
out=$base/target
aars=$out/aars
aar_files=$out/aar-files
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
# packages whose R class is hand-written in src/main/java: never generate a second copy
skip_r=" ${SKIP_R_PACKAGES:-androidx.cardview} "

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$aars" "$out/generated-sources/r" "$out/merged-assets"
mkdir -p "$aars" "$out/classes" "$out/generated-sources/r" "$out/merged-assets"
for f in "$aar_files"/*.aar; do
  [ -f "$f" ] || continue
  d=$aars/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  # we compile against API 29: drop resources qualified for newer APIs
  [ -d "$d/res" ] || continue
  find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
  # aapt1 wants an id declared (@+id) before any @id reference
  find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} + 2>/dev/null || true
  if [ -d "$d/res/values" ]; then
    # aapt1 vs aapt2-era AARs: '<id name=..>' -> '<item type="id" ..>', and no format= on android: attrs
    sed -i -E -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
      -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' "$d"/res/values/*.xml
    sed -i -E 's|<dimen name="([^"]*)">([0-9.]+%p?)</dimen>|<item name="\1" type="dimen" format="fraction">\2</item>|g' "$d"/res/values/*.xml
  fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$out/merged-assets/"

res_args=(-S src/main/res)
extra=()
# material first so its overrides of appcompat/core resources win (aapt: first -S wins)
for d in $(ls -d "$aars"/com.google.android.material.material "$aars"/* 2>/dev/null | awk '!seen[$0]++'); do
  [ -d "$d" ] || continue
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
  done
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$out/merged-assets/"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    case "$skip_r" in *" $pkg "*) ;; *) extra+=("$pkg") ;; esac
  fi
done

A2=/usr/lib/android-sdk/build-tools/debian/aapt2
rm -rf "$out/flat"; mkdir -p "$out/flat"
libs=()
i=0
for r in "${res_args[@]}"; do
  [ "$r" = -S ] && continue
  i=$((i+1)); z="$out/flat/$(printf %03d $i).zip"
  "$A2" compile --dir "$r" -o "$z"
  [ "$r" = src/main/res ] && app_zip=$z || libs+=(-R "$z")
done
# The app's res comes last again as an overlay, so its values win over the libraries' (e.g. app_name)
"$A2" link -o "$out/resources.ap_" -I "$framework" --manifest src/main/AndroidManifest.xml \
  --java "$out/generated-sources/r" --custom-package "$app_pkg" --auto-add-overlay \
  --stable-ids src/main/res-stable-ids.txt -A "$out/merged-assets" \
  --extra-packages "$(IFS=:; echo "${extra[*]} $own_r" | tr ' ' :)" "$app_zip" "${libs[@]}" -R "$app_zip"
echo "aapt2: R.java for $app_pkg ${extra[*]}"
