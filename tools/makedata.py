#!/usr/bin/env python3
"""Writes the game's placeholder data files into src/main/resources (and the test copies into src/test/resources).

Run from the project's root: python3 tools/makedata.py
The files are committed as they are; this script only writes them again. The layouts are those the game's readers expect.
"""
import hashlib
import os
import struct

RES = 'src/main/resources'
TEST_RES = 'src/test/resources'
K1, K2 = 0x76F74372, 0x1244FD19


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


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


def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def sms_table():
    titles = ['双倍经验', '双倍金钱', '连升五级', '获得金币', '超级装备', '极品大礼包', '怒气药水', '获得强化石',
              '获得神强化石', '计费点9', '正版验证', '计费点11', '获得宝石', '开启剧情', '开启剧情', '开启剧情', '开启剧情']
    p = struct.pack('>hh', len(titles), 0)
    for t in titles:
        p += utf(t) + utf('10086') + utf('TEST') + struct.pack('>hh', 1, 2) + b'\0'
    return p


def main():
    logo = 'logo.png;更多精彩游戏;http://localhost/games'.encode('utf-8')
    write(RES + '/logo.fs', fs_container(logo))
    write(RES + '/info.fs', fs_container('关于&秦时明月 动作角色扮演游戏|版本 1.0.0|占位数据版'.encode('utf-8')))
    write(RES + '/sms.fs', fs_container(sms_table()))
    write(TEST_RES + '/tampered.fs', fs_container(logo, swap=False))


if __name__ == '__main__':
    main()
