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


def png(w, h, rgba, tiles=None):
    """A flat-colour RGBA PNG, or a row of 16-px tiles of the given colours."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    row = b'\0' + (bytes(rgba) * w if tiles is None else b''.join(bytes(c) * 16 for c in tiles))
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
TILESET = 700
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
    # the map tileset: grass, wall, path
    tileset = [(70, 140, 60, 255), (110, 100, 90, 255), (180, 160, 110, 255)]
    entries.append(('tiles.png', png(48, 16, None, tileset)))
    index = s16(len(table) + 1) + index[2:] + s16(TILESET) + utf('tiles.png') + utf('')
    write(RES + '/images.dat', index)
    archive('image', entries + [('logo.png', png(120, 60, (200, 40, 40, 255)))])


# ---------------------------------------------------------------- animations
def sheet(w, h, rows, attack=False):
    """An animation sheet: one rect of the sheet's image; parts 0-3 a box anchored at its feet, 4-7 the same with the
    attack box (rect A) in front of it up, down, left and right (for fighters), 8-11 the box lifted by two pixels;
    every part has its body box (rect B). Row r < 4 and r >= 12 show part r % 4, rows 4-7 the attacks, rows 8-11 walk
    (parts r - 8 and r alternating)."""
    out = s16(1) + s16(0, 0, w, h)
    parts = b''
    for r in range(12):
        parts += s16(-w // 2, -h, w, h)                       # drawn area
        box_a = attack and 4 <= r < 8
        parts += boolean(box_a)
        if box_a:
            parts += s16(*[(-8, -h - 16, 16, 18), (-8, -4, 16, 18), (-w // 2 - 14, -h, 16, h), (w // 2 - 2, -h, 16, h)][r - 4])
        parts += boolean(True) + s16(-w // 2, -h, w, h)      # body
        parts += s16(1) + s16(0) + s8(0) + s16(-w // 2, -h - (2 if r >= 8 else 0))  # one piece: rect 0 at the anchor
    out += s16(12) + parts
    out += s16(rows)
    for r in range(rows):
        cells = [(r - 8, r)] if 8 <= r < 12 else [(r if r < 8 else r % 4,)]
        out += utf('') + s16(len(cells[0])) + b''.join(s8(3) + s16(c) for c in cells[0])
    return out


ROWS = 24
# animation id -> (sheet, image id)
ANIMS = {}
for a in (1, 21, 26, 153, 165, 166, 167, 198, 205, 206, 207, 208, 209, 210, 215, 237, 239, 240, 246):
    ANIMS[a] = ('fx', 600)
HERO, NPC, MONSTER, CHEST, SHOT, TRAP, THING = 300, 301, 302, 303, 304, 305, 306
ANIMS.update({HERO: ('hero', 601), NPC: ('npc', 602), MONSTER: ('monster', 603), CHEST: ('chest', 604),
              SHOT: ('shot', 605), TRAP: ('trap', 606), THING: ('thing', 608)})


def animations():
    sheets = {'fx': sheet(16, 16, ROWS), 'hero': sheet(16, 24, 12, True), 'npc': sheet(16, 24, 12),
              'monster': sheet(16, 24, 12, True), 'chest': sheet(16, 16, 12), 'shot': sheet(8, 8, 12),
              'trap': sheet(16, 16, 12), 'thing': sheet(16, 16, 12)}
    index = s16(len(ANIMS))
    for a in sorted(ANIMS):
        name, image = ANIMS[a]
        index += s16(a) + utf(name) + s8(1) + s16(image) + boolean(False)
    write(RES + '/anis.dat', index)
    archive('ani', sorted(sheets.items()))


# ---------------------------------------------------------------- roles (/role.idx + /role.pkg)
def frames(anim, rows, speed=None, action=0):
    """A sprite set (Behavior type 0, MapData): its action id, its step per frame, and per direction (up, down, left,
    right) the (animation, row) of each frame."""
    out = s8(0, action) + boolean(speed is not None) + (s8(speed, speed) if speed is not None else b'')
    for d in range(4):
        out += u8(len(rows[d])) + b''.join(s16(anim, r) for r in rows[d])
    return out


def fighter_sets(anim, speed):
    """The sets of a walking, fighting role: 1 walk, 2 stand, 3 hurt, 4 attack, 5 knocked back, 7 death."""
    face = [[d] for d in range(4)]
    hit = [[4 + d] for d in range(4)]
    walk = [[8 + d] for d in range(4)]
    return {1: frames(anim, walk, speed, 1), 2: frames(anim, face, None, 2), 3: frames(anim, face, None, 3),
            4: frames(anim, hit, None, 4), 5: frames(anim, face, None, 5), 7: frames(anim, face, None, 7)}


ROLES = {}


def hero_role():
    sets = fighter_sets(HERO, 4)
    ROLES['role0.dat'] = s16(0) + utf('文清槐') + u8(len(sets)) + b''.join(sets[k] for k in sorted(sets))


def monster_role(anim, hostile, exp=0, gold=0, kind=8, drops=(), triggers=b'', flags=()):
    """A person or monster (Monster.load): type 1, its sprite sets (walk, stand, attack, chase, death), no roaming
    bounds, its rewards (exp, gold), its stats kind (Monster.applyStats), whether it fights, its drops
    (item, count, chance %), its triggers and its stat overrides (key, value)."""
    sets = fighter_sets(anim, 2)
    out = s16(1) + utf('') + sets[1] + sets[2] + sets[4] + sets[5] + sets[7] + s16(0, 0, 0, 0)
    out += s16(exp) + u8(100) + s16(gold) + u8(0) + s16(0) + s8(kind, 0)
    out += boolean(False) + boolean(False) + boolean(False) + boolean(hostile) + boolean(False) + boolean(False)
    out += s16(len(drops)) + b''.join(s16(*d) for d in drops)
    out += (triggers or s16(0)) + s16(len(flags)) + b''.join(s16(*f) for f in flags)
    return out


def skill_roles():
    """The hero's special-attack projectiles that GameScreen loads (roles 22-24 and 45-47)."""
    face = [[d] for d in range(4)]
    for n in (22, 23, 24, 45, 46, 47):
        ROLES['role%d.dat' % n] = (s16(7) + boolean(True) + boolean(n >= 45) + boolean(False) + boolean(False)
                                   + boolean(True) + s16(100) + struct.pack('>H', 1500) + s8(0)
                                   + frames(SHOT, face, 6, 1) + frames(SHOT, face, None, 7))


