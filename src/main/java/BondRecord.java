public class BondRecord {

    /**
     * AssignRings always stores the smaller atom number here.
     */
    int atn1;        /* ID of one atom of the bond */
    int atn2;        /* ID of the other atom of the bond */
    int ringCount;   /* number of rings smallest set involving the bond */

}
