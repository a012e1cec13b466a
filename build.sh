#!/usr/bin/env bash
# Unpacks the support AARs (their classes into target/classes, their res/ for aapt) and makes R
# and target/resources.ap_ from src/main/res with Debian's aapt. Run by Maven before compiling.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/generated-sources/r
res=() pkgs=com.weldemex.gpsarrowlib
for aar in $t/aars/*.aar; do
	d=${aar%.aar}
	[[ -d $d ]] || unzip -qo "$aar" -d "$d"
	[[ -f $d/classes.jar ]] && unzip -qqo "$d/classes.jar" -d $t/classes
	# ActionBarSherlock's res clash with appcompat's: its classes alone are used
	if [[ -d $d/res && $aar != *actionbarsherlock* ]] && [[ -n $(ls -A "$d/res") ]]; then
		res+=(-S "$d/res")
		pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
	fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
	-F $t/resources.ap_ --extra-packages "$pkgs"
