#!/bin/sh
# Links src/main/res and src/main/assets into target/resources.apk, each resource pinned to the id
# that the committed R.java gives it (styleable arrays skipped: their ints are indexes).
set -e
out=$1
framework=$2
mkdir -p "$out"
awk '/public static final class/ { type = $5; next }
     type != "styleable" && /public static final int / {
       sub(/;.*/, "", $7); printf "com.galsavio.szwcg:%s/%s = 0x%08x\n", type, $5, $7 }' \
    src/main/java/com/galsavio/szwcg/R.java > "$out/stable-ids.txt"
rm -f "$out/res.zip"
aapt2 compile --dir src/main/res -o "$out/res.zip"
aapt2 link -I "$framework" --manifest src/main/AndroidManifest.xml --stable-ids "$out/stable-ids.txt" \
    -A src/main/assets -o "$out/resources.apk" "$out/res.zip"
