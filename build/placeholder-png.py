#!/usr/bin/env python3
"""Writes a plain one-colour PNG placeholder: placeholder-png.py FILE SIZE RRGGBB"""
import struct, sys, zlib
path, size, rgb = sys.argv[1], int(sys.argv[2]), bytes.fromhex(sys.argv[3])
def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
rows = b''.join(b'\0' + rgb * size for _ in range(size))
with open(path, 'wb') as f:
    f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))
