package com.google.android.gms.internal.f;

/**
 * A payload of a nearby transfer.
 */
final class w {
}
