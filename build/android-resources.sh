#!/bin/sh
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# under <target>/aar, puts their classes on the class path (main ones in target/classes, test ones
# in target/test-classes) and runs Debian's aapt over the app's resources and theirs, which makes
# R for the app and for each library package, and the resource apk that Robolectric reads.
set -e
target="$1"
base=$(dirname "$0")/..
framework_res=/usr/share/android-framework-res/framework-res.apk

unpack() { # <aar dir> <classes dir>
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        dir="${aar%.aar}"
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        if [ -f "$dir/classes.jar" ]; then
            (cd "$2" && jar xf "$dir/classes.jar")
        fi
    done
    rm -rf "$2/META-INF"
}

unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

res_args=""
packages=""
for dir in "$target"/aar/main/*/; do
    if [ -d "$dir/res" ]; then
        res_args="$res_args -S $dir/res"
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="${packages:+$packages:}$package"
    fi
done

mkdir -p "$target/generated-sources/r"
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" $res_args \
    --extra-packages "$packages" \
    -I "$framework_res"
