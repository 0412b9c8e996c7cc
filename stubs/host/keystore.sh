#!/usr/bin/env bash
# Stands in for the https servers' real certificate: makes the key pair that the servers' stand-in
# (host.server.StubServers) serves hotspots.netprovider.example, www.northwind.example and api.twitter.com with, and a
# trust store holding its certificate for the app's JVM (javax.net.ssl.trustStore).
# Usage: keystore.sh <keytool> <output dir>. Does nothing when both files exist.
set -euo pipefail
keytool=$1
dir=$2
pass=stubhost
if [ -f "$dir/server.p12" ] && [ -f "$dir/truststore.p12" ]; then
  exit 0
fi
mkdir -p "$dir"
rm -f "$dir/server.p12" "$dir/truststore.p12" "$dir/server.crt"
"$keytool" -genkeypair -alias stubhost -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=hotspots.netprovider.example" \
  -ext "SAN=dns:hotspots.netprovider.example,dns:www.northwind.example,dns:api.twitter.com" \
  -keystore "$dir/server.p12" -storetype PKCS12 -storepass $pass -keypass $pass
"$keytool" -exportcert -rfc -alias stubhost -keystore "$dir/server.p12" -storetype PKCS12 -storepass $pass \
  -file "$dir/server.crt"
"$keytool" -importcert -noprompt -alias stubhost -file "$dir/server.crt" \
  -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass $pass
