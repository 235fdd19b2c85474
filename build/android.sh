#!/usr/bin/env bash
# The Android steps that Maven has no served plugin for. Run by exec-maven-plugin in the
# generate-sources phase, after maven-dependency-plugin has copied the AARs (and the one
# apklib) to target/aar/main and target/aar/test:
#  1. unpacks each archive, and puts the classes of the compile-scope ones (classes.jar and
#     libs/*.jar) into target/classes, the test-scope ones into target/test-classes;
#  2. compiles src/main/res with every archive's res/ through aapt (v1), against Debian's
#     framework-res.apk, into target/pi.ap_, writing R.java for the app package and, with
#     --extra-packages, for the other packages whose R the code or the libraries use;
#     then swaps the anim and attr type ids (build/swap-types.py), and copies the
#     viewpagerindicator apklib's sources to target/generated-sources/viewpagerindicator;
#  3. writes com/android/tools/test_config.properties, through which Robolectric finds the
#     compiled resources, the manifest and the assets.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
app_package=tw.com.quavazo.android.pi
# R classes that the code names besides the app's own; me.dm7.barcodescanner.zbar.R is a
# source file of the project and is not generated.
code_packages="app.payment tw.com.quavazo.android.pi.newui com.facebook.stetho android.support.design android.support.v4 android.support.v7.cardview android.support.constraint com.google.android.gms com.google.zxing.client.android"

unpacked="$target/aar/unpacked"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # scope dir, classes dir
    for archive in "$target/aar/$1"/*; do
        [ -f "$archive" ] || continue
        name=$(basename "${archive%.*}")
        dir="$unpacked/$name"
        if [ ! -d "$dir" ] || [ "$archive" -nt "$dir" ]; then
            rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$archive" -d "$dir"
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            # the apklib bundles an old support-v4, which would shadow support 28's classes
            [ -f "$jar" ] && [ "$(basename "$jar")" != android-support-v4.jar ] && unzip -qo "$jar" -d "$2"
        done
        echo "$name"
    done
}
main_archives=$(unpack main "$target/classes")
unpack test "$target/test-classes" > /dev/null

res_args=(-S "$base/src/main/res")
packages="$code_packages"
for name in $main_archives; do
    dir="$unpacked/$name"
    # androidx's resources repeat those of the support library under the same names.
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ "${name#androidx.}" = "$name" ]; then
        res_args+=(-S "$dir/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    case " $packages me.dm7.barcodescanner.zbar $app_package " in
        *" $package "*) ;;
        *) packages="$packages $package" ;;
    esac
done

assets="$base/src/main/assets"
asset_args=()
[ -d "$assets" ] && asset_args=(-A "$assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${asset_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" \
    --extra-packages "$(echo $packages | tr ' ' ':')" \
    -F "$target/pi.ap_"

# aapt (v1) gives attr the type id 1; the code's numbers want anim at 1 and attr at 4.
python3 "$base/build/swap-types.py" "$target/pi.ap_" "$target/generated-sources/r" 01 04

# The viewpagerindicator apklib ships sources: they are compiled with the app (its R comes from
# aapt above), all but the three classes that clash with API 35's LinearLayout.
indicator="$target/generated-sources/viewpagerindicator"
rm -rf "$indicator" && mkdir -p "$indicator"
cp -r "$unpacked/com.viewpagerindicator.library/src/." "$indicator/"
rm -f "$indicator"/com/viewpagerindicator/{IcsLinearLayout,TabPageIndicator,IconPageIndicator}.java

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/pi.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_custom_package=$app_package
PROPS
