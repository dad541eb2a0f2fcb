"""Android build step for plain Maven (called by build/android.sh from pom.xml).

1. Unpacks every AAR of target/deps-tree.txt into target/aars/NNN-artifact-version and its jars into
   target/classes (target/test-classes for test scope), so javac, kotlinc and surefire see them.
2. Links every source file of src/main/java and stubs/java that build/excluded.txt does not name into
   target/included-sources, the one source root javac and kotlinc compile.
3. Rewrites the AARs' aapt2-only resource syntax for Debian's aapt, compiles the framework ids that
   framework-res.apk (API 29) lacks into target/android/fwx/framework-extra.apk, then runs aapt: the app's
   R classes (every package the code imports) and each library's R (its own symbols only).
4. Writes com/android/tools/test_config.properties for Robolectric.
5. Makes the TLS key of the stand-in server in stubs/server and a trust store that holds its certificate,
   for runs and tests (the app only talks to its server over https); the certificate names the hosts
   stubs/data/hosts maps to this machine.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.getcwd()
T = os.path.join(ROOT, 'target')
M2 = sys.argv[1] if len(sys.argv) > 1 else os.path.expanduser('~/.m2/repository')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
APP_PACKAGES = ['com.pelritix', 'com.fenvilix', 'com.fenvilix.healthchecker', 'com.fenvilix.core',
                'com.fenvilix.insurance', 'com.fenvilix.validation', 'com.fenvilix.phonevalidation']
SOURCE_DIRS = ['src/main/java', 'stubs/java']


def run(cmd, **kw):
    r = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True, **kw)
    if r.returncode != 0:
        sys.stderr.write(r.stdout)
        raise SystemExit('failed: %s' % ' '.join(cmd[:3]))
    return r.stdout


def aars():
    """(index, group, artifact, version, scope) of each AAR, in tree (overlay) order."""
    out, seen = [], set()
    for line in open(os.path.join(T, 'deps-tree.txt')):
        m = re.search(r'([\w.\-]+):([\w.\-]+):aar:([\w.\-]+):(\w+)', line)
        if m and m.group(2) not in seen:
            seen.add(m.group(2))
            out.append((len(out),) + m.groups())
    return out


def unpack():
    result = []
    for i, g, a, v, scope in aars():
        d = os.path.join(T, 'aars', '%03d-%s-%s' % (i, a, v))
        if not os.path.isdir(d):
            src = os.path.join(M2, g.replace('.', '/'), a, v, '%s-%s.aar' % (a, v))
            tmp = d + '.tmp'
            shutil.rmtree(tmp, ignore_errors=True)
            with zipfile.ZipFile(src) as z:
                z.extractall(tmp)
            dest = os.path.join(T, 'test-classes' if scope == 'test' else 'classes')
            jars = [os.path.join(tmp, 'classes.jar')]
            libs = os.path.join(tmp, 'libs')
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
            for j in jars:
                if os.path.exists(j):
                    with zipfile.ZipFile(j) as z:
                        for n in z.namelist():
                            if not n.startswith('META-INF') and not n.endswith('/'):
                                z.extract(n, dest)
            if os.path.isdir(os.path.join(tmp, 'res')):
                rewrite_res(os.path.join(tmp, 'res'))
            os.rename(tmp, d)
        result.append((d, scope))
    return result


def rewrite_res(res):
    """aapt2-only syntax to what Debian's aapt reads, in the unpacked copy only."""
    macros = {}
    for dp, _, fs in os.walk(res):
        for f in fs:
            if f.endswith('.xml') and os.path.basename(dp).startswith('values'):
                t = open(os.path.join(dp, f), encoding='utf-8').read()
                for n, val in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', t):
                    macros[n] = val.strip()
    for dp, _, fs in os.walk(res):
        for f in fs:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(dp, f)
            t = open(p, encoding='utf-8').read()
            o = t
            for _ in range(3):
                t = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), t)
            if os.path.basename(dp).startswith('values'):
                t = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', t)
                t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
                t = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', t)
                t = re.sub(r'<attr([^>]*?)\sformat="[^"]*"([^>]*?name="android:[^"]+")', r'<attr\1\2', t)
                t = re.sub(r'<attr(\s+name="android:[^"]+")\s+format="[^"]*"', r'<attr\1', t)
                t = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>',
                           r'<item type="dimen" format="fraction" name="\1">\2</item>', t)
            else:
                t = re.sub(r'="@id/', '="@+id/', t)
            if t != o:
                open(p, 'w', encoding='utf-8').write(t)


