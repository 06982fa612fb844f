#!/usr/bin/env python3
"""Fixpoint: find the files of src/main/java that compile together (with stubs/ and aapt's R).

usage: python3 tools/stage.py REPO [--write]   (run `mvn -q -B generate-sources` in REPO first)
Prints the excluded files; with --write, puts them into the pom's staging list.
Errors of each round go to REPO/target/stage/*.log.
"""
import os, re, subprocess, sys, glob, shutil, fcntl, time

# at most 3 runs at once on this machine (memory)
_lock = None
while _lock is None:
    for i in range(3):
        f = open('/tmp/stage.lock.%d' % i, 'w')
        try:
            fcntl.flock(f, fcntl.LOCK_EX | fcntl.LOCK_NB)
            _lock = f
            break
        except OSError:
            f.close()
    if _lock is None:
        time.sleep(3)

repo = os.path.abspath(sys.argv[1])
write = '--write' in sys.argv
src = os.path.join(repo, 'src/main/java')
stubs = os.path.join(repo, 'stubs')
rdir = os.path.join(repo, 'target/generated-sources/r')
work = os.path.join(repo, 'target/stage')
os.makedirs(work, exist_ok=True)

cpfile = os.path.join(work, 'cp.txt')
if not os.path.exists(cpfile):
    subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=' + cpfile,
                    '-Dmdep.includeScope=compile'], cwd=repo, check=True)
cp = open(cpfile).read().strip()
cp = os.path.join(repo, 'target/classes-aar') + ':' + cp
# aar classes: the build unzips them into target/classes; keep a copy of only those
aarcls = os.path.join(repo, 'target/classes-aar')
if not os.path.isdir(aarcls):
    # only the .aar classes (target/classes may hold stale compiled project classes)
    os.makedirs(aarcls)
    for a in sorted(glob.glob(os.path.join(repo, 'target/aars/*.aar'))):
        t = os.path.join(work, 'aartmp')
        shutil.rmtree(t, ignore_errors=True)
        subprocess.run(['unzip', '-q', '-o', a, 'classes.jar', '-d', t])
        if os.path.exists(os.path.join(t, 'classes.jar')):
            subprocess.run(['unzip', '-q', '-o', os.path.join(t, 'classes.jar'), '-x', 'META-INF/*', '-d', aarcls], check=True)
            # Kotlin finds the ktx libraries' top-level functions through their module files
            subprocess.run(['unzip', '-q', '-o', os.path.join(t, 'classes.jar'), 'META-INF/*.kotlin_module', '-d', aarcls])
    shutil.rmtree(os.path.join(work, 'aartmp'), ignore_errors=True)
android = glob.glob(os.path.expanduser('~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/*.jar'))[0]
cp = android + ':' + cp
kcfile = os.path.join(work, 'kotlinc-cp.txt')
if not os.path.exists(kcfile):
    # the Kotlin compiler (embeddable, as the parcelize plugin needs) and its libraries
    kdir = os.path.join(work, 'kotlinc')
    os.makedirs(kdir, exist_ok=True)
    open(os.path.join(kdir, 'pom.xml'), 'w').write(
        '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
        '<groupId>x</groupId><artifactId>kc</artifactId><version>1</version><dependencies><dependency>'
        '<groupId>org.jetbrains.kotlin</groupId><artifactId>kotlin-compiler-embeddable</artifactId>'
        '<version>2.1.21</version></dependency></dependencies></project>')
    subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=' + kcfile], cwd=kdir, check=True)
kcp = open(kcfile).read().strip()
parcelize = os.path.join(repo, 'target/kotlin-plugins/kotlin-parcelize-compiler.jar')


def files(root, exts):
    out = []
    for d, _, fs in os.walk(root):
        for f in fs:
            if f.endswith(exts):
                out.append(os.path.join(d, f))
    return sorted(out)


def bad_name(p):
    b = os.path.basename(p)
    return b.count('.') > 1


all_src = [p for p in files(src, ('.java', '.kt')) if not bad_name(p)]
excluded = set(p for p in files(src, ('.java', '.kt')) if bad_name(p))
extra = files(stubs, ('.java', '.kt')) + files(rdir, ('.java',))
if os.path.exists(os.path.join(work, 'start.txt')) and '--resume' in sys.argv:
    excluded |= set(os.path.join(src, l.strip()) for l in open(os.path.join(work, 'start.txt')) if l.strip())

