# Unpacks the AAR dependencies (classes onto the class path, resources into aapt) and generates R with Debian's aapt.
set -e
cd target
rm -rf aar-ex generated-sources/r; mkdir -p aar-ex generated-sources/r classes
S=""; P=""
for f in aar/*.aar; do
  n=$(basename $f .aar); mkdir -p aar-ex/$n; unzip -qo $f -d aar-ex/$n
  [ -f aar-ex/$n/classes.jar ] && unzip -qo aar-ex/$n/classes.jar -d classes -x 'META-INF/*'
  [ "$n" = recyclerview ] && continue
  if [ -d aar-ex/$n/res ] && ! grep -qs '<id ' aar-ex/$n/res/values/values.xml; then S="$S -S aar-ex/$n/res"; fi
  [ -s aar-ex/$n/R.txt ] && P="$P:$(grep -o 'package="[^"]*"' aar-ex/$n/AndroidManifest.xml | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay --non-constant-id --extra-packages "${P#:}" -J generated-sources/r \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res -A ../src/main/assets $S \
  -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_
