#!/usr/bin/env bash
# Builds the plug-in with its stand-ins and starts the alarm client in an Eclipse workbench.
#   ./run.sh [--data FILE]   start the client on a data file (default: stubs/data/alarms.txt)
#   ./run.sh test            run the tests inside the workbench, on a fresh copy of the data
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
rt=$root/build/runtime/target
mode=run
data=$root/stubs/data/alarms.txt
while [ $# -gt 0 ]; do
	case $1 in
		test) mode=test ;;
		--data) data=$(realpath "$2"); shift ;;
		*) echo "usage: $0 [test] [--data FILE]" >&2; exit 2 ;;
	esac
	shift
done

cd "$root"
mvn -q -B -o -DskipTests package >/dev/null 2>&1 || mvn -q -B -DskipTests package

run=$rt/$mode
rm -rf "$run"
mkdir -p "$run/configuration"
app=com.obmenix.isxc.device.ui.application
if [ $mode = test ]; then
	app=com.obmenix.isxc.alarm.ui.testapp
	cp -r "$(dirname "$data")" "$run/data"
	data=$run/data/$(basename "$data")
fi

bundles=
for jar in "$rt"/plugins/*.jar; do
	name=$(basename "$jar" .jar)
	case $name in
		org.eclipse.osgi|org.eclipse.equinox.launcher) continue ;;
		org.apache.felix.scr|org.eclipse.equinox.common|org.eclipse.equinox.event) start='@2\:start' ;;
		org.eclipse.core.runtime) start='@4\:start' ;;
		*) start= ;;
	esac
	bundles+="${bundles:+,}reference\\:file\\:$name.jar$start"
done
cat > "$run/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
osgi.startLevel=6
eclipse.application=$app
eclipse.consoleLog=true
osgi.clean=true
INI

# junit and hamcrest come from the class path; the system bundle exports their packages to the test fragment.
packages=$(for jar in "$rt"/lib/*.jar; do jar tf "$jar"; done | grep '\.class$' | sed 's|/[^/]*$||' | sort -u | tr / . | paste -sd,)
exec java -cp "$rt/plugins/org.eclipse.equinox.launcher.jar:$rt/lib/junit.jar:$rt/lib/hamcrest-core.jar" \
	-Dosgi.framework="file:$rt/plugins/org.eclipse.osgi.jar" -Dosgi.frameworkParentClassloader=app \
	-Dorg.osgi.framework.system.packages.extra="$packages" -Dalarm.data="$data" \
	org.eclipse.equinox.launcher.Main -install "$rt" -configuration "$run/configuration" -data "$run/workspace" \
	-clearPersistedState -consoleLog -nosplash
