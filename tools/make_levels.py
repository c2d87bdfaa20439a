#!/usr/bin/env python3
"""Writes every binary in src/main/resources/res/ from levels/stages.txt (run from the repo root).

Level data: map.pak, spit.pak, event.pak (stages 0..16), m0/s0/e0.pak (bonus stages), 0.mpd.
Art: obj.png + o<type>.dat/c4.dat, loading.png + loading.dat, floor/wall/portraits and the other
placeholder PNGs (plain one-colour shapes). Sound: silent MIDI and WAV files.
"""
import os, struct, zlib

RES = 'src/main/resources/res/'
TYPES = {'mike': 0, 'guard': 1, 'key': 2, 'door': 3, 'bomb': 4, 'exit': 5, 'jin': 20, 'ellen': 21}
OPS = {'say': 0, 'play': 1, 'win': 2, 'lose': 3, 'next': 4, 'note': 5, 'tip': 6}


# ---------------------------------------------------------------- levels
def parse(path):
    """Returns {('stage'|'bonus', index): stage} with stage = {rows, objs: [[type, gx, gy, param, script]], scripts}."""
    stages, st, cur = {}, None, None
    for raw in open(path, encoding='utf-8'):
        line = raw.strip()
        if not line or line.startswith(';'):
            continue
        word, _, rest = line.partition(' ')
        if word in ('stage', 'bonus'):
            st = {'rows': [], 'objs': [], 'scripts': []}
            stages[(word, int(rest.split()[0]))] = st
        elif all(c == '#' or c == '.' or c.isupper() for c in line):
            st['rows'].append(line)
        elif word == 'script':
            cur = []
            st['scripts'].append(cur)
        elif word in TYPES:
            a = rest.split()
            cell = a.pop(0) if a and a[0].isupper() else 'M'
            gx, gy = find(st['rows'], cell)
            cur = []
            st['objs'].append([TYPES[word], gx, gy, int(a[0]) if a else 0, cur])
        elif word in OPS:
            arg, text = 0, rest
            if word == 'say':
                who, _, text = rest.partition(' ')
                arg = TYPES[who]
            cur.append((OPS[word], arg, text if word in ('say', 'note', 'tip') else ''))
        else:
            raise SystemExit('bad line: ' + line)
    return stages


def find(rows, c):
    for gy, row in enumerate(rows):
        if c in row:
            return row.index(c), gy
    raise SystemExit('no cell ' + c)


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def script(cmds):
    return bytes([len(cmds)]) + b''.join(bytes([op, arg]) + utf(t) for op, arg, t in cmds)


def map_entry(st):
    rows = st['rows']
    w, h = max(map(len, rows)), len(rows)
    return bytes([w, h]) + bytes(1 if x >= len(r) or r[x] == '#' else 0 for r in rows for x in range(w))


def spit_entry(st):
    objs = [[0] + list(find(st['rows'], 'M'))] + [o[:3] for o in st['objs']]
    return bytes([len(objs)]) + b''.join(bytes(o) for o in objs)


def event_entry(st):
    return (bytes([len(st['scripts'])]) + b''.join(script(s) for s in st['scripts'])
            + bytes([len(st['objs'])]) + b''.join(bytes([o[3]]) + script(o[4]) for o in st['objs']))


def pak(entries):
    offs, pos = [], 0
    for e in entries:
        offs.append(pos)
        pos += len(e)
    return bytes([len(entries)]) + b''.join(struct.pack('>i', o) for o in offs) + b''.join(entries)


