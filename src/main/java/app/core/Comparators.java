package app.core;

import com.google.common.collect.Ordering;

import java.util.Comparator;
import java.util.SortedSet;

/**
 * Provides static helpers for checking the comparators of sorted
 * collections.
 */
public final class Comparators {

    /**
     * Returns {@code true} if the given iterable is a {@code SortedSet} or a
     * {@code SortedIterable} whose comparator equals the specified comparator.
     * A sorted set without a comparator is treated as using the natural
     * ordering.
     */
    public static boolean hasSameComparator(Comparator<?> comparator, Iterable<?> set) {
        Guards.checkNotNull(comparator);
        Guards.checkNotNull(set);

        Comparator<?> comparator2;
        if (set instanceof SortedSet) {
            comparator2 = comparatorOrNatural((SortedSet<?>) set);
        } else if (set instanceof SortedIterable) {
            SortedIterable<?> sortedIterable = (SortedIterable<?>) set;
            comparator2 = sortedIterable.comparator();
        } else {
            return false;
        }

        return comparator.equals(comparator2);
    }

    /**
     * Returns the comparator of the sorted set, or the natural ordering if the
     * set has none.
     */
    public static <E> Comparator<? super E> comparatorOrNatural(SortedSet<E> sortedSet) {
        Comparator<? super E> result = sortedSet.comparator();
        if (result == null) {
            result = Ordering.natural();
        }
        return result;
    }

}
