/**
 * Records read from pdb.
 */

public class ReadInType {
	ReadInType next;
	String atlabel;
	String atnam;
	String rnam;
	String origr;  // original residue name
	String origName; // original atom name
	double c[];
	int atnum;
	double q;
	int rnum;
	int resnum;
	int isRec;
	int bb; // 1 for backbone atoms
	/**
	 * c starts as a three-element array, so callers can fill it directly.
	 */
	ReadInType(){
		super();
		c=new double[3];
	}
}
