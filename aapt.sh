#!/bin/sh
# Run by the pom: unzips each AAR in target/aar, puts its classes in target/classes and hands
# its res/ to Debian's aapt, which makes R (the libraries' too) and the resource package that
# Robolectric loads through com/android/tools/test_config.properties.
set -e
cd target
mkdir -p classes/com/android/tools gen
S= P=
for a in aar/*.aar; do
  d=${a%.aar}
  rm -rf $d
  unzip -qo $a -d $d
  if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d classes; fi
  if [ -d $d/res ]; then S="$S -S $d/res"; fi
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
M=$(cd .. && pwd)/src/main/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $M -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F app.ap_ --extra-packages ${P#:}
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.tormevia.ghostws\n' \
  "$PWD/app.ap_" "$M" > classes/com/android/tools/test_config.properties
