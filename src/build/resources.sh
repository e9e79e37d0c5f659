#!/usr/bin/env bash
# Build step run by pom.xml (generate-sources), after Maven has copied the AARs to target/aar (the app's
# libraries) and target/test-aar (Robolectric's own). Each AAR's classes.jar goes into target/classes or
# target/test-classes, its res/ and manifest under target/unpacked. Debian's aapt then makes R for the app
# and for every library package, and target/resources.ap_, the resources that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/../.."

unpack() {
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=target/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2"; fi
    done
}
unpack target/aar target/classes
unpack target/test-aar target/test-classes

res=()
packages=()
for dir in target/unpacked/*; do
    if [ -d "$dir/res" ]; then
        # aapt v1 knows no short <id name="..."/> tag
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/resources.ap_
