#!/usr/bin/env python3
"""Swap resource type ids in aapt 1's output (R classes and the resource package).

aapt 1 always makes attr the first type (0x01) and stops with "First type is not attr!" otherwise.
The code's numeric ids put anim at 0x01 and attr at 0x04, so src/main/res/values/public.xml pins
the two types the other way round, and this step, run right after aapt, swaps them back in:
  - every R.java under R_DIR (hex literals 0x7fTTEEEE),
  - resources.arsc in the .ap_ (type spec/type chunk ids, type name pool order, references,
    style parents and bag keys),
  - every compiled XML file in the .ap_ (resource maps and typed attribute values).

usage: swap_res_types.py R_DIR RESOURCES_AP_ [TYPE:TYPE ...]   (default pair: 1:4)
"""
import os, re, struct, sys, zipfile, shutil

PKG = 0x7f
MARK = '// resource types swapped by tools/swap_res_types.py\n'


def main():
    rdir, apk = sys.argv[1], sys.argv[2]
    pairs = sys.argv[3:] or ['1:4']
    swap = {}
    for p in pairs:
        a, b = (int(x, 0) for x in p.split(':'))
        swap[a] = b
        swap[b] = a
    # each output is checked on its own, so that a second run changes nothing
    nr = fix_r(rdir, swap)
    na = fix_apk(apk, swap)
    print('swap_res_types: swapped types %s in %d R classes and %s' % (pairs, nr, apk if na else 'no resource package (done before)'))


def sid(v, swap):
    if (v >> 24) & 0xff == PKG:
        t = (v >> 16) & 0xff
        if t in swap:
            return (v & 0xff00ffff) | (swap[t] << 16)
    return v


def fix_r(rdir, swap):
    pat = re.compile(r'0x7f([0-9a-f]{2})([0-9a-f]{4})')

    def rep(m):
        t = int(m.group(1), 16)
        return '0x7f%02x%s' % (swap.get(t, t), m.group(2))
    n = 0
    for d, _, fs in os.walk(rdir):
        for f in fs:
            if f == 'R.java':
                p = os.path.join(d, f)
                s = open(p).read()
                if s.startswith(MARK):
                    continue
                open(p, 'w').write(MARK + pat.sub(rep, s))
                n += 1
    return n


def u16(b, o):
    return struct.unpack_from('<H', b, o)[0]


def u32(b, o):
    return struct.unpack_from('<I', b, o)[0]


def fix_value(b, o, swap):
    # Res_value: size u16, res0 u8, dataType u8, data u32
    dt = b[o + 3]
    if dt in (0x01, 0x02, 0x07, 0x08):
        struct.pack_into('<I', b, o + 4, sid(u32(b, o + 4), swap))


def fix_table(b, swap):
    # ResTable_header: chunk(8) + packageCount
    hs = u16(b, 2)
    o = hs
    end = u32(b, 4)
    while o < end:
        ct, chs, csz = u16(b, o), u16(b, o + 2), u32(b, o + 4)
        if ct == 0x0200:
            fix_package(b, o, swap)
        o += csz


def fix_package(b, po, swap):
    phs, psz = u16(b, po + 2), u32(b, po + 4)
    pid = u32(b, po + 8)
    if pid != PKG:
        return
    type_strings = u32(b, po + 268)
    # type names: entry i names type i+1; swap the offsets of the swapped types
    so = po + type_strings
    count, shs = u32(b, so + 8), u16(b, so + 2)
    done = set()
    for a, c in swap.items():
        if (a, c) in done or (c, a) in done or a > count or c > count:
            continue
        oa, oc = so + shs + 4 * (a - 1), so + shs + 4 * (c - 1)
        va, vc = u32(b, oa), u32(b, oc)
        struct.pack_into('<I', b, oa, vc)
        struct.pack_into('<I', b, oc, va)
        done.add((a, c))
    o = po + phs
    end = po + psz
    while o < end:
        ct, chs, csz = u16(b, o), u16(b, o + 2), u32(b, o + 4)
        if ct in (0x0201, 0x0202):
            t = b[o + 8]
            b[o + 8] = swap.get(t, t)
        if ct == 0x0201:
            fix_type(b, o, swap)
        o += csz


