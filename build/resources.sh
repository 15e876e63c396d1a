#!/usr/bin/env bash
# Run by the pom in generate-sources: unpacks the AARs that copy-dependencies put in target/aars,
# links all resources with aapt into R.java and target/resources.ap_, writes Robolectric's
# test_config.properties, and makes the stand-in server's key pair and trust store.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
pass="$1"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res_args=() packages=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$t/classes" >/dev/null 2>&1
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
for aar in "$t"/test-aars/*.aar; do  # what Robolectric itself needs on the test class path
  unzip -p "$aar" classes.jar > "$t/test-aar.jar" && unzip -qo "$t/test-aar.jar" -x 'META-INF/*' -d "$t/test-classes" >/dev/null 2>&1
done
rm -f "$t/test-aar.jar"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.gartaza.mbjexpresscustomer
PROPS
if [ ! -f "$t/stub-trust.p12" ]; then
  san=$(awk '!/^#/ && $2 != "localhost" {printf "%sdns:%s", (n++ ? "," : ""), $2}' "$base/stubs/hosts")
  keytool -genkeypair -alias stub -keyalg RSA -validity 3650 -dname CN=stub -ext "SAN=$san,dns:localhost" \
    -keystore "$t/stub.p12" -storetype PKCS12 -storepass "$pass" -keypass "$pass" >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore "$t/stub.p12" -storepass "$pass" -file "$t/stub.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file "$t/stub.cer" -keystore "$t/stub-trust.p12" \
    -storetype PKCS12 -storepass "$pass" >/dev/null 2>&1
fi
