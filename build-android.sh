#!/bin/bash
# Build step run by Maven (exec-maven-plugin, generate-sources): Maven puts no AAR on a class path, so this
# copies each AAR's classes into target/classes (test-only AARs into target/test-classes), then links the app's
# resources with the support library's through Debian's aapt into R and target/app.ap_, which Robolectric reads.
set -e
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=()
for aar in $(tr ':' '\n' < $T/aars.txt | grep '\.aar$'); do
    dir=$T/aar/$(echo "${aar%.aar}" | tr '/' '_')
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    case $aar in */androidx/test/*) dest=$T/test-classes ;; *) dest=$T/classes ;; esac
    if [ -f "$dir/classes.jar" ]; then (cd $dest && jar xf "$OLDPWD/$dir/classes.jar"); fi
    case $aar in */appcompat-v7-*|*/support-compat-*|*/coordinatorlayout-*) RES+=(-S "$dir/res") ;; esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${RES[@]}" \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
    -J $T/generated-sources/r -F $T/app.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.landeren.ecl.chatting.randomchatapp
PROPS
