#!/usr/bin/env bash
# Backend stand-in of the app's server (http://127.0.0.1:8440): compiles src/ into ${1:-<project>/target}/backend-classes, then serves in the foreground unless port 8440 is already taken.
set -e
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
ROOT="$(cd "$HERE/../.." && pwd)"
OUT="${1:-$ROOT/target}/backend-classes"
FASTJSON="$HOME/.m2/repository/com/alibaba/fastjson/1.2.83/fastjson-1.2.83.jar"
mkdir -p "$OUT"
if [ ! -f "$OUT/.stamp" ] || [ -n "$(find "$HERE/src" -name '*.java' -newer "$OUT/.stamp")" ]; then
  javac -nowarn -encoding UTF-8 -d "$OUT" -cp "$FASTJSON" "$HERE"/src/backend/*.java
  touch "$OUT/.stamp"
fi
if (exec 3<>/dev/tcp/127.0.0.1/8440) 2>/dev/null; then
  echo "backend: port 8440 on 127.0.0.1 is already taken; a server is already up"
  exit 0
fi
exec java -Djava.awt.headless=true -Xmx256m -cp "$OUT:$FASTJSON" backend.Server "$HERE/seed.json"
