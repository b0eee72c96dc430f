#!/usr/bin/env python3
# Writes the placeholder media of the stand-in news server into data/files: solid-colour PNGs
# (zlib), short WAV tones, a placeholder video, a live playlist and the upgrade APK (a small zip).
# Run from anywhere: python3 stubs/server/make_media.py
import math, os, struct, zipfile, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
FILES = os.path.join(HERE, "data", "files")


def png(name, w, h, rgb):
    row = b"\x00" + bytes(rgb) * w
    raw = row * h

    def chunk(kind, data):
        c = struct.pack(">I", len(data)) + kind + data
        return c + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)

    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) \
        + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b"")
    with open(os.path.join(FILES, "img", name), "wb") as f:
        f.write(data)


def wav(name, freq, seconds, rate=8000):
    n = int(rate * seconds)
    samples = bytes(int(128 + 60 * math.sin(2 * math.pi * freq * i / rate)) for i in range(n))
    head = b"RIFF" + struct.pack("<I", 36 + n) + b"WAVE" + b"fmt " \
        + struct.pack("<IHHIIHH", 16, 1, 1, rate, rate, 1, 8) + b"data" + struct.pack("<I", n)
    with open(os.path.join(FILES, "media", name), "wb") as f:
        f.write(head + samples)


IMAGES = [
    # news pictures 320x180
    ("news1.png", 320, 180, (200, 60, 60)), ("news2.png", 320, 180, (60, 140, 200)),
    ("news3.png", 320, 180, (60, 170, 90)), ("news4.png", 320, 180, (220, 160, 40)),
    ("news5.png", 320, 180, (140, 80, 180)), ("news6.png", 320, 180, (40, 160, 160)),
    ("news7.png", 320, 180, (230, 110, 150)), ("news8.png", 320, 180, (120, 120, 120)),
    ("video1.png", 320, 180, (30, 60, 120)), ("video2.png", 320, 180, (120, 30, 60)),
    ("video3.png", 320, 180, (30, 120, 60)), ("video4.png", 320, 180, (100, 90, 20)),
    ("audio1.png", 320, 180, (90, 40, 140)), ("audio2.png", 320, 180, (40, 90, 140)),
    ("live1.png", 320, 180, (180, 20, 20)), ("live2.png", 320, 180, (20, 20, 180)),
    ("web1.png", 320, 180, (250, 200, 120)), ("web2.png", 320, 180, (120, 200, 250)),
    ("web3.png", 320, 180, (200, 250, 120)),
    ("gallery1.png", 320, 180, (250, 120, 40)), ("gallery2.png", 320, 180, (40, 250, 120)),
    ("team1.png", 96, 64, (220, 0, 0)), ("team2.png", 96, 64, (0, 0, 220)),
    # album photos 640x480 and thumbs 160x120
    ("album1-1.png", 640, 480, (180, 200, 220)), ("album1-2.png", 640, 480, (220, 200, 180)),
    ("album1-3.png", 640, 480, (200, 220, 180)), ("album2-1.png", 640, 480, (90, 110, 130)),
    ("album2-2.png", 640, 480, (130, 110, 90)),
    ("album1-1s.png", 160, 120, (180, 200, 220)), ("album1-2s.png", 160, 120, (220, 200, 180)),
    ("album1-3s.png", 160, 120, (200, 220, 180)), ("album2-1s.png", 160, 120, (90, 110, 130)),
    ("album2-2s.png", 160, 120, (130, 110, 90)),
    # categories, services, ads
    ("cate1.png", 200, 200, (250, 90, 90)), ("cate2.png", 200, 200, (90, 250, 90)),
    ("cate3.png", 200, 200, (90, 90, 250)),
    ("service1.png", 200, 200, (255, 180, 0)), ("service2.png", 200, 200, (0, 180, 255)),
    ("ad1.png", 640, 160, (255, 220, 0)), ("ad2.png", 640, 160, (0, 220, 160)),
    # people
    ("avatar1.png", 96, 96, (240, 180, 150)), ("avatar2.png", 96, 96, (150, 180, 240)),
    ("avatar3.png", 96, 96, (180, 240, 150)), ("avatar4.png", 96, 96, (240, 150, 200)),
    ("avatar5.png", 96, 96, (200, 200, 120)),
    ("bg1.png", 640, 320, (60, 80, 100)), ("bg2.png", 640, 320, (100, 80, 60)),
    ("bg3.png", 640, 320, (60, 100, 80)),
    # diaries
    ("diary1.png", 320, 240, (170, 150, 210)), ("diary2.png", 320, 240, (210, 150, 170)),
    ("diary3.png", 320, 240, (150, 210, 170)), ("diary4.png", 320, 240, (210, 210, 150)),
    ("splash.png", 720, 1280, (20, 110, 200)),
]

if __name__ == "__main__":
    for d in ("img", "media", "apk"):
        os.makedirs(os.path.join(FILES, d), exist_ok=True)
    for name, w, h, rgb in IMAGES:
        png(name, w, h, rgb)
    wav("audio1.wav", 440, 1.5)
    wav("audio2.wav", 660, 1.5)
    # Not a playable film: an ISO base media header so players recognise the kind, then padding.
    with open(os.path.join(FILES, "media", "video1.mp4"), "wb") as f:
        ftyp = b"ftypisom" + struct.pack(">I", 512) + b"isomiso2mp41"
        f.write(struct.pack(">I", 8 + len(ftyp)) + ftyp + struct.pack(">I", 264) + b"free" + bytes(256))
    with open(os.path.join(FILES, "media", "live1.m3u8"), "w") as f:
        f.write("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\nvideo1.mp4\n")
    with zipfile.ZipFile(os.path.join(FILES, "apk", "news-1.1.apk"), "w", zipfile.ZIP_DEFLATED) as z:
        z.writestr("AndroidManifest.xml", "placeholder: versionCode 2, versionName 1.1\n")
        z.writestr("README.txt", "Placeholder upgrade package served by the stand-in news server.\n")
