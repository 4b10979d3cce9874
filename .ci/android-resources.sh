#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AAR dependencies that copy-dependencies left in
# target/aars, puts their classes on the class paths, and runs aapt once over the app's and the
# libraries' resources to make R.java and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/android"
resdirs=() packages=()
for aar in "$T"/aars/main/*.aar "$T"/aars/test/*.aar; do
  name=$(basename "$aar" .aar); kind=$(basename "$(dirname "$aar")")
  [ "$kind" = test ] && [ -f "$T/aars/main/$name.aar" ] && continue
  out="$T/aars/unpacked/$name"; dest="$T/classes"; [ "$kind" = test ] && dest="$T/test-classes"
  rm -rf "$out"; mkdir -p "$out"; unzip -q -o "$aar" -d "$out"
  for jar in "$out"/classes.jar "$out"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]  # 11: the jar holds only META-INF
  done
  [ "$kind" = test ] && continue
  [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ] && resdirs+=(-S "$out/res")
  if [ -s "$out/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/android/resources.ap_" 2>&1 | { grep -v 'nothing matches overlay' || true; }
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/android/resources.ap_
android_custom_package=com.wellanor.leo.flashvideoplayer
PROPS
# The certificate of the cloud servers' stand-in (stubs/local/servers), made once: a key store that
# surefire's argLine names as the test JVM's key and trust store, and the Dropbox SDK's own list of
# trusted roots (2-byte length, then DER), which test-classes puts ahead of the SDK's jar.
ks=$T/test-classes/local-servers.p12 raw=$T/test-classes/com/dropbox/core/trusted-certs.raw
if [ ! -s "$raw" ] || [ ! -s "$ks" ]; then
  rm -f "$ks"; mkdir -p "$(dirname "$raw")"
  keytool -genkeypair -keystore "$ks" -storepass changeit -alias local -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=local-servers -ext san=dns:api.dropboxapi.com,dns:content.dropboxapi.com,dns:docs.google.com 2>/dev/null
  keytool -exportcert -keystore "$ks" -storepass changeit -alias local -file "$T/local-servers.der" 2>/dev/null
  n=$(wc -c < "$T/local-servers.der")
  { printf "\\$(printf %03o $((n >> 8)))\\$(printf %03o $((n & 255)))"; cat "$T/local-servers.der"; printf "\\0\\0"; } > "$raw"
fi
