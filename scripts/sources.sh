#!/usr/bin/env bash
# Gathers the sources the build compiles: src/main/java and stubs/.
set -euo pipefail
root="$1"; out="$2"
rm -rf "$out"; mkdir -p "$out"
cp -r "$root/src/main/java/." "$out/"
[ -d "$root/stubs" ] && cp -r "$root/stubs/." "$out/"
true
