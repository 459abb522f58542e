/*
 * Holds an arbitrary object and returns it from Provider.get(). ofCollection wraps an
 * AccessibilityNodeInfo.CollectionInfo built from row and column counts, with hierarchical set to
 * false. The no-argument constructor stores a fresh Object, so each such instance holds a distinct
 * value.
 */
package app.provider;

import android.view.accessibility.AccessibilityNodeInfo;

import java.util.HashMap;

import checks.Preconditions;

import request.Request;

import slots.Slots;

import lookup.Lookup;

import kotlin.Unit;

public final class CollectionHolder implements Provider {

    public final Object value;

    public CollectionHolder(Object v) { value = v; }

    public CollectionHolder() {
        value = new Object();
    }

    public static Lookup wrap(Preconditions n) {
        new Slots(4);
        n.getClass();
        new HashMap<>();
        throw null;
    }

    public static CollectionHolder ofCollection(int count1, int count2, int mode) {
        AccessibilityNodeInfo.CollectionInfo info =
                AccessibilityNodeInfo.CollectionInfo.obtain(count1, count2, false, mode);
        return new CollectionHolder(info);
    }

    /**
     * Dereferences req.payload, so a null payload throws NullPointerException; otherwise it
     * returns Unit.INSTANCE.
     */
    public Unit resolve(Request req) {
        req.payload.getClass();
        req.payload.getClass();
        return Unit.INSTANCE;
    }

    @Override
    public Object get() {
        return value;
    }
}
