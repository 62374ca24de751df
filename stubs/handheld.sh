#!/bin/sh
# STAND-IN FOR THE PALM HANDHELD IN ITS CRADLE - not part of ExpressSync.
# Makes the cable, a socat pseudo-terminal pair, and starts the stand-in on FOLDER, its memory.
# The desktop end of the cable, to set in File > Settings, is /tmp/palm-desktop
# (or $PALM_LINKS/palm-desktop). Build first: mvn -q package -DskipTests
# usage: stubs/handheld.sh FOLDER [USER]
root=$(dirname "$0")/..
links=${PALM_LINKS:-/tmp}
socat pty,raw,echo=0,link="$links/palm-handheld" pty,raw,echo=0,link="$links/palm-desktop" &
trap 'kill $! 2>/dev/null' EXIT INT TERM
while [ ! -e "$links/palm-desktop" ]; do sleep 0.1; done
java -cp "$root/target/classes" "$root/stubs/handheld/Handheld.java" "$links/palm-handheld" "$@"