kout = os.path.join(work, 'kout')
jout = os.path.join(work, 'jout')
rnd = [0]


def run_kotlin(kts, javas):
    shutil.rmtree(kout, ignore_errors=True)
    if not kts:
        os.makedirs(kout, exist_ok=True)
        return set()
    argf = os.path.join(work, 'kargs.txt')
    with open(argf, 'w') as f:
        for a in ['-d', kout, '-cp', cp, '-jvm-target', '17', '-nowarn', '-no-stdlib', '-no-reflect',
                  '-Xplugin=' + parcelize, '-Xskip-prerelease-check',
                  '-Xnullability-annotations=@android.annotation:ignore']:
            f.write(a + '\n')
        for p in kts + javas:
            f.write(p + '\n')
    r = subprocess.run(['java', '-Xmx5g', '-cp', kcp, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '@' + argf],
                       capture_output=True, text=True, cwd=repo)
    log = r.stdout + r.stderr
    rnd[0] += 1
    open(os.path.join(work, 'k%02d.log' % rnd[0]), 'w').write(log)
    bad = set()
    for m in re.finditer(r'^(?:e: )?(?:file://)?([^:\s]+\.kt):\d+:\d+: error', log, re.M):
        bad.add(os.path.normpath(os.path.join(repo, m.group(1))))
    if r.returncode != 0 and not bad:
        print(log[-3000:])
        raise SystemExit('kotlinc failed without file errors')
    return bad


def run_java(javas):
    shutil.rmtree(jout, ignore_errors=True)
    os.makedirs(jout)
    argf = os.path.join(work, 'jargs.txt')
    with open(argf, 'w') as f:
        for p in javas:
            f.write(p + '\n')
    r = subprocess.run(['javac', '-J-Xmx5g', '-d', jout, '-cp', kout + ':' + cp, '-proc:none', '-nowarn', '-encoding', 'UTF-8',
                        '-Xmaxerrs', '100000', '-XDshould-stop.ifError=FLOW', '-implicit:none', '--release', '17', '@' + argf],
                       capture_output=True, text=True, cwd=repo)
    log = r.stdout + r.stderr
    rnd[0] += 1
    open(os.path.join(work, 'j%02d.log' % rnd[0]), 'w').write(log)
    bad = set()
    for m in re.finditer(r'^(/[^:]+\.java):\d+: error:', log, re.M):
        bad.add(m.group(1))
    if r.returncode != 0 and not bad:
        print(log[-3000:])
        raise SystemExit('javac failed without file errors')
    return bad


while True:
    changed = False
    while True:
        cur = [p for p in all_src if p not in excluded]
        kts = [p for p in cur if p.endswith('.kt')] + [p for p in extra if p.endswith('.kt')]
        javas = [p for p in cur if p.endswith('.java')] + [p for p in extra if p.endswith('.java')]
        bad = run_kotlin(kts, javas)
        bad_src = set(b for b in bad if b.startswith(src))
        if bad - bad_src:
            print('errors outside src/main/java:', sorted(bad - bad_src)[:20])
            raise SystemExit(1)
        print('kotlin round: %d bad' % len(bad_src), flush=True)
        if not bad_src:
            break
        excluded |= bad_src
        changed = True
    bad = run_java(javas)
    bad_src = set(b for b in bad if b.startswith(src))
    if bad - bad_src:
        print('errors outside src/main/java:', sorted(bad - bad_src)[:20])
        raise SystemExit(1)
    print('java round: %d bad' % len(bad_src), flush=True)
    if bad_src:
        excluded |= bad_src
        continue
    if not changed:
        break

rel = sorted(os.path.relpath(p, src) for p in excluded)
open(os.path.join(work, 'excluded.txt'), 'w').write('\n'.join(rel) + '\n')
n_all = len(files(src, ('.java', '.kt')))
print('compiled %d of %d; staged out %d' % (n_all - len(rel), n_all, len(rel)))
if write:
    pom = os.path.join(repo, 'pom.xml')
    t = open(pom).read()
    a = t.index('<!-- STAGING LIST')
    a = t.index('\n', a) + 1
    b = t.index('                    <!-- END STAGING LIST -->')
    lines = ''.join('                    <exclude name="%s"/>\n' % r for r in rel)
    open(pom, 'w').write(t[:a] + lines + t[b:])
