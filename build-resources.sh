#!/usr/bin/env bash
# Run by the pom at generate-sources: unzips the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes in target/classes, compiles the app's and their resources with
# aapt into target/resources.ap_ with an R class for each library package, and tells Robolectric
# where the app is. The app's own R is the shipped src/main/java/com/pelmetia/qrcode/R.java.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar-unzipped" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() packages=()
for aar in "$t"/aar/*.aar; do
    dir="$t/aar-unzipped/$(basename "$aar" .aar)"
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$t/classes"; fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    -F "$t/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm "$t/generated-sources/r/com/pelmetia/qrcode/R.java"
here=$(pwd)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_resources=$here/src/main/res
android_merged_assets=$here/src/main/assets
android_resource_apk=$here/$t/resources.ap_
android_custom_package=com.pelmetia.qrcode
EOF
