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
    609: (48, 48, (250, 200, 60, 110)),   # the hero's burst of rage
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
    attack box (rect A) in front of it up, down, left and right (for fighters; attack='body': every part hits with its
    whole box, for shots and traps), 8-11 the box lifted by two pixels;
    every part has its body box (rect B). Row r < 4 and r >= 12 show part r % 4, rows 4-7 the attacks (the part with
    the attack box for the middle one of three frames: a swing hits once), rows 8-11 walk (parts r - 8 and r
    alternating)."""
    box = lambda x, y, bw, bh: s16(x, y, x + bw, y + bh)     # a part's rects are left, top, right, bottom
    out = s16(1) + s16(0, 0, w, h)
    parts = b''
    for r in range(12):
        parts += box(-w // 2, -h, w, h)                       # drawn area
        box_a = attack == 'body' or attack and 4 <= r < 8
        parts += boolean(box_a)
        if box_a and attack == 'body':
            parts += box(-w // 2, -h, w, h)
        elif box_a:
            parts += box(*[(-8, -h - 16, 16, 18), (-8, -4, 16, 18), (-w // 2 - 14, -h, 16, h), (w // 2 - 2, -h, 16, h)][r - 4])
        parts += boolean(True) + box(-w // 2, -h, w, h)      # body
        parts += s16(1) + s16(0) + s8(0) + s16(-w // 2, -h - (2 if r >= 8 else 0))  # one piece: rect 0 at the anchor
    out += s16(12) + parts
    out += s16(rows)
    for r in range(rows):
        cells = [(r - 8, 3), (r, 3)] if 8 <= r < 12 else [(r - 4, 1), (r, 1), (r - 4, 1)] if 4 <= r < 8 else [(r % 4, 3)]
        out += utf('') + s16(len(cells)) + b''.join(s8(t) + s16(c) for c, t in cells)
    return out


ROWS = 24
# animation id -> (sheet, image id)
ANIMS = {}
for a in (1, 21, 26, 153, 165, 166, 167, 198, 205, 206, 207, 208, 209, 210, 215, 237, 239, 240, 246):
    ANIMS[a] = ('fx', 600)
HERO, NPC, MONSTER, CHEST, SHOT, TRAP, THING = 300, 301, 302, 303, 304, 305, 306
ANIMS.update({HERO: ('hero', 601), NPC: ('npc', 602), MONSTER: ('monster', 603), CHEST: ('chest', 604),
              SHOT: ('shot', 605), TRAP: ('trap', 606), THING: ('thing', 608)})
RING = 307
ANIMS[RING] = ('ring', 609)


def animations():
    sheets = {'fx': sheet(16, 16, ROWS), 'hero': sheet(16, 24, 12, True), 'npc': sheet(16, 24, 12),
              'monster': sheet(16, 24, 12, True), 'chest': sheet(16, 16, 12), 'shot': sheet(8, 8, 12, 'body'),
              'trap': sheet(16, 16, 12, 'body'), 'thing': sheet(16, 16, 12), 'ring': sheet(48, 48, 12, 'body')}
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


def monster_role(anim, hostile, exp=0, gold=0, kind=8, drops=(), triggers=b'', flags=(), boss=False):
    """A person or monster (Monster.load): type 1, its sprite sets (walk, stand, attack, chase, death), no roaming
    bounds, its rewards (exp, gold), its stats kind (Monster.applyStats), whether it fights, its drops
    (item, count, chance %), its triggers and its stat overrides (key, value)."""
    sets = fighter_sets(anim, 2)
    out = s16(1) + utf('') + sets[1] + sets[2] + sets[4] + sets[5] + sets[7] + s16(0, 0, 0, 0)
    out += s16(exp) + u8(100) + s16(gold) + u8(0) + s16(0) + s8(kind, 0)
    out += boolean(False) + boolean(boss) + boolean(False) + boolean(hostile) + boolean(False) + boolean(False)
    out += s16(len(drops)) + b''.join(s16(*d) for d in drops)
    out += (triggers or s16(0)) + s16(len(flags)) + b''.join(s16(*f) for f in flags)
    return out


def skill_roles():
    """The hero's special-attack projectiles that GameScreen loads: 45-47 the shot (MP) flying ahead of him, 22-24 the
    burst of full rage around him for a second (hitting for his attack every frame)."""
    for n in (45, 46, 47):
        ROLES['role%d.dat' % n] = shot_role(False, 100)
    for n in (22, 23, 24):
        ROLES['role%d.dat' % n] = shot_role(False, 100, following=True, life=1000, anim=RING)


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


# ---------------------------------------------------------------- the placeholder world's people, quests, shops and fights
def npc_and_quest_data():
    """People and what they say, give and sell; the chest; quests and story cards."""
    # the elder's talk script (slot 0) and a chest (role101.dat) on the first map
    SCENES['scene1.dat'] += [cmd(22, utf(ELDER) + s8(0) + utf('talk100.dat')),
                             cmd(32, utf('role101.dat') + utf(str(px(16))) + utf(str(px(8))) + utf('chest101a.dat')
                                 + utf('chest101b.dat') + utf('宝箱'))]
    # TreasureBox.load: type 8, the closed set (state 2, a yellow box), the open set (state 7, a brown box)
    face = [[d] for d in range(4)]
    ROLES['role101.dat'] = s16(8) + frames(CHEST, face) + frames(THING, face)
    # a peddler (role102.dat): once, a gift of what the menu, upgrade, inlay and shop need, and the upgrade quest (3,
    # the code's: while it runs every upgrade succeeds); then his shop
    ROLES['role102.dat'] = monster_role(NPC, False)
    SCENES['scene1.dat'] += [cmd(3, utf('role102.dat') + utf(PEDDLER) + s8(1)),
                             cmd(5, utf(PEDDLER) + s16(px(5), px(16)) + boolean(False)),
                             cmd(22, utf(PEDDLER) + s8(0) + utf('talk102.dat'))]
    gift = lambda item, n=1, level=0: cmd(30, boolean(True) + s16(item) + s8(n) + s8(level))
    SCENES['talk102.dat'] = assemble([
        unless(expr(var('货郎赠礼'), 0, num(0)), 'shop'),
        say(PEDDLER, '少侠初来乍到，这些东西送你防身，缺什么再来我这儿买。'),
        gift(1, 1, 1), gift(2, 1, 1), gift(85, 1, 1), gift(96, 2), gift(98), cmd(25, s16(3)),
        cmd(43, boolean(True) + s16(10, 20)), cmd(43, boolean(True) + s16(8, 3000)),
        cmd(16, utf('货郎赠礼') + s32(1)),
        'shop',
        cmd(50, s16(12) + s16(0, 3, 4, 1, 2, 85, 87, 89, 91, 93, 96, 98)),
    ])
    thanked = lambda n: nested(expr(var('老者谢礼'), 0, num(n)))
    SCENES['talk100.dat'] = assemble([
        # the wolves are gone (quest 1 done): report (quest 6), once
        unless(expr(nested(expr(flag(1), 0, num(1))), 6, thanked(0)), 'greet'),
        say(ELDER, '好！好！三只野狼都除掉了，村里总算太平了。这点心意你收下。'),
        cmd(16, utf('回禀老者') + s32(1)),
        end(),
        'greet',
        # the jade, found while quest 5 runs (given with the thanks): hand it in
        unless(expr(nested(expr(var('玉佩'), 5, num(1))), 6, thanked(1)), 'talk'),
        say(ELDER, '这正是老朽的玉佩！多谢少侠。'),
        cmd(30, boolean(False) + s16(60) + s8(1) + s8(0)),
        cmd(16, utf('交还玉佩') + s32(1)),
        end(),
        'talk',
        say(ELDER, '少侠请留步。老朽在这陵墓入口住了大半辈子，近来村东的郊外野狼成群，伤了不少村民。'
                   '$少侠若是不嫌弃，老朽有几句话要交代。'),
        cmd(28, utf('老者选择') + s8(3) + utf('讨教') + utf('买卖') + utf('告辞')),
        unless(expr(var('老者选择'), 0, num(0)), 'shop'),
        unless(expr(var('老者赠剑'), 0, num(0)), 'later'),
        cmd(30, boolean(True) + s16(15) + s8(1) + s8(1)),
        cmd(16, utf('老者赠剑') + s32(1)),
        cmd(25, s16(1)),
        cmd(25, s16(2)),
        cmd(45, utf('老者：这把铁剑你拿去防身。往东出了村就是郊外，小心野狼。') + boolean(False)),
        end(),
        'later',
        say(ELDER, '野狼就在村东的郊外，少侠多加小心。'),
        end(),
        'shop',
        unless(expr(var('老者选择'), 0, num(1)), 'bye'),
        cmd(50, s16(5) + s16(0, 3, 4, 2, 1)),
        end(),
        'bye',
        say(ELDER, '一路小心。'),
    ])
    # the chest: closed, it gives the jade and opens (宝箱状态 1, TreasureBox.onSpawn); open, it is empty
    SCENES['chest101a.dat'] = [cmd(30, boolean(True) + s16(60) + s8(1) + s8(0)), cmd(17, utf('玉佩') + s32(1)),
                               cmd(16, utf('宝箱状态') + s32(1))]
    SCENES['chest101b.dat'] = [cmd(45, utf('宝箱里空空如也。') + boolean(False))]
    # quests (/m.mission): 1 kill, 2 move-to, 3 upgrade (kill-counter kind on the upgrade counters), 4 combined (own
    # item + equipment level), 5 find item, then talk, 6 talk
    MISSIONS.extend([
        s16(1) + slot(1, True, '驱逐野狼', '村东郊外的野狼伤了不少村民，除掉三只野狼。') + s16(1) + utf('野狼') + s16(3),
        s16(3) + slot(2, False, '前往郊外', '老者说野狼在村东的郊外出没，从村东的小路出去就是。') + s16(2),
        s16(1) + slot(3, False, '强化装备', '货郎说：用精铁把兵器和衣甲各强化一次，头一回包你成功。') + s16(2)
        + utf('武器强化') + s16(1) + utf('防具强化') + s16(1),
        s16(4) + slot(4, False, '行前准备', '老者叮嘱：出门在外，要备好三瓶金疮药，穿戴好兵器和衣甲。') + s16(2)
        + s16(5) + slot(41, False, '', '') + s32(0, 3) + s8(0)
        + s16(6) + slot(42, False, '', '') + s8(1),
        s16(0) + slot(5, False, '寻回玉佩', '老者年轻时把一块玉佩藏在村里的宝箱中，找到它，交还老者。',
                      s16(2) + slot(51, False, '', '') + utf(ELDER) + utf('交还玉佩')) + s16(60, 1),
        s16(2) + slot(6, False, '回禀老者', '野狼已除，回去告诉老者。') + utf(ELDER) + utf('回禀老者'),
    ])
    over = lambda text, *more: [cmd(45, utf(text) + boolean(False))] + list(more) + [cmd(23)]
    SCENES['m1over.dat'] = over('三只野狼都除掉了，回去告诉老者吧。', cmd(17, utf('驱狼') + s32(1)), cmd(66),
                                cmd(25, s16(6)))
    SCENES['m2over.dat'] = over('这里就是咸阳郊外，野狼常在此出没。')
    SCENES['m3over.dat'] = over('强化得法，货郎又送你十块精铁。', cmd(43, boolean(True) + s16(10, 10)))
    SCENES['m6over.dat'] = over('老者送你二百两银子和两颗回气丹。', cmd(43, boolean(True) + s16(8, 200)),
                                cmd(30, boolean(True) + s16(3) + s8(2) + s8(0)), cmd(16, utf('老者谢礼') + s32(1)),
                                cmd(25, s16(4)), cmd(25, s16(5)))
    SCENES['m4over.dat'] = over('行装齐备，老者送你一颗大还丹。', cmd(30, boolean(True) + s16(4) + s8(1) + s8(0)))
    SCENES['m5over.dat'] = over('玉佩物归原主，你的修为也精进了。', cmd(35, s16(1)))
    # story cards (/story.effort): the cards tab shows 7 slots of 3 cards (0-17) and a card per slot (18-24);
    # card 0 turns when the wolves are driven off (m1over.dat, cmd 66): attack +10% and a level-2 bronze sword
    STORY.append(s8(0) + utf('驱狼') + utf('为村民除掉了郊外的野狼。') + struct.pack('>H', 2)
                 + u8(0) + s8(0) + struct.pack('>H', 10) + u8(1) + s16(1, 1, 2) + utf('驱狼') + struct.pack('>H', 1)
                 + s32(0))
    for n in '剑心 问道 初心 侠骨 仁心 勇毅 明志 守诺 寻踪 探秘 破阵 斩妖 除魔 济世 归隐 悟道 传承'.split():
        STORY.append(s8(0) + utf(n) + utf('尚未开启的剧情。') + struct.pack('>H', 0) + utf(n) + struct.pack('>H', 1)
                     + s32(0))
    for s, n in enumerate('初出茅庐 行侠仗义 名动一方 威震江湖 一代宗师 天下无双 秦时明月'.split()):
        need = range(18, 24) if s == 6 else range(3 * s, 3 * s + 3)
        STORY.append(s8(1) + utf(n) + utf('集齐本组的剧情卡。') + struct.pack('>H', 0) + s16(len(need), *need))


PEDDLER = '货郎'


def slot(i, main, title, text, nxt=b''):
    """SaveSlot.readSlot: the next task (type + its slot, or -1), three skipped shorts, id, main, title, text, a skipped
    UTF, int and short."""
    return (nxt or s16(-1)) + s16(0, 0, 0, i) + boolean(main) + utf(title) + utf(text) + utf('') + s32(0) + s16(0)


def assemble(items):
    """A story script from commands and label names; unless() takes its target from the label's command index."""
    labels, n = {}, 0
    for it in items:
        if isinstance(it, str):
            labels[it] = n
        else:
            n += 1
    return [it(labels) if callable(it) else it for it in items if not isinstance(it, str)]


