#!/bin/bash
# Android resource step for a plain-Maven build; exec-maven-plugin runs it in generate-sources:
#   bash android-res.sh ${project.build.directory} ${project.basedir}    (needs: apt-get install aapt android-framework-res unzip)
#  1. unzips every AAR listed by maven-dependency-plugin:build-classpath in target/aars.txt and puts its
#     classes.jar (+ libs/*.jar) into target/classes (first on the compile and test class paths)
#  2. makes AAR res/ digestible for Debian's aapt v1 (fix_res, macros, an API-31 attr stub)
#  3. merges the AAR manifests' <application> children into target/AndroidManifest.xml
#  4. aapt links src/main/res + all AAR res against framework-res.apk (API 29): R.java for the app and for
#     every library package (target/generated-sources/r), target/resources.ap_ (res + src/main/assets)
#  5. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
#  After changing dependencies, run `mvn clean` (classes of a dropped AAR would stay in target/classes).
set -euo pipefail
T=$(cd "${1:-target}" && pwd); B=$(cd "${2:-$T/..}" && pwd)   # build folder, project root
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f $FW ] || { echo "need: apt-get install aapt android-framework-res unzip" >&2; exit 1; }

fix_res() { # aapt2-era resources -> aapt v1
  local r=$1
  # qualifiers above API 29 need framework resources framework-res.apk lacks: drop them
  find "$r" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
  find "$r" -path '*/values*/*.xml' -exec perl -0pi -e '
    s/<id name=/<item type="id" name=/g;                                    # <id> shorthand
    s/<macro name="([^"]*)">([^<]*)<\/macro>/<!-- macro $1=$2 -->/g;          # macros (inlined below)
    s/<attr format="[^"]*" name="android:/<attr name="android:/g;           # format on android: attr refs
    s/(<attr name="android:[^"]*") format="[^"]*"/$1/g;
    s/<dimen name="([^"]*)">([\d.]+%)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g;  # % dimens
    ' {} +
  # aapt v1 wants an id declared before "@id/x" names it; "@+id/x" declares it wherever it is
  find "$r" -name '*.xml' -not -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
}

mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aapt" "$T/aar"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
res=(); pkgs=(com.softnetactif.lib); mans=()  # the app's code names com.softnetactif.lib.R too: same resources, same ids
for a in $(tr ':' ' ' < "$T/aars.txt"); do
  d="$T/aar/$(basename "$(dirname "$(dirname "$(dirname "$a")")")").$(basename "$a" .aar)"
  if [ "$a" -nt "$d" ]; then
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
    [ -d "$d/res" ] && [ "${AAPT_FIX:-1}" = 1 ] && fix_res "$d/res"
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -f "$d/AndroidManifest.xml" ] && mans+=("$d/AndroidManifest.xml")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
# inline <macro>s: @macro/NAME -> value
{ grep -rlZ '@macro/' "$T"/aar/*/res || true; } | xargs -0 -r perl -pi -e 'BEGIN { for (glob("'"$T"'/aar/*/res/values/values.xml")) {
  open my $f, "<", $_; local $/; my $x = <$f>; $m{$1} = $2 while $x =~ /<!-- macro ([\w.]+)=(.*?) -->/g } }
  s/\@macro\/([\w.]+)/$m{$1}/g'
# framework attributes newer than API 29 that AAR styleables name (ids from android.R.attr of API 31+)
mkdir -p "$T/aapt/fwstub/res/values"
echo '<manifest package="android"/>' > "$T/aapt/fwstub/AndroidManifest.xml"
cat > "$T/aapt/fwstub/res/values/attrs.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$T/aapt/fwstub/AndroidManifest.xml" -S "$T/aapt/fwstub/res" -F "$T/aapt/fwstub.apk"

# manifest merge (what Gradle's merger does, reduced): the <application> children of every AAR manifest
# (providers, services, receivers, meta-data) join the app's; same tag+name -> one element, children united
perl - "$B/src/main/AndroidManifest.xml" "${mans[@]}" > "$T/AndroidManifest.xml" <<'PERL'
my ($app, @libs) = @ARGV; local $/;
sub slurp { open my $f, '<', $_[0] or die $_[0]; my $x = <$f>; $x =~ s/<!--.*?-->//gs; $x }
my $m = slurp($app); my ($pkg) = $m =~ /package="([^"]+)"/;
my (@order, %el);
sub add { my ($inner) = @_;
  while ($inner =~ m{<([\w-]+)\b((?:[^>"]|"[^"]*")*?)(/>|>(.*?)</\1\s*>)}gs) {
    my ($tag, $attrs, $body) = ($1, $2, $4 // '');
    $attrs =~ s/\s+tools:[\w-]+="[^"]*"//g;
    my ($name) = $attrs =~ /android:name="([^"]+)"/; my $k = "$tag|" . ($name // $attrs);
    if ($el{$k}) { $el{$k}{body} .= $body } else { push @order, $k; $el{$k} = { tag => $tag, attrs => $attrs, body => $body } }
  } }
my ($head, $appinner, $tail) = $m =~ m{^(.*<application\b[^>]*?)(?:/>|>(.*?)</application>)(.*)$}s or die "no <application> in $app";
add($appinner // '');
for (@libs) { my $l = slurp($_); add($1) if $l =~ m{<application\b[^>]*>(.*?)</application>}s }
my $out = join "\n", map { my $e = $el{$_}; "<$e->{tag}$e->{attrs}" . ($e->{body} =~ /\S/ ? ">$e->{body}</$e->{tag}>" : "/>") } @order;
$out =~ s/\$\{applicationId\}/$pkg/g;
print "$head>\n$out\n</application>$tail";
PERL
assets=(); [ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$T/AndroidManifest.xml" -S "$B/src/main/res" "${res[@]}" "${assets[@]}" \
  -I $FW -I "$T/aapt/fwstub.apk" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" 2> >(grep -v '^ResourceType W' >&2)
find "$T/generated-sources/r" -name R.java -exec perl -0pi -e 's#/\*.*?\*/\s*##gs' {} +   # javadoc: 90% of the size
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/src/main/AndroidManifest.xml" | head -1)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$pkg
PROPS
