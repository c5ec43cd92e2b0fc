#!/usr/bin/env bash
# Compile the app's res/ together with every unpacked AAR's res/ using Debian's aapt (aapt1).
# Outputs:
#   target/generated-sources/r/...     R.java for the app (custom package) and for each library package that uses its R
#   target/resources.ap_               resource APK (resources.arsc + binary XML + assets) for Robolectric binary mode
#   target/R.txt                       text symbols
#   target/AndroidManifest.xml         copy of the manifest read by Robolectric (android_merged_manifest)
#   target/classes                     every compile/runtime AAR's classes.jar (and libs/*.jar) unpacked here, so javac and surefire see them
#   target/test-classes                classes of AARs only the tests depend on (target/test-aar-files minus target/aar-files)
#   target/aars/<name>/                each AAR from target/aar-files unzipped
# Usage: aapt.sh <basedir> <builddir> <R package> [more app R packages, colon-separated]
set -euo pipefail
BASE=${1:?basedir}; OUT=${2:?builddir}; RPKG=${3:?R package}; APP_EXTRA=${4:-}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

AARS="$OUT/aars"
GEN="$OUT/generated-sources/r"
rm -rf "$GEN" "$AARS"; mkdir -p "$GEN" "$AARS" "$OUT/classes"
# AARs copied there by maven-dependency-plugin:copy-dependencies (includeTypes=aar)
for a in "$OUT"/aar-files/*.aar; do
  [ -f "$a" ] || continue
  n=$(basename "$a" .aar)
  unzip -q -o "$a" -d "$AARS/$n"
done
# test-scope-only AARs (in test-aar-files but not aar-files): classes only, into target/test-classes
mkdir -p "$OUT/test-classes"
for a in "$OUT"/test-aar-files/*.aar; do
  [ -f "$a" ] || continue
  n=$(basename "$a")
  [ -f "$OUT/aar-files/$n" ] && continue
  t=$(mktemp -d)
  unzip -q -o "$a" -d "$t"
  for j in "$t/classes.jar" "$t"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$OUT/test-classes"; fi
  done
  rm -rf "$t"
  echo "test-only AAR classes -> test-classes: $n"
done

SFLAGS=(-S "$BASE/src/main/res")
EXTRA=()
# other R packages the app's own code uses (same ids, e.g. com.selmeno.dlna.R)
if [ -n "$APP_EXTRA" ]; then IFS=: read -r -a EXTRA <<< "$APP_EXTRA"; fi
for d in "$AARS"/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  # 1. library classes onto the class path (target/classes is on javac's and surefire's class path)
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$OUT/classes"; fi
  done
  # 2. library resources into the same aapt run
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    SFLAGS+=(-S "$d/res")
  fi
  # 3. an R class for each library whose code refers to its own R (android.support.design.R, ...)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ -f "$d/classes.jar" ] && [ "$(unzip -p "$d/classes.jar" | LC_ALL=C grep -a -c "${pkg//./\/}/R\\$")" != 0 ]; then
    EXTRA+=("$pkg")
  fi
done
EXTRA_PKGS=$(printf '%s\n' "${EXTRA[@]}" | sort -u | paste -sd: -)

ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${SFLAGS[@]}" "${ASSETS[@]}" \
  -J "$GEN" --custom-package "$RPKG" --extra-packages "$EXTRA_PKGS" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"
set +x
cp "$BASE/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml"
echo "aapt: R packages $RPKG:$EXTRA_PKGS"
