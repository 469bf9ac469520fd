import javax.swing.JOptionPane;

/**
 * Contains haphazard routines needed in various places<br><br>
 *
 * -distance, torsion angle, list of torsion angles.<br>
 *
 */
public class Geometry 
{
    
    
    //reports distance, bond angle or torsion angle for two, three or four clicked atoms
    public static void geometryCalculate()
    {
        double value;
        int at1, at2, at3;
        
        // geometryInd counts the atoms clicked so far; 0 or 1 only warns, and any value above 4
        // falls through every branch and only moves the caret.
        if(YetiX.geometryInd == 0 || YetiX.geometryInd == 1)
            JOptionPane.showMessageDialog(null, "No or too few atoms clicked !",
                    "Warning", JOptionPane.WARNING_MESSAGE);
        else
        {
            if(YetiX.geometryInd == 2)//distance
            {
                at1 = YetiX.atom1;
                at2 = YetiX.atom2;
                // Coordinates come from xf[0..2] of each atom; the result is in the same units as
                // xf, and the log labels it angstroms.
                value = distance(at1, at2);
                YetiX.logText.append(String.format(" Distance %d %s - %d %s = %.3f A\n",
                        at1, YetiX.atom[at1].at, at2, YetiX.atom[at2].at, value));
                // Clearing nameFlag on each measured atom is done after the log line is written,
                // so the labels are read before the flags change.
                YetiX.atom[at1].nameFlag = false;
                YetiX.atom[at2].nameFlag = false;
            }
            else if(YetiX.geometryInd == 3) //bond angle
            {
                at1 = YetiX.atom1;
                at2 = YetiX.atom2;
                at3 = YetiX.atom3;
                value = bondAngle(at1, at2, at3);
                YetiX.logText.append(String.format(" Angle %d %s - %d %s - %d %s "
                        + "= %.3f deg\n", at1, YetiX.atom[at1].at, at2,
                        YetiX.atom[at2].at, at3, YetiX.atom[at3].at, value));
                YetiX.atom[at1].nameFlag = false;
                YetiX.atom[at2].nameFlag = false;
                YetiX.atom[at3].nameFlag = false;
            }
            else if(YetiX.geometryInd == 4) //torsion angle
            {
                at1 = YetiX.atom1;
                at2 = YetiX.atom2;
                at3 = YetiX.atom3;
                int at4 = YetiX.atom4;
                value = torsionAngle(at1, at2, at3, at4);
                YetiX.logText.append(String.format(" Torsion angle %d %s - %d %s - %d %s - %d %s"
                        + " = %.2f deg\n", at1, YetiX.atom[at1].at, at2, 
                        YetiX.atom[at2].at, at3, YetiX.atom[at3].at, at4, 
                        YetiX.atom[at4].at, value));
                YetiX.atom[at1].nameFlag = false;
                YetiX.atom[at2].nameFlag = false;
                YetiX.atom[at3].nameFlag = false;
                YetiX.atom[at4].nameFlag = false;
            }
        }
        // Runs on every path, including the warning path, so the log view always scrolls to its
        // last line.
        YetiX.logText.setCaretPosition(YetiX.logText.getDocument().getLength());
    }
    
    /**
     * 
     * @param ati
     * @param atj
     * @return    distance between two atoms
     */
    public static double distance(int ati, int atj)
    {
        // Plain Cartesian distance, with no periodic or cell handling: atoms (0,0,0) and (3,4,0)
        // give 5.0.
        double d, dx, dy, dz;
        
            dx = YetiX.atom[ati].xf[0] - YetiX.atom[atj].xf[0];
            dy = YetiX.atom[ati].xf[1] - YetiX.atom[atj].xf[1];
            dz = YetiX.atom[ati].xf[2] - YetiX.atom[atj].xf[2];
            d = Math.sqrt(dx*dx + dy*dy + dz*dz);
            return d;
    }
    
