package inf.util;

/**
 * Two values held together, e.g. an action and the state it leads to.
 */
public class Pair<T1, T2> {
	public T1 comp1;
	public T2 comp2;

	public Pair(T1 comp1, T2 comp2) {
		this.comp1 = comp1;
		this.comp2 = comp2;
	}
}
