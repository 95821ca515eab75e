#!/usr/bin/env bash
# Unpacks the AAR dependencies (their classes onto the class path) and makes R and
# resources.ap_ with Debian's aapt; writes the config by which Robolectric finds them.
set -euo pipefail
target=$1
gen=$2
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen" "$target/aar"
res_args=()
packages=()
for aar in "$target"/aars-test/*.aar; do
	name=$(basename "$aar" .aar)
	dir="$target/aar/$name"
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir"
		unzip -q -o "$aar" -d "$dir"
	fi
	out="$target/test-classes"
	if [ -f "$target/aars/$name.aar" ]; then
		out="$target/classes"
		if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
			res_args+=(-S "$dir/res")
			packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
		fi
	fi
	if [ -f "$dir/classes.jar" ]; then
		unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]
	fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" \
	-M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
	-A "$root/src/main/assets" -I "$framework" -F "$target/resources.ap_" \
	--extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.obnerio
PROPS
