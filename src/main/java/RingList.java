/**
 * Atoms of a ring: holds up to 100 atoms.
 */

public class RingList {
	AtomType list[];
	int ringSize;
	
	RingList(){
		super();
		// The array is fixed at 100 slots; writing index 100 or above throws
		// ArrayIndexOutOfBoundsException.
		list = new AtomType[100];
	}
	
}
