#!/usr/bin/env python3
"""Make the placeholder drawables of the app: one PNG per R.drawable.NAME used in the sources.

Every picture is a plain placeholder: one solid shape (a filled rounded rectangle or a circle)
on a transparent or solid background, with a short word on buttons that have no text of their
own. Pure Python (zlib + struct, a built-in 5x7 bitmap font); no outside images, nothing fetched.
The output is deterministic.

Usage (from anywhere):  python3 tools/make_drawables.py
It reads the names from src/ (every "R.drawable.NAME"), writes src/main/res/drawable-nodpi/NAME.png
and removes any other file from that folder.
"""
import colorsys
import os
import re
import struct
import sys
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, "src")
OUT = os.path.join(ROOT, "src", "main", "res", "drawable-nodpi")

# ---------------------------------------------------------------------------------------------
# 5x7 bitmap font ('#' = ink). Upper case only; lower case is drawn as upper case.
FONT = {
    "A": [".###.", "#...#", "#...#", "#####", "#...#", "#...#", "#...#"],
    "B": ["####.", "#...#", "#...#", "####.", "#...#", "#...#", "####."],
    "C": [".###.", "#...#", "#....", "#....", "#....", "#...#", ".###."],
    "D": ["####.", "#...#", "#...#", "#...#", "#...#", "#...#", "####."],
    "E": ["#####", "#....", "#....", "####.", "#....", "#....", "#####"],
    "F": ["#####", "#....", "#....", "####.", "#....", "#....", "#...."],
    "G": [".###.", "#...#", "#....", "#.###", "#...#", "#...#", ".####"],
    "H": ["#...#", "#...#", "#...#", "#####", "#...#", "#...#", "#...#"],
    "I": [".###.", "..#..", "..#..", "..#..", "..#..", "..#..", ".###."],
    "J": ["..###", "...#.", "...#.", "...#.", "...#.", "#..#.", ".##.."],
    "K": ["#...#", "#..#.", "#.#..", "##...", "#.#..", "#..#.", "#...#"],
    "L": ["#....", "#....", "#....", "#....", "#....", "#....", "#####"],
    "M": ["#...#", "##.##", "#.#.#", "#.#.#", "#...#", "#...#", "#...#"],
    "N": ["#...#", "#...#", "##..#", "#.#.#", "#..##", "#...#", "#...#"],
    "O": [".###.", "#...#", "#...#", "#...#", "#...#", "#...#", ".###."],
    "P": ["####.", "#...#", "#...#", "####.", "#....", "#....", "#...."],
    "Q": [".###.", "#...#", "#...#", "#...#", "#.#.#", "#..#.", ".##.#"],
    "R": ["####.", "#...#", "#...#", "####.", "#.#..", "#..#.", "#...#"],
    "S": [".####", "#....", "#....", ".###.", "....#", "....#", "####."],
    "T": ["#####", "..#..", "..#..", "..#..", "..#..", "..#..", "..#.."],
    "U": ["#...#", "#...#", "#...#", "#...#", "#...#", "#...#", ".###."],
    "V": ["#...#", "#...#", "#...#", "#...#", "#...#", ".#.#.", "..#.."],
    "W": ["#...#", "#...#", "#...#", "#.#.#", "#.#.#", "#.#.#", ".#.#."],
    "X": ["#...#", "#...#", ".#.#.", "..#..", ".#.#.", "#...#", "#...#"],
    "Y": ["#...#", "#...#", ".#.#.", "..#..", "..#..", "..#..", "..#.."],
    "Z": ["#####", "....#", "...#.", "..#..", ".#...", "#....", "#####"],
    "0": [".###.", "#...#", "#..##", "#.#.#", "##..#", "#...#", ".###."],
    "1": ["..#..", ".##..", "..#..", "..#..", "..#..", "..#..", ".###."],
    "2": [".###.", "#...#", "....#", "...#.", "..#..", ".#...", "#####"],
    "3": ["#####", "...#.", "..#..", "...#.", "....#", "#...#", ".###."],
    "4": ["...#.", "..##.", ".#.#.", "#..#.", "#####", "...#.", "...#."],
    "5": ["#####", "#....", "####.", "....#", "....#", "#...#", ".###."],
    "6": ["..##.", ".#...", "#....", "####.", "#...#", "#...#", ".###."],
    "7": ["#####", "....#", "...#.", "..#..", ".#...", ".#...", ".#..."],
    "8": [".###.", "#...#", "#...#", ".###.", "#...#", "#...#", ".###."],
    "9": [".###.", "#...#", "#...#", ".####", "....#", "...#.", ".##.."],
    " ": [".....", ".....", ".....", ".....", ".....", ".....", "....."],
    "+": [".....", "..#..", "..#..", "#####", "..#..", "..#..", "....."],
    "-": [".....", ".....", ".....", "#####", ".....", ".....", "....."],
    "%": ["##...", "##..#", "...#.", "..#..", ".#...", "#..##", "...##"],
    "<": ["...#.", "..#..", ".#...", "#....", ".#...", "..#..", "...#."],
    ">": [".#...", "..#..", "...#.", "....#", "...#.", "..#..", ".#..."],
    "/": [".....", "....#", "...#.", "..#..", ".#...", "#....", "....."],
    ".": [".....", ".....", ".....", ".....", ".....", ".##..", ".##.."],
    ":": [".....", ".##..", ".##..", ".....", ".##..", ".##..", "....."],
    "?": [".###.", "#...#", "....#", "...#.", "..#..", ".....", "..#.."],
    "!": ["..#..", "..#..", "..#..", "..#..", "..#..", ".....", "..#.."],
    "'": ["..#..", "..#..", ".....", ".....", ".....", ".....", "....."],
    "\u00b0": [".##..", "#..#.", "#..#.", ".##..", ".....", ".....", "....."],  # degree
    "\u2713": [".....", "....#", "...##", "#.##.", "###..", ".#...", "....."],  # check mark
    "\u00d7": [".....", "#...#", ".#.#.", "..#..", ".#.#.", "#...#", "....."],  # multiply
}
GW, GH = 5, 7


