#!/usr/bin/env bash
# Starts the stand-in for api.service.example and the update site (server.py) on 127.0.0.1:443.
# Usage: bash stubs/api/start.sh <outdir>   (idempotent; leaves the server running detached)
# Makes in <outdir>: cert.pem/key.pem (self-signed for the three hosts), truststore.p12
# (PKCS12, password changeit), hosts (for -Djdk.net.hosts.file), rewind-update.apk,
# api-settings.json ({} unless present), api.log, api.pid.
set -euo pipefail
[ $# -ge 1 ] || { echo "usage: $0 <outdir>" >&2; exit 2; }
here=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
mkdir -p "$1"
out=$(cd "$1" && pwd)
port=443

if [ ! -s "$out/cert.pem" ] || [ ! -s "$out/key.pem" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj /CN=api.service.example \
    -addext "subjectAltName=DNS:api.service.example,DNS:publisher-app.example,DNS:publisher.example" \
    -keyout "$out/key.pem" -out "$out/cert.pem" >/dev/null 2>&1
  rm -f "$out/truststore.p12" "$out/api.pid"
fi
if [ ! -s "$out/truststore.p12" ]; then
  keytool -importcert -noprompt -storetype PKCS12 -keystore "$out/truststore.p12" -storepass changeit \
    -alias stand-in-api -file "$out/cert.pem" >/dev/null 2>&1
fi

echo "127.0.0.1 api.service.example publisher-app.example publisher.example" > "$out/hosts"

py=$(python3 -c 'import sys; print(sys.executable)')
if [ ! -s "$out/rewind-update.apk" ]; then
  "$py" - "$out/rewind-update.apk" <<'EOF'
import sys, zipfile
with zipfile.ZipFile(sys.argv[1], "w", zipfile.ZIP_DEFLATED) as z:
    z.writestr("AndroidManifest.xml", "<!-- placeholder: stand-in Rewind 4.8.0 update -->\n")
    z.writestr("classes.dex", b"dex\n035\0" + bytes(range(256)) * 16)
EOF
fi
[ -e "$out/api-settings.json" ] || echo '{}' > "$out/api-settings.json"

answers() { (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; }

if [ -s "$out/api.pid" ] && kill -0 "$(cat "$out/api.pid")" 2>/dev/null && answers; then
  echo "stand-in API: already running (pid $(cat "$out/api.pid"))"
  exit 0
fi
# Another checkout's server holds another certificate: only this folder's server may answer.
pkill -f 'stubs/api/server.py' && sleep 0.5 || true

# Fully detached: new session, no terminal, stdin from /dev/null, output to the log; so a caller
# that waits for this script's stdout/stderr to close (Maven exec) is not held open.
nohup setsid "$py" "$here/server.py" --port "$port" --cert "$out/cert.pem" --key "$out/key.pem" \
  --settings "$out/api-settings.json" --apk "$out/rewind-update.apk" \
  </dev/null >>"$out/api.log" 2>&1 3>&- 4>&- 5>&- 6>&- 7>&- 8>&- 9>&- &
echo $! > "$out/api.pid"

for _ in $(seq 50); do
  if answers; then echo "stand-in API started (pid $(cat "$out/api.pid"), log $out/api.log)"; exit 0; fi
  kill -0 "$(cat "$out/api.pid")" 2>/dev/null || break
  sleep 0.2
done
echo "stand-in API did not come up; last log lines:" >&2
tail -n 20 "$out/api.log" >&2
exit 1