def fix_type(b, to, swap):
    chs = u16(b, to + 2)
    flags = b[to + 9]
    n = u32(b, to + 12)
    entries = to + u32(b, to + 16)
    for i in range(n):
        if flags & 0x01:   # sparse: (idx u16, offset/4 u16)
            off = u16(b, to + chs + 4 * i + 2) * 4
        else:
            off = u32(b, to + chs + 4 * i)
            if off == 0xffffffff:
                continue
        e = entries + off
        esz, eflags = u16(b, e), u16(b, e + 2)
        if eflags & 0x0001:
            struct.pack_into('<I', b, e + 8, sid(u32(b, e + 8), swap))   # parent
            cnt = u32(b, e + 12)
            m = e + esz
            for k in range(cnt):
                struct.pack_into('<I', b, m, sid(u32(b, m), swap))      # bag key (attr)
                fix_value(b, m + 4, swap)
                m += 12
        else:
            fix_value(b, e + esz, swap)


def fix_xml(b, swap):
    if len(b) < 8 or u16(b, 0) != 0x0003:
        return False
    o = u16(b, 2)
    end = u32(b, 4)
    while o < end:
        ct, chs, csz = u16(b, o), u16(b, o + 2), u32(b, o + 4)
        if ct == 0x0180:
            for k in range((csz - chs) // 4):
                p = o + chs + 4 * k
                struct.pack_into('<I', b, p, sid(u32(b, p), swap))
        elif ct == 0x0102:
            ext = o + chs
            astart, asize, acount = u16(b, ext + 8), u16(b, ext + 10), u16(b, ext + 12)
            for k in range(acount):
                a = ext + astart + k * asize
                fix_value(b, a + 12, swap)
        elif ct == 0x0104:
            fix_value(b, o + chs + 4, swap)
        o += csz
    return True


def first_type_name(b):
    """name of type 0x01 of the app package in resources.arsc"""
    o = u16(b, 2)
    while o < len(b):
        if u16(b, o) == 0x0200 and u32(b, o + 8) == PKG:
            so = o + u32(b, o + 268)
            shs, flags = u16(b, so + 2), u32(b, so + 16)
            s0 = so + u32(b, so + 20) + u32(b, so + shs)
            if flags & 0x100:   # UTF-8: char count, byte count, bytes
                k = s0 + (2 if b[s0] & 0x80 else 1)
                n = b[k] if not b[k] & 0x80 else ((b[k] & 0x7f) << 8) | b[k + 1]
                k += 2 if b[k] & 0x80 else 1
                return bytes(b[k:k + n]).decode('utf-8')
            n = u16(b, s0)
            return bytes(b[s0 + 2:s0 + 2 + 2 * n]).decode('utf-16-le')
        o += u32(b, o + 4) if u16(b, o) != 0x0002 else u16(b, o + 2)
    return None


def fix_apk(apk, swap):
    with zipfile.ZipFile(apk) as zin:
        if first_type_name(bytearray(zin.read('resources.arsc'))) != 'attr':
            return False
    tmp = apk + '.tmp'
    with zipfile.ZipFile(apk) as zin, zipfile.ZipFile(tmp, 'w') as zout:
        for info in zin.infolist():
            data = bytearray(zin.read(info))
            if info.filename == 'resources.arsc':
                fix_table(data, swap)
            elif info.filename.endswith('.xml'):
                fix_xml(data, swap)
            zout.writestr(info, bytes(data), compress_type=info.compress_type)
    shutil.move(tmp, apk)
    return True


if __name__ == '__main__':
    main()
