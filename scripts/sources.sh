#!/usr/bin/env bash
# Gathers the sources the build compiles: src/main/java and stubs/, less the files listed in
# app/excluded-sources.txt (parts of the first commit that do not compile yet).
set -euo pipefail
root="$1"; out="$2"
rm -rf "$out"; mkdir -p "$out"
cp -r "$root/src/main/java/." "$out/"
[ -d "$root/stubs" ] && cp -r "$root/stubs/." "$out/"
if [ -f "$root/app/excluded-sources.txt" ]; then
  grep -v '^#' "$root/app/excluded-sources.txt" | while read -r path; do
    [ -n "$path" ] && rm -rf "${out:?}/$path"
  done
fi
true
