/**
 * Ring and fused ring types
 */

public class RingType {
	/**
	 * Rings are linked through next, and each one keeps its atoms in an AtomListType.
	 */
	AtomListType list;
	RingType next;
}