    /**
     * 
     * @param at1
     * @param at2
     * @param at3
     * @return    bond angle between three atoms in degrees
     */
    public static double bondAngle(int at1, int at2, int at3)
    {
      double dotp;
      double v1[] = new double[3];
      double v2[] = new double[3];
      double sinphi, cosphi, angle;
      
      // v1 points from atom 1 to atom 2 and v2 from atom 2 to atom 3, so both unit vectors run
      // along the chain rather than out of the vertex.
      generateVector(YetiX.atom[at2].xf, YetiX.atom[at1].xf, v1); //displacement vector 2-1
      generateVector(YetiX.atom[at3].xf, YetiX.atom[at2].xf, v2); //displacement vector 3-2
      dotp = VscalarV(v1, v2); //angle between vectors 1-2 and 2-3 at vertex 2
      // Rounding can push |dotp| slightly above 1; clamping at 0 keeps sqrt from returning NaN for
      // straight chains.
      sinphi = 1.0 - dotp*dotp;
      if(sinphi < 0.0)
        sinphi = 0.0;
      else
        sinphi = Math.sqrt(sinphi);
      // The sign is flipped because v1 points into the vertex; flipping it gives the cosine of the
      // angle between the two bonds as seen from atom 2. Collinear atoms give 180, and a right
      // angle gives dotp = 0, so the result is 90.
      cosphi = -dotp;
      // atan2 keeps the result in [0,180] degrees and stays accurate near 0 and 180, where acos
      // loses precision.
      angle = Math.toDegrees(Math.atan2(sinphi, cosphi));
      return angle;
    }//end bondAngle
    
    
    /**
     * We are computing phi(1234), the dihedral angle between 1234 (or 
     * equivalently between 4321).
     * <br><br>
     *   Assumed coordinates of the atoms (in angstroms):
     *   atom1  0  1  0
     *   atom2  0  0  0
     *   atom3  1  0  0
     *   atom4  1  0 -1  => phi = -90 deg
     *   
     * @param at1
     * @param at2
     * @param at3
     * @param at4
     * @return torsion angle in degrees for atoms at1 to at4 when looking from 
     * at1 to at4.
     */
    public static double torsionAngle(int at1, int at2, int at3, int at4)
    {
      double tang;
      double v1[] = new double[3];  //vector atom2 - atom1
      double v2[] = new double[3];  //vector atom3 - atom2
      double v3[] = new double[3];  //vector atom4 - atom3
      double vp1[] = new double[3]; //vector product v1 x v2
      double vp2[] = new double[3]; //vector product v2 x v3
      double p1, p2, t1, t2, t;
      
      // Each bond vector is normalised here, so p1 and p2 below are cosines of the two bond
      // angles.
      torsVector(at2, at1, v1);
      torsVector(at3, at2, v2);
      torsVector(at4, at3, v3);
      vectProd(v1, v2, vp1); 
      vectProd(v2, v3, vp2);
      p1 = scalProd(v1, v2);
      p2 = scalProd(v2, v3);
      // 1 - cos^2 is sin^2 of each bond angle; negatives from rounding are clamped to 0 before the
      // sqrt.
      t1 = 1. - p1*p1;
      if(t1 < 0.)
          t1 = 0.;
      t2 = 1. - p2*p2;
      if(t2 < 0.)
          t2 = 0.;
      // t is the product of the two sines, which equals |vp1|*|vp2| for unit bond vectors. If
      // either bond angle is 0 or 180 degrees, t is 0 and both atan2 arguments become NaN.
      t = Math.sqrt(t1*t2);
      // p1 is proportional to cos(phi) and p2 to sin(phi); the sign of v1·(v2×v3) gives the
      // handedness. In the header example it yields -90.
      p1 = VscalarV(vp1, vp2);
      p2 = VscalarV(v1, vp2);
      // Dividing both arguments by the same positive t does not change atan2, so the result lies
      // in (-180,180].
      tang = Math.toDegrees(Math.atan2(p2/t, p1/t));
      return tang;
    }//end torsionAngle
    
    
    /**
     * Creates the list of torsion angles for one molecule (ligand or protein).
     */
    public static void torsionList()
    {
        DisplayAtom at, aat;
        
        // bondList is cleared only when it exists; if it is null, the add below will throw.
        if(YetiX.bondList != null)
            YetiX.bondList.clear();
        YetiX.setDisplayVar();
        // Bonds are rebuilt from the current display state before the walk, because the loops read
        // bond[] and nb.
        YetiX.loadBonds();
        
    for(int n = 1; n <= YetiX.numat; n++)
    {
      at = YetiX.atom[n];         
      for(int j = 0; j < at.nb; j++) //number of bonded atoms for atom n
      {
        for(int k = 0; k < at.bond[j].nb; k++) //number of bonded atoms for atom bonded to
                  //atom n
        {
          // Skipping the back-step to atom n stops paths like n-j-n from being listed.
          if(at.bond[j].bond[k] == at)
            continue;
          for(int l = 0; l < at.bond[j].bond[k].nb; l++)
          {
            // This only prevents stepping back to atom 2; a three-membered ring can still return
            // to atom n as the fourth atom, and then the atno test drops it.
            if(at.bond[j].bond[k].bond[l] == at.bond[j])
              continue;
            aat = at.bond[j].bond[k].bond[l];
            //add to list only if the torsion angle is atom1-atom2-atom3-atom4 with atom1 < atom4
            if(aat.atno > at.atno)
            {
              TorsionList pt = new TorsionList();
              pt.at1 = at;
              pt.at2 = at.bond[j];
              pt.at3 = at.bond[j].bond[k];
              pt.at4 = aat;
              YetiX.bondList.add(pt);
            }
          }//end for(l
        }//end for(k
      }//end for(j
    }//end for(n
  }//end torsionList
    
    
    /** 
     * Defines a special torsion list for proteins.
     */
    public static void specialTorsionList()
    {
        DisplayAtom at1, at2, at3, at4;
        
        // This assumes bondList is already allocated and the bonds are loaded; unlike torsionList,
        // no reload is done here.
        YetiX.bondList.clear();
        for(int n = 1; n <= YetiX.numat; n++)
        {
            at1 = YetiX.atom[n];
            for(int j = 0; j < at1.nb; j++) //number of bonded atoms for at1
            {
                at2 = at1.bond[j];
                for(int k = 0; k < at2.nb; k++) //number of bonded atoms for at2
                {
                    if(at2.bond[k] == at1)
                        continue;
                    at3 = at2.bond[k];
                    for(int l = 0; l < at3.nb; l++)
                    {
                        if(at3.bond[l] == at2)
                            continue;
                        at4 = at3.bond[l];
                        // Only quadruples whose four atoms share one residue number (origno) are
                        // considered, so no backbone torsion across a peptide link is ever
                        // matched.
                        if(at1.origno == at2.origno && at1.origno == at3.origno
                                && at1.origno == at4.origno)
                        {
                            String a1 = at1.orig;
                            String a2 = at2.orig;
                            String a3 = at3.orig;
                            String a4 = at4.orig;

                            //N - CA - CB - HB1
                            if(a1.equals("N") && a2.equals("CA") && a3.equals("CB") 
                                    && a4.equals("HB1"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //N - CA - CB - CG
                            else if(a1.equals("N") && a2.equals("CA") && a3.equals("CB")
                                        && a4.equals("CG"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CA - CB - CG - CD
                            else if(a1.equals("CA") && a2.equals("CB") && a3.equals("CG")
                                        && a4.equals("CD"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CB - CG - CD - NE
                            else if(a1.equals("CB") && a2.equals("CG") && a3.equals("CD")
                                        && a4.equals("NE"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CG - CD - NE - CZ
                            else if(a1.equals("CG") && a2.equals("CD") && a3.equals("NE")
                                        && a4.equals("CZ"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CD - NE - CZ - NH1
                            else if(a1.equals("CD") && a2.equals("NE") && a3.equals("CZ")
                                        && a4.equals("NH1"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CD - NE - CZ - NH2
                            else if(a1.equals("CD") && a2.equals("NE") && a3.equals("CZ")
                                        && a4.equals("NH2"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //NE - CZ - NH1 - HH11
                            else if(a1.equals("NE") && a2.equals("CZ") && a3.equals("NH1")
                                        && a4.equals("HH11"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //NE - CZ - NH2 - HH21
                            else if(a1.equals("NE") && a2.equals("CZ") && a3.equals("NH2")
                                        && a4.equals("HH21"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CA - CB - CG - ND2
                            else if(a1.equals("CA") && a2.equals("CB") && a3.equals("CG")
                                        && a4.equals("ND2"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CB - CG - ND2 - HD21
                            else if(a1.equals("CB") && a2.equals("CG") && a3.equals("ND2")
                                        && a4.equals("HD21"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CA - CB - CG - OD1
                            else if(a1.equals("CA") && a2.equals("CB") && a3.equals("CG")
                                        && a4.equals("OD1"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //N - CA - CB - SG
                            else if(a1.equals("N") && a2.equals("CA") && a3.equals("CB")
                                        && a4.equals("SG"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CA - CB - SG - HG
                            else if(a1.equals("CA") && a2.equals("CB") && a3.equals("SG")
                                        && a4.equals("HG"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CB - CG - CD - NE2
                            else if(a1.equals("CB") && a2.equals("CG") && a3.equals("CD")
                                        && a4.equals("NE2"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CG - CD - NE2 - HE21
                            else if(a1.equals("CG") && a2.equals("CD") && a3.equals("NE2")
                                        && a4.equals("HE21"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CB - CG - CD - OE1
                            else if(a1.equals("CB") && a2.equals("CG") && a3.equals("CD")
                                        && a4.equals("OE1"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CA - CB - CG - CD2
                            else if(a1.equals("CA") && a2.equals("CB") && a3.equals("CG")
                                        && a4.equals("CD2"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //N - CA - CB - CG1
                            else if(a1.equals("N") && a2.equals("CA") && a3.equals("CB")
                                        && a4.equals("CG1"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CA - CB - CG1 - CD1
                            else if(a1.equals("CA") && a2.equals("CB") && a3.equals("CG1")
                                        && a4.equals("CD1"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CB - CG1 - CD1 - HD11
                                else if(a1.equals("CB") && a2.equals("CG1") && a3.equals("CD1")
                                        && a4.equals("HD11"))
                            {
                                    addList(at1, at2, at3, at4);
                            }
                                //N - CA - CB - CG2
                            else if(a1.equals("N") && a2.equals("CA") && a3.equals("CB")
                                        && a4.equals("CG2"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CA - CB - CG2 - HG21
                            else if(a1.equals("CA") && a2.equals("CB") && a3.equals("CG2")
                                        && a4.equals("HG21"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CA - CB - CG - CD1
                            else if(a1.equals("CA") && a2.equals("CB") && a3.equals("CG")
                                        && a4.equals("CD1"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CB - CG - CD1 - HD11
                            else if(a1.equals("CB") && a2.equals("CG") && a3.equals("CD1")
                                        && a4.equals("HD11"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CA - CB - CG - CD2
                            else if(a1.equals("CA") && a2.equals("CB") && a3.equals("CG")
                                        && a4.equals("CD2"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CB - CG - CD2 - HD21
                            else if(a1.equals("CB") && a2.equals("CG") && a3.equals("CD2")
                                        && a4.equals("HD21"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CB - CG - CD - CE
                            else if(a1.equals("CB") && a2.equals("CG") && a3.equals("CD")
                                        && a4.equals("CE"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CG - CD - CE - NZ
                            else if(a1.equals("CG") && a2.equals("CD") && a3.equals("CE")
                                        && a4.equals("NZ"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                            //CD - CE - NZ - HZ1
                            else if(a1.equals("CD") && a2.equals("CE") && a3.equals("NZ")
                                        && a4.equals("HZ1"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CA - CB - CG - SD
                            else if(a1.equals("CA") && a2.equals("CB") && a3.equals("CG")
                                        && a4.equals("SD"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CB - CG - SD - CE
                            else if(a1.equals("CB") && a2.equals("CG") && a3.equals("SD")
                                        && a4.equals("CE"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                                //CG - SD - CE - HE1
                            else if(a1.equals("CG") && a2.equals("SD") && a3.equals("CE")
                               && a4.equals("HE1"))
                            {
                                    addList(at1, at2, at3, at4);
                            }
                                //N - CA - CB - OG
                            else if(a1.equals("N") && a2.equals("CA") && a3.equals("CB")
                                        && a4.equals("OG"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                            //CA - CB - OG - HG
                            else if(a1.equals("CA") && a2.equals("CB") && a3.equals("OG")
                                        && a4.equals("HG"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                            //CA - CB - CG2 - HG21
                            else if(a1.equals("CA") && a2.equals("CB") && a3.equals("CG2")
                                        && a4.equals("HG21"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                            //CA - CB - OG1 - HG1
                            else if(a1.equals("CA") && a2.equals("CB") && a3.equals("OG1")
                                        && a4.equals("HG1"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                            //CE1 - CZ - OH - HH
                            else if(a1.equals("CE1") && a2.equals("CZ") && a3.equals("OH")
                                        && a4.equals("HH"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                            //CA - CB - CG1 - HG11
                            else if(a1.equals("CA") && a2.equals("CB") && a3.equals("CG1")
                                        && a4.equals("HG11"))
                            {
                                addList(at1, at2, at3, at4);
                            }
                        }//end if torsion within one residue
                    }//end for l
                }//end for k
            }//end for j
        }//end for n
    }//end specialTorsionList
    
    /**
     * Adds the four atoms to the list of torsions for proteins 
     * 
     * @param at1
     * @param at2
     * @param at3
     * @param at4
     */
    private static void addList(DisplayAtom at1, DisplayAtom at2, 
            DisplayAtom at3, DisplayAtom at4)
    {
        TorsionList pt = new TorsionList();
        pt.at1 = at1;
        pt.at2 = at2;
        pt.at3 = at3;
        pt.at4 = at4;
        YetiX.bondList.add(pt);
    }//end addList
 
    /**
     * List of torsion angles for a ligand molecule.
     */
    public static void torsionListLigand()
    {
        DisplayAtom at;
        
        YetiX.bondList.clear();
        
        for(int n = 1; n <= YetiX.numat; n++)
        {
            at = YetiX.atom[n];
            // Receptor, HET and water atoms are skipped, so only the ligand's own atoms start a
            // torsion.
            if(at.isRec || at.res.equals("HET") || at.res.equals("WAT"))
                continue;
            for(int i = 0; i < at.nb; i++) //number of bonded atoms to atom n
            {
                //look for a bond inside the ligand with further bonded atoms on both ends
                if(at.bond[i].atno > at.atno && at.bond[i].nb > 1 && at.nb > 1)
                {
                    YetiX.torsAtom2 = at;  //bond is between atom2 and atom3
                    YetiX.torsAtom3 = at.bond[i];
                    for(int j = 0; j < YetiX.torsAtom2.nb; j++)
                    {
                        // The last qualifying neighbour wins, so one torsion per rotatable bond is
                        // listed, with the highest-indexed substituents.
                        if(YetiX.torsAtom2.bond[j] != YetiX.torsAtom3)
                            YetiX.torsAtom1 = YetiX.torsAtom2.bond[j]; //first atom
                            //of torsion angle
                    }
                    for(int j = 0; j < YetiX.torsAtom3.nb; j++)
                    {
                        if(YetiX.torsAtom3.bond[j] != YetiX.torsAtom2)
                            YetiX.torsAtom4 = YetiX.torsAtom3.bond[j]; //last atom
                            //of torsion angle
                    }
                    //check for ring: Suppose we visit all bonds connected to atom3 starting from
                    //atom2. Then if atom1, say, is visited again this means that
                    //there is a ring passing through the 1-2 - 2-3 bonds, i.e., the 
                    //torsion angle is not rotable
                    //reset all atConn flags
                    for(int m = 1; m <= YetiX.numat; m++)
                        YetiX.atom[m].atConn = false;
                    YetiX.torsAtom2.atConn = true;
                    YetiX.torsAtom3.atConn = true;
                    
                    YetiX.ringFlag = false;
                    // connected() is expected to walk from atom 3 and set ringFlag. The torsAtom*
                    // statics are its inputs, so they must be assigned first.
                    YetiX.connected(YetiX.torsAtom3);
                    if(!YetiX.ringFlag) //torsion angle is rotable
                    {
                        TorsionList pb = new TorsionList();
                        pb.at1 = YetiX.torsAtom1; //first atom
                        pb.at2 = YetiX.torsAtom2;
                        pb.at3 = YetiX.torsAtom3;
                        pb.at4 = YetiX.torsAtom4;
                        YetiX.bondList.add(pb);
                    }//end if !YetiX.ringFlag
                    }//end if bond inside ligand
                }//end for i
            }//end for n
    }//end torsionListLigand

    
    /**
     * Creates a list of the neighbours of atom no. at.
    */
  public static void showNeighbourAtoms(int at)
  {
      double d;
    
    YetiX.neighbourList.clear();
    DisplayAtom at1 = YetiX.atom[at];
    for(int n = 1; n <= YetiX.numat; n++)
    {
      // The atom itself is excluded; otherwise distance 0 would always pass the cutoff.
      if(n == at)
        continue;
      d = distance(at, n);
      // Strict < neighbourDist; atoms exactly at the cutoff are left out.
      if(d < YetiX.neighbourDist)
      {
            DisplayAtom at2 = YetiX.atom[n];
            // The branches run in order, and the first match wins. Only receptor-water,
            // receptor-receptor in different residues, nonreceptor-receptor, nonreceptor-water and
            // water-water in different residues pairs are kept; all other pairs are ignored.
            if(at1.isRec && at2.res.equals("WAT")) //receptor atom - water pairs
            {
              PairList pl = new PairList();
              pl.nat1 = at;
              pl.nat2 = n;
              YetiX.neighbourList.add(pl);
            }
            else if(at1.isRec && at2.isRec && at1.origno != at2.origno)
            {
              //all atoms from different amino acids
              PairList pl = new PairList();
              pl.nat1 = at;
              pl.nat2 = n;
              YetiX.neighbourList.add(pl);
            }
            else if(!at1.isRec && at2.isRec) //non-receptor atom - protein atom pairs
            {
              PairList pl = new PairList();
              pl.nat1 = at;
              pl.nat2 = n;
              YetiX.neighbourList.add(pl);
            }
            else if(!at1.isRec && !at1.res.equals("WAT") && at2.res.equals("WAT"))
            {
              PairList pl = new PairList();
              pl.nat1 = at;
              pl.nat2 = n;
              YetiX.neighbourList.add(pl);
            }
            else if(at1.res.equals("WAT") && at2.res.equals("WAT")
                    && at1.origno != at2.origno)
            {
              PairList pl = new PairList();
              pl.nat1 = at;
              pl.nat2 = n;
              YetiX.neighbourList.add(pl);
            }
      }
    }
    //put result into log window
      for(int n = 0; n < YetiX.neighbourList.size(); n++)
      {
          PairList pl = YetiX.neighbourList.get(n);
          // The distance is recomputed for logging, rather than stored in PairList.
          d = distance(pl.nat1, pl.nat2);
          YetiX.wlog(String.format(" Neighbours %3d %3d d = %8.3f\n", pl.nat1, pl.nat2, d));
      }
  }//end showNeighbourAtoms
  
    
    
  /*
   *  Normalized difference vector between v1 and v2 v1 - v2 stored in v3 
   */
  public static void generateVector(double v1[], double v2[], double v3[])
  {
    // v3 receives v1 - v2 scaled to unit length. If v1 equals v2, v3 is left as the zero vector
    // rather than divided by zero.
    double norm = 0.0; //length
        
    for(int k=0; k < 3; k++)
    {
      v3[k] = v1[k] - v2[k];
      norm += v3[k] * v3[k];
    }
    norm = Math.sqrt(norm);
    if(norm == 0.0)
      return;
    for(int k=0; k < 3; k++)
      v3[k] /= norm;
  }//end generateVector
  
    
    /**
     * Calculates the dot product of two 3D vectors
     * @param v1
     * @param v2
     * @return 
     */
    public static double VscalarV(double v1[], double v2[])
  {
    // For unit vectors this sum is the cosine of the angle between them, hence the name.
    double cosphi = 0.0;
    for(int i = 0; i < 3; i++)
      cosphi += v1[i]*v2[i];
    return cosphi;
  }
  
  
  /*
   *  Calculates the difference vector v = atom[n1] - atom[n2] and normalizes it
   *
   */
  private static void torsVector(int n1, int n2, double v[])
  {
      // Direction runs from atom n2 to atom n1, matching the chain order used in torsionAngle.
      v[0] = YetiX.atom[n1].xf[0] - YetiX.atom[n2].xf[0];
      v[1] = YetiX.atom[n1].xf[1] - YetiX.atom[n2].xf[1];
      v[2] = YetiX.atom[n1].xf[2] - YetiX.atom[n2].xf[2];
      normalize(v);
  }//end torsVector
  
    
    private static void normalize(double v[])
  {
    double d = Math.sqrt(v[0]*v[0] 
                 + v[1]*v[1] + v[2]*v[2]);
    // A zero vector, from coincident atoms, is left unchanged instead of becoming NaN.
    if(d != 0)
    {
      v[0] /= d;
      v[1] /= d;
      v[2] /= d;
    }
  }//end normalize   

    /**
     * C = a x b
     * @param a
     * @param b
     * @param c
     */
    private static void vectProd(double a[], double b[], double c[])
        {
          
          // Right-handed cross product: x × y gives z, for example (1,0,0)×(0,1,0) = (0,0,1).
          c[0] = a[1]*b[2] - a[2]*b[1];
          c[1] = a[2]*b[0] - a[0]*b[2];
          c[2] = a[0]*b[1] - a[1]*b[0];
        }

    /**
     * c = a . b
     * 
     * @param a
     * @param b
     * @return the scalar product a.b
     */
    public static double scalProd(double a[], double b[])
        {
          double c = a[0]*b[0] + a[1]*b[1] + a[2]*b[2];
          return c;
        }
  
    
}
