package app.core;

import com.google.common.collect.BoundType;

import java.util.Comparator;
import java.util.NavigableSet;

/**
 * A multiset which maintains the ordering of its elements, according to either
 * their natural order or an explicit {@link Comparator}. In all cases, this
 * implementation uses {@link Comparable#compareTo} or {@link
 * Comparator#compare} instead of {@link Object#equals} to determine equality of
 * elements.
 */
public interface SortedMultiset<E>
        extends Multiset<E>, SortedIterable<E> {

    /**
     * Returns the comparator that orders this multiset, or
     * {@link Ordering#natural()} if the natural ordering of the elements is
     * used.
     */
    @Override
    Comparator<? super E> comparator();

    Multisets.Entry<E> firstEntry();

    Multisets.Entry<E> lastEntry();

    Multisets.Entry<E> pollFirstEntry();

    Multisets.Entry<E> pollLastEntry();

    /**
     * {@inheritDoc}
     * <p/>
     * <p>The multiset returned will have an iteration ordering that is the
     * inverse of the ordering provided by {@code comparator()}.
     */
    SortedMultiset<E> descendingMultiset();

    SortedMultiset<E> headMultiset(E upperBound, BoundType boundType);

    SortedMultiset<E> subMultiset(
            E lowerBound,
            BoundType lowerBoundType,
            E upperBound,
            BoundType upperBoundType);

    SortedMultiset<E> tailMultiset(E lowerBound, BoundType boundType);

    /**
     * Returns a {@link NavigableSet} view of the distinct elements in this
     * multiset.
     */
    NavigableSet<E> elementSet();

}
