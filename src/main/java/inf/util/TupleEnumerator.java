/*
 * Enumerates every length-long tuple over a domain array, one per next() call, by stepping an
 * index array downward and writing the chosen elements into one reused array; tCount caps the
 * calls at domain.length^length.
 */
package inf.util;

import java.util.Arrays;
import java.util.Iterator;

public class TupleEnumerator<E> implements Iterator<E[]> {
	private E[] domain;
	private E[] current;
	
	/**
	 * Starts all zero, so the first next() wraps every position to domain.length-1.
	 */
	private int[] idxs;
	private int tCount;
	private int tPos;
	
	public TupleEnumerator(E[] domain, int length) {
		assert (domain.length > 0 && length > 0);
		
		this.domain	= domain;
		this.current	= Arrays.copyOf(domain, length);
		
		this.idxs	= new int[length];

		// For domain {a,b} and length 2 this is 4, and the tuples come out as (b,b), (b,a), (a,b),
		// (a,a).
		this.tCount	= powi(domain.length, length);
	}
	
	@Override protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	@Override
	public boolean hasNext() {
		return tCount > 0 ? true : false;
	}
	

	// Counts the index tuple down like an odometer; tPos ends at the leftmost changed position
	@Override
	public E[] next() {
		for(tPos = idxs.length - 1; tPos >= 0; tPos--) {
			if(--idxs[tPos] < 0) {
				idxs[tPos] = domain.length - 1;
				current[tPos] = domain[idxs[tPos]];
			} else {
				current[tPos] = domain[idxs[tPos]];
				break;
			}
		}
		// Only a full wrap, which happens on the first call, leaves tPos at -1; 0 is reported
		// because every position changed.
		if(tPos < 0)
			tPos = 0;
		tCount--;
		// The same array is returned on each call, so a caller must copy it to keep a tuple.
		return current;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
		
	}
	
	public int firstChanged() {
		return tPos;
	}
	
	private static int powi(int base, int exp) {
		assert(exp >= 0);
		return exp == 0 ? 1 : base * powi(base, exp - 1);
	}
}
