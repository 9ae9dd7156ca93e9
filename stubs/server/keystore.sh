#!/usr/bin/env bash
# Stand-in for the app's backend server: makes the stand-in server's self-signed key pair
# (CN=localhost, with the app's host names as SANs) in KEYSTORE, unless it exists. The server loads
# its key from it; the test JVM trusts it through -Djavax.net.ssl.trustStore. Usage: keystore.sh KEYTOOL KEYSTORE
set -euo pipefail
keytool=$1 keystore=$2
[ -f "$keystore" ] && exit 0
mkdir -p "$(dirname "$keystore")"
"$keytool" -genkeypair -keystore "$keystore" -storetype PKCS12 -storepass changeit -keypass changeit \
  -alias stub-server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext SAN=dns:localhost,dns:ca.contact.example,dns:ca.example,dns:ca.jalnovex.example,dns:ca.jalnovex.com,ip:127.0.0.1 \
  -noprompt
