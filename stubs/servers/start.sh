#!/usr/bin/env bash
# Starts the servers that the runs talk to, all on this machine: the DLNA media server (Debian's
# minidlna on the loopback interface, over the music that host.MediaFiles makes in target/media)
# the speakers' telnet stand-in (host.TelnetPeer) and a new speaker's set-up web server
# (host.SetupServer). Their process ids go to target/servers.pids.
# Run from the project's root; it builds the classes it needs first.
set -euo pipefail
root=$(pwd)
mvn -q -B compile
mkdir -p target/minidlna
if [ -f target/servers.pids ]; then
    kill $(cat target/servers.pids) 2>/dev/null || true
    sleep 1
fi
java -cp target/classes host.MediaFiles target/media
ip link set lo multicast on
sed "s|@ROOT@|$root|g" stubs/servers/minidlna.conf > target/minidlna/minidlna.conf
minidlnad -f "$root/target/minidlna/minidlna.conf" -P "$root/target/minidlna/minidlna.pid" -R
java -cp target/classes host.TelnetPeer stubs/allplay-players.json > target/telnet.log 2>&1 &
echo $! > target/servers.pids
java -cp target/classes host.SetupServer stubs/speaker-setup.json > target/setup.log 2>&1 &
echo $! >> target/servers.pids
for _ in $(seq 1 50); do
    if (exec 3<>/dev/tcp/127.0.0.1/8200) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.11/23) 2>/dev/null \
            && (exec 3<>/dev/tcp/127.0.0.2/80) 2>/dev/null; then
        break
    fi
    sleep 0.2
done
cat target/minidlna/minidlna.pid >> target/servers.pids
