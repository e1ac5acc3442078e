#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, and runs Debian's aapt (v1) over src/main/res and each AAR's res:
# R.java for the app package and every library/extra package, and the resource table Robolectric reads.
set -e
aars=$1 src=$2 framework=$3 rdir=$4 apk=$5 extra=$6
for f in "$aars"/main/*.aar "$aars"/test/*.aar; do
  [ -e "$f" ] || continue
  d=$(dirname "$f")/$(basename "$f" .aar)
  case "$f" in "$aars"/test/*) [ -e "$aars/main/$(basename "$f")" ] && continue ;; esac
  if [ ! -f "$d/.unpacked" ] || [ "$f" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    # aapt v1 compatibility: <id name=".."/> -> <item type="id" ../>; no format= on android:* attrs
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
        -e 's/<attr \(name="android:[^"]*"\) format="[^"]*"/<attr \1/g' {} +
    fi
    # classes built against the old support library get their androidx names
    case "$(basename "$d")" in androidx.*|com.google.*) ;; *)
      for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && python3 "$(dirname "$0")"/jetify.py "$j"; done ;;
    esac
    touch "$d/.unpacked"
  fi
done
res="" pkgs=""
for d in "$aars"/main/*/; do
  [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ] && res="$res -S $d"res
  if [ -s "$d"R.txt ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -n1)"
  fi
done
mkdir -p "$rdir"
assets=""
[ -d "$src/assets" ] && assets="-A $src/assets"
aapt package -f -m --auto-add-overlay -M "$src"/AndroidManifest.xml -S "$src"/res $res $assets \
  -I "$framework" -J "$rdir" -F "$apk" --extra-packages "$extra$pkgs"