def text_width(line, s):
    n = len(line)
    return (n * (GW + 1) - 1) * s if n else 0


# ---------------------------------------------------------------------------------------------
# Canvas and PNG writer


class Canvas:
    def __init__(self, w, h, bg=(0, 0, 0, 0)):
        self.w, self.h = w, h
        self.px = [list(bg) * w for _ in range(h)]  # rows of RGBA ints

    def blend(self, x, y, rgb, a):
        """Source-over a colour with alpha a (0..1) at pixel x, y."""
        if a <= 0:
            return
        row = self.px[y]
        i = 4 * x
        sa = a * (rgb[3] / 255.0 if len(rgb) > 3 else 1.0)
        da = row[i + 3] / 255.0
        oa = sa + da * (1 - sa)
        if oa <= 0:
            return
        for k in range(3):
            c = (rgb[k] * sa + row[i + k] * da * (1 - sa)) / oa
            row[i + k] = int(round(c))
        row[i + 3] = int(round(oa * 255))

    def round_rect(self, x0, y0, x1, y1, r, rgb):
        """Anti-aliased filled rounded rectangle covering [x0, x1) x [y0, y1)."""
        r = max(0.0, min(r, (x1 - x0) / 2.0, (y1 - y0) / 2.0))
        cache = {}
        for y in range(max(0, int(y0)), min(self.h, int(y1 + 1))):
            py = y + 0.5
            # distance along y outside the straight middle band
            dy = max(y0 + r - py, py - (y1 - r), 0.0)
            key = round(dy, 4)
            if key not in cache:
                cov = []
                for x in range(self.w):
                    px = x + 0.5
                    dx = max(x0 + r - px, px - (x1 - r), 0.0)
                    if r > 0 and dx > 0 and dy > 0:
                        d = (dx * dx + dy * dy) ** 0.5 - r
                    else:
                        d = max(dx - r, dy - r)
                    cov.append(min(1.0, max(0.0, 0.5 - d)))
                cache[key] = cov
            cov = cache[key]
            for x in range(self.w):
                if cov[x] > 0:
                    self.blend(x, y, rgb, cov[x])

    def circle(self, cx, cy, rad, rgb):
        for y in range(self.h):
            py = y + 0.5
            for x in range(self.w):
                px = x + 0.5
                d = ((px - cx) ** 2 + (py - cy) ** 2) ** 0.5 - rad
                a = min(1.0, max(0.0, 0.5 - d))
                if a > 0:
                    self.blend(x, y, rgb, a)

    def text(self, lines, s, cx, cy, rgb):
        """Draw lines of text centred on (cx, cy) with integer scale s."""
        gap = max(1, s) * 3
        total_h = len(lines) * GH * s + (len(lines) - 1) * gap
        y = int(round(cy - total_h / 2.0))
        for line in lines:
            x = int(round(cx - text_width(line, s) / 2.0))
            for ch in line:
                glyph = FONT.get(ch.upper(), FONT["?"])
                for gy, grow in enumerate(glyph):
                    for gx, g in enumerate(grow):
                        if g == "#":
                            for yy in range(y + gy * s, y + gy * s + s):
                                for xx in range(x + gx * s, x + gx * s + s):
                                    if 0 <= xx < self.w and 0 <= yy < self.h:
                                        self.blend(xx, yy, rgb, 1.0)
                x += (GW + 1) * s
            y += GH * s + gap

    def png(self):
        raw = b"".join(b"\x00" + bytes(row) for row in self.px)
        def chunk(tag, data):
            c = struct.pack(">I", len(data)) + tag + data
            return c + struct.pack(">I", zlib.crc32(tag + data) & 0xFFFFFFFF)
        ihdr = struct.pack(">IIBBBBB", self.w, self.h, 8, 6, 0, 0, 0)
        return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", ihdr)
                + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


