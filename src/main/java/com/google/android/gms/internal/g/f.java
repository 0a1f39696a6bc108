package com.google.android.gms.internal.g;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Marks its holder's cache as stale when the observed URI changes; the next lookup empties it.
 */
final class f extends ContentObserver {
    private final h holder;

    f(Handler handler, h holder) {
        super(handler);
        this.holder = holder;
    }

    @Override
    public void onChange(boolean selfChange) {
        this.holder.c.set(true);
    }
}
