package com.google.android.gms.internal.g;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The cache of one settings URI: a maps keys to values, b is the generation that a lookup compares
 * before it stores, and c is set when the URI reported a change.
 */
final class h {
    final HashMap<String, String> a = new HashMap<>();
    Object b = new Object();
    final AtomicBoolean c = new AtomicBoolean();
}
