package ai.krr.fol;

/**
 * An argument of an atom: a constant or a variable.
 */
public interface Term {
}
