#!/bin/sh
# Links the part of src/main/java that is in the build, and every stand-in tree under stubs/<thing>/,
# into one source root (symlinks to the files, real folders), which kapt, kotlinc and javac read.
# Usage: sources.sh <basedir> <out dir> "<folders or files of src/main/java, ' '-separated; . = all>"
#        ["<files of src/main/java left out of the build, ' '-separated>"]
set -eu
BASE=$1
OUT=$2
LIST=$3
EXCLUDES=${4:-}
rm -rf "$OUT"; mkdir -p "$OUT"
for p in $LIST; do
  [ -e "$BASE/src/main/java/$p" ] || { echo "sources: src/main/java/$p missing" >&2; exit 1; }
  if [ "$p" = "." ]; then dest=$OUT; else dest=$OUT/$(dirname "$p"); fi
  mkdir -p "$dest"
  cp -rs "$BASE/src/main/java/$p" "$dest/"
done
for x in $EXCLUDES; do
  rm -f "$OUT/$x"
done
for s in "$BASE"/stubs/*/; do
  [ -d "$s" ] && cp -rs "$s." "$OUT/"
done
echo "sources: $(find "$OUT" -name '*.kt' -o -name '*.java' | wc -l) files in $OUT"
