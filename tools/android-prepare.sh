#!/usr/bin/env bash
# Run by Maven in generate-sources: unzips the classes of the AARs that Maven copied into
# target/classes (test-only ones into target/test-classes), then runs Debian's aapt over the app's
# and the AARs' resources: R.java into target/generated-sources/r, target/resources.ap_ for Robolectric.
# Usage: android-prepare.sh <project basedir> <build dir>
set -euo pipefail
base=$1
out=$2
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
JAR=jar
if [ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/jar" ]; then JAR=$JAVA_HOME/bin/jar; fi
if command -v unzip >/dev/null; then
  zx() { unzip -q -o "$1" -d "$2"; }     # zx <zip> <dir>: extract
  zl() { unzip -Z1 "$1"; }               # zl <zip>: list entries
else
  zx() { (cd "$2" && "$JAR" xf "$1"); }
  zl() { "$JAR" tf "$1"; }
fi

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }
shopt -s nullglob

explode() {  # explode <dir with .aar files> <exploded root> <class output dir>
  local src=$1 dst=$2 classes=$3 aar name d j
  local list="$dst.classes.lst"   # files we put into $classes last time
  mkdir -p "$classes"
  # Remove what the previous run extracted, so a changed/removed AAR leaves no stale classes.
  if [ -f "$list" ]; then (cd "$classes" && xargs -r -d '\n' rm -f < "$list"); fi
  rm -rf "$dst" "$list"; mkdir -p "$dst"; : > "$list"
  for aar in "$src"/*.aar; do
    name=$(basename "$aar" .aar)
    d="$dst/$name"
    mkdir -p "$d"
    zx "$aar" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      zl "$j" | grep -v -e '/$' -e '^META-INF/MANIFEST.MF$' >> "$list" || true
      zx "$j" "$classes"
    done
  done
  rm -f "$classes/META-INF/MANIFEST.MF"
}
explode "$out/aar-files" "$out/aar" "$out/classes"
explode "$out/aar-test-files" "$out/aar-test" "$out/test-classes"

# AGP writes aapt2 shorthand into AAR values (<id name="x"/>); aapt1 only knows <item type="id" .../>.
for f in "$out"/aar/*/res/values*/*.xml; do
  if grep -q '<id ' "$f"; then sed -i 's/<id name=/<item type="id" name=/g' "$f"; fi
done

res_args=(-S "$base/src/main/res")
pkgs=()
for d in "$out"/aar/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  # A library needs its own R class if its R.txt lists any symbol.
  if [ -s "$d/R.txt" ]; then
    pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
  fi
done
asset_args=()
if [ -d "$base/src/main/assets" ]; then asset_args=(-A "$base/src/main/assets"); fi
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi

rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
cmd=("$AAPT" package -f -m --auto-add-overlay --no-version-vectors
     -M "$base/src/main/AndroidManifest.xml"
     -I "$FRAMEWORK_RES"
     "${res_args[@]}" "${asset_args[@]}"
     -J "$out/generated-sources/r" "${extra[@]}"
     -F "$out/resources.ap_")
echo "[android-prepare] ${cmd[*]}"
"${cmd[@]}"
