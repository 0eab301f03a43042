#!/usr/bin/env python3
"""Android build steps that Maven lacks: puts the AARs' classes on the class paths, runs Debian's
aapt for R and the resource package that Robolectric reads, and writes the view binding classes
of ru.belvalio.arizonaui and com.evsanix.game.BuildConfig. Usage: android_prepare.py TARGET_DIR"""
import glob, os, re, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

target = sys.argv[1]
aar_dir, r_dir = f"{target}/aar", f"{target}/generated-sources/r"
ANDROID = "{http://schemas.android.com/apk/res/android}"


def aars(name):
    with open(f"{target}/{name}") as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def unpack(aar, classes_dir):
    out = f"{aar_dir}/{os.path.basename(aar)[:-4]}"
    if not os.path.isdir(out):
        zipfile.ZipFile(aar).extractall(out)
        for path in glob.glob(f"{out}/res/**/*.xml", recursive=True):  # aapt v1 rejects aapt2-only syntax
            with open(path, encoding="utf-8") as f:
                text = original = f.read()
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", text)
            if re.search(r"/(layout|menu|xml)[^/]*/[^/]+$", path):
                text = text.replace('"@id/', '"@+id/')
            if text != original:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(text)
    for jar in [f"{out}/classes.jar"] + glob.glob(f"{out}/libs/*.jar"):
        if os.path.exists(jar):
            zipfile.ZipFile(jar).extractall(classes_dir)
    return out


main = aars("aars-main.txt")
libraries = [unpack(aar, f"{target}/classes") for aar in main]
for aar in set(aars("aars-test.txt")) - set(main):
    unpack(aar, f"{target}/test-classes")

packages, res_args = ["ru.belvalio.arizonaui"], ["-S", "src/main/res"]
for lib in libraries:
    if os.path.isdir(f"{lib}/res") and os.listdir(f"{lib}/res"):
        res_args += ["-S", f"{lib}/res"]
        packages.append(ET.parse(f"{lib}/AndroidManifest.xml").getroot().get("package"))
os.makedirs(r_dir, exist_ok=True)
subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
                "-I", "/usr/share/android-framework-res/framework-res.apk", *res_args, "-J", r_dir,
                "--extra-packages", ":".join(sorted(set(packages))), "-F", f"{target}/resources.ap_"], check=True)

os.makedirs(f"{r_dir}/com/evsanix/game", exist_ok=True)
with open(f"{r_dir}/com/evsanix/game/BuildConfig.java", "w") as f:
    f.write("package com.evsanix.game;\n\npublic final class BuildConfig {\n"
            '    public static final String BUILD_TYPE = "release";\n}\n')

# View bindings of the layouts that ru.belvalio.arizonaui binds, as Android's build would make them.
BOUND = ["ap_2022_gold_promo_screen", "ap_notification", "ap_2022_promo_screen", "ap_2022_claim_award_screen",
         "game_pass_screen_2022", "pass_grade_view", "ap_rating_element", "ap_rating_spinner_item"]
camel = lambda s: re.sub(r"_(\w)", lambda m: m.group(1).upper(), s)
type_of = lambda e: e.tag if "." in e.tag else ("android.view." if e.tag == "View" else "android.widget.") + e.tag
binding_dir = f"{r_dir}/ru/belvalio/arizonaui/databinding"
os.makedirs(binding_dir, exist_ok=True)
for layout in BOUND:
    root = ET.parse(f"src/main/res/layout/{layout}.xml").getroot()
    name = camel("_" + layout) + "Binding"
    ids = [(e.get(ANDROID + "id").split("/")[1], type_of(e)) for e in root.iter() if e.get(ANDROID + "id")]
    fields = "".join(f"    public final {t} {camel(i)};\n" for i, t in ids)
    finds = "".join(f"        {camel(i)} = root.findViewById(ru.belvalio.arizonaui.R.id.{i});\n" for i, _ in ids)
    with open(f"{binding_dir}/{name}.java", "w") as f:
        f.write(f"""package ru.belvalio.arizonaui.databinding;

public final class {name} {{
    private final {type_of(root)} rootView;
{fields}
    private {name}({type_of(root)} root) {{
        rootView = root;
{finds}    }}

    public {type_of(root)} getRoot() {{
        return rootView;
    }}

    public static {name} inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {{
        android.view.View root = inflater.inflate(ru.belvalio.arizonaui.R.layout.{layout}, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }}

    public static {name} bind(android.view.View root) {{
        return new {name}(({type_of(root)}) root);
    }}
}}
""")
