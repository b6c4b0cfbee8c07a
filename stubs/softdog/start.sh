#!/usr/bin/env bash
# Starts the stand-in for the licence and upgrade server ("soft dog", SoftDogServer.java beside
# this file; the real server can't be had here) on 127.0.0.1:8558, in the background, unless
# something already listens there. Log: /tmp/softdog-stub.log. Packages folder: $SOFTDOG_PACKAGES,
# else stubs/softdog/packages/.
set -euo pipefail
cd "$(dirname "$0")/../.."
answers() { curl -s -o /dev/null --max-time 2 http://127.0.0.1:8558/ ; }
if answers; then
  exit 0
fi
setsid nohup java stubs/softdog/SoftDogServer.java >>/tmp/softdog-stub.log 2>&1 </dev/null &
for _ in $(seq 1 60); do
  if answers; then
    echo "soft-dog stand-in on http://127.0.0.1:8558"
    exit 0
  fi
  sleep 0.5
done
echo "soft-dog stand-in did not answer on 127.0.0.1:8558; see /tmp/softdog-stub.log" >&2
exit 1
