#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven copied (their classes onto the class
# path), links the app's resources with Debian's aapt into target/resources.ap_ and R, and writes
# the settings that Robolectric and the workouts server stand-in read.
set -euo pipefail
T=target
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=() pkgs=()
for a in $T/aars-main/*.aar $T/aars-test/*.aar; do
    d=$T/aar/$(basename "$a" .aar)
    [ -e "$d" ] && continue # copied for main and for test: unpacked once, for main
    unzip -qo "$a" -d "$d"
    dest=$T/classes
    [[ $a == $T/aars-test/* ]] && dest=$T/test-classes
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -e "$j" ] && unzip -qo "$j" -d "$dest"
    done
    if [[ $a == $T/aars-main/* && -d $d/res ]]; then
        # aapt v1 reads neither <id name>, re-declared android: attrs with a format, nor forward @id.
        find "$d/res" -name '*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/g;
            s/(<attr name="android:[^"]*") format="[^"]*"/\1/g;
            s/<attr format="[^"]*" (name="android:)/<attr \1/g; s/"@id\//"@+id\//g' {} +
        res+=(-S "$d/res")
        [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.ixnonor.yogatraining
EOF

# The workouts server stand-in (stubs/server/workouts) answers for https://workouts.example on this
# machine: the tests and the start command resolve the name from this hosts file and trust its key.
echo "127.0.0.1 workouts.example" > $T/hosts
if [ ! -f $T/trust.p12 ]; then
    keytool -genkeypair -alias stub -keyalg RSA -dname CN=workouts.example -ext san=dns:workouts.example \
        -validity 3650 -storetype PKCS12 -keystore $T/stub.p12 -storepass changeit
    keytool -exportcert -alias stub -keystore $T/stub.p12 -storepass changeit -file $T/stub.cer
    keytool -importcert -noprompt -alias stub -file $T/stub.cer -storetype PKCS12 -keystore $T/trust.p12 -storepass changeit
fi
