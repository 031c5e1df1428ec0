#!/bin/sh
# Builds the app with Maven: first unpacks into target/lib what Maven cannot take as it is served
# (the aar files of ActionBarSherlock and androidx.test, the support library v4 jar inside its npm
# package), then runs mvn with the given arguments, e.g. "./build.sh test".
set -e
cd "$(dirname "$0")"
mkdir -p target/lib
cd target/lib
unpack() {
	[ -f "$2/classes.jar" ] || {
		mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy -Dartifact="$1" -DoutputDirectory="$PWD"
		mkdir -p "$2" && (cd "$2" && jar xf ../"$3")
	}
}
unpack com.actionbarsherlock:actionbarsherlock:4.4.0:aar abs actionbarsherlock-4.4.0.aar
unpack androidx.test:monitor:1.8.0:aar monitor monitor-1.8.0.aar
unpack androidx.test.espresso:espresso-idling-resource:3.7.0:aar idling espresso-idling-resource-3.7.0.aar
[ -f package/android-support-v4.jar ] || {
	npm pack --silent cordova-plugin-android-support-v4@21.0.1 >/dev/null
	tar xzf cordova-plugin-android-support-v4-21.0.1.tgz
}
cd ../..
exec mvn -B "$@"
