#!/usr/bin/env bash
# Starts the app under Robolectric (its host here) with the server stand-in, as the README's "Start" says.
#   usage: tools/start.sh DEVICE_DIR [--share FILE[,FILE...] | --share-text TEXT | --open FILE] [STEP...]
#   steps: tap=TEXT[#N]  hold=TEXT  type=TEXT  back  wait=TEXT  code=EMAIL  pick=FILE[,FILE...]  allow  restart
#          notice=TEXT (opens the notification showing TEXT)  action=LABEL (presses a notification's button)
# DEVICE_DIR/data is the app's data dir (files/ holds state.dat): a second run with the same folder
# continues on the same device, another folder is another device. Prints the screen's text after
# each step and saves DEVICE_DIR/screen.png. Env: SERVER_DATA (default /tmp/start-server),
# BUILD_DIR (default target). The server listens on 8642, what R.string.serverAddr names.
# DEVICE_DIR/storage is the device's external storage (received files land in storage/Download); each
# step also prints the app's new or changed notifications, and wait=TEXT also ends when one shows TEXT.
set -euo pipefail
[ $# -ge 1 ] || { sed -n '3,5p' "$0" >&2; exit 2; }
CWD=$PWD
ROOT=$(cd "$(dirname "$0")/.." && pwd)
DEVICE=$(mkdir -p "$1" && cd "$1" && pwd); shift
SERVER_DATA=$(mkdir -p "${SERVER_DATA:-/tmp/start-server}" && cd "${SERVER_DATA:-/tmp/start-server}" && pwd)
PORT=8642 # what R.string.serverAddr names
BUILD=${BUILD_DIR:-$ROOT/target}
INTENT=
case "${1:-}" in
  --share) INTENT="share:$2"; shift 2 ;;
  --share-text) INTENT="text:$2"; shift 2 ;;
  --open) INTENT="open:$2"; shift 2 ;;
esac

if ! curl -sf "http://127.0.0.1:$PORT/health" >/dev/null; then
  nohup java "$ROOT/stubs/server/Server.java" --port "$PORT" --data "$SERVER_DATA" >>"$SERVER_DATA/server.log" 2>&1 &
  for _ in $(seq 50); do curl -sf "http://127.0.0.1:$PORT/health" >/dev/null && break; sleep 0.2; done
fi

# Build once, then run the app: each "restart" step starts a new JVM, as a new process would be.
LOG=$DEVICE/start.log
rm -f "$DEVICE/screen.txt" "$DEVICE/screen.png"
(cd "$ROOT" && mvn -B -Dbuild.dir="$BUILD" test-compile dependency:build-classpath \
  -Dmdep.includeScope=test -Dmdep.outputFile="$BUILD/start-classpath.txt") >"$LOG" 2>&1 \
  || { grep -E '^\[ERROR\]' "$LOG" | head -30 >&2; echo "start: build failed, see $LOG" >&2; exit 1; }
CP=$BUILD/test-classes:$BUILD/classes:$(cat "$BUILD/start-classpath.txt")
run=0; steps=()
for step in "$@" restart; do
  if [ "$step" != restart ]; then steps+=("$step"); continue; fi
  java -cp "$CP" -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stdout --add-opens=java.base/java.io=ALL-UNNAMED -Dstart.device="$DEVICE" -Dstart.server="$SERVER_DATA" \
    -Dstart.cwd="$CWD" -Dstart.run=$run -Dstart.intent="$INTENT" -Dstart.steps="$(printf '%s\n' "${steps[@]}")" \
    org.junit.runner.JUnitCore net.selnelix.android.StartRunner >>"$LOG" 2>&1 && ok=1 || ok=0
  [ $ok = 1 ] || break
  run=$((run + 1)); steps=()
done
cat "$DEVICE/screen.txt" 2>/dev/null || true
[ $ok = 1 ] || { echo "start: the app failed, see $LOG" >&2; exit 1; }
