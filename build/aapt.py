#!/usr/bin/env python3
"""Packages the app's resources with Debian's aapt, every resource pinned to its id in R.java.

The committed com/evbeno/ixrerix/R.java (and com/wt/calendar_card/R.java) stay the classes the app
compiles against. Pass 1 lists what the app and its two Android libraries (android-crop,
pull-to-refresh) define; pass 2 packages them with a generated public.xml that gives each of those
resources its R.java id (an id is pinned only when defined by <item type="id">, so those are
generated too). Writes TARGET/resources.ap_ and the libraries' R classes to
TARGET/generated-sources/aapt-r; aapt's own R for the app package is left uncompiled.
Usage: aapt.py TARGET
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import tempfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
LIB_PACKAGES = ["com.soundcloud.android.crop", "com.handmark.pulltorefresh.library"]
R_FILES = ["com/evbeno/ixrerix/R.java", "com/wt/calendar_card/R.java"]

target = os.path.abspath(sys.argv[1])
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
manifest = os.path.join(root, "src/main/AndroidManifest.xml")
res_dirs = [os.path.join(root, "src/main/res"),
            os.path.join(target, "libs/crop/res"),
            os.path.join(target, "libs/pulltorefresh/res")]


def committed_ids():
    ids = {}
    for rel in R_FILES:
        kind = None
        for line in open(os.path.join(root, "src/main/java", rel), encoding="utf-8"):
            m = re.match(r"\s*public static final class (\w+)", line)
            if m:
                kind = m.group(1)
                continue
            m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
            if m and kind != "styleable":
                ids[(kind, m.group(1))] = m.group(2).lower()
    return ids


def style_names():
    names = {}
    for d in res_dirs:
        for f in glob.glob(os.path.join(d, "values*", "*.xml")):
            for name in re.findall(r'<style\s+name="([^"]+)"', open(f, encoding="utf-8").read()):
                names[name.replace(".", "_")] = name
    return names


def aapt(res_first, *extra):
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", FRAMEWORK]
    for d in res_first + res_dirs:
        cmd += ["-S", d]
    subprocess.run(cmd + list(extra), check=True)


def defined(work):
    out = os.path.join(work, "pass1")
    os.makedirs(out)
    aapt([], "-J", out, "--output-text-symbols", out)
    found = set()
    for line in open(os.path.join(out, "R.txt")):
        parts = line.split()
        if parts[1] != "styleable":
            found.add((parts[1], parts[2]))
    return found


def main():
    ids = committed_ids()
    styles = style_names()
    work = tempfile.mkdtemp()
    try:
        pins = sorted(k for k in defined(work) if k in ids)
        values = os.path.join(work, "res", "values")
        os.makedirs(values)
        with open(os.path.join(values, "public.xml"), "w") as f:
            f.write("<resources>\n")
            for kind, name in pins:
                if kind == "id":
                    f.write('  <item type="id" name="%s"/>\n' % name)
                real = styles.get(name, name) if kind == "style" else name
                f.write('  <public type="%s" name="%s" id="%s"/>\n' % (kind, real, ids[(kind, name)]))
            f.write("</resources>\n")
        gen = os.path.join(target, "generated-sources", "aapt")
        shutil.rmtree(gen, ignore_errors=True)
        os.makedirs(gen)
        aapt([os.path.join(work, "res")], "-F", os.path.join(target, "resources.ap_"), "-J", gen,
             "--extra-packages", ":".join(LIB_PACKAGES))
        lib_r = os.path.join(target, "generated-sources", "aapt-r")
        shutil.rmtree(lib_r, ignore_errors=True)
        for package in LIB_PACKAGES:
            path = package.replace(".", "/")
            shutil.copytree(os.path.join(gen, path), os.path.join(lib_r, path))
    finally:
        shutil.rmtree(work)


main()
