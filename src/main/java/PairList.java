/**
 * Pairlist
 */

public class PairList {
	/**
	 * Atoms are held as ints, not AtomType references.
	 */
	int nat1; // atom 1
	int nat2; // atom 2
	double dist; // distance between a pair of atoms
}
