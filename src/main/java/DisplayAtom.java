/**
 * One displayed atom with coordinates, screen position, bonds and display flags.
 */
public class DisplayAtom {
   String at;			// atom type (C1,C2, HC,...)
   String orig;			// original atom name (e.g. composite atom,chem comp)
   int atno;       		// atom number
   String res;			// residue name
   int origno;     		// original atom order number
   int resno;      		// residue number
   double xf[] = new double[3]; // atom coordinates: xf[0] = x, xf[1] = y, 
                                // xf[2] = z

   int xp;         		// screen coordinates of atom
   int yp;
   int zp;

   /**
    * Holds up to six bonded atoms; nb gives how many entries are in use.
    */
   DisplayAtom bond[] = new DisplayAtom[6]; // pointers to connected atoms
   int nb;         		// number of connected atoms
   
   double rd;      		// display radius (A)
   double vdw;     		// vdW radius (A)
   double cov;     		// covalent radius (A)
   int mark;       		// temporary marker (e.g. for Hbonds)
   int mol; 			// Molecule number
   int atPart;     		// special info
   int element;     		// chemical element code
   int color;   		// atom & bond color
   boolean atConn;		// connect atom to other atoms
   boolean noConn;		// don't connect to the next atom
   boolean selResidue;		// residue selected for editing
   boolean nameFlag;		// display atom name
   boolean chargeFlag;		// display atom charge
   boolean isRec;		// is this a receptor atom?
   boolean showIt;		// show this atom?
   boolean workingSet;          // is atom in working set? ("target"
                                // vs. "model" model data)
   boolean clip;		// atom clipped?
   boolean alpha;               // atom is alpha carbon?
   int alphaBond;               // number of alpha bond
}
