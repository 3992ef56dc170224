#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that dependency:copy-dependencies
# put in target/aar (classes.jar into target/classes, androidx.test's into target/test-classes), makes
# their res/ readable by Debian's aapt 1, has aapt write R for the app and every library package and
# target/resources.ap_ for Robolectric, and builds the native soundtouch stand-in (stubs/soundtouch).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/test-classes" "$T/aar-res" "$T/generated-sources/r" "$T/native"
res_args=(-S src/main/res)
packages=(com.elvalia.croppylib lib.aspect.ratio)
for aar in $(find "$T/aar" -name '*.aar' | sort); do
  name=$(basename "$aar" .aar)
  out="$T/classes"
  case "$aar" in "$T/aar/androidx/test/"*) out="$T/test-classes" ;; esac
  work="$T/aar-res/$name"
  if [ ! -d "$work" ]; then
    mkdir -p "$work"
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$work" 2>/dev/null || true
    for jar in "$work"/classes.jar "$work"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' -d "$out"
    done
    if [ -d "$work/res" ]; then
      # aapt 1 reads neither <id name=…/>, format= on android: attrs nor API 31's android:lStar.
      find "$work/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
        -e 's#android:lStar#android_lStar#g'
      find "$work/res" -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#android:lStar="[^"]*"##g'
      if grep -rqs 'android_lStar' "$work/res"; then
        mkdir -p "$work/res/values"
        printf '<resources><attr name="android_lStar" format="float"/></resources>\n' > "$work/res/values/lstar.xml"
      fi
    fi
  fi
  if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then
    res_args+=(-S "$work/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${res_args[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
if [ -d stubs/soundtouch ]; then
  jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  g++ -O2 -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" $(pkg-config --cflags soundtouch) \
    stubs/soundtouch/*.cpp -o "$T/native/libsoundtouch.so" $(pkg-config --libs soundtouch)
fi
