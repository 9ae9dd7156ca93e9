#!/usr/bin/env bash
# Stand-in for the device: builds, then runs one program under Robolectric with the
# server stand-in on a data folder (ports 80 and 443; the app's host names point at this machine).
#   stubs/start/run.sh main|app|standalone DATA_DIR [key=value ...]
# main and app run the client build (src/main/AndroidManifest.xml); standalone runs the standalone
# store app's build (src/standalone/AndroidManifest.xml, named by stubs/start/standalone's test_config).
# START_JAVA_OPTS adds JVM options, e.g. -Dzxing.scan.image=code.png (the picture the scanner sees).
set -euo pipefail
cd "$(dirname "$0")/../.."
build=""
[ "${1:-}" = standalone ] && build="stubs/start/standalone:"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2 < /dev/null
exec java ${START_JAVA_OPTS:-} --add-opens java.base/java.io=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/server/hosts \
  -Djavax.net.ssl.trustStore=target/stub-server.jks -Djavax.net.ssl.trustStorePassword=changeit \
  -cp "${build}target/test-classes:target/classes:$(cat target/classpath.txt)" start.Start "$@"
