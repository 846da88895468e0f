#!/usr/bin/env bash
# Build steps Maven has no plugin for: unpacks the AAR libraries (classes onto the class path,
# resources to aapt), compiles R and the resources package with Debian's aapt, and builds the
# stand-in licence library from stubs/. Called by pom.xml in generate-sources.
set -euo pipefail
base="$1" out="$2" min="$3" target="$4"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aar" "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/native"

unpack() { # $1: folder of AARs, $2: where their classes go
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$out/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -qqo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$2"
    for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && unzip -qqo "$jar" -d "$2"; done
    echo "$dir"
  done
  rm -rf "$2/META-INF"
}

res_args=() packages=()
for dir in $(unpack "$out/aars" "$out/classes"); do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
unpack "$out/aars-test" "$out/test-classes" >/dev/null

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --min-sdk-version "$min" --target-sdk-version "$target" \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets") \
  --extra-packages "$extra" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"

java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I "$java_home/include" -I "$java_home/include/linux" \
  -o "$out/native/libcontextjni-lib.so" "$base/stubs/native/contextjni.c"
