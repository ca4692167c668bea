#!/usr/bin/env python3
"""Dev-time helper (not run by the build): resolve Android/KMP libraries the way Gradle
would (Gradle module metadata, highest version wins, KMP umbrellas -> their -android/-jvm
variant) and print a flat, fully pinned Maven <dependency> list with <type>aar|jar</type>
and <exclusions>*</exclusions>, so Maven never sees the Gradle-only version ranges.

usage: tools/resolve-android-deps.py [--pom pom.xml] [--scope test] [--bom g:a:v] [--pin g:a:v ...]
                                    g:a:v [g:a:v ...] | @argsfile
  --bom   take the versions of a BOM (e.g. androidx.compose:compose-bom) as pins
  --pin   force one version (e.g. kotlin-stdlib = the Kotlin compiler's version)
  --pom   replace the block between "<!-- BEGIN Android libraries" and "<!-- END Android
          libraries" in that pom instead of printing
Downloads the needed .pom/.module files with mvn (into ~/.m2); versions the registry does not
serve are reported on stderr and the highest served version seen is kept."""
import json, os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

M2 = os.path.expanduser('~/.m2/repository')

def path(g, a, v, ext):
    return f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.{ext}"

def vkey(v):
    parts = re.split(r'[.\-]', v)
    out = []
    for p in parts:
        if p.isdigit(): out.append((2, int(p), ''))
        else:
            rank = {'alpha': 0, 'beta': 0, 'rc': 1}.get(re.sub(r'\d+', '', p.lower()), 0)
            out.append((rank, int(re.sub(r'\D', '', p) or 0), p))
    return out

def batch(coords, typ):
    """Download artifacts of one type (pom/module) for many coordinates in one mvn run;
    missing ones are skipped (mvn reports them, we ignore the exit code)."""
    if not coords: return
    with tempfile.TemporaryDirectory() as d:
        deps = ''.join(
            f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
            f'<type>{typ}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
            f'</exclusion></exclusions></dependency>' for g, a, v in coords)
        open(f'{d}/pom.xml', 'w').write(
            '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
            '<groupId>tmp</groupId><artifactId>tmp</artifactId><version>1</version>'
            f'<dependencies>{deps}</dependencies></project>')
        subprocess.run(['mvn', '-q', '-f', f'{d}/pom.xml', 'dependency:resolve'],
                       stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)

tried = set()
def fetch(coords):
    coords = [c for c in set(coords) if c not in tried]; tried.update(coords)
    batch([c for c in coords if not os.path.exists(path(*c, 'pom'))], 'pom')
    batch([c for c in coords if not os.path.exists(path(*c, 'module'))], 'module')

def pom_info(g, a, v):
    t = ET.parse(path(g, a, v, 'pom')).getroot()
    ns = {'m': 'http://maven.apache.org/POM/4.0.0'}
    pk = t.findtext('m:packaging', 'jar', ns)
    deps = []
    for d in t.findall('m:dependencies/m:dependency', ns):
        if d.findtext('m:scope', 'compile', ns) not in ('compile', 'runtime'): continue
        if d.findtext('m:optional', 'false', ns) == 'true': continue
        ver = d.findtext('m:version', '', ns).strip('[]()').split(',')[0]
        deps.append((d.findtext('m:groupId', '', ns), d.findtext('m:artifactId', '', ns), ver))
    return pk, deps

def module_info(g, a, v):
    """-> ('redirect', (g,a,v)) | ('deps', packaging, [(g,a,v)]) | None"""
    p = path(g, a, v, 'module')
    if not os.path.exists(p): return None
    m = json.load(open(p))
    def score(var):
        at = var.get('attributes', {})
        if at.get('org.gradle.usage') != 'java-runtime': return -1
        if at.get('org.gradle.category', 'library') != 'library': return -1
        plat = at.get('org.jetbrains.kotlin.platform.type')
        s = {'androidJvm': 3, 'jvm': 2, None: 1}.get(plat, -1)
        if s > 0 and at.get('com.android.build.api.attributes.BuildTypeAttr', 'release') != 'release': s = -1
        return s
    vs = sorted(m.get('variants', []), key=score, reverse=True)
    if not vs or score(vs[0]) < 0: return None
    var = vs[0]
    if 'available-at' in var:
        r = var['available-at']; return ('redirect', (r['group'], r['module'], r['version']))
    files = [f['name'] for f in var.get('files', [])]
    pk = 'aar' if any(f.endswith('.aar') for f in files) else 'jar'
    deps = []
    for d in var.get('dependencies', []):
        ver = d.get('version', {})
        ver = ver.get('strictly') or ver.get('requires') or ver.get('prefers')
        if ver: deps.append((d['group'], d['module'], ver.strip('[]()').split(',')[0]))
    cs = []
    for d in var.get('dependencyConstraints', []):
        ver = d.get('version', {})
        ver = ver.get('strictly') or ver.get('requires') or ver.get('prefers')
        if ver: cs.append((d['group'], d['module'], ver.strip('[]()').split(',')[0]))
    return ('deps', pk, deps, files, cs)

