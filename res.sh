#!/usr/bin/env bash
# Build step, run by pom.xml before compiling: unpacks the support AARs that Maven copied to
# target/aars, puts their classes in the class output, compiles the app's and their resources with
# Debian's aapt into R classes and a resources apk, and points Robolectric at them.
set -euo pipefail
t=target
mkdir -p $t/r $t/classes $t/test-classes/com/android/tools
res=(-S src/main/res)
for aar in $t/aars/*.aar; do
  d=${aar%.aar}
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/resources.apk \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.constraint:android.support.coordinatorlayout:android.support.compat
javac -nowarn -d $t/classes $(find $t/r -name '*.java')
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.apk
android_custom_package=io.zenvetix.simplelauncher
END
