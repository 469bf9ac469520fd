/**
 * Torsion list for movable atoms.
 */

public class TorsionList {
	/**
	 * Four DisplayAtom references, at1 to at4, make up one torsion.
	 */
	DisplayAtom at1;
	DisplayAtom at2;
	DisplayAtom at3;
	DisplayAtom at4;
	
}
