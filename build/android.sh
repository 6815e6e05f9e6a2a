#!/usr/bin/env bash
# Build step run by Maven (generate-sources) from the project folder:
#  - unpacks each AAR that Maven copied to target/aars into target/aar/<name>: its classes (and
#    libs/*.jar) go to target/classes, so that they stand on the compile and test class paths;
#  - links src/main/res with each AAR's res through Debian's aapt against its framework-res.apk
#    (API 29) into target/resources.ap_, and writes R.java for the packages that have none in
#    src/main/java (com.zenvetix.android.update, com.zenvetix.scan_plugin and the AARs' packages)
#    to target/generated-sources/r;
#  - writes com/android/tools/test_config.properties, where Robolectric finds the manifest,
#    resources.ap_ and assets;
#  - builds the two empty native libraries that JTLog.init loads (stubs/native).
set -euo pipefail
out=target
mkdir -p "$out/classes" "$out/aar" "$out/native"

for aar in "$out"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$out/aar/$name"
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes" -x 'META-INF/MANIFEST.MF'
    done
    # Debian's aapt knows ids only in the <item type="id"> form, takes no format on a framework
    # attribute, and takes an id before its @+id only in that form too.
    find "$dir" -path '*/res/values*' -name '*.xml' -exec \
      sed -i -E -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$dir" -path '*/res/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  fi
  rm -f "$aar"
done

framework=/usr/share/android-framework-res/framework-res.apk
res_args=(-S src/main/res)
packages=(com.zenvetix.android.update com.zenvetix.scan_plugin)
for dir in "$out"/aar/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" 2>/dev/null | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
rm -rf "$out/r-all" "$out/generated-sources/r"
mkdir -p "$out/r-all" "$out/generated-sources/r" src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  "${res_args[@]}" -A src/main/assets -F "$out/resources.ap_" -J "$out/r-all" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
for pkg in "${packages[@]}"; do
  path=${pkg//.//}
  if [ ! -f "src/main/java/$path/R.java" ] && [ -f "$out/r-all/$path/R.java" ]; then
    mkdir -p "$out/generated-sources/r/$path"
    cp "$out/r-all/$path/R.java" "$out/generated-sources/r/$path/R.java"
  fi
done

config="$out/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.example.cabinet
PROPS

for lib in c++_shared marsxlog; do
  so="$out/native/lib$lib.so"
  [ "$so" -nt stubs/native/empty.c ] || gcc -shared -fPIC -o "$so" stubs/native/empty.c
done
