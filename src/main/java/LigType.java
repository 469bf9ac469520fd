/**
 * Ligand placement record: a center atom, a torsion list, and translation and rotation counts.
 */
public class LigType {
	AtomType cor; // coordinate center for ligand
	TorListType fsttor; // first torsion angle
	int trs; // translation
	int rot; // rotation
}
