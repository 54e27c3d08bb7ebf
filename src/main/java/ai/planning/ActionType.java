package ai.planning;

/**
 * An operator of a planning domain, over atoms of type A.
 */
public interface ActionType<A> {
}
