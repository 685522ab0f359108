#!/usr/bin/env python3
"""Writes the game's placeholder data files into src/main/resources (and the test copies into src/test/resources).

Run from the project's root: python3 tools/makedata.py
The files are committed as they are; this script only writes them again, in the layouts the game's readers expect.
The art is blank: every image is one flat colour, effects are transparent, and the hero, people, monsters, chests and
drops are coloured boxes so that a player can tell them apart.
"""
import hashlib
import os
import struct
import zlib

RES = 'src/main/resources'
TEST_RES = 'src/test/resources'
K1, K2 = 0x76F74372, 0x1244FD19


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def s16(*v):
    return struct.pack('>' + 'h' * len(v), *v)


def u8(*v):
    return struct.pack('>' + 'B' * len(v), *v)


def s8(*v):
    return struct.pack('>' + 'b' * len(v), *v)


def s32(*v):
    return struct.pack('>' + 'i' * len(v), *v)


def boolean(b):
    return b'\1' if b else b'\0'


def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def fs_container(plain, swap=True):
    """The enciphered, MD5-checked container that EncryptedResourceLoader reads."""
    padded = plain + b'\0' * ((-len(plain)) % 8)
    enc = b''
    for i in range(0, len(padded), 8):
        a, b = struct.unpack('>II', padded[i:i + 8])
        x = a ^ K1
        enc += struct.pack('>II', x, (b ^ K2) ^ x)
    h = list(hashlib.md5(plain).hexdigest())
    if swap:
        h[0], h[-1] = h[-1], h[0]
    return struct.pack('>H', len(enc) + 2) + struct.pack('<H', len(plain)) + enc + ''.join(h).encode()


def archive(name, entries):
    """A ResourceArchive: name.idx (s16 n; n x {UTF name; u16 size; s32 offset}) and name.pkg (the blobs in order)."""
    idx, pkg = s16(len(entries)), b''
    for key, blob in entries:
        assert len(blob) < 65536, key
        idx += utf(key) + struct.pack('>Hi', len(blob), len(pkg))
        pkg += blob
    write(RES + '/' + name + '.idx', idx)
    write(RES + '/' + name + '.pkg', pkg)


