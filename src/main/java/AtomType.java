/**
 *
 * AtomType
 *
 */
public class AtomType {
    /**
     * Only the first nb entries are used, so an atom has at most six bonds; AssignRings walks
     * bond[0..nb-1].
     */
    AtomType[] bond = new AtomType[6];      /* bonds to atoms */
    AtomType next;  /* next atom in list */
    AtomType alphaBond;  /* bond to alpha Carbon */
    String atlabel; /* atom label in PDB file */
    String atnam;   /* atom name */
    String rnam;    /* residue name */
    String origr;   /* original residue name */
    int[] btype = new int[6]; /* table of bond types to atoms */
    int[] bt = new int[6];  /* table of bond types to atoms (orig) */
    int rnum;       /* residue number */
    int element;    /* number of protons */
    /**
     * AssignRings expects these numbers to run from 1 upward in list order across all structures
     * and residues, and uses them as array indices.
     */
    int atnum;      /* atom number */
    int atype;      /* atom type */
    int nb;         /* number of bonds */
    int isRec;      /* part of the protein? */
    int bb;         /* part of protein backbone? */
    int movetor;    /* variable to temporary flag atoms to be moved by r/t */
    int atPart;     /* belongs to category of part of a ... */
    int color;      /* color, if Object is selected */
    int mark;       /* variable to marks atoms for the neighbor searching routine */
    int var;        /* variable to be used for temporary variable storage */
    int hyb;        /* static variable for hybridization type (for assignments) */
    double br;      /* B_relative or occupancy of the atom */
    double[] xf = new double[3];     /* factional coordinates */
    double[] coords = new double[3]; /* coordinates */
    double atCovRad;     /* covalent radius */
    double atVdWRad;     /* van der Waals Radius */
    int px;
    int py;
    double q;
    boolean atClip;
    boolean alphaC;
    boolean showIt;
    boolean nameFlag;
    boolean chargeFlag;
    boolean atNoBond;
    boolean atConn;
    boolean workingSet;
}
