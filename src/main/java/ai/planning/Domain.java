package ai.planning;

/**
 * A planning domain: the operators and relations problems share, over atoms of type A.
 */
public interface Domain<A> {
}