def link_sources():
    excluded, prefixes = set(), []
    for line in open(os.path.join(ROOT, 'build/excluded.txt')):
        line = line.split('#', 1)[0].strip()
        if line.endswith('/'):
            prefixes.append(line)
        elif line:
            excluded.add(line)
    out = os.path.join(T, 'included-sources')
    shutil.rmtree(out, ignore_errors=True)
    n = 0
    for sd in SOURCE_DIRS:
        base = os.path.join(ROOT, sd)
        for dp, _, fs in os.walk(base):
            for f in fs:
                if not f.endswith(('.java', '.kt')):
                    continue
                rel = os.path.relpath(os.path.join(dp, f), ROOT)
                if rel in excluded or any(rel.startswith(p) for p in prefixes):
                    continue
                dst = os.path.join(out, os.path.relpath(os.path.join(dp, f), base))
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                os.symlink(os.path.join(dp, f), dst)
                n += 1
    print('android.py: %d source files included' % n)


def framework_extra():
    """Public framework ids newer than API 29 that the libraries' resources name (lStar, ...)."""
    apk = os.path.join(T, 'android/fwx/framework-extra.apk')
    if os.path.exists(apk):
        return apk
    jar = os.path.join(M2, 'org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar')
    have = set((k.replace('^attr-private', 'attr'), n) for k, n in
               re.findall(r'android:([\w^-]+)/(\w+):', run(['aapt', 'dump', 'resources', FRAMEWORK])))
    types = ['attr', 'color', 'dimen', 'string', 'integer', 'bool']
    dump = run(['javap', '-constants', '-cp', jar] + ['android.R$' + t for t in types])
    entries, kind = [], None
    for line in dump.splitlines():
        m = re.match(r'public final class android\.R\$(\w+)', line)
        if m:
            kind = m.group(1)
        m = re.match(r'\s+public static final int (\w+) = (-?\d+);', line)
        if m and kind and (kind, m.group(1)) not in have:
            entries.append((kind, m.group(1), int(m.group(2)) & 0xffffffff))
    body = {'attr': '<attr name="%s" format="reference|string|color|dimension|boolean|integer|float|fraction"/>',
            'color': '<color name="%s">#00000000</color>', 'dimen': '<dimen name="%s">0dp</dimen>',
            'string': '<string name="%s">x</string>', 'integer': '<integer name="%s">0</integer>',
            'bool': '<bool name="%s">false</bool>'}
    d = os.path.join(T, 'android/fwx')
    os.makedirs(os.path.join(d, 'res/values'), exist_ok=True)
    lines = [body[k].replace('format="reference', 'format="float' if n == 'lStar' else 'format="reference') % n
             for k, n, _ in entries]
    lines += ['<public type="%s" name="%s" id="0x%08x"/>' % e for e in entries]
    with open(os.path.join(d, 'res/values/public.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n  ' + '\n  '.join(lines) + '\n</resources>\n')
    with open(os.path.join(d, 'AndroidManifest.xml'), 'w') as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    run(['aapt', 'package', '-f', '-x', '-M', os.path.join(d, 'AndroidManifest.xml'), '-S', os.path.join(d, 'res'),
         '-I', FRAMEWORK, '-F', apk])
    return apk


def aapt(unpacked):
    gen = os.path.join(T, 'generated-sources/r')
    shutil.rmtree(gen, ignore_errors=True)
    out = os.path.join(T, 'android')
    os.makedirs(gen, exist_ok=True)
    manifest_pkg = re.search(r'package="([^"]+)"', open(MANIFEST).read()).group(1)
    libs = []  # (package, R.txt)
    res_args = ['-S', os.path.join(ROOT, 'src/main/res')]
    for d, scope in unpacked:
        if scope == 'test':
            continue
        if os.path.isdir(os.path.join(d, 'res')):
            res_args += ['-S', os.path.join(d, 'res')]
        rtxt = os.path.join(d, 'R.txt')
        man = os.path.join(d, 'AndroidManifest.xml')
        if os.path.exists(rtxt) and os.path.getsize(rtxt) and os.path.exists(man):
            libs.append((re.search(r'package="([^"]+)"', open(man).read()).group(1), rtxt))
    extra = [p for p in APP_PACKAGES if p != manifest_pkg]
    assets = os.path.join(ROOT, 'src/main/assets')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST, '-I', FRAMEWORK,
           '-I', framework_extra()] + res_args + (['-A', assets] if os.path.isdir(assets) else []) + \
          ['-J', gen, '-F', os.path.join(out, 'resources.ap_'), '--output-text-symbols', out,
           '--extra-packages', ':'.join(extra)]
    text = run(cmd)
    for l in text.splitlines():
        if l.strip() and not re.search(r'entry count inconsistent|ResourceType W|Package not found for resource', l):
            print('aapt: ' + l)
    ids = {}
    for line in open(os.path.join(out, 'R.txt')):
        kind, typ, name, val = line.rstrip('\n').split(' ', 3)
        ids[(typ, name)] = (kind, val)
    in_tree = {'androidx.cardview', 'androidx.lifecycle.runtime', 'com.google.android.play.corecommon'}
    done = set([manifest_pkg] + extra)
    for pkg, rtxt in libs:
        if pkg in done:
            continue
        done.add(pkg)
        write_library_r(gen, pkg, rtxt, ids)


