#!/usr/bin/env bash
# Build step for Maven: compiles the native stand-ins in stubs/native (one lib<name>.so per .c file)
# into target/native with gcc, against the running JDK's JNI headers.
# usage: tools/build-native.sh <basedir> <target> <java.home>
set -euo pipefail
base=$1; out=$2/native; jh=$3
[ -f "$jh/include/jni.h" ] || jh=$(dirname "$jh")
mkdir -p "$out"
for c in "$base"/stubs/native/*.c; do
  so=$out/lib$(basename "$c" .c).so
  [ "$so" -nt "$c" ] || gcc -O2 -shared -fPIC -I"$jh/include" -I"$jh/include/linux" -o "$so" "$c" -lm -lpthread
done
