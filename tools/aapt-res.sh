#!/bin/sh
# Android build step for a plain Maven build (no Android Gradle plugin, no Android SDK):
#  1. unpack every AAR that Maven resolved (lists written by dependency:build-classpath),
#     one folder per AAR: target/aar/<main|test>/<artifactId>-<version>/
#  2. unzip each AAR's classes.jar and libs/*.jar into target/classes (main AARs)
#     or target/test-classes (test-only AARs such as androidx.test:monitor)
#  3. rewrite the aapt2-only syntax of the AARs' res/ into what Debian's aapt (aapt1) takes
#  4. compile src/main/res + every AAR's res/ (+ src/main/assets and AAR assets/) with aapt into
#     target/resources.ap_ (Robolectric's android_resource_apk) and write R.java for the app
#     package (full) and for every library package (its own R.txt symbols, final ids)
#     into target/generated-sources/r
# Needs: sh, unzip, sed, awk, find; apt packages aapt and android-framework-res.
# Usage: aapt-res.sh <basedir> <build dir> [more app packages that import their own R, ':'-separated]
set -eu
BASE=$1
TARGET=$2
EXTRA_APP_PKGS=${3:-}
AAR=$TARGET/aar
GEN=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_
MANIFEST=$BASE/src/main/AndroidManifest.xml
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt-res: aapt missing (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "aapt-res: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

# aapt2-only syntax in AAR res/ that aapt1 (API 29 framework) rejects, rewritten:
#  <id name="x"/>                       -> <item type="id" name="x"/>            (lifecycle 2.6, savedstate 1.2)
#  <attr format="f" name="android:x"/>  -> <attr name="android:x"/>              (constraintlayout 2.1)
#  <dimen name="x">30%</dimen>          -> <item type="dimen" format="fraction"> (material 1.11)
#  <attr name="android:lStar"/>         -> dropped; R gets an alias, see below   (core 1.7+)
#  ="@id/x" in layout/xml/menu/...      -> ="@+id/x" (forward references)        (material 1.4)
#  <macro name="m">v</macro>, @macro/m  -> v inlined, definition dropped         (material 1.6+)
# and aapt runs with --max-res-version 30: res/*-v31..v35 folders (API 31+ attributes and
# @android:color/system_* in material 1.11) are skipped.
fix_res() {
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e '/<attr name="android:lStar"\/>/d' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  find "$1" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
  if grep -rqs '<macro name=' "$1"; then
    grep -rhs '<macro name=' "$1" | sed -E 's#.*<macro name="([^"]*)">([^<]*)</macro>.*#s~@macro/\1([^a-zA-Z0-9_])~\2\\1~g#' > "$1.macros.sed"
    find "$1" -name '*.xml' -exec sed -i -E -e '/<macro name=/d' -f "$1.macros.sed" {} +
    find "$1" -name '*.xml' -exec sed -i -E -f "$1.macros.sed" {} +     # macros naming macros
  fi
}

# $1 = list file (':'-separated .aar paths), $2 = main|test, $3 = where the classes go
unpack() {
  [ -s "$1" ] || return 0
  mkdir -p "$3/.aars"
  for f in $(tr ':' ' ' < "$1"); do
    name=$(basename "$f" .aar)
    d=$AAR/$2/$name
    if [ ! -f "$3/.aars/$name" ] || [ "$f" -nt "$3/.aars/$name" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -q -o "$f" -d "$d"
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -q -o "$j" -d "$3"; fi
      done
      fix_res "$d/res"
      touch "$3/.aars/$name"
    fi
  done
}
mkdir -p "$TARGET/classes" "$TARGET/test-classes" "$TARGET/aapt"
unpack "$AAR/main.txt" main "$TARGET/classes"
unpack "$AAR/test.txt" test "$TARGET/test-classes"

# Library res/ in Maven's resolution order (nearest first): for aapt the first -S wins on a
# clash and the later ones are overlays, hence --auto-add-overlay.
RES="-S $BASE/src/main/res"
ASSETS=""
if [ -d "$BASE/src/main/assets" ]; then ASSETS="-A $BASE/src/main/assets"; fi
LIBR=$TARGET/aapt/lib-r.txt     # "<package> <R.txt>" for every AAR with symbols
: > "$LIBR"
for f in $(tr ':' ' ' < "$AAR/main.txt"); do
  d=$AAR/main/$(basename "$f" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES="$RES -S $d/res"; fi
  if [ -d "$d/assets" ]; then ASSETS="$ASSETS -A $d/assets"; fi
  if [ -s "$d/R.txt" ]; then echo "$(pkg_of "$d/AndroidManifest.xml") $d/R.txt" >> "$LIBR"; fi
done

rm -rf "$GEN"; mkdir -p "$GEN"
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay --no-crunch --max-res-version 30 \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  $RES $ASSETS \
  ${EXTRA_APP_PKGS:+--extra-packages "$EXTRA_APP_PKGS"} \
  --output-text-symbols "$TARGET/aapt" \
  -J "$GEN" -F "$APK"

# Library R classes as AGP makes them: each library package gets the symbols of its own R.txt,
# with the final ids from the app's R.txt (aapt --extra-packages would give each of ~30 packages
# the full R, ~2 MB of source apiece: javac and kapt 3x slower). A styleable index X_android_Y
# whose android: attribute was dropped (lStar) is aliased to X_Y (core's own app:lStar).
APP_PKG=$(pkg_of "$MANIFEST")
for pkg in $(cut -d' ' -f1 "$LIBR" | sort -u); do
  [ "$pkg" = "$APP_PKG" ] && continue
  out=$GEN/$(echo "$pkg" | tr . /)/R.java
  mkdir -p "$(dirname "$out")"
  # shellcheck disable=SC2046
  awk -v pkg="$pkg" '
    FNR == NR { k = $2 " " $3; line[k] = $0; next }            # app R.txt: final ids
    { k = $2 " " $3
      if (!(k in line) && $2 == "styleable" && $3 ~ /_android_/) {
        a = $3; sub(/_android_/, "_", a)
        if (("styleable " a) in line) line[k] = "int styleable " $3 " " substr(line["styleable " a], length("int styleable " a) + 2)
      }
      if ((k in line) && !(k in seen)) {
        seen[k] = 1; t = $2
        if (!(t in n)) { types[++nt] = t; n[t] = 0 }
        body[t, ++n[t]] = line[k] } }
    END {
      print "/* Generated by aapt-res.sh from R.txt. */"
      print "package " pkg ";"
      print "public final class R {"
      for (i = 1; i <= nt; i++) {
        t = types[i]; print "  public static final class " t " {"
        for (j = 1; j <= n[t]; j++) {
          split(body[t, j], f, " ")
          v = body[t, j]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
          print "    public static final " f[1] " " f[3] " = " v ";"
        }
        print "  }"
      }
      print "}"
    }' "$TARGET/aapt/R.txt" $(awk -v p="$pkg" '$1 == p { print $2 }' "$LIBR") > "$out"
done
echo "aapt-res: R.java for $APP_PKG${EXTRA_APP_PKGS:+ (+ $EXTRA_APP_PKGS)} and $(cut -d' ' -f1 "$LIBR" | sort -u | wc -l) library packages; resources in $APK"
