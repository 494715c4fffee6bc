#!/usr/bin/env bash
# Assembles the Eclipse install <out> from the jars that Maven copied to <bundles>:
# <out>/plugins (every OSGi bundle; the batik jars wrapped into one bundle org.apache.batik.css; the framework
# as org.eclipse.osgi_<version>.jar for the launcher; the bundles named in $unpacked as folders) and
# <out>/configuration/config.ini (paths relative to plugins/, so the folder can be moved).
set -euo pipefail
bundles=$1 out=$2
unpacked=" ch.cydarel.scg.senseo "	# bundles that need their files on disk
start=" org.eclipse.equinox.common@2:start org.apache.felix.scr@2:start org.eclipse.equinox.event@2:start org.apache.aries.spifly.dynamic.bundle@2:start org.eclipse.core.runtime@4:start "
jar=${JAVA_HOME:+$JAVA_HOME/bin/}jar
rm -rf "$out/plugins" "$out/configuration" "$out/batik"
mkdir -p "$out/plugins" "$out/configuration" "$out/batik"
header() { sed -n "s/^$1: *\([^;]*\).*/\1/p" <<<"$2"; }
entries=()
for j in "$bundles"/*.jar; do
	f=${j##*/}
	# the manifest with its continuation lines joined
	mf=$(unzip -p "$j" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | sed -e ':a;N;$!ba;s/\n //g' || true)
	bsn=$(header Bundle-SymbolicName "$mf" | tr -d ' ')
	ver=$(header Bundle-Version "$mf" | tr -d ' ')
	if [ -z "$bsn" ]; then
		case $f in
		batik-*|xml-apis-ext-*|xmlgraphics-commons-*) unzip -qn "$j" -x 'META-INF/*' -d "$out/batik" || [ $? -eq 11 ] ;;	# 11: only META-INF
		*) echo "skipped (no OSGi bundle): $f" ;;
		esac
		continue
	fi
	if [ "$bsn" = org.eclipse.osgi ]; then
		cp "$j" "$out/plugins/org.eclipse.osgi_$ver.jar"
		continue
	fi
	name=$f
	if [[ $unpacked == *" $bsn "* ]]; then
		name=${bsn}_$ver
		unzip -q "$j" -d "$out/plugins/$name"
		# the senseo plug-in's major/ folder: the measuring tool's stand-in (stubs/major)
		[ "$bsn" != ch.cydarel.scg.senseo ] || for z in "$bundles"/major-*-plugin.zip; do unzip -qo "$z" -d "$out/plugins/$name/major"; done
	else
		cp "$j" "$out/plugins/"
	fi
	level=
	for s in $start; do [ "${s%@*}" != "$bsn" ] || level=@${s#*@}; done
	entries+=("reference:file:$name$level")
done
# batik-css and the jars it needs are no bundles: org.eclipse.e4.ui.css.core requires bundle org.apache.batik.css
# and package org.w3c.css.sac 1.3.0
bv=$(ls "$bundles" | sed -n 's/^batik-css-\([0-9.]*\)\.jar$/\1/p')
bv=$(sed 's/^\([0-9]*\.[0-9]*\)$/\1.0/' <<<"$bv")
{
	echo "Manifest-Version: 1.0"
	echo "Bundle-ManifestVersion: 2"
	echo "Bundle-SymbolicName: org.apache.batik.css"
	echo "Bundle-Version: $bv"
	echo "Bundle-Name: Batik CSS (wrapped from Maven Central jars)"
	echo "DynamicImport-Package: *"
	printf 'Export-Package: '
	(cd "$out/batik" && find org -type f -printf '%h\n' | sort -u | tr / .) | while read -r p; do
		case $p in org.w3c.css.sac*) v=1.3.0 ;; *) v=$bv ;; esac
		printf '%s%s;version="%s"' "${sep-}" "$p" "$v"; sep=$',\n '
	done
	echo
} >"$out/manifest.txt"
"$jar" cfm "$out/plugins/org.apache.batik.css_$bv.jar" "$out/manifest.txt" -C "$out/batik" .
rm -rf "$out/batik" "$out/manifest.txt" "$bundles"	# copied anew by every build: no stale jars
entries+=("reference:file:org.apache.batik.css_$bv.jar")
{
	printf 'osgi.bundles='
	printf '%s,\\\n  ' "${entries[@]:0:${#entries[@]}-1}"
	printf '%s\n' "${entries[-1]}"
	echo "osgi.bundles.defaultStartLevel=4"
	echo "eclipse.application=org.eclipse.ui.ide.workbench"
	echo "eclipse.ignoreApp=false"
	echo "osgi.configuration.cascaded=false"
} >"$out/configuration/config.ini"
echo "assembled $out: ${#entries[@]} bundles and the framework $(cd "$out/plugins" && ls org.eclipse.osgi_*.jar)"
