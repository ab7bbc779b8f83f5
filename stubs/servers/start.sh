#!/usr/bin/env bash
# Starts the servers that the runs talk to, all on this machine: the DLNA media server (Debian's
# minidlna on the loopback interface, over the music that host.MediaFiles makes in target/media).
# Run from the project's root; it builds the classes it needs first.
set -euo pipefail
root=$(pwd)
mvn -q -B compile
mkdir -p target/minidlna
java -cp target/classes host.MediaFiles target/media
ip link set lo multicast on
if [ -f target/minidlna/minidlna.pid ] && kill -0 "$(cat target/minidlna/minidlna.pid)" 2>/dev/null; then
    kill "$(cat target/minidlna/minidlna.pid)"
    sleep 1
fi
sed "s|@ROOT@|$root|g" stubs/servers/minidlna.conf > target/minidlna/minidlna.conf
minidlnad -f "$root/target/minidlna/minidlna.conf" -P "$root/target/minidlna/minidlna.pid" -R
for _ in $(seq 1 50); do
    if (exec 3<>/dev/tcp/127.0.0.1/8200) 2>/dev/null; then
        break
    fi
    sleep 0.2
done
