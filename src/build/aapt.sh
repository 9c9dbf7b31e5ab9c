#!/usr/bin/env bash
# Android resource step of the Maven build: exec-maven-plugin runs it in the generate-sources phase.
#   usage: aapt.sh <project.build.directory> <project.build.outputDirectory> <folder for test-scope AAR classes>
# Inputs : target/aar-main.txt and target/aar-test.txt, the ':'-separated .aar files that
#          dependency:build-classpath listed (compile scope / test scope), in Maven's order.
# Does   : 1. unzips each compile-scope AAR to target/aar/NN-name/ and its classes.jar (+ libs/*.jar)
#             into target/classes, so javac, surefire and the packaged app all see those classes;
#          2. unzips the classes.jar of each test-scope AAR (androidx.test:monitor, ...) into target/aar-test-classes
#             (surefire's additionalClasspathElements; not target/test-classes, where surefire would scan them as tests);
#          3. runs Debian's aapt over src/main/res plus every AAR's res/ (app first = highest priority):
#             R.java for the app, for com.zalvivan.nmlearningcore and for each library package -> target/generated-sources/r,
#             compiled resources + binary manifest -> target/aapt/resources.ap_ (Robolectric's android_resource_apk).
set -euo pipefail

target=$1 classes=$2 test_aar_classes=$3
framework_res=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "aapt.sh: $tool not found (apt-get install -y aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$framework_res" ] || { echo "aapt.sh: $framework_res not found (apt-get install -y android-framework-res)" >&2; exit 1; }

work=$target/aar gen=$target/generated-sources/r out=$target/aapt
rm -rf "$work" "$gen" "$out" "$test_aar_classes"
mkdir -p "$work" "$gen" "$out" "$classes" "$test_aar_classes"

unpack_classes() {  # <unzipped aar dir> <classes dir>
  local jar
  for jar in "$1"/classes.jar "$1"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"   # the libraries' manifests are not ours
}

# ExoPlayer's androidx AARs define again some enum/flag attributes of the support library they replace
# (androidx.core's fontStyle, fontProviderFetchStrategy, ...), and aapt v1 rejects a second definition of
# such an attribute even when it is the same: a later AAR's one becomes a reference to the first.
enum_attrs=$work/enum-attrs.txt
touch "$enum_attrs"
drop_defined_enum_attrs() {  # <unzipped aar dir>
  local f
  for f in "$1"/res/values*/*.xml; do
    [ -f "$f" ] || continue
    awk -v known_file="$enum_attrs" -v new_file="$enum_attrs.new" '
      BEGIN { while ((getline n < known_file) > 0) known[n] = 1 }
      skip { if ($0 ~ /<\/attr>/) skip = 0; next }
      /<attr / && !/\/>/ && match($0, /name="[^"]*"/) {
        n = substr($0, RSTART + 6, RLENGTH - 7)
        if (n in known) { print "<attr name=\"" n "\"/>"; skip = !/<\/attr>/; next }
        print n >> new_file
      }
      { print }' "$f" > "$f.tmp" && mv "$f.tmp" "$f"
  done
  if [ -f "$enum_attrs.new" ]; then cat "$enum_attrs.new" >> "$enum_attrs"; rm "$enum_attrs.new"; fi
}

res_args=(-S src/main/res)
packages=(com.zalvivan.nmlearningcore)   # the learning core reads its own R from the app's resources
n=0
IFS=: read -r -a aars <<< "$(cat "$target/aar-main.txt")"
for aar in "${aars[@]}"; do
  n=$((n + 1))
  dir=$work/$(printf '%02d' "$n")-$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  unpack_classes "$dir" "$classes"
  if [ -d "$dir/res" ]; then drop_defined_enum_attrs "$dir"; res_args+=(-S "$dir/res"); fi
  # a library whose R.txt lists symbols has code that reads <its package>.R at run time
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d '"' -f 2)")
  fi
done

IFS=: read -r -a aars <<< "$(cat "$target/aar-test.txt")"
for aar in "${aars[@]}"; do
  n=$((n + 1))
  dir=$work/$(printf '%02d' "$n")-test-$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  unpack_classes "$dir" "$test_aar_classes"
done

# -f overwrite, -m R.java in package folders, --auto-add-overlay: the 2nd..nth -S are overlays, and resources
# that exist only in an overlay (i.e. every library resource) are added instead of rejected.
args=(package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res"
      "${res_args[@]}" -J "$gen" -F "$out/resources.ap_")
if [ -d src/main/assets ]; then args+=(-A src/main/assets); fi
if [ ${#packages[@]} -gt 0 ]; then  # ':'-joined, duplicates dropped (two vector-drawable AARs share a package)
  args+=(--extra-packages "$(printf '%s\n' "${packages[@]}" | awk '!seen[$0]++' | paste -sd:)")
fi
echo "aapt ${args[*]}" > "$out/aapt-command.txt"
aapt "${args[@]}"
