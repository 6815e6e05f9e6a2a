#!/usr/bin/env bash
# Build step run by Maven (generate-sources) from the project folder:
#  - unpacks each AAR that Maven copied to target/aars: its classes (and libs/*.jar) go to
#    target/classes, so that they stand on the compile and test class paths;
#  - builds the two empty native libraries that JTLog.init loads (stubs/native).
set -euo pipefail
out=target
mkdir -p "$out/classes" "$out/aar" "$out/native"

for aar in "$out"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$out/aar/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' -d "$out/classes"
    done
  fi
done

for lib in c++_shared marsxlog; do
  so="$out/native/lib$lib.so"
  [ "$so" -nt stubs/native/empty.c ] || gcc -shared -fPIC -o "$so" stubs/native/empty.c
done
