#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes) and runs Debian's aapt over the app's
# res and the libraries' res, making R for the app and for each library package.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$(realpath "${1:-target}")
gen=${2:-$target/gen}
ap=${3:-$target/instadownloader.ap_}
mkdir -p "$target/classes" "$gen" "$target/aar"
res_args=(-S src/main/res)
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "$target/classes" && jar xf "$j")
    done
    rm -rf "$target/classes/META-INF"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    packages+=("$pkg")
    case "$name" in   # the support library's res clash with AndroidX's attrs; its R uses AndroidX's
      appcompat-v7-*|recyclerview-v7-*|support-*|animated-vector-drawable-*) ;;
      *) res_args+=(-S "$dir/res") ;;
    esac
  fi
done
# test-only AARs (androidx.test, which Robolectric uses): their classes go to target/test-classes
for aar in "$target"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" "$target/test-classes"
    (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$target/test-classes" && jar xf "$dir/classes.jar")
    rm -rf "$target/test-classes/META-INF"
  fi
done
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$ap" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