# ---------------------------------------------------------------- images
def png(name, w, h, f):
    """f(x, y) -> (r, g, b) or (r, g, b, a) or None (transparent)."""
    raw = b''
    for y in range(h):
        raw += b'\0' + b''.join(bytes((tuple(c) + (255,))[:4] if c else (0, 0, 0, 0))
                                for c in (f(x, y) for x in range(w)))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    write(name, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
          + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def write(name, data):
    with open(RES + name, 'wb') as fh:
        fh.write(data)


def solid(c):
    return lambda x, y: c


def diamond(w, h, c):
    return lambda x, y: c if abs(x + .5 - w / 2) / (w / 2) + abs(y + .5 - h / 2) / (h / 2) <= 1 else None


def ellipse(w, h, c):
    return lambda x, y: c if ((x + .5 - w / 2) / (w / 2)) ** 2 + ((y + .5 - h / 2) / (h / 2)) ** 2 <= 1 else None


def person(w, h, c):
    """A head (circle) on a body (rounded rect): a readable figure in one colour."""
    r = w // 2 - 2
    return lambda x, y: c if (x - w / 2 + .5) ** 2 + (y - r - .5) ** 2 <= r * r or (y >= 2 * r and 1 <= x < w - 1) else None


def arrow(s, d, c):
    """Triangle in an s x s box pointing d: 0 left, 1 down, 2 up, 3 right."""
    def f(x, y):
        u, v = [(x, y), (s - 1 - y, x), (y, x), (s - 1 - x, y)][d]
        return c if abs(v - (s - 1) / 2) <= u / 2 else None
    return f


def row(*parts):
    """Joins (width, f) images side by side into one f."""
    def f(x, y):
        for w, g in parts:
            if x < w:
                return g(x, y)
            x -= w
    return f


DIGITS = ['111101101101111', '010110010010111', '111001111100111', '111001111001111', '101101111001001',
          '111100111001111', '111100111101111', '111001001001001', '111101111101111', '111101111001111',
          '001001010100100']


def nums(x, y):
    g, x, y = DIGITS[x // 8], x % 8 - 1, y // 2
    return (255, 255, 255) if 0 <= x < 6 and y < 5 and g[y * 3 + x // 2] == '1' else None


def wall(x, y):
    top = abs(x + .5 - 16) / 16 + abs(y + .5 - 8) / 8 <= 1
    gap = max(0, 8 - (y + .5), (y + .5) - 24)
    if top:
        return (175, 160, 135)
    if gap <= 8 * (1 - abs(x + .5 - 16) / 16):
        return (120, 105, 85) if x < 16 else (85, 75, 60)


# Sprite frames in obj.png: name -> (w, h, f). o<type>.dat uses frame 'o<type>'.
FRAMES = [('o0', 16, 28, person(16, 28, (40, 80, 230))), ('o1', 16, 28, person(16, 28, (40, 170, 40))),
          ('o2', 10, 10, ellipse(10, 10, (250, 220, 0))), ('o3', 24, 32, solid((130, 80, 30))),
          ('o5', 24, 12, diamond(24, 12, (0, 220, 230))), ('o20', 16, 30, person(16, 30, (140, 40, 180))),
          ('o21', 16, 28, person(16, 28, (250, 120, 190))),
          ('t0', 10, 10, ellipse(10, 10, (220, 30, 30))), ('t1', 10, 10, ellipse(10, 10, (255, 140, 0)))] + [
          ('b%d' % i, w, h, ellipse(w, h, (255, 120 + 30 * i, 0))) for i, (w, h) in
          enumerate([(16, 12), (24, 18), (32, 24), (40, 30)])]


def dat(rects, anims):
    return (bytes([len(rects)]) + b''.join(struct.pack('>4h', *r) for r in rects) + bytes([len(anims)])
            + b''.join(bytes([len(a)] + [v for step in a for v in step]) for a in anims))


def art():
    x, rect = 0, {}
    for name, w, h, f in FRAMES:
        rect[name] = (x, 32 - h, w, h)
        x += w
    png('obj.png', x, 32, row(*[(w, lambda px, py, f=f, h=h: f(px, py - 32 + h) if py >= 32 - h else None)
                                for _, w, h, f in FRAMES]))
    for t in (0, 1, 2, 3, 5, 20, 21):
        write('o%d.dat' % t, dat([rect['o%d' % t]], [[(0, 1)]]))
    write('c4.dat', dat([rect[n] for n in ('t0', 't1', 'b0', 'b1', 'b2', 'b3')],
                        [[(0, 4), (1, 4)], [(2, 2), (3, 2), (4, 2), (5, 2)]]))
    run = (255, 255, 255)
    png('loading.png', 32, 24, row((16, person(16, 24, run)), (16, lambda px, py: run if py >= 10 and 4 <= px < 12 or
                                                                  (px - 7.5) ** 2 + (py - 4.5) ** 2 <= 16 else None)))
    write('loading.dat', dat([(0, 0, 16, 24), (16, 0, 16, 24)], [[(0, 3), (1, 3)]]))
    write('0.mpd', utf('obj') + bytes([3]) + b''.join(utf(k) + utf('/res/%s.png' % k) for k in ('floor', 'wall', 'obj'))
          + bytes([4]) + b''.join(bytes([t]) + utf('/res/p%d.png' % t) for t in (0, 1, 20, 21)))
    for t, c in ((0, (40, 80, 230)), (1, (40, 170, 40)), (20, (140, 40, 180)), (21, (250, 120, 190))):
        png('p%d.png' % t, 40, 40, row((40, lambda px, py, c=c: person(24, 36, c)(px - 8, py - 4) if 8 <= px < 32
                                        and py >= 4 else (30, 30, 30))))
    png('floor.png', 32, 16, diamond(32, 16, (100, 125, 100)))
    png('wall.png', 32, 32, wall)
    png('bg.png', 40, 40, solid((10, 20, 70)))
    for i, c in enumerate(((200, 40, 40), (40, 40, 200))):
        png('logo%d.png' % i, 120, 60, ellipse(120, 60, c))
    png('loading0.png', 40, 16, lambda px, py: (90, 60, 30) if py else (140, 100, 50))
    png('loading1.png', 32, 40, lambda px, py: (160, 110, 60) if py < 16 or 14 <= px < 18 else None)
    png('coverb.png', 240, 320, lambda px, py: (20, 30, 90) if py < 200 else (10, 10, 40))
    png('nums.png', 88, 11, nums)
    png('shadow.png', 20, 8, ellipse(20, 8, (0, 0, 0, 110)))
    png('tip.png', 9, 9, arrow(9, 1, (255, 230, 0)))
    png('jiantou.png', 36, 9, row(*[(9, arrow(9, d, (255, 255, 255))) for d in range(4)]))
    png('button.png', 40, 20, row((20, ellipse(20, 20, (60, 180, 60))), (20, ellipse(20, 20, (200, 60, 60)))))
    png('b.png', 16, 16, person(16, 16, (40, 80, 230)))
    png('key.png', 16, 16, ellipse(16, 16, (250, 220, 0)))
    png('bar.png', 8, 8, solid((200, 170, 60)))
    png('chooseLevelArrow.png', 16, 16, lambda px, py: arrow(16, 2, (255, 255, 255))(px, py * 2 % 16) if py < 8
        else arrow(16, 1, (255, 255, 255))(px, (py - 8) * 2))
    png('chooseLevelFinger.png', 24, 16, row((12, lambda px, py: arrow(12, 3, (255, 200, 150))(px, py - 2) if 2 <= py < 14
                                              else None),
                                             (12, lambda px, py: arrow(12, 0, (255, 200, 150))(px, py - 2) if 2 <= py < 14
                                              else None)))
    png('chooseLevelBar.png', 200, 18, solid((40, 60, 140)))
    for i in range(4):
        png('moreGame%d.png' % i, 160, 120, solid((60 * i, 120, 200 - 40 * i)))
    png('moreGame_arrow.png', 32, 16, row((16, arrow(16, 0, (255, 255, 255))), (16, arrow(16, 3, (255, 255, 255)))))
    for i in range(5):
        png('show%d.png' % i, 200, 150, solid((40 * i + 40, 60, 160 - 20 * i)))


def sounds():
    track = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x60\xff\x2f\x00'
    midi = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track
    for n in ('title', 'win', 'tip', 'lose', 'open', 'alarm'):
        write(n + '.mid', midi)
    pcm = b'\x80' * 800
    wav = (b'RIFF' + struct.pack('<I', 36 + len(pcm)) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
           + b'data' + struct.pack('<I', len(pcm)) + pcm)
    for n in ('kill', 'bomb', 'knock'):
        write(n + '.wav', wav)


def main():
    os.makedirs(RES, exist_ok=True)
    stages = parse('levels/stages.txt')
    for kind, files, n in (('stage', ('map', 'spit', 'event'), 17), ('bonus', ('m0', 's0', 'e0'), 2)):
        sts = [stages[(kind, i)] for i in range(n)]
        for name, fn in zip(files, (map_entry, spit_entry, event_entry)):
            write(name + '.pak', pak([fn(s) for s in sts]))
    art()
    sounds()


if __name__ == '__main__':
    main()
