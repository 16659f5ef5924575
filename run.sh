#!/usr/bin/env bash
# Starts the MIDlet TTPod in MicroEmulator on a 240x320 device, with the lyric search stand-in on 127.0.0.1.
# The phone's card is phone/.microemulator/filesystem/c:/ (file:///c:/), record stores are kept under phone/.
# Usage: ./run.sh [--headless]   (PHONE=dir picks another phone folder, LYRIC_PORT another port)
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/cp.txt
PHONE=${PHONE:-$PWD/phone}
CARD="$PHONE/.microemulator/filesystem/c:"
PORT=${LYRIC_PORT:-8642}
mkdir -p "$CARD/ttpod" "$PHONE/lyrics"
CP="target/classes:$(cat target/cp.txt)"
java -cp "$CP" LyricServer "$PORT" "$PHONE/lyrics" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
MAIN=org.microemu.app.Main
if [ "$1" = "--headless" ]; then MAIN=org.microemu.app.Headless; fi
if [ "$MAIN" = org.microemu.app.Main ] && [ -z "$DISPLAY" ]; then
  Xvfb :99 -screen 0 640x480x24 -nolisten tcp & XVFB=$!
  trap 'kill $SERVER $XVFB 2>/dev/null' EXIT
  export DISPLAY=:99
  sleep 1
fi
java -Duser.home="$PHONE" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$CP" $MAIN \
  --impl org.microemu.cldc.file.FileSystem --classpath "file:$PWD/device/" --device 240x320/device.xml \
  --rms file --logCallLocation false TTPod
