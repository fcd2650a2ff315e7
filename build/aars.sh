#!/bin/bash
# Unpacks the AARs that Maven copied into target/aars, puts their classes on the class path
# (androidx.test ones on the test class path) and makes R and resources.ap_ with Debian's aapt.
set -e
t=target
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/aapt $t/aapt
res=(); pkgs=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  if [[ ! -d $d ]]; then unzip -qo "$a" -d "$d"; fi
  out=$t/classes; [[ $a == */androidx.test.* ]] && out=$t/test-classes
  if [[ -f $d/classes.jar ]]; then unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*' || [[ $? == 11 ]]; fi
  [[ $a == */androidx.test.* ]] && continue
  if [[ -d $d/res ]] && [[ -n $(ls -A "$d/res") ]]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk ${extra:+--extra-packages $extra} \
  -J $t/generated-sources/aapt -F $t/aapt/resources.ap_
