package convert;

import java.util.ArrayList;

public final class ConverterRegistry {

    public final ArrayList converters;

    /**
     * Every variant builds the same empty list, so the argument has no other effect.
     */
    public ConverterRegistry(int variant) {
        switch (variant) {
            case 1:
                converters = new ArrayList<>();
                return;
            default:
                converters = new ArrayList<>();
                return;
        }
    }

    /**
     * Collects the target classes of registered entries whose source accepts {@code srcClass}
     * and whose target is assignable to {@code tgtClass}. If {@code srcClass} is already
     * assignable to {@code tgtClass}, only {@code tgtClass} is returned.
     */
    public synchronized ArrayList findConvertibles(Class srcClass, Class tgtClass) {
        ArrayList list = new ArrayList();
        // When srcClass is already assignable to tgtClass, the registry is not consulted.
        if (tgtClass.isAssignableFrom(srcClass)) {
            list.add(tgtClass);
            return list;
        }
        ArrayList entries = this.converters;
        int size = entries.size();
        int i = 0;
        while (i < size) {
            Object next = entries.get(i);
            i++;
            // Every entry must be a ConverterEntry, or this cast throws ClassCastException.
            ConverterEntry converter = (ConverterEntry) next;
            // The entry's source must be a supertype of srcClass and its target a subtype of
            // tgtClass. A repeated target is listed once, in order of first registration.
            if (converter.source.isAssignableFrom(srcClass) && tgtClass.isAssignableFrom(converter.target)
                    && !list.contains(converter.target)) {
                list.add(converter.target);
            }
        }
        return list;
    }
}
