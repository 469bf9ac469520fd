/**
 * Residue type.
 */

public class ResidueType {
	/**
	 * Residues are linked through next; firstAt leads to this residue's atoms.
	 */
	ResidueType next;
	AtomType firstAt;
	String name;
	int num;
	int isRec;
	int var; //1 if variable residue
}