def write_library_r(gen, pkg, rtxt, ids):
    by_type = {}
    for line in open(rtxt):
        parts = line.rstrip('\n').split(' ', 3)
        if len(parts) == 4 and (parts[1], parts[2]) in ids:
            kind, val = ids[(parts[1], parts[2])]
            by_type.setdefault(parts[1], []).append((kind, parts[2], val))
    d = os.path.join(gen, *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n' % pkg)
        for typ in sorted(by_type):
            f.write('  public static final class %s {\n' % typ)
            for kind, name, val in by_type[typ]:
                f.write('    public static final %s %s = %s;\n' % (kind, name, val))
            f.write('  }\n')
        f.write('}\n')


def test_config():
    d = os.path.join(T, 'test-classes/com/android/tools')
    os.makedirs(d, exist_ok=True)
    pkg = re.search(r'package="([^"]+)"', open(MANIFEST).read()).group(1)
    with open(os.path.join(d, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (MANIFEST, os.path.join(T, 'android/resources.ap_'), pkg))


# The names the replacement answers for: this machine, and the test engine's cloud host that
# stubs/data/hosts maps to it.
STUB_TLS_NAMES = 'ip:127.0.0.1,dns:localhost,dns:sdk.diagnostics-cloud.example'


def stub_tls():
    d = os.path.join(T, 'stub-tls')
    names = os.path.join(d, 'names.txt')
    if os.path.exists(names) and open(names).read() == STUB_TLS_NAMES:
        return
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(d, exist_ok=True)
    key, cer, trust = (os.path.join(d, n) for n in ('server.p12', 'server.cer', 'trust.p12'))
    common = ['-storetype', 'PKCS12', '-storepass', 'changeit']
    run(['keytool', '-genkeypair', '-alias', 'stubserver', '-keyalg', 'RSA', '-keysize', '2048', '-validity', '3650',
         '-dname', 'CN=127.0.0.1', '-ext', 'SAN=' + STUB_TLS_NAMES, '-keystore', key] + common)
    run(['keytool', '-exportcert', '-alias', 'stubserver', '-keystore', key, '-file', cer] + common)
    run(['keytool', '-importcert', '-noprompt', '-alias', 'stubserver', '-file', cer, '-keystore', trust] + common)
    with open(names, 'w') as f:
        f.write(STUB_TLS_NAMES)


if __name__ == '__main__':
    unpacked = unpack()
    link_sources()
    aapt(unpacked)
    test_config()
    stub_tls()