def unless(condition, label):
    """Cmd 12: go to the label unless the condition holds."""
    return lambda labels: cmd(12, condition + s16(labels[label]))


def expr(left, op, right):
    """ConditionExpr: operand, operator (0 == 1 != 2 < 3 <= 4 > 5 >= 6 && 7 ||), operand."""
    return left + s16(op) + right


def num(n):
    return s16(0) + s32(n)


def var(name):
    return s16(1) + utf(name)


def nested(e):
    return s16(2) + e


def flag(quest):
    return s16(3) + s16(quest)


def end():
    return cmd(75)


def say(speaker, text, speed=2):
    """Cmd 8: the speaker, the text as UTF-16 units, no colour ranges, chars per frame, hold frames, no auto paging."""
    return cmd(8, utf(speaker) + s16(len(text)) + b''.join(struct.pack('>H', ord(c)) for c in text) + s16(0)
               + s8(speed, 0) + boolean(False))


def fight_data():
    """Monsters, their drops and triggers, traps. On the second map three wolves (野狼, role201.dat) roam and a row of
    spikes (role210.dat) guards the path; its east exit leads to the wolves' den (scene3.dat): two more wolves, and a
    battle (cmd 64) with the wolf king (狼王, role202.dat, a boss) that holds the den's script until he is dead; then
    the pack flees (a boss's death clears the map), a message shows and the way back opens. Each wolf killed adds 1 to
    the variable 野狼 by its death script (script slot 1, wolfdead.dat), for the quests."""
    # triggers (ScriptReader): conditions 2 HP below %, 9 every n s, 10 idle; actions 0 run at the hero, 1 wait (ms),
    # 6 an attack or skill (SceneEventPacket: sprite set, on-hit effect, knock back, damage bonus %, pause s),
    # 24 shoot roles (RoleLoader: role - 1, dx, dy)
    trigger = lambda conds, acts: u8(len(conds)) + b''.join(conds) + u8(len(acts)) + b''.join(acts)
    idle, hurt, every = u8(10), u8(2) + s16(50) + boolean(False), lambda first, period: u8(9) + u8(first, period)
    chase, wait = u8(0), lambda ms: u8(1) + s32(ms)
    # a strike: the attack rows (their middle frame has the attack box) or, to cast, the standing ones; the damage
    # bonus also scales the shots it is followed by
    strike = lambda action, bonus, push=False, rows=4: (u8(6) + frames(MONSTER, [[rows + d] for d in range(4)], None,
                                                                       action) + s8(0) + boolean(push) + s16(bonus) + u8(0))
    attack = lambda bonus: trigger([idle], [chase, chase, chase, chase, strike(4, bonus), wait(500)])
    pounce = trigger([idle, hurt, every(2, 5)], [strike(5, 20, True), wait(900)])  # hurt: leaps, knocks the hero back
    howl = trigger([idle, every(3, 6)], [strike(5, 50, rows=0), u8(24) + s8(1) + s16(202, 0, 0), wait(900)])
    # drops (DropEntry: item, count, chance; the roll is 0..100, so 101 is sure): a coin and a 金疮药, sometimes a gem
    wolf_drops = ((80, 1, 101), (0, 1, 101), (81, 1, 20))
    ROLES['role201.dat'] = monster_role(MONSTER, True, gold=15, kind=5, drops=wolf_drops,
                                        triggers=s16(2) + pounce + attack(-40))
    ROLES['role202.dat'] = monster_role(MONSTER, True, gold=100, kind=7, boss=True,
                                        drops=((80, 1, 101), (81, 1, 101), (96, 1, 101), (4, 1, 50)),
                                        triggers=s16(2) + howl + attack(-30))
    # the king's howl (role203.dat): a hostile shot that flies at the hero and bursts on him, shaking him for 0.6 s
    ROLES['role203.dat'] = shot_role(True, 60, life=3000, effect=s8(2) + s16(2, 600) + s8(100))
    # spikes (MovingEntity): every 2 s they spring for a moment and hurt whoever stands on them for 10% of max HP
    ROLES['role210.dat'] = s16(9) + utf('地刺') + frames(TRAP, [[d] for d in range(4)], None, 0) + s32(2000) + s8(10)
    wolves = [('%s%d' % (WOLF, i), c, r) for i, (c, r) in enumerate([(11, 4), (14, 9), (10, 12), (12, 5), (12, 13)], 1)]
    SCENES['scene2.dat'] += [cmd(63, utf('210') + s8(3) + s16(px(8), px(7), px(8), px(8), px(8), px(9))),
                             fight_exit('exit23.dat', [(18, r) for r in (7, 8, 9)])] + wolf_pack(wolves[:3])
    SCENES['wolfdead.dat'] = [cmd(17, utf(WOLF) + s32(1)), cmd(23)]   # 23: the quests look at the count at once
    tilemap('scene3.dat', 20, 20, ring(20, 20, []) + [(c, r) for c in (9, 10) for r in (4, 5, 14, 15)],
            [(c, 9) for c in range(1, 6)])
    SCENES['scene3.dat'] = wolf_pack(wolves[3:]) + [cmd(64, utf('role202.dat') + s8(1) + s16(px(15), px(9))),
                                                    cmd(45, utf('狼王倒下了，狼群四散而逃！') + boolean(False)),
                                                    fight_exit('exit32.dat', [(1, r) for r in (8, 9, 10)])]
    SCENES['exit23.dat'] = [cmd(11, utf('scene3.dat')), cmd(5, utf(HERO_NAME) + s16(px(3), px(9)) + boolean(False))]
    SCENES['exit32.dat'] = [cmd(11, utf('scene2.dat')), cmd(5, utf(HERO_NAME) + s16(px(16), px(8)) + boolean(False))]


