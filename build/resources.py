#!/usr/bin/env python3
"""Build step between Maven's AAR copy and the compilers (run by the pom in generate-sources).

1. Unzips each AAR of target/aars into target/aar/<name>, and its classes.jar and libs/*.jar
   into target/classes (META-INF/*.kotlin_module kept).
2. Copies each AAR's res into target/aar-res/<name>, patched for Debian's aapt v1, which reads
   no aapt2-only syntax and knows the framework only up to API 29.
3. Runs aapt on the app's manifest, res and assets with the AARs' res as overlays: the app's R
   (package res), target/aapt/R.txt and the resource apk target/aapt/resources.ap_.
4. Writes each AAR's R class from its own R.txt with the ids of the merged R.txt.
Usage: resources.py <project dir> <build dir>
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
project, build = sys.argv[1], sys.argv[2]
aars, unpacked, classes = f'{build}/aars', f'{build}/aar', f'{build}/classes'
patched, gen, out = f'{build}/aar-res', f'{build}/generated-sources/aapt', f'{build}/aapt'


def unpack():
    os.makedirs(classes, exist_ok=True)
    for name in sorted(os.listdir(aars)):
        if not name.endswith('.aar'):
            continue
        dest = f'{unpacked}/{name[:-4]}'
        if os.path.exists(dest + '.done'):
            continue
        with zipfile.ZipFile(f'{aars}/{name}') as z:
            z.extractall(dest)
        libs = f'{dest}/libs'
        jars = [f'{dest}/classes.jar'] + ([f'{libs}/{j}' for j in sorted(os.listdir(libs))] if os.path.isdir(libs) else [])
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes)
        open(dest + '.done', 'w').close()


def framework_attrs():
    dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'spec resource 0x0101[0-9a-f]{4} android:attr/(\w+)', dump))


def defined_attrs(dirs):
    names = set()
    for src in dirs:
        for d in os.listdir(src):
            if d.startswith('values'):
                for f in os.listdir(f'{src}/{d}'):
                    text = open(f'{src}/{d}/{f}', encoding='utf-8').read()
                    for m in re.finditer(r'<attr\b([^>]*?)(/?)>((?:\s|<!--.*?-->)*<(?:enum|flag))?', text, re.S):
                        if 'format=' in m.group(1) or m.group(3):
                            names.add(re.search(r'name="([^"]+)"', m.group(1)).group(1))
    return names


def patch_values(text, macros, known):
    text = re.sub(r'<macro name="[^"]*">.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)

    def styleable(m):
        seen, body = set(), []
        for a in re.finditer(r'<attr\b[^>]*?(?:/>|>.*?</attr>)', m.group(2), re.S):
            s = a.group(0)
            name = re.search(r'name="([^"]+)"', s).group(1)
            if name in seen:
                continue
            seen.add(name)
            if not name.startswith('android:') and s.endswith('/>') and 'format=' not in s and name not in defined:
                s = s[:-2].rstrip() + ' format="reference"/>'
            if name.startswith('android:'):
                s = re.sub(r'\s*format="[^"]*"', '', s)
                if name[8:] not in known:
                    s = f'<attr name="android_{name[8:]}" format="float"/>'
            body.append(s)
        return m.group(1) + '\n    '.join(body) + '</declare-styleable>'
    text = re.sub(r'(<declare-styleable\b[^>]*>)(.*?)</declare-styleable>', styleable, text, flags=re.S)
    text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>',
                  lambda m: '' if m.group(1) not in known else m.group(0), text)
    return text


def patch_xml(text, known):
    text = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: '' if m.group(1) not in known else m.group(0), text)
    return text.replace('"@id/', '"@+id/')


def patch_res(name, src, known):
    dest = f'{patched}/{name}'
    if os.path.exists(dest + '.done'):
        return dest
    shutil.rmtree(dest, ignore_errors=True)
    macros = {}
    for d in os.listdir(src):
        if d.startswith('values'):
            for f in os.listdir(f'{src}/{d}'):
                for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', open(f'{src}/{d}/{f}', encoding='utf-8').read(), re.S):
                    macros[m.group(1)] = m.group(2).strip()
    for d in os.listdir(src):
        v = re.search(r'-v(\d+)$', d)
        if v and int(v.group(1)) > 29:
            continue
        os.makedirs(f'{dest}/{d}', exist_ok=True)
        for f in os.listdir(f'{src}/{d}'):
            if not f.endswith('.xml'):
                shutil.copy(f'{src}/{d}/{f}', f'{dest}/{d}/{f}')
                continue
            text = open(f'{src}/{d}/{f}', encoding='utf-8').read()
            for _ in range(3):
                text = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
            text = patch_values(text, macros, known) if d.startswith('values') else patch_xml(text, known)
            open(f'{dest}/{d}/{f}', 'w', encoding='utf-8').write(text)
    open(dest + '.done', 'w').close()
    return dest


def library_r(merged):
    ids = {}
    for line in open(merged):
        p = line.split(' ', 3)
        ids[(p[1], p[2])] = (p[0], p[3].strip())
    done = set()
    for name in sorted(os.listdir(unpacked)):
        rtxt, man = f'{unpacked}/{name}/R.txt', f'{unpacked}/{name}/AndroidManifest.xml'
        if not (os.path.exists(rtxt) and os.path.exists(man)) or os.path.getsize(rtxt) == 0:
            continue
        pkg = re.search(r'package="([^"]+)"', open(man, encoding='utf-8').read()).group(1)
        if pkg in done:
            continue
        done.add(pkg)
        types = {}
        for line in open(rtxt):
            p = line.split(' ', 3)
            if len(p) < 4 or (p[1], p[2]) not in ids:
                continue
            typ, val = ids[(p[1], p[2])]
            types.setdefault(p[1], []).append(
                f'    public static final {typ} {p[2]} = {val};' if typ == 'int' else f'    public static final int[] {p[2]} = {val};')
        d = f'{gen}/{pkg.replace(".", "/")}'
        os.makedirs(d, exist_ok=True)
        body = ''.join(f'  public static final class {t} {{\n' + '\n'.join(v) + '\n  }\n' for t, v in sorted(types.items()))
        open(f'{d}/R.java', 'w').write(f'package {pkg};\n\npublic final class R {{\n{body}}}\n')


def main():
    unpack()
    global defined
    known = framework_attrs()
    defined = defined_attrs([f'{unpacked}/{n}/res' for n in os.listdir(unpacked) if os.path.isdir(f'{unpacked}/{n}/res')])
    res_dirs = []
    for name in sorted(os.listdir(unpacked)):
        if os.path.isdir(f'{unpacked}/{name}/res') and os.listdir(f'{unpacked}/{name}/res'):
            res_dirs.append(patch_res(name, f'{unpacked}/{name}/res', known))
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    os.makedirs(out, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', f'{project}/src/main/AndroidManifest.xml', '-S', f'{project}/src/main/res']
    for d in res_dirs:
        cmd += ['-S', d]
    if os.path.isdir(f'{project}/src/main/assets'):
        cmd += ['-A', f'{project}/src/main/assets']
    # Models are read through a file descriptor (TFLite's FileUtil.loadMappedFile): stored uncompressed.
    cmd += ['-0', 'tflite']
    cmd += ['-I', FRAMEWORK, '--min-sdk-version', '21', '--target-sdk-version', '34',
            '--custom-package', 'res', '-J', gen, '--output-text-symbols', out, '-F', f'{out}/resources.ap_']
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit(r.returncode)
    library_r(f'{out}/R.txt')


main()
