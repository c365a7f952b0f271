#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars (classes onto the class path, resources
# filtered for Debian's aapt), links them with src/main/res into R and the resource APK that
# Robolectric reads, and writes Robolectric's test_config.properties.
set -euo pipefail
target=$1
base=$(pwd)
framework=/usr/share/android-framework-res/framework-res.apk
# classes compiled by an earlier build would hide files that no longer compile: start empty
rm -rf "$target/classes"
mkdir -p "$target/classes" "$target/aar-classes" "$target/test-classes/com/android/tools" "$target/aar" "$target/aar-res"

unpack() { # aar-dir, classes-dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ] || [ ! -e "$2/.$name" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' || true
      done
      touch "$2/.$name"
    fi
  done
}
unpack "$target/aars" "$target/aar-classes"
unpack "$target/test-aars" "$target/test-classes"

stamp="$target/r.stamp"
if [ -e "$stamp" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml build/aar.sh "$target/aars" -newer "$stamp" 2>/dev/null | head -1)" ]; then
  cp -ru "$target/aar-classes/." "$target/classes/"
  exit 0
fi

sargs=(); pkgs=()
rm -rf "$target/aar-res"; mkdir -p "$target/aar-res"
for dir in "$target"/aar/*/; do
  name=$(basename "$dir")
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  res="$target/aar-res/$name"
  cp -r "$dir/res" "$res"
  find "$res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -ni -e '
    next if /<attr name="android:lStar"/;
    s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
    s/<attr format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g;
    print;'
  find "$res" -path '*/layout*/*.xml' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
  sargs+=(-S "$res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
gen="$target/generated-r"
rm -rf "$gen"; mkdir -p "$gen"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${sargs[@]}" "${assets[@]}" \
  -I "$framework" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
# core's classes read ColorStateListItem_android_lStar, whose attribute this aapt cannot declare
find "$gen" -name R.java -print0 | xargs -0 perl -pi -e \
  's/(public static (final )?int ColorStateListItem_lStar\s*=\s*(\w+);)/$1 public static final int ColorStateListItem_android_lStar=$3;/'
find "$gen" -name R.java > "$target/r-sources.txt"
javac -nowarn -encoding UTF-8 -d "$target/aar-classes" @"$target/r-sources.txt"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.app.hero.ui
PROPS
touch "$stamp"
cp -ru "$target/aar-classes/." "$target/classes/"