WOLF = '野狼'


def wolf_pack(wolves):
    """Cmd 3, 5 and 22: each wolf (level 0) made, put at its cell (where it comes back 60 s after its death) and given
    its death script."""
    out = []
    for name, c, r in wolves:
        out += [cmd(3, utf('role201.dat') + utf(name) + s8(0)), cmd(5, utf(name) + s16(px(c), px(r)) + boolean(False)),
                cmd(22, utf(name) + s8(1) + utf('wolfdead.dat'))]
    return out


def fight_exit(name, cells):
    """Cmd 21: the tile script run when the hero steps on one of the cells."""
    return cmd(21, utf(name) + s8(len(cells)) + b''.join(s16(px(c), px(r)) for c, r in cells))


def shot_role(hostile, damage, following=False, life=1500, effect=s8(0), anim=SHOT):
    """A MovingUnit: type 7; hostile, homing, following the hero (put on him and staying there), centred on the
    screen, aimed at the hero; its damage (% of the hero's attack for his shots), its life (ms), its on-hit effect
    (ActionReader; a hostile shot bursts on the hero for the effect's time), the flying set (id 1; 6 px a frame along
    its direction unless it follows) and the burst (id 7)."""
    face = [[d] for d in range(4)]
    fly = s8(0, 1) + boolean(not following) + (b'' if following else s8(0, 6))
    fly += b''.join(u8(1) + s16(anim, d) for d in range(4))
    return (s16(7) + boolean(hostile) + boolean(False) + boolean(following) + boolean(False) + boolean(hostile)
            + s16(damage) + struct.pack('>H', life) + effect + fly + frames(THING, face, None, 7))


