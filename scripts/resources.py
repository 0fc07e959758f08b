#!/usr/bin/env python3
"""Resource step of the Maven build (pom.xml runs it in generate-sources, from the project root).

Unpacks the AARs that maven-dependency-plugin copied to target/aar/<scope>/: their classes go to
target/classes (test scope: target/test-classes), their res/ is rewritten for Debian's aapt v1
(library res only) and linked with src/main/res and src/main/assets into target/resources.ap_.
Writes R.java for the app (also as com.gartelix.toolbox.R) and, from each AAR's R.txt, a small R
per library package into target/generated-sources/r, and the test_config.properties that
Robolectric reads.
"""
import glob, os, re, shutil, subprocess, zipfile

APP, ALIAS = "com.gartelix.modulehome", "com.gartelix.toolbox"
T = os.path.abspath("target")
EX, GEN = T + "/aars", T + "/generated-sources/r"
for d in (EX, GEN):
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(d)


def read(p):
    with open(p, encoding="utf-8") as f:
        return f.read()


def write(p, s):
    os.makedirs(os.path.dirname(p), exist_ok=True)
    with open(p, "w", encoding="utf-8") as f:
        f.write(s)


libs = []  # (library dir, its package)
for aar in sorted(glob.glob(T + "/aar/*/*.aar")):
    out = EX + "/" + os.path.basename(aar)[:-4]
    zipfile.ZipFile(aar).extractall(out)
    dest = T + ("/test-classes" if "/aar/test/" in aar else "/classes")
    for jar in [out + "/classes.jar"] + glob.glob(out + "/libs/*.jar"):
        if os.path.exists(jar):
            zipfile.ZipFile(jar).extractall(dest)
    libs.append((out, re.search(r'package="([^"]+)"', read(out + "/AndroidManifest.xml"))[1]))

# aapt v1 knows neither aapt2-era syntax nor resources newer than its framework-res (API 29).
files = []
for out, _ in libs:
    for d in glob.glob(out + "/res/*"):
        v = re.search(r"-v(\d+)", d)
        if v and int(v[1]) > 29:
            shutil.rmtree(d)
        else:
            files += glob.glob(d + "/*.xml")
macros = {}
for p in files:
    macros.update(re.findall(r'<macro name="(\w+)">([^<]*)</macro>', read(p)))
for p in files:
    s = t = read(p)
    s = re.sub(r'\s*<macro name="\w+">[^<]*</macro>', "", s)
    s = re.sub(r"@macro/(\w+)", lambda m: macros[m[1]], s)
    s = re.sub(r'<id (name="\w+")\s*/>', r'<item type="id" \1/>', s)
    s = re.sub(r'<dimen (name="\w+")>([^<]*%)</dimen>', r'<item type="dimen" \1>\2</item>', s)
    s = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', "", m[0]), s)
    s = s.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    s = re.sub(r'\s*android:lStar="[^"]*"|\s*<item name="android:lStar">[^<]*</item>', "", s)
    if "/layout" in p:
        s = s.replace('"@id/', '"@+id/')
    if s != t:
        write(p, s)

cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", "src/main/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk",
       "-S", "src/main/res", "-J", GEN, "--output-text-symbols", T, "-F", T + "/resources.ap_"]
for out, _ in libs:
    if os.path.isdir(out + "/res"):
        cmd += ["-S", out + "/res"]
if os.path.isdir("src/main/assets"):
    cmd += ["-A", "src/main/assets"]
subprocess.run(cmd, check=True)

app_r = re.sub(r"/\*.*?\*/\s*", "", read(GEN + "/" + APP.replace(".", "/") + "/R.java"), flags=re.S)
write(GEN + "/" + APP.replace(".", "/") + "/R.java", app_r)
write(GEN + "/" + ALIAS.replace(".", "/") + "/R.java", app_r.replace("package " + APP + ";", "package " + ALIAS + ";"))

# A library's own code reads its package's R: give it the symbols of its R.txt at the final ids.
final = {tuple(l.split(" ", 3)[1:3]): l.split(" ", 3) for l in read(T + "/R.txt").splitlines()}
wanted = {}
for out, pkg in libs:
    for l in read(out + "/R.txt").splitlines():
        key = tuple(l.split(" ", 3)[1:3])
        if pkg != APP and key in final:
            wanted.setdefault(pkg, set()).add(key)
for pkg, keys in wanted.items():
    types = {}
    for key in sorted(keys):
        kind, typ, name, val = final[key]
        types.setdefault(typ, []).append(f"        public static final {kind} {name} = {val};\n")
    body = "".join(f"    public static final class {t} {{\n{''.join(v)}    }}\n" for t, v in types.items())
    write(f"{GEN}/{pkg.replace('.', '/')}/R.java", f"package {pkg};\n\npublic final class R {{\n{body}}}\n")

shutil.rmtree(T + "/aar")  # copied anew by each build, so a changed dependency leaves no stale AAR
write(T + "/test-classes/com/android/tools/test_config.properties",
      f"android_merged_manifest={os.path.abspath('src/main/AndroidManifest.xml')}\n"
      f"android_resource_apk={T}/resources.ap_\nandroid_custom_package={APP}\n")
