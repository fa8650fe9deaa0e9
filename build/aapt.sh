#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes into target/classes, and
# links the app's resources with theirs into target/resources.ap_, writing R.java for the app,
# for com.pelrizo.more.channel.javaandroid and for each library package.
set -e
res=(-S src/main/res)
pkgs=(com.pelrizo.more.channel.javaandroid)
mkdir -p target/classes
for aar in target/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d target/classes
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # Play Services 17 runs on AndroidX: its classes are needed at run time, but its resources are the
  # support library's under other package names, so AndroidX gets R classes and no resources.
  case "$(basename "$d")" in
    androidx.*) pkgs+=("$p");;
    *) if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); pkgs+=("$p"); fi;;
  esac
done
rm -rf target/generated-sources/r; mkdir -p target/generated-sources/r
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "$extra"
