#!/usr/bin/env bash
# Quick compile for development: R from the res (aapt), then javac over src/main/java, stubs and R into
# $1 (default /tmp/quick-classes), against the Maven class path and the AAR classes. Needs one
# `mvn -q generate-sources dependency:build-classpath -Dmdep.outputFile=target/cp.txt` first.
cd "$(dirname "$0")/.."
out=$(realpath -m "${1:-/tmp/quick-classes}")
rm -rf "$out" "$out-gen"; mkdir -p "$out" "$out-gen"
flock target/.lock bash build/resources.sh target "$out-gen" "$out.ap_" || exit 1
cp=$(tr ':' '\n' < target/cp.txt | grep -v '\.aar$' | paste -sd:):target/classes
find src/main/java stubs "$out-gen" -name '*.java' > "$out.sources"
javac -nowarn -encoding UTF-8 --release 17 -Xmaxerrs 5000 -cp "$cp" -d "$out" @"$out.sources" 2>&1 | grep -v '^Note:'
