/**
 *
 * AtomListType
 *
 */
public class AtomListType {
    AtomType at;    /* atom */
    /**
     * Link to the next entry, chaining atoms into a singly linked list.
     */
    AtomListType next;
}
