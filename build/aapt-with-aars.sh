#!/bin/sh
# Unpack the AARs that Maven copied to $TARGET/aars, put their classes on the class path
# (by unpacking them into target/classes), and run Debian's aapt over the app's res/
# plus every AAR's res/, writing target/resources.ap_ and an R class for the app's
# custom package and for each AAR's package.
set -eu
BASE=$1; TARGET=$2; FRAMEWORK=$3; RPKG=$4
# Each AAR is unpacked once (marked by .done), so builds that overlap don't undo each other's work.
mkdir -p "$TARGET/aar-x" "$TARGET/classes" "$TARGET/generated-sources/r"
SRES=""; PKGS=""
for aar in "$TARGET"/aars/*.aar; do
  d="$TARGET/aar-x/$(basename "$aar" .aar)"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    [ -f "$d/classes.jar" ] && (cd "$TARGET/classes" && jar xf "$d/classes.jar" && rm -rf META-INF)
    touch "$d/.done"
  fi
  [ -d "$d/res" ] && SRES="$SRES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case ":$PKGS:" in *":$p:"*) ;; *) PKGS="${PKGS:+$PKGS:}$p";; esac
done
# shellcheck disable=SC2086
exec aapt package -f -m --auto-add-overlay \
  -J "$TARGET/generated-sources/r" --custom-package "$RPKG" --extra-packages "$PKGS" \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" $SRES \
  -A "$BASE/src/main/assets" -I "$FRAMEWORK" -F "$TARGET/resources.ap_"
