#!/usr/bin/env bash
# Unpacks every AAR that maven-dependency-plugin copied to $1/aar: classes.jar and libs/*.jar into
# $1/classes (this module's jar), res/, R.txt and AndroidManifest.xml into $1/aars/<name>/.
set -euo pipefail
target="$1"
mkdir -p "$target/classes" "$target/aars"
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aars/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir" 'classes.jar' 'libs/*.jar' 'res/*' 'R.txt' 'AndroidManifest.xml' 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
done
rm -f "$target"/classes/META-INF/*.SF "$target"/classes/META-INF/*.RSA "$target"/classes/META-INF/*.DSA