# ---------------------------------------------------------------------------------------------
# Colours


def hsv(h, s, v, a=255):
    r, g, b = colorsys.hsv_to_rgb(h % 1.0, s, v)
    return (int(round(r * 255)), int(round(g * 255)), int(round(b * 255)), a)


def luminance(c):
    def ch(v):
        v /= 255.0
        return v / 12.92 if v <= 0.03928 else ((v + 0.055) / 1.055) ** 2.4
    return 0.2126 * ch(c[0]) + 0.7152 * ch(c[1]) + 0.0722 * ch(c[2])


def contrast(a, b):
    la, lb = luminance(a), luminance(b)
    return (max(la, lb) + 0.05) / (min(la, lb) + 0.05)


WHITE = (255, 255, 255, 255)
INK = (20, 20, 24, 255)


def text_colour(fill):
    return WHITE if contrast(fill, WHITE) >= contrast(fill, INK) else INK


def darker(c, f):
    return (int(c[0] * f), int(c[1] * f), int(c[2] * f), c[3])


# ---------------------------------------------------------------------------------------------
# Drawing one picture


def fit_layout(word, w, h):
    """Best (lines, scale) for word inside w x h: one line, or two lines split at a space."""
    options = [[word]] if "\n" not in word else [word.split("\n")]
    if "\n" not in word and " " in word:
        parts = word.split(" ")
        for i in range(1, len(parts)):
            options.append([" ".join(parts[:i]), " ".join(parts[i:])])
    best = None
    for lines in options:
        s = 1
        while True:
            n = s + 1
            tw = max(text_width(l, n) for l in lines)
            th = len(lines) * GH * n + (len(lines) - 1) * n * 3
            if tw > w or th > h:
                break
            s = n
        key = (s, -len(lines))
        if best is None or key > best[0]:
            best = (key, lines, s)
    return best[1], best[2]


def make(w, h, fill, word=None, shape="rrect", bg=(0, 0, 0, 0), radius=None, border=None,
         margin=2, text_rgb=None):
    cv = Canvas(w, h, bg)
    if shape == "fill":
        pass
    elif shape == "circle":
        rad = min(w, h) / 2.0 - margin
        if border:
            cv.circle(w / 2.0, h / 2.0, rad, border)
            rad -= 3
        cv.circle(w / 2.0, h / 2.0, rad, fill)
    else:
        r = radius if radius is not None else min(w, h) * 0.18
        if border:
            cv.round_rect(margin, margin, w - margin, h - margin, r, border)
            cv.round_rect(margin + 3, margin + 3, w - margin - 3, h - margin - 3, max(0, r - 3), fill)
        else:
            cv.round_rect(margin, margin, w - margin, h - margin, r, fill)
    if word:
        inner_w = (w - 2 * margin) * (0.74 if shape == "circle" else 0.84)
        inner_h = (h - 2 * margin) * (0.66 if shape == "circle" else 0.72)
        lines, s = fit_layout(word, inner_w, inner_h)
        base = fill if shape != "fill" else bg
        cv.text(lines, s, w / 2.0, h / 2.0, text_rgb or text_colour(base))
    return cv


# ---------------------------------------------------------------------------------------------
# What each name becomes

