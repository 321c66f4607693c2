#!/usr/bin/env bash
# Makes the files that let a JVM reach the Instagram stand-in (stubs/stubs/instagram/InstagramServer.java)
# under the name www.instagram.com, if they are missing:
#   target/instagram-hosts  hosts file for -Djdk.net.hosts.file (www.instagram.com -> 127.0.0.1)
#   target/instagram.jks    key store with a self-signed certificate for www.instagram.com; the server's
#                           key store and the client's -Djavax.net.ssl.trustStore (password changeit)
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-target}
mkdir -p "$target"
if [ ! -f "$target/instagram-hosts" ]; then
  printf '127.0.0.1 www.instagram.com\n127.0.0.1 localhost\n' > "$target/instagram-hosts"
fi
# JKS, not PKCS12: its certificate can be read without a password, so a trust store given only as
# -Djavax.net.ssl.trustStore works (keytool's warning about the JKS format is expected and hidden).
if [ ! -f "$target/instagram.jks" ]; then
  out=$(keytool -genkeypair -alias instagram -keyalg RSA -keysize 2048 -dname CN=www.instagram.com \
    -ext san=dns:www.instagram.com -validity 3650 -storetype JKS \
    -keystore "$target/instagram.jks" -storepass changeit -keypass changeit -noprompt 2>&1) \
    || { echo "$out" >&2; rm -f "$target/instagram.jks"; exit 1; }
fi
