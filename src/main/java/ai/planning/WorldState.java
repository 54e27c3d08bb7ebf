package ai.planning;

/**
 * A state of the world, described by atoms of type A.
 */
public interface WorldState<A> {
}
