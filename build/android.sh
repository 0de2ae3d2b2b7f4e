#!/usr/bin/env bash
# The Android part of the Maven build (generate-sources), run from the project root:
# - unpacks the AARs that Maven copied to target/aars: classes.jar and libs/*.jar into target/classes,
#   res/ and assets/ kept for aapt;
# - runs Debian's aapt: R for the manifest package, co.taltevio.weltalia and each AAR's package
#   (final ids), and the resource package that Robolectric loads (test_config.properties);
# - writes the asset appdb.json.zip from src/main/appdb (build/appdb.js);
# - compiles the JavaScript modules that js.precompiled.PrecompiledJs names with Rhino's jsc.
set -euo pipefail
framework_res=$1
target=target
classes=$target/classes
unpacked=$target/aar
gen=$target/generated-sources/r
assets=$target/merged-assets

rm -rf "$unpacked" "$gen" "$assets"
mkdir -p "$classes" "$unpacked" "$gen" "$assets"

res_args=()
packages=co.taltevio.weltalia
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # unzip answers 11 for a jar that holds nothing but META-INF
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    # an R class for every AAR whose code reads resources (its R.txt names them)
    if [ -s "$dir/R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages=$packages:$package
    fi
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$assets/"
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$assets/"
# The app database of the first run (CblImporter), from its readable sources in src/main/appdb.
node build/appdb.js src/main/appdb "$assets/appdb.json.zip"

# The modules js.precompiled.PrecompiledJs names, from the npm packages in build/js, compiled with
# Rhino's jsc into target/classes. A locale's require('../moment') names moment's module id here.
# minimatch's own require('brace-expansion') (and its two dependencies) are served as asset modules.
npm ci --prefix build/js --no-audit --no-fund --silent
modules=build/js/node_modules
jsc=$target/jsc
rm -rf "$jsc" && mkdir -p "$jsc" "$assets/modules"
cp $modules/jjv/lib/jjv.js "$jsc/commonjs\$jjv.js"
cp $modules/lodash/lodash.js "$jsc/commonjs\$LodashJs.js"
cp $modules/minimatch/minimatch.js "$jsc/commonjs\$minimatch.js"
cp $modules/moment/moment.js "$jsc/commonjs\$moment\$moment.js"
for locale in fr de; do
    sed "s#require('../moment')#require('commonjs/moment/moment')#" $modules/moment/locale/$locale.js \
        > "$jsc/commonjs\$moment\$locale\$$locale.js"
done
(cd "$jsc" && java -cp "$OLDPWD/$target/tools/rhino.jar" org.mozilla.javascript.tools.jsc.Main \
    -package js.precompiled -d "$OLDPWD/$classes" ./*.js)
for module in brace-expansion balanced-match concat-map; do
    cp $modules/$module/index.js "$assets/modules/$module.js"
done

aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --auto-add-overlay --extra-packages "$packages" -I "$framework_res" \
    -A "$assets" -F "$target/res.ap_"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/res.ap_
android_merged_assets=$PWD/$assets
android_custom_package=com.weltalia.rational.appstore
EOF
