#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class paths, makes R with aapt
# for the app and every AAR package, and points Robolectric at the manifest and resources.
set -e
cd "$(dirname "$0")/target"
res=() pkgs=()
for aar in aar/*.aar test-aar/*.aar; do
  dir=x/$(basename "$aar" .aar) out=classes
  [[ $aar == test-* ]] && out=test-classes
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
  if [ -d "$dir/res" ]; then
    # aapt 10 reads neither android:lStar nor <id name="x"/>.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E '/android:lStar/d; s#<id name="([^"]*)" */>#<item name="\1" type="id"/>#g' {} +
    res+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
mkdir -p r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --non-constant-id -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J r -F app.ap_
javac -nowarn -d classes $(find r -name R.java)
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/app.ap_
android_custom_package=com.selranex.passwordgenerator
END
