#!/bin/bash
# Starts the program: the app's server stand-in on 127.0.0.1:8080, then the start host
# (Robolectric as the Android system) that launches the app from its launcher activity.
# Screens reached are printed and drawn to target/screens/*.png.
set -u
cd "$(dirname "$0")/.."
mvn -q -B compile
mvn -q -B exec:java@server -Dexec.args="8080" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for i in $(seq 1 60); do
  curl -s -o /dev/null -X POST http://127.0.0.1:8080/api/config && break
  sleep 1
done
mvn -q -B test -Dtest=StartHost -Dsurefire.failIfNoSpecifiedTests=false
