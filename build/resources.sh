#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars (classes onto the class paths, res for aapt)
# and makes R with Debian's aapt. Called by maven-antrun-plugin in generate-sources.
set -euo pipefail
target="$1"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=()
packages=()
for scope in main test; do
  classes="$target/classes"
  [ "$scope" = test ] && classes="$target/test-classes"
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    # test scope holds the main AARs too: those are unpacked once, as main
    [ "$scope" = test ] && [ -e "$target/aars/main/$name.aar" ] && continue
    dir="$target/aars/$scope/x/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    [ "$scope" = main ] || continue
    if [ -d "$dir/res" ]; then
      # aapt v1 knows neither the short <id name=.../> form nor API 31's android:lStar
      find "$dir/res" -name '*.xml' -exec sed -i \
        -e 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g' \
        -e 's/android:lStar/lStar/g' {} +
      res_args+=(-S "$dir/res")
    fi
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"
