// Stand-in for the androidlinq library (br.com.zbra, not served by any registry): only the members this app calls.
package br.com.zbra.androidlinq.delegate;

public interface Predicate<T> {
    boolean apply(T value);
}
