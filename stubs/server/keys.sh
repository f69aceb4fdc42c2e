#!/bin/bash
# Part of the backend server stand-in (stubs/server): makes its key pair at build time, once.
# $1 = output directory. server.p12 holds the server's key pair (a self-signed certificate for
# 127.0.0.1 and localhost); truststore.p12 holds only that certificate, for the JVM that runs the
# SDK (-Djavax.net.ssl.trustStore=.../truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit).
set -e
dir="$1"
[ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
exec >/dev/null
rm -f "$dir/server.p12" "$dir/server.crt"
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=127.0.0.1" -ext "SAN=ip:127.0.0.1,dns:localhost" \
  -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias backend -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.crt"
keytool -importcert -noprompt -alias backend -file "$dir/server.crt" \
  -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass changeit
