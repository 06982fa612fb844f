#!/usr/bin/env python3
"""Summarise the staging list for the README: per folder, how many files wait and on what.
usage: python3 tools/readme_staging.py REPO  (after tools/stage.py ran in REPO)"""
import collections, os, re, sys, glob

repo = sys.argv[1]
work = os.path.join(repo, 'target/stage')
src = os.path.join(repo, 'src/main/java') + '/'
excluded = [l.strip() for l in open(os.path.join(work, 'excluded.txt')) if l.strip()]
# first round's errors name what each file waits on
reasons = collections.defaultdict(collections.Counter)
logs = sorted(glob.glob(os.path.join(work, 'j*.log')) + glob.glob(os.path.join(work, 'k*.log')),
              key=lambda p: int(re.sub(r'\D', '', os.path.basename(p))))
seen = set()
for lg in logs:
    text = open(lg, errors='replace').read()
    for m in re.finditer(r'^(?:e: )?(?:file://)?(\S+?\.(?:java|kt)):\d+(?::\d+)?: error:? (.*)\n(?:.*\n){0,3}?(?:\s+symbol:\s+(?:class|variable|method) (\w+))?', text, re.M):
        path = os.path.normpath(os.path.join(repo, m.group(1)))
        rel = path[len(src):] if path.startswith(src) else path
        if rel in seen and lg != logs[0]:
            continue
        msg = m.group(2)
        name = None
        mm = re.search(r'package ([\w.]+) does not exist', msg)
        if mm:
            name = mm.group(1)
        elif m.group(3):
            name = m.group(3)
        else:
            mm = re.search(r"unresolved reference '?(\w+)", msg, re.I)
            if mm:
                name = mm.group(1)
        if name:
            reasons[rel][name] += 1
    seen |= set(reasons)

groups = collections.defaultdict(list)
for rel in excluded:
    parts = rel.split('/')
    key = '/'.join(parts[:min(len(parts) - 1, 3)]) or '.'
    groups[key].append(rel)
print('| folder | files | waits mostly on |')
print('|---|---|---|')
for key in sorted(groups):
    c = collections.Counter()
    for rel in groups[key]:
        for n in reasons.get(rel, {}):
            c[n] += 1
        if rel.count('.') > 1:
            c['(fragment file X.N: to be merged into X)'] += 1
    top = ', '.join('`%s`' % n for n, _ in c.most_common(4)) or 'staged-out classes beside it'
    print('| %s | %d | %s |' % (key, len(groups[key]), top))
