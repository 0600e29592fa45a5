#!/usr/bin/env bash
# Run by Maven at generate-sources (pom.xml). Unpacks the AARs that copy-dependencies put under
# target/aars, puts their classes on the class path (target/classes), links the app's and the
# libraries' resources with Debian's aapt and writes the R classes, the resources apk and the
# properties Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
rm -rf "$T/aar" "$GEN" "$T/pins"
mkdir -p "$T/aar" "$GEN" "$T/classes" "$T/pins/overlay/values"

resdirs=()
packages=()
for aar in $(find "$T/aars" -name '*.aar' | sort); do
  dir=$T/aar/$(basename "$aar" .aar)-$(echo "$aar" | md5sum | cut -c1-6)
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$T/classes"
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt1 reads neither <id name=…/> in values, a format on android: attrs in styleables,
    # nor @id/ references to ids that no file declares with @+id/.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    resdirs+=(-S "$dir/res")
    # androidx.cardview.R is committed in src/main/java.
    if [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && [ -s "$dir/R.txt" ]; then
      packages+=("$pkg")
    fi
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

link() { # app res dir, then more options
  local res=$1; shift
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S "$res" "$@" "${resdirs[@]}" -A src/main/assets \
    -I "$FRAMEWORK" -J "$GEN" --extra-packages "$extra"
}

# The committed androidx.cardview.R pins attr, color, dimen and style to their type ids
# (src/main/res/values/public.xml). aapt1 wants type 0x01 empty then, so a first pass lists the
# types (without those pins) and every other type is pinned by one entry to a free type id from
# 0x02 on.
cp -r src/main/res "$T/pins/res" && rm "$T/pins/res/values/public.xml"
link "$T/pins/res" --output-text-symbols "$T/pins" -F "$T/pins/first.ap_" >/dev/null
pinned=$(sed -n 's/.*type="\([a-z]*\)".*id="0x7f\([0-9a-f][0-9a-f]\).*/\1 \2/p' src/main/res/values/public.xml | sort -u)
used=" $(echo "$pinned" | awk '{print $2}' | sort -u | tr '\n' ' ')"
next=2
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for type in $(awk '$2!="styleable"{print $2}' "$T/pins/R.txt" | sort -u); do
    echo "$pinned" | grep -q "^$type " && continue
    while [[ "$used" == *" $(printf '%02x' $next) "* ]]; do next=$((next + 1)); done
    name=$(awk -v t="$type" '$2==t{print $3; exit}' "$T/pins/R.txt")
    printf '  <public type="%s" name="%s" id="0x7f%02x0000"/>\n' "$type" "$name" "$next"
    next=$((next + 1))
  done
  echo '</resources>'
} > "$T/pins/overlay/values/public_types.xml"
rm -rf "$GEN"/*
rm -rf "$T/pins/res"
link src/main/res -S "$T/pins/overlay" -F "$T/resources.ap_"
rm -f "$GEN/androidx/cardview/R.java"

mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.prilevia.org
EOF
