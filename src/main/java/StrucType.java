/**
 * Structure or a molecule.
 */

public class StrucType {
	/**
	 * Structures are linked through next; pstr_cov points to a separate StrucType.
	 */
	StrucType next;
	StrucType pstr_cov;  // pointer to covalently bonded ligand
	ResidueType firstRes;
	RingType rings;  // pointer to ring list
	LigType lig;
	String name;
	int isRec; 
	int isCov;
	int nres;
	int natom;
	double qtot;
}
