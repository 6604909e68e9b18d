#!/bin/sh
# Replacement for the extension host: builds the sample add-on jar, writes extensions.json with the
# jar's SHA-256, and serves both on 127.0.0.1 with python3's http.server.
# Usage: sh stubs/extension-host/serve.sh [port]   (default 8765)
set -e
port=${1:-8765}
here=$(cd "$(dirname "$0")" && pwd)
out="$here/../../target/extension-host"
mkdir -p "$out/jar"
cp "$here/plugin.yml" "$out/jar/plugin.yml"
rm -f "$out/sample-paper-1.0.0.jar"
(cd "$out/jar" && jar cf ../sample-paper-1.0.0.jar plugin.yml)
sum=$(sha256sum "$out/sample-paper-1.0.0.jar" | cut -d' ' -f1)
cat > "$out/extensions.json" <<JSON
{
  "sample": {
    "version": "1.0.0",
    "description": "A sample add-on that depends on TellaRix",
    "paper": { "26.2": { "file": "sample-paper-1.0.0.jar", "sha256": "$sum" } }
  }
}
JSON
echo "Extension host on http://127.0.0.1:$port (start the server with -Dtellarix.extensions.url=http://127.0.0.1:$port)"
exec python3 -m http.server "$port" --bind 127.0.0.1 --directory "$out"
