#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml): unpacks the AARs onto the class path,
# lays out the sources that are not excluded, and has Debian's aapt make R and resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
exec python3 build/android.py "$@"
