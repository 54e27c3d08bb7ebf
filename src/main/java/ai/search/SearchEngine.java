package ai.search;

/**
 * A search through a space of states.
 */
public interface SearchEngine {

	/**
	 * GRAPH search does not search a state again that equals (equals/hashCode) a state already
	 * reached; TREE search has no such check.
	 */
	public enum GraphType { GRAPH, TREE }
}
