#!/usr/bin/env bash
# Build step for Maven (run by maven-antrun-plugin): puts the classes of every AAR on the class
# path (target/classes for main AARs, target/test-classes for test-only ones) and makes the R
# classes and the resource table with Debian's aapt, for the app and for each library package.
# usage: tools/android-prepare.sh <basedir> <target>
set -euo pipefail
base=$1; target=$2
fw=/usr/share/android-framework-res/framework-res.apk
aars=$target/aars; work=$target/aar-unpacked; res=$target/aar-res
mkdir -p "$work" "$res" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # $1 aar, $2 destination of its classes
  local name; name=$(basename "$1" .aar)
  [ -f "$work/$name/.done" ] && return 0
  rm -rf "$work/$name"; mkdir -p "$work/$name"
  unzip -q -o "$1" -d "$work/$name"
  for jar in "$work/$name"/classes.jar "$work/$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 'META-INF/versions/*'
  done
  touch "$work/$name/.done"
}
for aar in "$aars"/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$aars"/all/*.aar; do
  [ -f "$aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

# Library resources, made readable for aapt v1 (API 29): aapt2-only syntax and newer attributes go.
packages=(); sources=()
for dir in "$work"/*/; do
  name=$(basename "$dir")
  [ -d "$dir/res" ] || continue
  if [ ! -d "$res/$name" ]; then
    cp -r "$dir/res" "$res/$name"
    find "$res/$name" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\)\(-.*\)?' -exec rm -rf {} +
    find "$res/$name" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#\s*android:lStar="[^"]*"##g' \
      -e '/<attr name="android:lStar"\s*\/>/d'
  fi
  sources+=(-S "$res/$name")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${sources[@]}" \
  -I "$fw" --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/app.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.garmetix.app
PROPS
