#!/usr/bin/env python3
"""Writes a placeholder SVGA 1.x movie (zip of movie.spec and one PNG): one solid square, one frame.
Usage: placeholder_svga.py OUT.svga [SIZE] [RRGGBB]"""
import json, struct, sys, zipfile, zlib

out, size, rgb = sys.argv[1], int(sys.argv[2]) if len(sys.argv) > 2 else 40, sys.argv[3] if len(sys.argv) > 3 else "ffffff"

def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

row = b"\0" + bytes.fromhex(rgb) * size
png = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
       + chunk(b"IDAT", zlib.compress(row * size)) + chunk(b"IEND", b""))
spec = {"ver": "1.1.0", "movie": {"viewBox": {"width": size, "height": size}, "fps": 20, "frames": 1},
        "images": {"shape": "shape"},
        "sprites": [{"imageKey": "shape", "frames": [{"alpha": 1.0, "layout": {"x": 0, "y": 0, "width": size, "height": size},
                                                       "transform": {"a": 1, "b": 0, "c": 0, "d": 1, "tx": 0, "ty": 0}}]}]}
with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as z:
    z.writestr("movie.spec", json.dumps(spec))
    z.writestr("shape.png", png)
