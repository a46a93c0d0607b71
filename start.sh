#!/usr/bin/env bash
# Builds the server and starts it on port 9000 (API under /valey-api), with the in-memory MongoDB
# stand-in (mongo-java-server) on localhost:27017 beside it. Ctrl-C stops both.
set -e
cd "$(dirname "$0")"
mvn -B -q -DskipTests -pl 001_cytevo -am compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="001_cytevo/target/classes:$(cat 001_cytevo/target/classpath.txt)"
java -cp "$CP" standin.MongoStandIn localhost 27017 &
MONGO_PID=$!
trap 'kill $MONGO_PID 2>/dev/null' EXIT
java -Dpidfile.path=/dev/null -Dhttp.port="${PORT:-9000}" "$@" -cp "$CP" play.core.server.ProdServerStart
