#!/usr/bin/env bash
# Starts and stops Debian's prosody for the IM jobs: cs.support.example on 127.0.0.1:5222, with each
# staff number and account of stubs/server/webapi-data.txt registered, its password the number.
# Usage: prosody.sh start|stop   (runtime folder: $PROSODY_RUN, default /tmp/jkkf-prosody)
here=$(cd "$(dirname "$0")" && pwd)
run=${PROSODY_RUN:-/tmp/jkkf-prosody}
cfg=$run/prosody.cfg.lua
running() { [ -f "$run/prosody.pid" ] && kill -0 "$(cat "$run/prosody.pid")" 2>/dev/null; }
case "$1" in
start)
    running && exit 0
    rm -rf "$run/data" && mkdir -p "$run/data"
    sed "s|@RUN@|$run|g" "$here/prosody.cfg.lua" > "$cfg"
    for user in $(awk '$1 == "staff" || $1 == "account" { print $2 }' "$here/../server/webapi-data.txt"); do
        prosodyctl --config "$cfg" register "$user" cs.support.example "$user" || exit 1
    done
    prosody --config "$cfg" -D
    for _ in $(seq 50); do
        (echo > /dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
        sleep 0.2
    done
    echo "prosody did not open port 5222; see $run/prosody.log" >&2
    exit 1 ;;
stop)
    running && kill -TERM "$(cat "$run/prosody.pid")"
    exit 0 ;;
*)
    echo "usage: $0 start|stop" >&2
    exit 2 ;;
esac
