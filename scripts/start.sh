#!/usr/bin/env bash
# Starts the app: the stand-in server on 127.0.0.1:8080, then the start example
# (src/test/java/com/gartelix/StartExample.kt), where Robolectric plays the device.
set -u
cd "$(dirname "$0")/.."
python3 stubs/game_server.py --port 8080 &
server=$!
trap 'kill $server' EXIT
mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