# ---------------------------------------------------------------- maps (/map.idx + /map.pkg) and story scripts
GRASS, WALL, PATH = 0, 1, 2
MAPS = {}
SCENES = {}


def cmd(kind, payload=b''):
    return s16(1 + len(payload)) + s8(kind) + payload


def script(*cmds):
    return s16(len(cmds)) + b''.join(cmds)


def tilemap(name, cols, rows, walls, paths=()):
    """A map: a 16-px tileset layer (walls drawn as walls), an empty overlay layer, no spawned sprites, and the
    blocked cells of its collision grid."""
    walls, paths = set(walls), set(paths)
    out = utf(name) + u8(16, cols, rows) + s16(TILESET)
    for c in range(cols):
        for r in range(rows):
            out += u8(WALL if (c, r) in walls else PATH if (c, r) in paths else GRASS, 0, 0)
    out += s16(TILESET) + u8(255, 255, 0) * (cols * rows) + s16(0)
    out += s16(len(walls)) + b''.join(u8(c, r, 1) for c, r in sorted(walls))
    MAPS[name] = out


def ring(cols, rows, openings):
    return [(c, r) for c in range(cols) for r in range(rows)
            if (c in (0, cols - 1) or r in (0, rows - 1)) and (c, r) not in openings]


def px(cell):
    return cell * 16 + 8


HERO_NAME = '文清槐'
ELDER = '老者'


def world():
    """Two maps joined by an exit on the east side of the first. A new game (start.dat) makes the hero, loads the
    first map and puts the hero on it; each exit loads the other map and puts the hero beside its way back."""
    east = [(29, r) for r in (10, 11, 12)]
    tilemap('scene1.dat', 30, 24, ring(30, 24, east) + [(c, r) for c in (8, 9, 10) for r in (6, 7, 8)],
            [(c, 11) for c in range(20, 30)])
    west = [(1, r) for r in (7, 8, 9)]               # the game never lets anyone into column 0 or row 0
    tilemap('scene2.dat', 20, 16, ring(20, 16, []), [(c, 8) for c in range(1, 8)])
    place = lambda x, y: cmd(5, utf(HERO_NAME) + s16(x, y) + boolean(False))
    exits = lambda name, cells: cmd(21, utf(name) + s8(len(cells)) + b''.join(s16(px(c), px(r)) for c, r in cells))
    SCENES['start.dat'] = [cmd(2, utf(HERO_NAME)), cmd(11, utf('scene1.dat')), place(px(5), px(12))]
    ROLES['role100.dat'] = monster_role(NPC, False)
    SCENES['scene1.dat'] = [exits('exit12.dat', east), cmd(3, utf('role100.dat') + utf(ELDER) + s8(1)),
                            cmd(5, utf(ELDER) + s16(px(12), px(14)) + boolean(False))]
    SCENES['scene2.dat'] = [exits('exit21.dat', west)]
    SCENES['exit12.dat'] = [cmd(11, utf('scene2.dat')), place(px(3), px(8))]
    SCENES['exit21.dat'] = [cmd(11, utf('scene1.dat')), place(px(27), px(11))]


# ---------------------------------------------------------------- tables
ITEMS = {}           # type id -> s16 kind + Item.readFrom payload: /items.dat in id order
MISSION_ITEMS = {}   # the same for /missionItems.dat
MISSIONS = []        # s16 type + SaveSlot.readSlot payload: /m.mission
STORY = []           # one story card each: /story.effort
SKILLS = ([], [], [])  # GameObjectDef payloads of the basic, advanced and special skills: /skill.dat


def tables():
    for name, table in (('items.dat', ITEMS), ('missionItems.dat', MISSION_ITEMS)):
        write(RES + '/' + name, s16(len(table)) + b''.join(table[i] for i in sorted(table)))
    write(RES + '/m.mission', s16(len(MISSIONS)) + b''.join(MISSIONS))
    write(RES + '/story.effort', s16(len(STORY)) + b''.join(STORY))
    write(RES + '/skill.dat', b''.join(u8(len(g)) + b''.join(g) for g in SKILLS))


# ---------------------------------------------------------------- the jobs' own data
def npc_and_quest_data():
    """People and what they say, give and sell; the chest; quests and story cards."""


def fight_data():
    """Monsters, their drops and triggers, traps."""


def item_data():
    """The item table, skills."""


def mall_and_save_data():
    """What the SMS mall and saving need."""


# ----------------------------------------------------------------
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
    archive('music', [('main.mid', midi())])
    hero_role()
    skill_roles()
    world()
    item_data()
    npc_and_quest_data()
    fight_data()
    mall_and_save_data()
    tables()
    archive('role', sorted(ROLES.items()))
    archive('map', sorted(MAPS.items()))
    archive('scene', sorted((k, script(*v)) for k, v in SCENES.items()))


if __name__ == '__main__':
    main()
