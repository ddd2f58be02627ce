#!/bin/sh
# Links src/main/java, less the files left out of the build, and every stand-in tree under stubs/<thing>/,
# into one source root (symlinks to the files, real folders), which kapt, kotlinc and javac read;
# stubs/engine and stubs/server are left to the test build.
# Usage: sources.sh <basedir> <out dir> ["<files of src/main/java left out of the build, ' '-separated>"]
set -eu
BASE=$1
OUT=$2
EXCLUDES=${3:-}
rm -rf "$OUT"; mkdir -p "$OUT"
cp -rs "$BASE/src/main/java/." "$OUT/"
for x in $EXCLUDES; do
  rm -f "$OUT/$x"
done
for s in "$BASE"/stubs/*/; do
  case "$s" in
    # the native engines' Robolectric shadows and the servers' stand-in run beside the app on the
    # host (Robolectric, the JDK): the pom builds them with the tests
    */stubs/engine/|*/stubs/server/) continue ;;
  esac
  [ -d "$s" ] && cp -rs "$s." "$OUT/"
done
echo "sources: $(find "$OUT" -name '*.kt' -o -name '*.java' | wc -l) files in $OUT"
