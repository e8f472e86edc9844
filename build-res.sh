#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class paths and
# makes R and target/resources.ap_ from src/main/res and the libraries' res with Debian's aapt.
set -e
cd target
rm -rf aars && mkdir -p aars classes test-classes/com/android/tools generated-sources/r
for scope in main test; do
    out=classes
    [ $scope = test ] && out=test-classes
    for aar in aar/$scope/*.aar; do
        dir=aars/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out -x 'META-INF/*'
    done
done
# Debian's aapt knows <item type="id"/> but not the short <id/> form some libraries use.
sed -i 's#<id name=#<item type="id" name=#g' aars/*/res/values/values.xml 2>/dev/null || true
res=() packages=()
for dir in aars/*; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/r -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/resources.ap_
android_custom_package=com.lorsaria.collegewithcustomize
EOF