def item_data():
    """The item table, skills."""
    # kind (ItemRegistry.createItem) -> category: 0 potion 0, 1 weapon 1 (upgradable), 2 armour 2 (upgradable),
    # 3/4/5 the other three equipment slots 3/4/5, 7 quest item 7, 8 gem 8, 9 used when bought 9 (the half-price cards)
    for i, kind, name, extra, level, price, quality, comps in [
        (0, 0, '金疮药', '普通的伤药', 0, 50, 0, [eff(0, 100)]),
        (3, 0, '回气丹', '恢复内力的丹药', 0, 60, 0, [eff(2, 50)]),
        (4, 0, '大还丹', '疗伤圣药', 0, 200, 1, [eff(1, 0)]),
        (30, 0, '九花玉露丸', '补满内力的灵药', 0, 200, 1, [eff(3, 0)]),
        (49, 0, '小还丹', '疗伤的丹药', 0, 120, 0, [eff(0, 300)]),
        (83, 0, '聚气丹', '恢复内力的丹药', 0, 150, 0, [eff(2, 150)]),
        (36, 0, '清心丹', '解除中毒等不良状态', 0, 80, 0, [eff(11)]),
        (38, 0, '力量丹', '永久增加攻击力', 0, 800, 2, [eff(6, 2)]),
        (39, 0, '生命丹', '永久增加生命上限', 0, 800, 2, [eff(4, 20)]),
        (82, 0, '怒气药水', '怒气全满，一段时间内不受伤害', 0, 0, 2, [eff(20)]),
        (1, 1, '青铜剑', '青铜铸的剑', 1, 100, 0, [stages('weapon', 8, 100)]),
        (15, 1, '铁剑', '百炼精铁所铸', 1, 300, 0, [stages('weapon', 14, 300)]),
        (85, 1, '精钢剑', '精钢打造的利剑', 5, 1200, 1, [stages('weapon', 24, 1200, 1)]),
        (86, 1, '玄铁剑', '重剑无锋', 10, 3000, 2, [stages('weapon', 40, 3000, 2)]),
        (14, 1, '轩辕剑', '上古神剑', 1, 5000, 3, [stages('weapon', 60, 5000, 3)]),
        (2, 2, '布衣', '粗布衣裳', 1, 80, 0, [stages('armour', 5, 80)]),
        (87, 2, '皮甲', '兽皮制成的护甲', 5, 1000, 1, [stages('armour', 14, 1000, 1)]),
        (88, 2, '锁子甲', '铁环相扣的铠甲', 10, 2500, 2, [stages('armour', 24, 2500, 2)]),
        (21, 2, '龙鳞甲', '以龙鳞织成的宝甲', 1, 5000, 3, [stages('armour', 40, 5000, 3)]),
        (89, 3, '玉戒指', '温润的玉戒指', 3, 600, 0, [eff(4, 60)]),
        (90, 3, '金项链', '黄金打造的项链', 8, 1500, 1, [eff(4, 150), eff(8, 3)]),
        (32, 3, '龙纹玉', '大礼包中的宝玉', 1, 2000, 2, [eff(4, 200), eff(8, 5)]),
        (91, 4, '护腕', '皮制护腕', 3, 600, 0, [eff(7, 4)]),
        (92, 4, '铁护腕', '精铁护腕', 8, 1500, 1, [eff(7, 10), eff(10, 3)]),
        (34, 4, '麒麟护腕', '大礼包中的护腕', 1, 2000, 2, [eff(7, 15), eff(10, 5)]),
        (93, 5, '布鞋', '轻便的布鞋', 3, 600, 0, [eff(9, 3)]),
        (94, 5, '快靴', '步履如飞', 8, 1500, 1, [eff(9, 6), eff(10, 3)]),
        (35, 5, '踏云靴', '大礼包中的靴子', 1, 2000, 2, [eff(9, 10), eff(10, 6)]),
        (60, 7, '玉佩', '一块刻着字的玉佩，似乎是信物', 0, 0, 0, []),
        (96, 8, '红宝石', '镶嵌后增加攻击力', 0, 500, 1, [eff(6, 10)]),
        (98, 8, '蓝宝石', '镶嵌后增加防御力', 0, 500, 1, [eff(7, 8)]),
        (100, 8, '绿宝石', '镶嵌后增加生命上限', 0, 500, 1, [eff(4, 50)]),
        (102, 8, '黄宝石', '镶嵌后增加暴击率', 0, 500, 1, [eff(8, 3)]),
        (104, 8, '紫宝石', '镶嵌后增加闪避', 0, 500, 1, [eff(10, 3)]),
        (33, 9, '药品半价卡', '购买后药品半价', 0, 1000, 1, [eff(14, 'card33.dat')]),
        (40, 9, '武器半价卡', '购买后武器半价', 0, 2000, 1, [eff(14, 'card40.dat')]),
        (41, 9, '装备半价卡', '购买后防具和饰品半价', 0, 2000, 1, [eff(14, 'card41.dat')]),
        (80, 0, '金钱', '掉落的金钱', 0, 0, 0, []),
        (81, 0, '宝石', '掉落的宝石', 0, 0, 0, []),
    ]:
        ITEMS[i] = s16(kind) + item_record(i, name, extra, level, price, quality, comps)
    SCENES['card33.dat'] = [cmd(16, utf('药品半价卡') + s32(1))]
    SCENES['card40.dat'] = [cmd(16, utf('武器半价卡') + s32(1))]
    SCENES['card41.dat'] = [cmd(16, utf('装备半价卡') + s32(1))]
    # getMissionItem must find a table (unknown ids map to its first item)
    MISSION_ITEMS[60] = ITEMS[60]
    # skills: basic and advanced (GameObjectDef kind 0, SaveState) learnt for rank x 500 gold, one column per quality;
    # special ones (kind 1, EntityTemplate, passive) for skill points and 1000 gold
    for group, rows in ((0, [('基础剑法', '挥剑更快更狠', 1, 0, req(0)), ('剑法二重', '剑法精进', 2, 0, req(4, 3)),
                             ('剑法三重', '剑法大成', 3, 0, req(4, 6)),
                             ('御雷真经', '引雷之术', 1, 1, req(0)), ('御雷真经二重', '雷法精进', 2, 1, req(1, 1)),
                             ('铁布衫', '皮糙肉厚', 1, 2, req(0)), ('铁布衫二重', '刀枪不入', 2, 2, req(4, 5))]),
                        (1, [('横扫千军', '一剑横扫身前的敌人', 2, 3, req(4, 2)), ('破军', '横扫的进阶', 4, 3, req(1, 2)),
                             ('流星剑', '剑气如流星', 3, 4, req(4, 5)), ('天外飞仙', '剑神之技', 6, 5, req(2))])):
        for name, desc, rank, quality, need in rows:
            SKILLS[group].append(u8(0) + utf(name) + utf(desc) + u8(rank, quality) + need + u8(0) + s16(0, 0)
                                 + s8(-1) + boolean(False) + boolean(False) + boolean(False) + s8(0) + u8(0)
                                 + u8(1, 0))
    for name, desc, rank, quality, part in [('狂怒', '被动：攻击力增加10', 1, 0, u8(9) + s16(10)),
                                            ('金刚', '被动：防御力增加10', 1, 1, u8(7) + s16(10)),
                                            ('回春', '被动：不断恢复生命', 2, 2, u8(2) + s16(5))]:
        SKILLS[2].append(u8(1) + utf(name) + utf(desc) + req(0) + u8(rank, quality) + u8(1) + part)


