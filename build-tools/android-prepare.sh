#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml). Does three things:
#  1. extracts every AAR that maven-dependency-plugin:copy-dependencies copied to
#     $AAR_MAIN_FILES (compile/provided AARs) and $AAR_TEST_FILES (test AARs), each into
#     its own folder under $AAR_DIR/{main,test}/<group>/<artifact>/<version>/
#  2. unpacks their classes.jar (+ libs/*.jar) into target/classes (main AARs) or
#     target/test-classes (test AARs): both are on the compile/test class paths
#  3. runs Debian's aapt (v1) over src/main/res + every AAR's res/, writing R.java for the
#     app package, one R.java per library package (--extra-packages) and the binary
#     resources APK (.ap_) for Robolectric's binary resources mode.
set -euo pipefail

: "${BASEDIR:?}" "${AAR_MAIN_FILES:?}" "${AAR_TEST_FILES:?}" "${AAR_DIR:?}" \
  "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}" "${R_GEN_DIR:?}" "${RESOURCES_APK:?}"
EXTRA_OWN_PACKAGES=${EXTRA_OWN_PACKAGES:-}
AAPT=${AAPT:-aapt}
JAR=${JAR:-jar}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

extract() { # extract <zip> <dest-dir> [exclude-glob]
  mkdir -p "$2"
  if [ "${USE_JAR_TOOL:-0}" != 1 ] && command -v unzip >/dev/null; then
    # exit code 11 = "excluded filename not matched" (jar without META-INF): fine
    unzip -q -o "$1" -d "$2" ${3:+-x "$3"} || [ $? -eq 11 ]
  else
    (cd "$2" && "$JAR" xf "$1")
  fi
}

# 1 + 2
unpack_aars() { # unpack_aars <copied-aars-root> <extract-root> <classes-dest>
  local src=$1 dst=$2 classes=$3 aar rel dir jar fresh=1
  [ -d "$src" ] || return 0
  while IFS= read -r aar; do
    rel=$(dirname "${aar#"$src"/}")          # group/path/artifact/version
    dir="$dst/$rel"
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir"; extract "$aar" "$dir"; touch "$dir/.unpacked"; fresh=0
    fi
  done < <(find "$src" -name '*.aar' | LC_ALL=C sort)
  # skip re-extracting classes when no AAR changed and the marker is still in the classes dir
  if [ $fresh -eq 1 ] && [ -f "$classes/.aar-classes" ]; then return 0; fi
  while IFS= read -r jar; do
    extract "$jar" "$classes" 'META-INF/*'
  done < <(find "$dst" \( -name classes.jar -o -path '*/libs/*.jar' \) | LC_ALL=C sort)
  mkdir -p "$classes"; touch "$classes/.aar-classes"
}
unpack_aars "$AAR_MAIN_FILES" "$AAR_DIR/main" "$CLASSES_DIR"
unpack_aars "$AAR_TEST_FILES" "$AAR_DIR/test" "$TEST_CLASSES_DIR"

# 3
# aapt writes R.java into a scratch dir; R_GEN_DIR is only replaced when an R.java changed,
# so an unchanged build does not force maven-compiler-plugin to recompile everything
tmp_gen="$R_GEN_DIR.tmp"
args=(package -f -m --auto-add-overlay
      -M "$BASEDIR/src/main/AndroidManifest.xml"
      -I "$FRAMEWORK_RES"
      -J "$tmp_gen" -F "$RESOURCES_APK"
      -S "$BASEDIR/src/main/res")   # first -S wins on conflicts: the app's own res first
pkgs=()
if [ -n "$EXTRA_OWN_PACKAGES" ]; then pkgs+=("$EXTRA_OWN_PACKAGES"); fi
while IFS= read -r marker; do           # one .unpacked marker per extracted main AAR
  dir=$(dirname "$marker"); manifest="$dir/AndroidManifest.xml"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ] && [ -f "$manifest" ]; then   # library has resources => gets an R class
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n1)
    if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
  fi
done < <(find "$AAR_DIR/main" -name .unpacked | LC_ALL=C sort)
if [ ${#pkgs[@]} -gt 0 ]; then
  args+=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | awk '!seen[$0]++' | paste -sd: -)")
fi

rm -rf "$tmp_gen"; mkdir -p "$tmp_gen" "$(dirname "$RESOURCES_APK")"
echo "[android-prepare] $AAPT ${args[*]}"
"$AAPT" "${args[@]}"
if [ -d "$R_GEN_DIR" ] && diff -r -q "$tmp_gen" "$R_GEN_DIR" >/dev/null; then
  rm -rf "$tmp_gen"
else
  rm -rf "$R_GEN_DIR"; mv "$tmp_gen" "$R_GEN_DIR"
fi
