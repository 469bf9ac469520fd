/**
 * Pointer to a structure and its input file
 */

public class TransferType {
	/**
	 * Both fields start null and are filled in by whoever creates the object.
	 */
	StrucType pstr;
	String inputFile;
}
