#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved, makes R with Debian's aapt and writes the class path lists
# (target/aars.properties) and Robolectric's test_config.properties. Run by Maven in generate-sources.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aars" "$T/assets" "$T/generated-sources/r" "$T/test-config/com/android/tools"

unpack() { # $1 = aar file; prints the unpacked folder
  local d="$T/aars/$(basename "$1" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -qo "$1" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || true
    if [ -d "$d/res" ]; then
      # framework-res is Android 10: no -watch folders, no <id> tag, no android:lStar.
      rm -rf "$d"/res/*-watch*
      find "$d/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' \
        -e 's# android:lStar="[^"]*"##g' -e '/<attr name="android:lStar"\s*\/>/d' \
        -e '/<item name="android:lStar">/d' {} +
    fi
  fi
  echo "$d"
}

jars() { # jars of the unpacked folders given
  for d in "$@"; do
    [ -f "$d/classes.jar" ] && echo "$PWD/$d/classes.jar"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && echo "$PWD/$j"; done
  done
  return 0
}

main=(); test=()
IFS=: read -ra A <<< "$(cat "$T/aars-main.txt")"; for a in "${A[@]}"; do [ -n "$a" ] && main+=("$(unpack "$a")"); done
IFS=: read -ra A <<< "$(cat "$T/aars-test.txt")"; for a in "${A[@]}"; do [ -n "$a" ] && test+=("$(unpack "$a")"); done

res=(); pkgs=()
for d in "${main[@]}"; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -I "$FW" \
  -A "$T/assets" -S src/main/res "${res[@]}" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

{
  echo "aar.main.cp=$(jars "${main[@]}" | paste -sd:)"
  echo "aar.test.cp=$(jars "${test[@]}" | paste -sd:)"
  echo "aar.test.list=$(jars "${test[@]}" | paste -sd,)"
} > "$T/aars.properties"

cat > "$T/test-config/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.evlelio.aaaai
P
