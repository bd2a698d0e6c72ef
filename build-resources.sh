#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs, makes R with Debian's aapt and the resource apk
# that Robolectric reads.
set -eu
t=target
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
pkgs=""
for aar in $t/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    # test-only AARs (androidx.test) go where only the tests see them
    out=$t/classes; [[ $name == androidx.test.* ]] && out=$t/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d $out
    done
    if [ -d "$dir/res" ]; then
        # aapt 1 can't read three things in these AARs' res
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
            -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
        find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        pkgs+=" $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_
# each library's R is a class whose inner classes extend the app's, which holds every resource
r=$t/generated-sources/r/tk/vallatia/R.java
sed -i 's/public static final class/public static class/' $r
inner=$(sed -n 's/.*public static class \([a-z]*\) {.*/\1/p' $r)
for pkg in $pkgs; do
    f=$t/generated-sources/r/${pkg//.//}/R.java
    mkdir -p "$(dirname "$f")"
    { echo "package $pkg; public final class R {"
      for c in $inner; do echo "  public static class $c extends tk.vallatia.R.$c {}"; done
      echo "}"; } > "$f"
done
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=tk.vallatia
EOF
