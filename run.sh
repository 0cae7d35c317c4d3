#!/bin/bash
# Starts one of SIS's programs in a working folder of its own.
# Usage: ./run.sh [MAIN-CLASS] [FOLDER] [ARGS...]
#   MAIN-CLASS defaults to com.zalnoto.sis.SchoolImageStandalone, FOLDER to ~/sis-run.
# The folder gets the files the program reads there (src/main/dist) unless it has them already.
set -e
REPO="$(cd "$(dirname "$0")" && pwd)"
MAIN="${1:-com.zalnoto.sis.SchoolImageStandalone}"
DIR="${2:-$HOME/sis-run}"
shift 2 2>/dev/null || shift $#
if [ ! -f "$REPO/target/classpath.txt" ] || [ "$REPO/pom.xml" -nt "$REPO/target/classpath.txt" ]; then
  mvn -q -f "$REPO/pom.xml" dependency:build-classpath -Dmdep.outputFile="$REPO/target/classpath.txt"
fi
mvn -q -f "$REPO/pom.xml" -DskipTests compile
mkdir -p "$DIR"
cp -rn "$REPO/src/main/dist/." "$DIR/" 2>/dev/null || true
cd "$DIR"
# the stand-ins of the handheld's desktop programs (SetupPSIS.exe, PalmSis\SyncPalmSis.exe)
export PATH="$REPO/stubs/bin:$PATH"
exec java -cp "$REPO/target/classes:$(cat "$REPO/target/classpath.txt")" "$MAIN" "$@"
