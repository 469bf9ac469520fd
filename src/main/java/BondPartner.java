/**
 *
 * Accessory type BondPartner
 *
 */
public class BondPartner {
    /**
     * One node of a singly linked list of names, chained through next.
     */
    BondPartner next;
    String name;
}