def eff(kind, value=None):
    """One StatEffect (StatEffect.readEffect): int amount for 0-10 and 13, UTF script name for 14, nothing else."""
    if kind == 14:
        return s16(kind) + utf(value)
    return s16(kind) + (s32(value) if value is not None else b'')


def stages(kind, base, price, quality=0):
    """ComboAction (effect 15): nine upgrade stages. Stage i costs i stones (TriggerSet kind), sets the item's price
    and quality (value, extra); a weapon gains attack (6), an armour defence (7) and max HP (4)."""
    out = s16(15) + s8(9)
    for i in range(9):
        q = 3 if quality == 3 else min(2, quality + i // 3)
        if kind == 'weapon':
            acts = [eff(6, base + i * (base // 4 + 3))] + ([eff(8, i)] if i >= 3 else [])
        else:
            acts = [eff(7, base + i * (base // 4 + 2))] + ([eff(4, 20 * i)] if i >= 1 else [])
        out += s8(i) + struct.pack('>H', price + price * i // 2) + s8(q) + s8(len(acts)) + b''.join(acts)
    return out


def item_record(i, name, extra, level, price, quality, comps):
    """Item.readFrom: its icon is the 16-px cell i of image 8 (16 cells a row)."""
    return (s16(i) + utf(name) + utf(extra) + u8(level) + struct.pack('>H', price) + u8(quality) + s16(len(comps))
            + b''.join(comps) + boolean(True) + s16(8, i % 16 * 16, i // 16 * 16, 16, 16))


def req(kind, value=None):
    """SkillRequirement: 0 none, 1 another skill (index in all skills), 2 story, 4 level."""
    return u8(kind) + (b'' if value is None else s16(value) if kind == 1 else s8(value))


def mall_and_save_data():
    """What the SMS mall and saving need. Two cells on the west edge of the first map that run a story script: two
    rows south of the hero's start a save point (cmd 54: saves to slot 0, "储存完毕"); two rows north of it a shrine
    that asks for the story payment 13 (cmd 61, 开启剧情): paid, "短代成功" is 1 and it says so; unpaid, it stays 0."""
    tile = lambda name, c, r: cmd(21, utf(name) + s8(1) + s16(px(c), px(r)))
    SCENES['scene1.dat'] += [tile('savepoint.dat', 1, 14), tile('shrine.dat', 1, 10)]
    SCENES['savepoint.dat'] = [cmd(54)]
    paid = s16(1) + utf('短代成功') + s16(0) + s16(0) + s32(1)        # 短代成功 == 1
    SCENES['shrine.dat'] = [cmd(61, s8(13)), cmd(12, paid + s16(3)),
                            cmd(45, utf('古老的石碑发出光芒，新的剧情开启了。') + boolean(False))]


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
