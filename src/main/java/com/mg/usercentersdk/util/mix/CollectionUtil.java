package com.mg.usercentersdk.util.mix;

import java.util.ArrayList;

public class CollectionUtil {

    public interface Func<T, R> {
        R apply(T t);
    }

    /**
     * The items for which the filter answers true, in their order.
     */
    public static <T> ArrayList<T> subArrayList(ArrayList<T> list, Func<T, Boolean> filter) {
        ArrayList<T> result = new ArrayList<T>();
        for (T item : list) {
            if (filter.apply(item))
                result.add(item);
        }
        return result;
    }
}
