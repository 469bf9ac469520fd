/**
 * Record of one contact with an H-bond type, distance, angle, torsion and secondary-structure
 * number.
 */
public class ContacType {
    int num;    //  counter
    int hbtyp;    //  hbtype
    double dist;
    double ang1;
    double tors;
    int six;    //   secondarystructure number
    
}
