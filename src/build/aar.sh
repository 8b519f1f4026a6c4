#!/bin/sh
# Unpack the AARs that maven-dependency-plugin copied to $T/aar, merge their
# classes.jar (and libs/*.jar) into $T/classes, so javac, javac for the tests and
# surefire all see them, and run Debian's aapt (v1) over the app's and the AARs'
# res/ folders: R.java for the app and for every AAR package, and the resource
# apk ($T/resources.ap_) that Robolectric loads.
# usage: sh aar.sh <project.build.directory> <project.basedir> <framework-res.apk>
set -e
T=$1; B=$2; FW=$3
mkdir -p "$T/classes" "$T/generated-sources/r"
S=""; P=""
for f in "$T"/aar/*.aar; do
  [ -e "$f" ] || continue
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$T/classes" && jar xf "$j"); fi
  done
  if [ -d "$d/res" ]; then
    S="$S -S $d/res"
    # aapt v1 knows <item type="id" name=".."/> but not aapt2's <id name=".."/>
    for x in "$d"/res/values*/*.xml; do
      if [ -f "$x" ]; then sed -i 's#<id name=\("[^"]*"\) */>#<item type="id" name=\1/>#g' "$x"; fi
    done
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  P="$P${P:+:}$pkg"
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
A=""; if [ -d "$B/src/main/assets" ]; then A="-A $B/src/main/assets"; fi
set -x
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" $S $A \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  ${P:+--extra-packages $P}
