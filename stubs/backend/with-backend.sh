#!/bin/bash
# Stands in for the merchant backend's hosting: builds the project, makes the hosts file, certificate and trust
# store in target/server/ (first time only), starts backend.BackendServer on 127.0.0.1:443, runs the command,
# stops the server and exits with the command's status. The server's console goes to target/server/backend.log.
# Usage: stubs/backend/with-backend.sh CMD [ARG...]    or    stubs/backend/with-backend.sh "CMD ARG..."
#        (SKIP_BUILD=1 skips the mvn test-compile; BACKEND_IP, default 127.0.0.1, is the loopback address used)
cd "$(dirname "$0")/../.." || exit 1
[ "$SKIP_BUILD" = 1 ] || mvn -q -DskipTests test-compile || exit 1
mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt || exit 1
S=target/server
IP=${BACKEND_IP:-127.0.0.1}
mkdir -p $S
N="api.merchant-backend.example api.merchant-portal.example api.merchant-service.example api.merchant-shop.example
 api.merchant-site.example api.merchant.example api.shop-backend.example api.shop.example dev.api.merchant-backend.example
 dev.merchant-backend.example m.merchant-shop.example m.merchant-site.example m.merchant-portal.example m.merchant.example
 localhost"
[ -f $S/hosts ] || for n in $N; do echo "$IP $n"; done > $S/hosts
if [ ! -f $S/server.p12 ] || [ ! -f $S/trust.p12 ]; then
  rm -f $S/server.p12 $S/trust.p12
  keytool -genkeypair -keystore $S/server.p12 -storetype PKCS12 -storepass changeit -alias backend -keyalg RSA \
    -keysize 2048 -validity 3650 -dname CN=api.merchant.example -ext "SAN=$(echo $N | sed 's/[^ ]*/dns:&/g; s/ /,/g')" &&
  keytool -exportcert -keystore $S/server.p12 -storepass changeit -alias backend -file $S/server.crt &&
  keytool -importcert -noprompt -keystore $S/trust.p12 -storetype PKCS12 -storepass changeit -alias backend \
    -file $S/server.crt || exit 1
fi
java -Dfile.encoding=UTF-8 -Dip=$IP -Dkeystore=$S/server.p12 -cp "target/classes:$(cat target/cp.txt)" backend.BackendServer \
  stubs/backend/data.json > $S/backend.log 2>&1 &
P=$!
trap 'kill $P 2>/dev/null; wait $P 2>/dev/null' EXIT
for i in $(seq 60); do
  kill -0 $P 2>/dev/null || { echo "backend did not start:"; cat $S/backend.log; exit 1; }
  (exec 3<>/dev/tcp/$IP/443) 2>/dev/null && break
  [ $i = 60 ] && { echo "backend not answering on 443:"; cat $S/backend.log; exit 1; }
  sleep 0.5
done
if [ $# -eq 1 ]; then bash -c "$1"; else "$@"; fi
exit $?