# Words on icon buttons that have no text of their own (stem = name without _n/_p/_s/_en).
ICON_WORDS = {
    "aircon_hot01": "HOT 1", "aircon_hot02": "HOT 2",
    "back": "BACK", "btn_exit": "CLOSE", "btn_search": "SEARCH",
    "help_icon": "HELP", "help": "HELP", "hotkeyplus": "HOT +",
    "left_shift": "<", "right_shift": ">", "left_web": "< PREV", "right_web": "NEXT >",
    "menu_edit_add": "ADD", "menu_edit_exit": "EXIT", "menu_edit_hot": "HOT",
    "menu_edit_learn": "LEARN", "menu_edit_trash": "TRASH",
    "menu_hot": "HOT", "menu_macro": "MACRO", "menu_macro_full": "MACRO",
    "menu_mic_off": "MIC OFF", "menu_mic_on": "MIC", "menu": "MENU",
    "menu_reserve": "TIMER", "menu_search": "SEARCH", "menu_tresh": "TRASH",
    "menu_wifi_off": "WIFI OFF", "menu_wifi_on": "WIFI",
    "r1": "R1", "r2": "R2", "r3": "R3", "r4": "R4",
    "save_as": "SAVE AS", "set": "SET", "video": "VIDEO",
    "zoomhome": "ZOOM 1:1", "zoomminus": "ZOOM -", "zoomplus": "ZOOM +",
    # single images
    "btn_down": "DOWN", "btn_up": "UP", "btn_ok": "OK", "btn_yellow": "COLOR",
    "rotation_left": "ROT L", "rotation_right": "ROT R", "trash_del": "DEL",
    "full": "FULL", "unfull": "NORMAL",
}

# Hue of each icon family (normal state); pressed = same hue, much darker.
ICON_HUES = {
    "help": 0.36, "video": 0.78, "btn_exit": 0.0, "btn_search": 0.50, "menu_search": 0.50,
    "back": 0.62, "left": 0.62, "right": 0.62, "set": 0.08, "zoom": 0.70, "hotkeyplus": 0.92,
    "menu_mic": 0.85, "menu_wifi": 0.55, "menu_macro": 0.30, "menu_hot": 0.95,
    "menu_edit": 0.58, "menu_tresh": 0.02, "menu_reserve": 0.12, "menu": 0.60, "r": 0.45,
    "save_as": 0.40, "aircon_hot": 0.05, "rotation": 0.66, "btn_ok": 0.33, "btn_up": 0.58,
    "btn_down": 0.58, "btn_yellow": 0.14, "trash_del": 0.0, "full": 0.75, "unfull": 0.75,
}

MODE_HUES = {"cool": 0.58, "fan": 0.40, "dry": 0.50, "heat": 0.02, "auto": 0.78, "airfresh": 0.30}


def icon_hue(stem):
    best = None
    for k, h in ICON_HUES.items():
        if stem == k or stem.startswith(k + "_") or stem.startswith(k):
            if best is None or len(k) > len(best[0]):
                best = (k, h)
    return best[1] if best else 0.6


def split_state(name):
    """-> (stem, state, english) where state is 'n', 'p', 's' or None."""
    en = False
    n = name
    if n.endswith("_en"):
        en, n = True, n[:-3]
    for suf, st in (("_n", "n"), ("_p", "p"), ("_s", "s"), ("_press", "p")):
        if n.endswith(suf):
            return n[: -len(suf)], st, en
    m = re.match(r"^(.*)_([nps])(_en)?$", name)
    if m:
        return m.group(1), m.group(2), bool(m.group(3))
    return n, None, en


def icon_button(name):
    stem, state, en = split_state(name)
    if stem not in ICON_WORDS:
        return None
    word = ICON_WORDS[stem]
    hue = icon_hue(stem)
    normal = hsv(hue + (0.04 if en else 0.0), 0.62, 0.60)
    # white text while it stays readable (contrast >= 3 for these large bold glyphs)
    ink = WHITE if contrast(normal, WHITE) >= 3.0 else None
    if state == "p":
        fill = darker(hsv(hue + (0.04 if en else 0.0) + 0.02, 0.78, 0.60), 0.45)
        return make(96, 96, fill, word, border=hsv(hue, 0.35, 0.95))
    if state == "s":
        fill = hsv(0.11, 0.85, 0.98)
        return make(96, 96, fill, word, border=hsv(0.08, 0.9, 0.7))
    if stem in ("btn_yellow",):
        return make(96, 96, hsv(0.14, 0.85, 0.98), word, shape="circle")
    return make(96, 96, normal, word, text_rgb=ink)


