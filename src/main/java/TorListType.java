public class TorListType {
	AtomType at1;
	AtomType at2;
	TorListType next;
	double c[]; // cosine coefficients of the torsion
	int fix;
	
	/**
	 * Allocates the three coefficients, so c is non-null right after construction.
	 */
	TorListType() {
		super();
		c = new double[3];
	}
}
