// Stand-in for the androidlinq library (br.com.zbra, not served by any registry): only the members this app calls.
package br.com.zbra.androidlinq;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import br.com.zbra.androidlinq.delegate.Predicate;
import br.com.zbra.androidlinq.delegate.Selector;

/**
 * A sequence of elements with the query operations this app uses, evaluated eagerly on a copy
 * taken when the stream is made. toList() returns a new ArrayList.
 */
public class Stream<T> {

    final ArrayList<T> items = new ArrayList<T>();

    /**
     * Copies the source at once, while the real library's streams are lazy and read their source
     * only when iterated.
     */
    Stream(Iterable<T> source) {
        if (source != null) {
            for (T item : source) {
                items.add(item);
            }
        }
    }

    /** The elements for which the predicate is true. */
    public Stream<T> where(Predicate<T> predicate) {
        ArrayList<T> result = new ArrayList<T>();
        for (T item : items) {
            if (predicate.apply(item)) {
                result.add(item);
            }
        }
        return new Stream<T>(result);
    }

    /** The elements grouped by key, groups in order of their first element. */
    public <TKey> Stream<Grouping<TKey, T>> groupBy(Selector<T, TKey> keySelector) {
        Map<TKey, ArrayList<T>> groups = new LinkedHashMap<TKey, ArrayList<T>>();
        for (T item : items) {
            TKey key = keySelector.select(item);
            ArrayList<T> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<T>();
                groups.put(key, group);
            }
            group.add(item);
        }
        ArrayList<Grouping<TKey, T>> result = new ArrayList<Grouping<TKey, T>>();
        for (Map.Entry<TKey, ArrayList<T>> entry : groups.entrySet()) {
            result.add(new Grouping<TKey, T>(entry.getKey(), entry.getValue()));
        }
        return new Stream<Grouping<TKey, T>>(result);
    }

    /** The first element for which the predicate is true, or null. */
    public T firstOrNull(Predicate<T> predicate) {
        for (T item : items) {
            if (predicate.apply(item)) {
                return item;
            }
        }
        return null;
    }

    public int count() {
        return items.size();
    }

    public List<T> toList() {
        return new ArrayList<T>(items);
    }
}