def key_picture(name):
    """btn_NN / btn_eNN: light rounded rectangles, no text; hue varies by number."""
    m = re.match(r"^btn_(e?)(\d+)$", name)
    e, n = m.group(1) == "e", int(m.group(2))
    hue = (n * 0.0618 + (0.5 if e else 0.0)) % 1.0
    sat = 0.16 + 0.06 * (n % 3)
    fill = hsv(hue, sat, 0.97)
    border = hsv(hue, sat + 0.25, 0.72)
    return make(120, 90, fill, None, radius=(22 if e else 14), border=border)


def aircon(name):
    m = re.match(r"^mode_(\w+?)_(on|off)$", name)
    if m:
        mode, st = m.group(1), m.group(2)
        word = {"airfresh": "FRESH"}.get(mode, mode.upper())
        if st == "on":
            return make(96, 96, hsv(MODE_HUES[mode], 0.80, 0.62), word, border=hsv(MODE_HUES[mode], 0.5, 1.0))
        return make(96, 96, (196, 198, 202, 255), word, text_rgb=(70, 72, 78, 255))
    m = re.match(r"^swing_(\w+)_(on|off)$", name)
    if m:
        word = {"lr": "SWING L-R", "updown": "SWING U-D"}[m.group(1)]
        if m.group(2) == "on":
            return make(96, 96, hsv(0.48, 0.80, 0.55), word, border=hsv(0.48, 0.5, 1.0))
        return make(96, 96, (196, 198, 202, 255), word, text_rgb=(70, 72, 78, 255))
    if name == "fan_auto":
        return make(96, 96, hsv(0.40, 0.75, 0.50), "FAN AUTO")
    m = re.match(r"^fan_(\d+)$", name)
    if m:
        digits = m.group(1)
        lvl = int(digits)
        if len(digits) == 1:   # fan_0..fan_4: five-step table
            return make(96, 96, hsv(0.40, 0.75, 0.62 - lvl * 0.07), "FAN " + str(lvl))
        # fan_01..fan_18: eighteen-step table
        return make(96, 96, hsv(0.45 + lvl * 0.004, 0.70, 0.64 - lvl * 0.018), "FAN " + str(lvl))
    if name == "fan_shape":
        return make(96, 96, hsv(0.70, 0.55, 0.55), "WIND")
    m = re.match(r"^fan_shape_(\d+)$", name)
    if m:
        k = int(m.group(1))
        return make(96, 96, hsv(0.70 + 0.04 * k, 0.60, 0.58 - 0.05 * k), "WIND " + str(k))
    m = re.match(r"^t(\d+)_on$", name)
    if m:
        t = int(m.group(1))
        f = (t - 18) / 12.0
        hue = 0.62 - 0.62 * f          # blue (18) -> red (30)
        return make(96, 96, hsv(hue, 0.85, 0.58), str(t) + "\u00b0")
    m = re.match(r"^humidity_(\d+)$", name)
    if m:
        v = int(m.group(1))
        return make(96, 96, hsv(0.52 + (v - 30) / 400.0, 0.80, 0.62 - (v - 30) / 200.0), str(v) + "%")
    return None


# Backgrounds: plain solid fills.
SOLID = {
    "aircon_bg": ((40, 52, 72, 255), 240, 400),
    "btn_layout_bg": ((28, 30, 34, 255), 240, 400),
    "remocon_list_bg": ((36, 40, 48, 255), 240, 400),
    "aircontitlebg": ((54, 70, 98, 255), 480, 60),
    "remocon_edit_menu_bg": ((44, 48, 56, 255), 480, 60),
    "selection1_bg": ((58, 62, 70, 255), 480, 60),
    "selection2_bg": ((48, 56, 66, 255), 480, 60),
    "scroll_p": ((110, 120, 135, 255), 32, 32),
}

