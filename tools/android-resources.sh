#!/usr/bin/env bash
# generate-sources helper. Needs: aapt, android-framework-res, unzip, zip (Debian packages).
# Input: target/aars/*.aar, copied there by maven-dependency-plugin (all runtime AARs, transitive too).
#  1. unpacks each AAR; aapt makes R.java for the app package and every library package, and
#     target/resources.ap_ (binary resources + assets) that Robolectric loads as android_resource_apk;
#  2. unpacks each AAR's classes.jar (+ libs/*.jar) into target/classes (compile + test classpath),
#     and the classes of test-scoped AARs (target/test-aars) into target/test-classes;
#  3. copies android-all without META-INF/*.kotlin_module to target/android-all-nokotlin.jar
#     (Kotlin 1.7 chokes on the 1.9 metadata of the Kotlin stdlib that android-all 15 bundles);
#  4. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
basedir=$1; target=$2; android_all=$3; pkg=$4
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aars
for tool in aapt unzip zip; do
  command -v $tool >/dev/null || { echo "$tool missing: apt-get install aapt android-framework-res unzip zip" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

for a in "$aars"/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  # aapt v1 rejects a format on framework attrs (ConstraintLayout 2.x: <attr format="float" name="android:alpha"/>)
  if [ -f "$d/res/values/values.xml" ]; then
    sed -i -E 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' "$d/res/values/values.xml"
  fi
done
# aapt v1 cannot resolve a forward @id/x reference (Material 1.3 layouts): declare every referenced id up front
mkdir -p "$target/generated-res/values"
{ echo '<resources>'
  grep -rhoE '@id/[A-Za-z0-9_]+' "$aars"/*/res "$basedir/src/main/res" 2>/dev/null | sort -u | sed -E 's|@id/(.*)|  <item type="id" name="\1"/>|'
  echo '</resources>'; } > "$target/generated-res/values/ids.xml"

res_args=(-S "$basedir/src/main/res" -S "$target/generated-res")
pkgs=()
for d in "$aars"/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=()
[ -d "$basedir/src/main/assets" ] && assets=(-A "$basedir/src/main/assets")

rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$basedir/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" --custom-package "$pkg" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/classes"
for j in "$aars"/*/classes.jar "$aars"/*/libs/*.jar; do
  [ -f "$j" ] && unzip -qo "$j" -d "$target/classes"
done

# test-scoped AARs (androidx.test:monitor from Robolectric): classes only, into target/test-classes
# (without its Kotlin 1.9 module metadata, which the Kotlin 1.7 test compile would reject)
mkdir -p "$target/test-classes"
for a in "$target"/test-aars/*.aar; do
  [ -f "$a" ] || continue
  unzip -qo "$a" classes.jar -d "${a%.aar}" && unzip -qo "${a%.aar}/classes.jar" -d "$target/test-classes"
done
rm -f "$target"/test-classes/META-INF/*.kotlin_module

stripped=$target/android-all-nokotlin.jar
if [ ! -f "$stripped" ] || [ "$android_all" -nt "$stripped" ]; then
  cp "$android_all" "$stripped.tmp"
  zip -qd "$stripped.tmp" 'META-INF/*.kotlin_module' 'res/*' >/dev/null
  mv "$stripped.tmp" "$stripped"
fi

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$basedir/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
PROPS
