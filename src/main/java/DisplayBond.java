/**
 * Bond as a pair of atom indices.
 */
public class DisplayBond {
   int b1;		// indices of connected atoms	
   int b2;
}