def main():
    args = []
    for x in sys.argv[1:]:
        if x.startswith('@'): args += open(x[1:]).read().split()
        else: args.append(x)
    scope = None; pins = {}; pom = None
    roots = []
    while args:
        x = args.pop(0)
        if x == '--scope': scope = args.pop(0)
        elif x == '--pom': pom = args.pop(0)
        elif x == '--pin': g, a, v = args.pop(0).split(':'); pins[(g, a)] = v
        elif x == '--bom':
            g, a, v = args.pop(0).split(':'); fetch([(g, a, v)])
            t = ET.parse(path(g, a, v, 'pom')).getroot(); ns = {'m': 'http://maven.apache.org/POM/4.0.0'}
            for d in t.findall('m:dependencyManagement/m:dependencies/m:dependency', ns):
                pins.setdefault((d.findtext('m:groupId', '', ns), d.findtext('m:artifactId', '', ns)), d.findtext('m:version', '', ns))
        else: roots.append(tuple(x.split(':')))
    best = {}           # (g,a) -> version (highest seen)
    cons = {}           # (g,a) -> version from Gradle dependencyConstraints (applies if present)
    todo = list(roots)
    info = {}
    while todo:
        def eff(g, a, v):
            if (g, a) in pins: return pins[(g, a)]
            c = cons.get((g, a))
            return c if c and vkey(c) > vkey(v) else v
        todo = [(g, a, eff(g, a, v)) for g, a, v in todo]
        fetch([t for t in todo if t not in info])
        nxt = []
        for g, a, v in todo:
            v = pins.get((g, a), v)
            if info.get((g, a, v), ('',))[0] == 'missing': continue
            if (g, a) in best and vkey(best[(g, a)]) >= vkey(v) and (g, a, best[(g, a)]) in info: continue
            if (g, a) in best and vkey(best[(g, a)]) > vkey(v): continue
            best[(g, a)] = v
            mi = module_info(g, a, v)
            if mi and mi[0] == 'redirect':
                info[(g, a, v)] = ('umbrella', None, [mi[1]]); nxt.append(mi[1]); continue
            if mi:
                _, pk, deps, files, cs = mi
                if not files: pk = 'none'
                for cg, ca, cv in cs:
                    if (cg, ca) not in cons or vkey(cv) > vkey(cons[(cg, ca)]): cons[(cg, ca)] = cv
                    if ((cg, ca) in best and vkey(cv) > vkey(best[(cg, ca)]) and (cg, ca) not in pins
                            and (cg, ca, cv) not in info): nxt.append((cg, ca, cv))
            else:
                if not os.path.exists(path(g, a, v, 'pom')):
                    print(f'not served: {g}:{a}:{v} (kept the highest served version)', file=sys.stderr)
                    info[(g, a, v)] = ('missing', None, [])
                    ok = [ov for (og, oa, ov), i in info.items() if (og, oa) == (g, a) and i[0] != 'missing']
                    if ok: best[(g, a)] = max(ok, key=vkey)
                    continue
                pk, deps = pom_info(g, a, v)
            info[(g, a, v)] = ('lib', pk, deps); nxt.extend(deps)
        todo = [t for t in nxt if (t[0], t[1]) not in best or vkey(pins.get((t[0], t[1]), t[2])) > vkey(best[(t[0], t[1])])]
    sc = f'<scope>{scope}</scope>' if scope else ''
    lines = []
    for (g, a), v in sorted(best.items()):
        kind, pk, _ = info.get((g, a, v), ('?', None, None))
        if kind != 'lib' or pk in ('none', 'pom'): continue
        typ = '<type>aar</type>' if pk == 'aar' else ''
        if g == 'org.jetbrains.kotlin' and a.startswith('kotlin-stdlib'): v = '${kotlin.version}'
        lines.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{typ}{sc}'
                     f'<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')
    if not pom:
        print('\n'.join(lines)); return
    text = open(pom).read()
    b = text.index('-->', text.index('<!-- BEGIN Android libraries')) + 3
    e = text.index('<!-- END Android libraries')
    open(pom, 'w').write(text[:b] + '\n' + '\n'.join(lines) + '\n    ' + text[e:])
    print(f'{pom}: {len(lines)} pinned dependencies', file=sys.stderr)

main()
