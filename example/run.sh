#!/usr/bin/env bash
# Builds the plug-in and runs the example:
#   example/run.sh PROJECT_FOLDER [--plugin FOLDER]... COMMAND [ARGS]
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
mvn -q -B -f "$root/pom.xml" -DskipTests compile dependency:build-classpath \
	-Dmdep.outputFile="$root/target/classpath.txt" >&2
exec java -cp "$root/target/classes:$(cat "$root/target/classpath.txt")" \
	com.privavik.javascript.example.Example "$@"
