#!/bin/bash
# Run by the pom (exec-maven-plugin, generate-sources) after dependency:copy-dependencies has copied
# every AAR to target/aars/. Usage: android-prep.sh <basedir> <java.home>
set -euo pipefail
B=$1; JH=$2; T=$B/target
APP_PKG=net.elvetia.plugins; EXTRA_PKGS=com.lansano.otpublishers.headless
FW=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || [ ! -f $FW ]; then   # Debian: aapt v1 and the framework resources
  S=; [ "$(id -u)" = 0 ] || S=sudo
  $S apt-get update -qq && $S apt-get install -y -qq aapt android-framework-res
fi

# 1. each AAR's classes.jar (and libs/*.jar) -> target/classes, where javac, kotlinc and surefire see them
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/native
RES=(); PKGS=$EXTRA_PKGS
for f in $T/aars/*.aar; do
  a=${f%.aar}; rm -rf $a; unzip -qo $f -d $a
  for j in $a/classes.jar $a/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes
  done
  # what aapt v1 rejects in AAR resources: <id name=".."/>, format= on redeclared android: attrs,
  # forward @id/ references in layouts
  if [ -d $a/res ]; then
    find $a/res -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    find $a/res -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    RES+=(-S $a/res)
    PKGS=$PKGS:$(grep -o 'package="[^"]*"' $a/AndroidManifest.xml | head -1 | cut -d'"' -f2)
  fi
done
rm -f $T/classes/META-INF/MANIFEST.MF

# 2. aapt: R.java for the app, the consent SDK and every AAR package; the resource apk for Robolectric
aapt package -f -m --auto-add-overlay \
  -M $B/src/main/AndroidManifest.xml -I $FW \
  -S $B/src/main/res "${RES[@]}" \
  --extra-packages $PKGS \
  -J $T/generated-sources/r -F $T/resources.ap_

# 3. where Robolectric finds the manifest and the resources
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
P

# 4. the engine's native side (stand-in): the JNI library behind every native method
gcc -shared -fPIC -O2 -I$JH/include -I$JH/include/linux $B/stubs/c/engine_native.c -o $T/native/libenginenative.so
