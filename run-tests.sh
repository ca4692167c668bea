#!/usr/bin/env bash
# One command for a clean checkout (CI or a new machine): install Debian's aapt once, then Maven.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -q && apt-get install -y -q aapt android-framework-res
fi
exec mvn -B test "$@"     # not -q: keep surefire's "Tests run: N, Failures: 0" lines in the log
