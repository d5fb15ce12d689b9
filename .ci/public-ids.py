#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: each resource under src/main/res that the first
commit's com/selroza/sdk/R.java names is pinned to the id R.java gives it; and values/ids.xml,
which declares the ids that layouts add with @+id, since aapt pins only declared ids.
Run from the root after adding resources."""
import os, re
R = 'src/main/java/com/selroza/sdk/R.java'
RES = 'src/main/res'
ids, cls = {}, None
for line in open(R, encoding='utf-8'):
    m = re.search(r'static final class (\w+)', line)
    if m:
        cls = m.group(1)
    m = re.search(r'int (\w+) = (0x[0-9a-fA-F]+);', line)
    if m and cls:
        ids[(cls, m.group(1))] = m.group(2)
have = set()
for d in os.listdir(RES):
    base = d.split('-')[0]
    for f in os.listdir(os.path.join(RES, d)):
        if f in ('public.xml', 'ids.xml'):
            continue
        path = os.path.join(RES, d, f)
        if base != 'values':
            have.add((base, f.split('.')[0]))
        text = open(path, encoding='utf-8', errors='ignore').read()
        if base == 'values':
            for tag, name in re.findall(r'<(string|color|dimen|style|integer|bool|array|string-array|declare-styleable)\s+name="([^"]+)"', text):
                have.add((tag, name.replace('.', '_')))
            for t, name in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', text):
                have.add((t, name))
            for name in re.findall(r'<item\s+name="([^"]+)"\s+type="(\w+)"', text):
                have.add((name[1], name[0]))
        for name in re.findall(r'@\+id/(\w+)', text):
            have.add(('id', name))
layout_ids = sorted(n for t, n in have if t == 'id' and (t, n) in ids)
with open(os.path.join(RES, 'values', 'ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by .ci/public-ids.py -->\n<resources>\n')
    for n in layout_ids:
        out.write(f'    <item type="id" name="{n}" />\n')
    out.write('</resources>\n')
# R.java gives anim the type 0x01, which aapt keeps for attr: animations stay unpinned.
rows = sorted((ids[k], k) for k in have if k in ids and k[0] != 'anim')
with open(os.path.join(RES, 'values', 'public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by .ci/public-ids.py: the ids of com/selroza/sdk/R.java -->\n<resources>\n')
    for v, (t, n) in rows:
        out.write(f'    <public type="{t}" name="{n}" id="{v}" />\n')
    out.write('</resources>\n')
