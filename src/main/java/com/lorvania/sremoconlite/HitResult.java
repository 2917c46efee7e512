package com.lorvania.sremoconlite;

import android.view.View;

/**
 * What a touch point hit in a panel: the kind of item (1 the hot remote, 2 a remote in the list,
 * 4 a key button in a grid or list, 6 the edit button), its index in its container, an extra value
 * (0 at every hit test) and the view that was hit.
 */
public class HitResult {
    public int kind;
    public int index;
    public int extra;
    public View view;

    public HitResult(int kind, int index, int extra, View view) {
        this.kind = kind;
        this.index = index;
        this.extra = extra;
        this.view = view;
    }
}
