#!/usr/bin/env bash
# Unpacks the aar libraries that Maven copied to target/aar (their classes into target/classes,
# their res for aapt), then has Debian's aapt make R.java and target/resources.ap_. The tests'
# androidx.test monitor, copied to target/monitor, gives its classes.jar to surefire.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/generated-sources/r $t/aar-res
res=() pkgs=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-res/$name
  rm -rf "$dir"; mkdir -p "$dir"
  (cd "$dir" && jar xf "$OLDPWD/$aar" classes.jar AndroidManifest.xml res)
  [ -f "$dir/classes.jar" ] && (cd $t/classes && jar xf "$OLDPWD/$dir/classes.jar")
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
rm -rf $t/classes/META-INF
(cd $t/monitor && jar xf monitor-1.8.0.aar classes.jar)
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
