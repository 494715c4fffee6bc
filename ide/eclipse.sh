#!/usr/bin/env bash
# Starts the Eclipse IDE that `mvn package` assembled in ide/target/eclipse (or in $IDE_HOME, a copy of it)
# on the current $DISPLAY, with the given workspace folder; further arguments go to Eclipse.
set -eu
[ $# -ge 1 ] || { echo "usage: $0 <workspace-folder> [eclipse arguments]" >&2; exit 2; }
home=$(cd "${IDE_HOME:-$(dirname "$0")/target/eclipse}" && pwd)
[ -f "$home/configuration/config.ini" ] || { echo "no IDE in $home: build it first (see README.md)" >&2; exit 1; }
mkdir -p "$1/.metadata/.configuration"
ws=$(cd "$1" && pwd); shift
# the configuration area lives in the workspace, so that several IDEs can run from one install
cp "$home/configuration/config.ini" "$ws/.metadata/.configuration/"
java_home=$(ls -d /usr/lib/jvm/temurin-25-jdk-* 2>/dev/null | head -1)
java=${java_home:-${JAVA_HOME:-/usr}}/bin/java
export GDK_BACKEND=x11 NO_AT_BRIDGE=1
exec "$java" --enable-native-access=ALL-UNNAMED -Xmx2g -jar "$home"/plugins/org.eclipse.equinox.launcher-*.jar \
	-nosplash -install "$home" -configuration "$ws/.metadata/.configuration" -data "$ws" -consoleLog -clean "$@"
