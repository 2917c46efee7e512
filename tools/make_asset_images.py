#!/usr/bin/env python3
"""Make the placeholder pictures of the app's assets: src/main/assets/fgimage/ (device pictures
offered when a remocon is made, RemoconCreateDialog) and src/main/assets/bgimage/ (remocon
backgrounds, BgImageDialog). Plain shapes with a word, drawn with tools/make_drawables.py's
canvas; nothing fetched. The output is deterministic.

Usage (from anywhere):  python3 tools/make_asset_images.py
"""
import os
import sys

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from make_drawables import ROOT, hsv, make  # noqa: E402

ASSETS = os.path.join(ROOT, "src", "main", "assets")

# fgimage: one device picture each (name, fill hue, word)
FOREGROUND = [
    ("tv", 0.62, "TV"), ("settop", 0.55, "SET-TOP"), ("aircon", 0.50, "AIRCON"),
    ("fan", 0.40, "FAN"), ("lamp", 0.13, "LAMP"), ("audio", 0.80, "AUDIO"),
]
# bgimage: plain backgrounds (name, colour)
BACKGROUND = [
    ("bg_black", (24, 26, 30, 255)), ("bg_grey", (92, 96, 104, 255)),
    ("bg_blue", hsv(0.60, 0.55, 0.40)), ("bg_wood", hsv(0.08, 0.55, 0.45)),
]


def write(folder, name, canvas):
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, name + ".png"), "wb") as fh:
        fh.write(canvas.png())


def main():
    fg = os.path.join(ASSETS, "fgimage")
    bg = os.path.join(ASSETS, "bgimage")
    for name, hue, word in FOREGROUND:
        write(fg, name, make(120, 120, hsv(hue, 0.60, 0.55), word))
    for name, colour in BACKGROUND:
        write(bg, name, make(120, 200, colour, None, shape="fill", bg=colour))
    print("%d + %d pictures in src/main/assets/fgimage, bgimage" % (len(FOREGROUND), len(BACKGROUND)))


if __name__ == "__main__":
    sys.exit(main())
