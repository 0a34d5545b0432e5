// Stand-in for the androidlinq library (br.com.zbra, not served by any registry): only the members this app calls.
package br.com.zbra.androidlinq;

/** The elements of a stream that share one key (made by Stream.groupBy). */
public class Grouping<TKey, T> extends Stream<T> {

    private final TKey key;

    Grouping(TKey key, Iterable<T> elements) {
        super(elements);
        this.key = key;
    }

    public TKey getKey() {
        return key;
    }
}
