/**
 * Receptor Atom.
 */

public class RecAtomType {
	/**
	 * Receptor atoms are linked through next.
	 */
	RecAtomType next;
	BondPartner bp;
	String rnam;
	String name;
	String type;
    double q;
    int bb; // 1 for backbone atoms
}
