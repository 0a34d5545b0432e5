// Stand-in for the androidlinq library (br.com.zbra, not served by any registry): only the members this app calls.
package br.com.zbra.androidlinq;

/** Entry point: Linq.stream(collection) gives a Stream over its elements, in iteration order. */
public final class Linq {

    private Linq() {
    }

    public static <T> Stream<T> stream(Iterable<T> iterable) {
        return new Stream<T>(iterable);
    }
}
