#!/bin/bash
# Unpacks the AARs that Maven copied (classes into the build's classes, res for aapt),
# links the app's resources with aapt into R and resources.ap_, and writes Robolectric's test config.
# Usage: tools/android-prepare.sh <build directory>
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
build=$1
x=$build/aar-x
mkdir -p "$x" "$build/classes" "$build/test-classes/com/android/tools" "$build/generated-sources/r"
res_args=() packages=()
unpack() { # $1: aar, $2: where its classes go
  local name dir
  name=$(basename "$1" .aar); dir=$x/$name
  if [[ ! -f $dir/.done || $1 -nt $dir/.done ]]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
    # aapt v1 does not know the <id name=".."/> shorthand of newer AARs (lifecycle 2.3, savedstate 1.1)
    grep -lsr '<id name=' "$dir/res/values" | xargs -r sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' || true
    if [[ -f $dir/classes.jar ]]; then
      unzip -qq -o "$dir/classes.jar" -d "$2" -x '*/R.class' '*/R$*.class' 'META-INF/*' >/dev/null 2>&1 || true
    fi
    touch "$dir/.done"
  fi
}
for aar in "$build"/aar/*.aar; do
  [[ -e $aar ]] || continue
  unpack "$aar" "$build/classes"
  dir=$x/$(basename "$aar" .aar)
  if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [[ -n $pkg ]] && packages+=("$pkg")
  fi
done
for aar in "$build"/aar-test/*.aar; do
  [[ -e $aar ]] || continue
  unpack "$aar" "$build/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$build/r-new"; mkdir -p "$build/r-new"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  $( [[ -d $root/src/main/assets ]] && echo -A "$root/src/main/assets" ) \
  -I /usr/share/android-framework-res/framework-res.apk \
  ${extra:+--extra-packages "$extra"} \
  -J "$build/r-new" -F "$build/resources.ap_"
# an R.java is copied only when it changed: a rewritten one makes javac rebuild the whole module
(cd "$build/r-new" && find . -name R.java) | while read -r f; do
  if ! cmp -s "$build/r-new/$f" "$build/generated-sources/r/$f"; then
    mkdir -p "$(dirname "$build/generated-sources/r/$f")"
    cp "$build/r-new/$f" "$build/generated-sources/r/$f"
  fi
done
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$build/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.jyvoice.elite
PROPS
