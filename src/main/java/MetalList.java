/**
 * Lists of metals
 */

public class MetalList {
	/**
	 * Metal entries are linked through next; each atom field is paired with the StrucType it
	 * belongs to.
	 */
	StrucType metlstr;
	AtomType metl;
	StrucType ax1str; // axial atoms
	AtomType ax1;
        StrucType ax2str;
	AtomType ax2;
	StrucType eq1str; // equatorial atoms
	AtomType eq1;
        StrucType eq2str; 
	AtomType eq2;
        StrucType eq3str; 
	AtomType eq3;
        StrucType eq4str; 
	AtomType eq4;
	StrucType auxstr; // auxiliary atoms
	AtomType aux;
	MetalList next;
	double RadTerm;
	double LFSE;
	double r0;
	double l0;
	int cortyp;
	int ncall; // layout chosen for cortyp 3 or 4 in the metal dialog
}
