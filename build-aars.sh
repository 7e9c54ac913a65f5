#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) as: bash build-aars.sh TARGET_DIR KEYSTORE
# Unpacks the AARs that Maven copied to TARGET_DIR/aar/classes and aar/test-classes onto those class
# paths, makes R.java and the resource package with Debian's aapt, writes Robolectric's
# test_config.properties, and makes the certificate of the servers' stand-in (stubs/server).
set -euo pipefail
target=$1 keystore=$2
res=() packages=()
for scope in classes test-classes; do
  mkdir -p "$target/$scope"
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/$scope" -x 'META-INF/*' || [ $? = 11 ]; fi  # 11: only META-INF
    done
    if [ "$scope" = classes ]; then
      if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"

mkdir -p "$target/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.telnolio.pressurelog\n' \
  "$(realpath "$target/resources.ap_")" "$(realpath src/main/AndroidManifest.xml)" \
  > "$target/test-classes/com/android/tools/test_config.properties"

if [ ! -f "$keystore" ]; then
  keytool -genkeypair -keystore "$keystore" -storetype PKCS12 -storepass changeit -alias stubs \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs \
    -ext SAN=dns:www.datahost.example,dns:datahost.example,dns:www.weather-service.example
fi
