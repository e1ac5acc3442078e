#!/usr/bin/env python3
"""Finds the files of src/main/java that compile: kotlinc (seeing the Java sources) then javac, each file with an
error left out, repeated until both compile. Writes $FP_W/excludes.txt (paths relative to src/main/java), the
not-built part of build-excludes.txt. Run from the project root after `mvn generate-sources`, with
FP_CP (a file holding the compile class path: mvn dependency:build-classpath -Dmdep.includeScope=compile
-Dmdep.outputFile=...), FP_KOTLINC_CP (a file holding the class path of org.jetbrains.kotlin:kotlin-compiler-embeddable
2.1.0) and FP_PERMANENT (a file listing the files left out for good). --from-current starts from $FP_W/excludes.txt."""
import os, re, subprocess, sys, shutil, time
ROOT = os.environ.get('FP_ROOT', os.getcwd())
SRC = ROOT + '/src/main/java'
W = os.environ.get('FP_W', ROOT + '/target/not-built')
perm = [l.strip() for l in open(os.environ['FP_PERMANENT']) if l.strip() and not l.startswith('#')]
cp = open(os.environ['FP_CP']).read().strip()
kcp = open(os.environ['FP_KOTLINC_CP']).read().strip()
aarclasses = ROOT + '/target/aar-classes'
rdir = ROOT + '/target/generated-sources/r'
stubs = ROOT + '/stubs'
allfiles = []
for d, _, fs in os.walk(SRC):
    for f in fs:
        if f.endswith('.java') or f.endswith('.kt'):
            allfiles.append(os.path.relpath(os.path.join(d, f), SRC))
E = set(perm)
if len(sys.argv) > 1 and sys.argv[1] == '--from-current' and os.path.exists(W + '/excludes.txt'):
    E |= set(l.strip() for l in open(W + '/excludes.txt') if l.strip())
def files_in(root):
    out = []
    if os.path.isdir(root):
        for d, _, fs in os.walk(root):
            out += [os.path.join(d, f) for f in fs if f.endswith('.java') or f.endswith('.kt')]
    return out
rfiles = files_in(rdir)
stubfiles = files_in(stubs)
errpat_j = re.compile(r'^(/[^:]+\.java):\d+: error:')
errpat_k = re.compile(r'^(?:e: file://(/[^:]+\.(?:kt|java)):\d+:\d+|([^\s:]+\.(?:kt|java)):\d+:\d+: error:)')
def rel(p):
    p = os.path.abspath(p)
    if p.startswith(SRC + '/'):
        return os.path.relpath(p, SRC)
    return None
os.makedirs(W, exist_ok=True)
log = open(W + '/log.txt', 'a')
if os.path.exists(W + '/javac.first.out'):
    os.remove(W + '/javac.first.out')
it = 0
skip_kotlin = False
while True:
    it += 1
    cur = [f for f in allfiles if f not in E]
    kts = [SRC + '/' + f for f in cur if f.endswith('.kt')]
    javas = [SRC + '/' + f for f in cur if f.endswith('.java')]
    javas_all = javas + [f for f in rfiles if f.endswith('.java')] + [f for f in stubfiles if f.endswith('.java')]
    kts_all = kts + [f for f in stubfiles if f.endswith('.kt')]
    if skip_kotlin:
        r = None
    else:
      shutil.rmtree(W + '/kout', ignore_errors=True); os.makedirs(W + '/kout')
      t = time.time()
      open(W + '/kargs', 'w').write('\n'.join(['-d', W + '/kout', '-cp', cp + ':' + aarclasses, '-no-stdlib', '-no-reflect',
          '-jvm-target', '17', '-language-version', '1.9', '-api-version', '1.9', '-nowarn',
          '-Xnullability-annotations=@android.annotation:warn', '-Xjvm-default=all-compatibility'] + kts_all + javas_all))
      r = subprocess.run(['java', '-Xmx8g', '-Xss8m', '-cp', kcp, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '@' + W + '/kargs'],
                         capture_output=True, text=True)
      out = r.stdout + r.stderr
      open(W + '/kotlin.out', 'w').write(out)
      bad = set()
      for l in out.splitlines():
          m = errpat_k.match(l)
          if m and rel(m.group(1) or m.group(2)): bad.add(rel(m.group(1) or m.group(2)))
      print(f'it{it} kotlin rc={r.returncode} {len(kts)} kt, bad {len(bad)} ({time.time()-t:.0f}s)', file=log, flush=True)
      if r.returncode != 0 and not bad:
          # "class a.b.C, unresolved supertypes: X": leave out the file that declares a.b.C
          for fqn in re.findall(r'^\s+class ([\w.]+), unresolved supertypes', out, re.M):
              parts = fqn.split('.')
              for n in range(len(parts), 0, -1):
                  for ext in ('.java', '.kt'):
                      cand = '/'.join(parts[:n]) + ext
                      if cand in allfiles and cand not in E:
                          bad.add(cand)
                  if any(('/'.join(parts[:n]) + ext) in allfiles for ext in ('.java', '.kt')):
                      break
      if r.returncode != 0 and not bad:
          print('kotlin failed with no file errors; see kotlin.out', file=log, flush=True); sys.exit(1)
      if bad:
          E |= bad; continue
    shutil.rmtree(W + '/jout', ignore_errors=True); os.makedirs(W + '/jout')
    t = time.time()
    open(W + '/jargs', 'w').write('\n'.join(javas_all))
    lombok = [p for p in cp.split(':') if 'lombok' in p][0]
    r = subprocess.run(['javac', '-J-Xmx8g', '-J-Xss8m', '-d', W + '/jout', '-cp', W + '/kout:' + cp + ':' + aarclasses,
                        '-processorpath', lombok, '-encoding', 'UTF-8', '--release', '17', '-nowarn', '-Xlint:none', '-Xmaxerrs', '1000000',
                        '-XDshould-stop.ifError=FLOW', '-implicit:none', '@' + W + '/jargs'], capture_output=True, text=True)
    out = r.stdout + r.stderr
    open(W + '/javac.out', 'w').write(out)
    if not os.path.exists(W + '/javac.first.out'):
        open(W + '/javac.first.out', 'w').write(out)
    bad = set()
    for l in out.splitlines():
        m = errpat_j.match(l)
        if m and rel(m.group(1)): bad.add(rel(m.group(1)))
    print(f'it{it} javac rc={r.returncode} {len(javas)} java, bad {len(bad)} ({time.time()-t:.0f}s)', file=log, flush=True)
    if r.returncode != 0 and not bad:
        print('javac failed with no own-file errors; see javac.out', file=log, flush=True); sys.exit(1)
    if not bad: break
    E |= bad
    # Kotlin needs another pass only if a remaining .kt file names a class of a newly excluded Java file
    names = set(os.path.splitext(os.path.basename(f))[0] for f in bad if f.endswith('.java'))
    skip_kotlin = True
    for f in allfiles:
        if f.endswith('.kt') and f not in E:
            text = open(SRC + '/' + f, encoding='utf-8', errors='replace').read()
            if any(n in text for n in names):
                skip_kotlin = False
                break
res = sorted(E - set(perm))
open(W + '/excludes.txt', 'w').write('\n'.join(res) + '\n')
print(f'done: {len(res)} excluded, {len(allfiles)-len(E)} built', file=log, flush=True)