# Plain button backgrounds that carry text of their own (set by the app): no word.
# (normal fill, text colour the app uses -> picked so that it stays readable)
PLAIN = {
    # dialog buttons, black text
    "btn_noselector_n": hsv(0.58, 0.10, 0.93),
    "btn_noselector_p": hsv(0.58, 0.45, 0.78),
    # SearchDialog/GroupMakeDialog buttons, light text (0xEEEEEE)
    "btn_selector_n": hsv(0.60, 0.35, 0.38),
    "btn_selector_p": hsv(0.10, 0.80, 0.45),
    # BitmapCutRemoconActivity, light text on grey 0x646464
    "btn_trans_noselector_n": (255, 255, 255, 56),
    # remote keys drawn by the app: white text (code -1), black text on basic_white_btn
    "button_normal": hsv(0.60, 0.25, 0.30),
    "basic_white_btn": (244, 244, 246, 255),
    "empty_btn": (205, 208, 214, 255),
    "transbtn": (255, 255, 255, 40),
    # masks merged over a key: selected (temp) and empty/disabled
    "temp_mask_btn": (255, 196, 0, 110),
    "empty_disable_mask_btn": (40, 40, 40, 140),
    # named hotkeys and list rows, white text
    "menu_btn_normal": hsv(0.55, 0.55, 0.36),
    "menu_btn_press": hsv(0.55, 0.70, 0.20),
    "menu_btn_press_02": hsv(0.08, 0.80, 0.42),
    "menu_btn_select": hsv(0.10, 0.85, 0.50),
    "menu_trans_n": (70, 78, 92, 220),
    "menu_trans_p": (24, 60, 110, 235),
}

# Pictures: (width, height, fill, word, background)
PICTURES = {
    "icon": (96, 96, hsv(0.58, 0.75, 0.55), "IR", None),
    "s_logo": (96, 96, hsv(0.58, 0.75, 0.50), "S", None),
    "tv": (96, 96, hsv(0.62, 0.50, 0.50), "TV", None),
    "fan": (96, 96, hsv(0.40, 0.60, 0.48), "FAN", None),
    "lamp": (96, 96, hsv(0.13, 0.85, 0.95), "LAMP", None),
    "heater": (96, 96, hsv(0.02, 0.75, 0.60), "HEATER", None),
    "cooler": (96, 96, hsv(0.55, 0.75, 0.55), "COOLER", None),
    "noimage": (96, 96, (150, 152, 158, 255), "NO IMAGE", None),
    "folder": (64, 64, hsv(0.12, 0.75, 0.92), "DIR", None),
    "image": (64, 64, hsv(0.35, 0.55, 0.50), "IMG", None),
    "uponelevel": (64, 64, hsv(0.60, 0.45, 0.50), "UP", None),
    "widget_hot": (96, 96, hsv(0.95, 0.70, 0.55), "HOT", None),
    "widget_macro": (96, 96, hsv(0.30, 0.70, 0.45), "MACRO", None),
    "widget_home": (96, 96, hsv(0.60, 0.70, 0.50), "HOME", None),
    "myremocon_ir": (240, 160, hsv(0.58, 0.60, 0.50), "IR BLASTER", None),
    "myremocon_ir_eng": (240, 160, hsv(0.62, 0.60, 0.50), "IR BLASTER", None),
    "myremocon_usb": (240, 160, hsv(0.30, 0.60, 0.45), "USB", None),
    "myremocon_usb_en": (240, 160, hsv(0.34, 0.60, 0.45), "USB", None),
    "myremoconw_wifi": (240, 160, hsv(0.52, 0.65, 0.48), "WIFI", None),
    "myremoconx2_dongle": (240, 160, hsv(0.78, 0.50, 0.50), "X2 DONGLE", None),
    "intro_dochebi": (400, 240, hsv(0.08, 0.70, 0.55), "DOCHEBI", None),
    "dochebi_item": (400, 120, hsv(0.08, 0.70, 0.58), "DOCHEBI", None),
    "dochebi_item_p": (400, 120, darker(hsv(0.08, 0.80, 0.58), 0.55), "DOCHEBI", None),
    "dochebi_item_en": (400, 120, hsv(0.06, 0.70, 0.58), "DOCHEBI", None),
    "dochebi_item_en_p": (400, 120, darker(hsv(0.06, 0.80, 0.58), 0.55), "DOCHEBI", None),
    "myremocon_item": (400, 120, hsv(0.58, 0.70, 0.55), "MY REMOCON", None),
    "myremocon_item_p": (400, 120, darker(hsv(0.58, 0.80, 0.55), 0.55), "MY REMOCON", None),
    "myremocon_item_en": (400, 120, hsv(0.62, 0.70, 0.55), "MY REMOCON", None),
    "myremocon_item_en_p": (400, 120, darker(hsv(0.62, 0.80, 0.55), 0.55), "MY REMOCON", None),
    "start_logo": (480, 800, hsv(0.58, 0.70, 0.55), "REMOCON", (18, 22, 30, 255)),
    # check boxes: check_p = checked/pressed
    "check_n": (64, 64, (236, 238, 240, 255), None, None),
    "check_p": (64, 64, hsv(0.36, 0.80, 0.50), "\u2713", None),
}