def png(w, h, rgba):
    """A flat-colour RGBA PNG."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    row = b'\0' + bytes(rgba) * w
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))


# ---------------------------------------------------------------- images
# id: (width, height, colour RGBA). Sizes follow what the code draws from each image (regions, columns, rows).
CLEAR = (0, 0, 0, 0)
# id: (width, height, o = opaque / t = translucent / c = clear)
IMAGES_SIZES = {
    8: (256, 128, 'o'),
    9: (8, 7, 'o'),
    30: (21, 7, 'o'),
    33: (26, 42, 'o'),
    34: (50, 7, 'o'),
    39: (48, 16, 'o'),
    45: (100, 20, 'o'),
    46: (16, 16, 'o'),
    47: (50, 8, 'o'),
    48: (10, 10, 'o'),
    52: (85, 8, 'o'),
    53: (172, 2, 'o'),
    54: (120, 20, 'o'),
    55: (112, 15, 'o'),
    56: (24, 126, 'o'),
    57: (24, 24, 'o'),
    58: (18, 16, 'o'),
    59: (8, 8, 'o'),
    61: (12, 12, 'o'),
    62: (16, 16, 'o'),
    63: (16, 16, 'o'),
    65: (50, 8, 'o'),
    66: (45, 21, 'o'),
    67: (22, 19, 'o'),
    68: (84, 8, 'o'),
    69: (6, 8, 'o'),
    70: (16, 16, 'o'),
    71: (40, 6, 'o'),
    118: (70, 9, 'o'),
    119: (70, 9, 'o'),
    120: (70, 9, 'o'),
    121: (70, 9, 'o'),
    225: (240, 320, 'o'),
    227: (85, 24, 'o'),
    229: (20, 18, 'o'),
    230: (240, 20, 'o'),
    231: (68, 24, 'o'),
    265: (16, 6, 't'),
    268: (16, 16, 't'),
    269: (45, 21, 'o'),
    280: (24, 10, 'o'),
    281: (70, 9, 'o'),
    282: (70, 9, 'o'),
    284: (76, 96, 'o'),
    314: (48, 40, 't'),
    316: (120, 20, 'o'),
    318: (100, 4, 'o'),
    319: (100, 5, 'o'),
    321: (100, 8, 'o'),
    322: (36, 24, 'o'),
    347: (24, 84, 'o'),
    348: (240, 48, 'o'),
    376: (300, 16, 'o'),
    377: (48, 4, 'o'),
    378: (90, 14, 'o'),
    380: (8, 4, 'o'),
    382: (168, 40, 'o'),
    389: (196, 28, 'o'),
    390: (40, 44, 'o'),
    391: (28, 28, 'o'),
    392: (54, 153, 'o'),
}

# Entity and drop boxes, drawn through the animation sheets below.
SPRITE_IMAGES = {
    600: (16, 16, CLEAR),              # effects
    601: (16, 24, (60, 110, 230, 255)),   # the hero
    602: (16, 24, (60, 190, 90, 255)),    # people
    603: (16, 24, (210, 60, 50, 255)),    # monsters
    604: (16, 16, (220, 180, 40, 255)),   # chests
    605: (8, 8, (250, 250, 250, 255)),    # projectiles
    606: (16, 16, (120, 120, 120, 200)),  # traps
    607: (8, 8, (240, 210, 60, 255)),     # drops on the map
    608: (16, 16, (150, 110, 70, 255)),   # scene objects
}


def colour(i, alpha):
    if alpha == 'c':
        return CLEAR
    r, g, b = 40 + (i * 37) % 90, 50 + (i * 53) % 80, 70 + (i * 71) % 100
    return (r, g, b, 255 if alpha == 'o' else 128)


def images():
    table = dict((i, (w, h, colour(i, a))) for i, (w, h, a) in IMAGES_SIZES.items())
    table.update(SPRITE_IMAGES)
    entries, index = [], s16(len(table))
    for i in sorted(table):
        w, h, c = table[i]
        name = 'i%d.png' % i
        entries.append((name, png(w, h, c)))
        index += s16(i) + utf(name) + utf('')
    write(RES + '/images.dat', index)
    archive('image', entries + [('logo.png', png(120, 60, (200, 40, 40, 255)))])


# ---------------------------------------------------------------- animations
def sheet(w, h, rows, attack=False):
    """An animation sheet: one rect of the sheet's image, one part per row (a box anchored at its feet), and rows of
    one cell each. Attack rows carry the attack box (rect A) in front of the body; every part has a body box (rect B)."""
    out = s16(1) + s16(0, 0, w, h)
    parts = b''
    for r in range(rows):
        parts += s16(-w // 2, -h, w, h)                       # drawn area
        box_a = attack and r in ATTACK_ROWS
        parts += boolean(box_a)
        if box_a:
            parts += s16(*ATTACK_ROWS[r])
        parts += boolean(True) + s16(-w // 2, -h, w, h)      # body
        parts += s16(1) + s16(0) + s8(0) + s16(-w // 2, -h)  # one piece: rect 0 at the anchor
    out += s16(rows) + parts
    out += s16(rows)
    for r in range(rows):
        out += utf('') + s16(1) + s8(3) + s16(r)
    return out


ATTACK_ROWS = {}
ROWS = 24
# animation id -> (sheet, image id)
ANIMS = {}
for a in (1, 21, 26, 153, 165, 166, 167, 198, 205, 206, 207, 208, 209, 210, 215, 237, 239, 240, 246):
    ANIMS[a] = ('fx', 600)


def animations():
    sheets = {'fx': sheet(16, 16, ROWS)}
    index = s16(len(ANIMS))
    for a in sorted(ANIMS):
        name, image = ANIMS[a]
        index += s16(a) + utf(name) + s8(1) + s16(image) + boolean(False)
    write(RES + '/anis.dat', index)
    archive('ani', sorted(sheets.items()))


# ---------------------------------------------------------------- tables
def sms_table():
    titles = ['双倍经验', '双倍金钱', '连升五级', '获得金币', '超级装备', '极品大礼包', '怒气药水', '获得强化石',
              '获得神强化石', '计费点9', '正版验证', '计费点11', '获得宝石', '开启剧情', '开启剧情', '开启剧情', '开启剧情']
    p = struct.pack('>hh', len(titles), 0)
    for t in titles:
        p += utf(t) + utf('10086') + utf('TEST') + struct.pack('>hh', 1, 2) + b'\0'
    return p


def midi():
    notes = b''.join(b'\x00\x90' + bytes([n]) + b'\x40\x60\x80' + bytes([n]) + b'\x00' for n in (60, 64, 67, 72))
    track = notes + b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


def main():
    logo = 'logo.png;更多精彩游戏;http://localhost/games'.encode('utf-8')
    write(RES + '/logo.fs', fs_container(logo))
    write(RES + '/info.fs', fs_container('关于&秦时明月 动作角色扮演游戏|版本 1.0.0|占位数据版'.encode('utf-8')))
    write(RES + '/sms.fs', fs_container(sms_table()))
    write(TEST_RES + '/tampered.fs', fs_container(logo, swap=False))
    images()
    animations()
    # font.dat with no glyphs: the game falls back to the phone's font
    write(RES + '/font.dat', s16(0) + u8(12, 12) + s16(18) + u8(6, 12) + s16(9) + s32(0))
    write(RES + '/items.dat', s16(0))
    write(RES + '/missionItems.dat', s16(0))
    write(RES + '/m.mission', s16(0))
    write(RES + '/story.effort', s16(0))
    archive('music', [('main.mid', midi())])
    archive('scene', [('start.dat', s16(0))])


if __name__ == '__main__':
    main()
