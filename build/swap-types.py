#!/usr/bin/env python3
"""Swaps two resource type ids of the app package after aapt, in the compiled resources and in
the generated R classes.

aapt (v1) always gives the attr type the id 1, but the code writes the ids of animations as
numbers of type 1 (0x7f01....) and me/dm7/barcodescanner/zbar/R.java those of attrs as type 4.
public.xml therefore pins anim at type 4 and attr at type 1, and this step swaps the two, so that
every number the code writes means what it meant: anim 0x7f01...., attr 0x7f04.....

Usage: swap-types.py APK R_SOURCE_DIR TYPE_A TYPE_B   (types as hex, e.g. 01 04)
It rewrites, in APK: resources.arsc (the type names' order, the ids of the type spec and type
chunks, and every reference held in a value, a bag's parent, key or value) and every compiled XML
file (its resource map and attribute values); in R_SOURCE_DIR: every R.java.
"""
import os
import re
import struct
import sys
import zipfile

PACKAGE = 0x7f
REFERENCE_TYPES = (0x01, 0x02, 0x07, 0x08)  # reference, attribute, dynamic reference/attribute


def swapped(res_id, a, b):
    if res_id >> 24 != PACKAGE:
        return res_id
    type_id = (res_id >> 16) & 0xff
    if type_id == a:
        return (res_id & 0xff00ffff) | (b << 16)
    if type_id == b:
        return (res_id & 0xff00ffff) | (a << 16)
    return res_id


def swap_u32(buf, pos, a, b):
    struct.pack_into('<I', buf, pos, swapped(struct.unpack_from('<I', buf, pos)[0], a, b))


def swap_value(buf, pos, a, b):
    """A Res_value at pos: size u16, res0 u8, dataType u8, data u32."""
    if buf[pos + 3] in REFERENCE_TYPES:
        swap_u32(buf, pos + 4, a, b)


def swap_type_chunk(buf, start, a, b):
    type_id = buf[start + 8]
    buf[start + 8] = b if type_id == a else a if type_id == b else type_id
    header_size, = struct.unpack_from('<H', buf, start + 2)
    entry_count, entries_start = struct.unpack_from('<II', buf, start + 12)
    offsets = struct.unpack_from('<%dI' % entry_count, buf, start + header_size)
    for offset in offsets:
        if offset == 0xffffffff:
            continue
        entry = start + entries_start + offset
        size, flags = struct.unpack_from('<HH', buf, entry)
        if flags & 0x0001:  # a bag: parent, count, then (name, value) pairs
            swap_u32(buf, entry + 8, a, b)
            count, = struct.unpack_from('<I', buf, entry + 12)
            item = entry + size
            for _ in range(count):
                swap_u32(buf, item, a, b)
                swap_value(buf, item + 4, a, b)
                item += 12
        else:
            swap_value(buf, entry + size, a, b)


def swap_arsc(data, a, b):
    buf = bytearray(data)
    header_size, = struct.unpack_from('<H', buf, 2)
    pos = header_size
    while pos < len(buf):
        chunk_type, chunk_header, chunk_size = struct.unpack_from('<HHI', buf, pos)
        if chunk_type == 0x0200 and struct.unpack_from('<I', buf, pos + 8)[0] == PACKAGE:
            type_strings, = struct.unpack_from('<I', buf, pos + 12 + 256)
            pool = pos + type_strings
            pool_header, = struct.unpack_from('<H', buf, pool + 2)
            index = pool + pool_header  # the string offsets: entry i names type i + 1
            first, second = index + 4 * (a - 1), index + 4 * (b - 1)
            buf[first:first + 4], buf[second:second + 4] = buf[second:second + 4], buf[first:first + 4]
            inner = pos + chunk_header
            while inner < pos + chunk_size:
                inner_type, _, inner_size = struct.unpack_from('<HHI', buf, inner)
                if inner_type == 0x0202:  # type spec: its id
                    type_id = buf[inner + 8]
                    buf[inner + 8] = b if type_id == a else a if type_id == b else type_id
                elif inner_type == 0x0201:
                    swap_type_chunk(buf, inner, a, b)
                inner += inner_size
        pos += chunk_size
    return bytes(buf)


def swap_xml(data, a, b):
    buf = bytearray(data)
    header_size, = struct.unpack_from('<H', buf, 2)
    pos = header_size
    while pos < len(buf):
        chunk_type, chunk_header, chunk_size = struct.unpack_from('<HHI', buf, pos)
        if chunk_type == 0x0180:  # resource map
            for item in range(pos + chunk_header, pos + chunk_size, 4):
                swap_u32(buf, item, a, b)
        elif chunk_type == 0x0102:  # start element
            ext = pos + chunk_header
            attr_start, attr_size, attr_count = struct.unpack_from('<HHH', buf, ext + 8)
            for i in range(attr_count):
                swap_value(buf, ext + attr_start + i * attr_size + 12, a, b)
        elif chunk_type == 0x0104:  # CDATA: its typed value
            swap_value(buf, pos + chunk_header + 4, a, b)
        pos += chunk_size
    return bytes(buf)


def swap_apk(path, a, b):
    with zipfile.ZipFile(path) as source:
        items = [(info, source.read(info)) for info in source.infolist()]
    with zipfile.ZipFile(path + '.tmp', 'w') as target:
        for info, data in items:
            if info.filename == 'resources.arsc':
                data = swap_arsc(data, a, b)
            elif info.filename.endswith('.xml') and data[:2] == b'\x03\x00':
                data = swap_xml(data, a, b)
            target.writestr(info, data)
    os.replace(path + '.tmp', path)


def swap_sources(root, a, b):
    pattern = re.compile(r'0x7f(%02x|%02x)([0-9a-f]{4})' % (a, b))
    swap = lambda m: '0x7f%02x%s' % (b if int(m.group(1), 16) == a else a, m.group(2))
    for folder, _, files in os.walk(root):
        if 'R.java' in files:
            path = os.path.join(folder, 'R.java')
            with open(path, encoding='utf-8') as source:
                text = source.read()
            with open(path, 'w', encoding='utf-8') as target:
                target.write(pattern.sub(swap, text))


if __name__ == '__main__':
    apk, sources, first, second = sys.argv[1], sys.argv[2], int(sys.argv[3], 16), int(sys.argv[4], 16)
    swap_apk(apk, first, second)
    swap_sources(sources, first, second)