def picture(name):
    if name in PICTURES:
        w, h, fill, word, bg = PICTURES[name]
        if bg:
            return _logo(w, h, fill, word, bg)
        if name == "check_n":
            return make(w, h, fill, None, border=(120, 124, 130, 255), margin=6)
        if name == "check_p":
            return make(w, h, fill, word, border=hsv(0.36, 0.6, 0.9), margin=6)
        return make(w, h, fill, word)
    m = re.match(r"^intorpage(\d)_(kr|en|jp)$", name)
    if m:
        page, lang = int(m.group(1)), m.group(2)
        hue = {"kr": 0.58, "en": 0.40, "jp": 0.95}[lang]
        return _logo(480, 720, hsv(hue + 0.05 * page, 0.55, 0.55),
                     "INTRO %d %s" % (page + 1, lang.upper()), (30, 34, 42, 255))
    if name == "s_logo_sicon":  # notification small icon: white shape, transparent background
        return make(48, 48, WHITE, None, shape="circle", margin=4)
    m = re.match(r"^check_small_([np])(\d)$", name)
    if m:
        st, k = m.group(1), int(m.group(2))
        fill, word = {
            ("n", 1): ((170, 174, 180, 255), "\u2713"),   # has a command, not selected
            ("p", 1): (hsv(0.36, 0.85, 0.55), "\u2713"),  # selected / pressed
            ("n", 2): (hsv(0.0, 0.80, 0.60), "\u00d7"),   # hidden key
            ("n", 3): (hsv(0.58, 0.85, 0.60), "\u2713"),  # visible key with a command
        }[(st, k)]
        return make(32, 32, fill, word, shape="circle", margin=1)
    return None


def _logo(w, h, fill, word, bg):
    """Solid background with one rounded rectangle in the middle holding a word."""
    cv = Canvas(w, h, bg)
    bw, bh = int(w * 0.76), int(min(h * 0.30, w * 0.40))
    x0, y0 = (w - bw) // 2, (h - bh) // 2
    cv.round_rect(x0, y0, x0 + bw, y0 + bh, bh * 0.2, fill)
    lines, s = fit_layout(word, bw * 0.84, bh * 0.66)
    cv.text(lines, s, w / 2.0, h / 2.0, text_colour(fill))
    return cv


def render(name):
    if re.match(r"^btn_e?\d+$", name):
        return key_picture(name)
    if name in SOLID:
        colour, w, h = SOLID[name]
        return make(w, h, colour, None, shape="fill", bg=colour)
    if name in PLAIN:
        fill = PLAIN[name]
        if name in ("temp_mask_btn", "empty_disable_mask_btn"):
            return make(160, 80, fill, None, margin=0, radius=12)
        return make(160, 80, fill, None, radius=14)
    for fn in (aircon, picture, icon_button):
        cv = fn(name)
        if cv is not None:
            return cv
    raise SystemExit("no rule for drawable '%s': add one to tools/make_drawables.py" % name)


def drawable_names():
    names = set()
    pat = re.compile(r"R\.drawable\.([A-Za-z0-9_]+)")
    for d, _, files in os.walk(SRC):
        for f in files:
            if f.endswith(".java"):
                with open(os.path.join(d, f), encoding="utf-8", errors="replace") as fh:
                    names.update(pat.findall(fh.read()))
    return sorted(names)


def main():
    names = drawable_names()
    os.makedirs(OUT, exist_ok=True)
    wanted = set(n + ".png" for n in names)
    for f in sorted(os.listdir(OUT)):
        if f not in wanted:
            os.remove(os.path.join(OUT, f))
    total = 0
    for n in names:
        data = render(n).png()
        path = os.path.join(OUT, n + ".png")
        old = None
        if os.path.exists(path):
            with open(path, "rb") as fh:
                old = fh.read()
        if old != data:
            with open(path, "wb") as fh:
                fh.write(data)
        total += len(data)
    print("%d drawables, %d bytes in %s" % (len(names), total, os.path.relpath(OUT, ROOT)))


if __name__ == "__main__":
    sys.exit(main())
