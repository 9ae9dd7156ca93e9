#!/usr/bin/env bash
# Unpacks the AARs listed by maven-dependency-plugin and runs aapt: R.java for the app, the AARs and
# the stand-ins, and the binary resource tables that Robolectric loads (target/classes/resources.ap_;
# target/standalone/resources.ap_, the same resources under the standalone build's manifest).
set -euo pipefail
cd "$(dirname "$0")"
framework=$1
out=target
mkdir -p $out/aar $out/classes $out/generated-sources/r
res=(-S src/main/res)
[ -d stubs/res ] && res+=(-S stubs/res)
packages=()
IFS=":" read -r -a aars < $out/aars.txt || true
for aar in "${aars[@]}"; do
  name=$(basename "$aar" .aar)
  dir=$out/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out/classes
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
[ -f stubs/res-packages.txt ] && packages+=($(cat stubs/res-packages.txt))
extra=$(IFS=':'; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  "${res[@]}" -I "$framework" -J $out/generated-sources/r --extra-packages "$extra" \
  -F $out/classes/resources.ap_
# The standalone store app's build: the same resources under its own manifest (stubs/start/run.sh standalone).
mkdir -p $out/standalone
aapt package -f --auto-add-overlay --no-version-vectors -M src/standalone/AndroidManifest.xml \
  "${res[@]}" -I "$framework" -F $out/standalone/resources.ap_
