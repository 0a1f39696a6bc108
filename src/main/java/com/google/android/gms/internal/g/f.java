package com.google.android.gms.internal.g;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Marks its holder's cache as stale when the observed URI changes; the next lookup empties it.
 */
final class f extends ContentObserver {
    private final h a;

    f(Handler handler, h holder) {
        super(handler);
        this.a = holder;
    }

    @Override
    public void onChange(boolean selfChange) {
        this.a.c.set(true);
    }
}
