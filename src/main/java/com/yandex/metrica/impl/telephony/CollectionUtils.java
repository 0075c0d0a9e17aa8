/*
 * Offers one shared, stateless instance with two helpers: a size that falls back to a given
 * default for a null collection, and a new mutable empty ArrayList on each call, which callers may
 * add to freely.
 */
package com.yandex.metrica.impl.telephony;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CollectionUtils {
    public static final CollectionUtils INSTANCE = new CollectionUtils();

    private CollectionUtils() {}

    /** The collection's size, or defaultSize when there is no collection. */
    public int sizeOrDefault(Collection<?> collection, int defaultSize) {
        return collection == null ? defaultSize : collection.size();
    }

    public <T> List<T> emptyList() {
        return new ArrayList<T>();
    }
}
