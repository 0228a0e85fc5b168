#!/usr/bin/env python3
"""The build's step before compiling (run by Maven in generate-sources, argument: the build directory).

1. Unpacks each AAR that Maven copied to <build>/aars/{main,test}: its classes.jar and libs/*.jar go into
   <build>/classes (test AARs into <build>/test-classes), its res/ is rewritten into the dialect of Debian's aapt v1.
2. Links the app's resources with the AARs' ones (aapt, against Debian's framework-res.apk) into <build>/res.ap_,
   which Robolectric loads (test_config.properties names it), and writes R for jp.co.lantera and for each
   library package.
3. Gathers the sources of 001_app, 002_sdk and stubs/java into <build>/src/main, leaving out what
   build/exclude.txt (or the list given as second argument) names: one path or folder a line, from the
   repository root; # starts a comment.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
BUILD = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(ROOT, 'target')
EXCLUDE = os.path.join(ROOT, sys.argv[2] if len(sys.argv) > 2 else 'build/exclude.txt')
APP_RES = os.path.join(ROOT, '001_app/src/main/res')
MANIFEST = os.path.join(ROOT, '001_app/src/main/AndroidManifest.xml')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
SOURCES = ['001_app/src/main/java', '002_sdk/src/main/java', 'stubs/java']
SRC_OUT = os.path.join(BUILD, 'src/main')


def unpack_aars(kind, classes_dir):
    """Unpacks each AAR once; returns [(unpacked folder)]."""
    folders = []
    for aar in sorted(glob.glob(os.path.join(BUILD, 'aars', kind, '*.aar'))):
        name = os.path.basename(aar)[:-4]
        folder = os.path.join(BUILD, 'aar', name)
        if not os.path.isdir(folder):
            with zipfile.ZipFile(aar) as z:
                z.extractall(folder + '.tmp')
            os.rename(folder + '.tmp', folder)
        jars = [os.path.join(folder, 'classes.jar')] + glob.glob(os.path.join(folder, 'libs', '*.jar'))
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        if entry == 'META-INF/MANIFEST.MF' or entry.endswith('/'):
                            continue
                        out = os.path.join(classes_dir, entry)
                        if not os.path.exists(out):
                            os.makedirs(os.path.dirname(out), exist_ok=True)
                            with open(out, 'wb') as f:
                                f.write(z.read(entry))
        folders.append(folder)
    return folders


def api_level(qualifier_dir):
    m = re.search(r'-v(\d+)$', qualifier_dir)
    return int(m.group(1)) if m else 0


def aapt_res(folder):
    """Rewrites an AAR's res/ into aapt v1's dialect; returns the rewritten folder or None."""
    res = os.path.join(folder, 'res')
    if not os.path.isdir(res) or not os.listdir(res):
        return None
    out = os.path.join(folder, 'res-aapt')
    if os.path.isdir(out):
        return out
    for sub in os.listdir(res):
        if api_level(sub) >= 30:  # API 31 symbols that framework-res.apk (API 29) lacks
            continue
        for name in os.listdir(os.path.join(res, sub)):
            src = os.path.join(res, sub, name)
            dst = os.path.join(out, sub, name)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            if not name.endswith('.xml'):
                shutil.copyfile(src, dst)
                continue
            text = open(src, encoding='utf-8').read()
            text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
            text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
            if sub.startswith('values'):
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', text)
                text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
                text = re.sub(r'<dimen name="([^"]+)">(-?[0-9.]+)</dimen>',
                              r'<item name="\1" type="dimen" format="float">\2</item>', text)
                text = re.sub(r'<dimen name="([^"]+)">(-?[0-9.]+%)</dimen>',
                              r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
            else:
                text = text.replace('"@id/', '"@+id/')
            with open(dst, 'w', encoding='utf-8') as f:
                f.write(text)
    return out


def read_symbols(path):
    """R.txt lines: '<type> <class> <name> <value>'."""
    symbols = {}
    for line in open(path, encoding='utf-8'):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_r(package, wanted, app_symbols):
    """R for a library package: the names its R.txt declares, with the values that the app's linking gave."""
    classes = {}
    for (cls, name) in wanted:
        found = app_symbols.get((cls, name))
        if found is None and name.endswith('_android_lStar'):
            found = app_symbols.get((cls, name[:-len('_android_lStar')] + '_lStar'))
        if found is None:
            continue
        kind, value = found
        if kind == 'int[]':
            decl = 'public static final int[] %s = %s;' % (name, value)
        else:
            decl = 'public static final int %s = %s;' % (name, value)
        classes.setdefault(cls, []).append(decl)
    folder = os.path.join(SRC_OUT, package.replace('.', '/'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w', encoding='utf-8') as f:
        f.write('package %s;\n\npublic final class R {\n' % package)
        for cls in sorted(classes):
            f.write('  public static final class %s {\n    %s\n  }\n' % (cls, '\n    '.join(classes[cls])))
        f.write('}\n')


def link_resources(folders):
    gen = os.path.join(BUILD, 'generated-r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST]
    if os.path.isdir(APP_RES):
        command += ['-S', APP_RES]
    libraries = []
    for folder in folders:
        res = aapt_res(folder)
        if res:
            command += ['-S', res]
        if os.path.exists(os.path.join(folder, 'R.txt')):
            libraries.append(folder)
    assets = os.path.join(ROOT, '001_app/src/main/assets')
    if os.path.isdir(assets):
        command += ['-A', assets]
    command += ['-I', FRAMEWORK, '-J', gen, '--output-text-symbols', gen, '-F', os.path.join(BUILD, 'res.ap_')]
    if subprocess.run(command).returncode != 0:
        sys.exit('aapt could not link the resources (see above)')
    app_symbols = read_symbols(os.path.join(gen, 'R.txt'))
    for path in glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True):
        dst = os.path.join(SRC_OUT, os.path.relpath(path, gen))
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        shutil.copyfile(path, dst)
    app_package = re.search(r'package="([^"]+)"', open(MANIFEST, encoding='utf-8').read()).group(1)
    packages = {}
    for folder in libraries:
        manifest = open(os.path.join(folder, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        if package != app_package:
            packages.setdefault(package, set()).update(read_symbols(os.path.join(folder, 'R.txt')))
    for package, wanted in packages.items():
        write_r(package, wanted, app_symbols)


def gather_sources():
    excluded = set()
    if os.path.exists(EXCLUDE):
        for line in open(EXCLUDE, encoding='utf-8'):
            line = line.split('#', 1)[0].strip()
            if line:
                excluded.add(line.rstrip('/'))

    def left_out(rel):
        parts = rel.split('/')
        return any('/'.join(parts[:i]) in excluded for i in range(1, len(parts) + 1))

    for source in SOURCES:
        top = os.path.join(ROOT, source)
        for folder, _, names in os.walk(top):
            for name in names:
                path = os.path.join(folder, name)
                if left_out(os.path.relpath(path, ROOT)) or not name.endswith(('.java', '.kt')):
                    continue
                dst = os.path.join(SRC_OUT, os.path.relpath(path, top))
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                shutil.copy2(path, dst)


def robolectric_config():
    """Tells Robolectric where the manifest and the linked resources are (read from the test class path)."""
    folder = os.path.join(BUILD, 'test-classes/com/android/tools')
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\n' % (MANIFEST, os.path.join(BUILD, 'res.ap_')))


def main():
    shutil.rmtree(SRC_OUT, ignore_errors=True)
    os.makedirs(os.path.join(BUILD, 'classes'), exist_ok=True)
    os.makedirs(os.path.join(BUILD, 'test-classes'), exist_ok=True)
    folders = unpack_aars('main', os.path.join(BUILD, 'classes'))
    unpack_aars('test', os.path.join(BUILD, 'test-classes'))
    link_resources(folders)
    robolectric_config()
    gather_sources()
    subprocess.run([sys.executable, os.path.join(ROOT, 'stubs/server/server.py'), '--setup', os.path.join(BUILD, 'stub')],
                   check=True)


if __name__ == '__main__':
    main()
