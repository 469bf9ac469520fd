/**
 * Per-atom ring-search data, indexed by atom number counting from 1.
 */
public class AtomRecord {

    int element;     /* number of protons */
    int neighborCount;   /* number of neighbors linked to this atom */
    boolean heavy;       /* flag for >1 proton */

}
