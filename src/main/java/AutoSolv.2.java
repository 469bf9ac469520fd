import javax.swing.JOptionPane;

/**
 * Places lone-pair directions around H-bond acceptors and reports the waters added, using the
 * static atom, bond and angle tables in YetiX.
 */
public class AutoSolv {
  /**
   * lpcon_2 returns its result in naa, nab, nac and natype; a path that does not assign one of
   * them leaves the value from the previous call.
   */
  static int naa;
  static int nab;
  static int nac;
  static int nhev;
  static int nhpv;
  static int nlpv;
  static int nnw;
  static int natype;

  /**
   * Amino-acid and water residues are resolved by atom order within the residue; other residues
   * are resolved from the bond and angle lists.
   */
  private static void lpcon_2(int na) {
    /*
      Determines which atoms are bonded (naa,nab) to an atom being examined.  
      The selected atoms will be used to define lone-pair positions around atom A.
    */
    int nside = 0;
    String resnam = YetiX.arnam[na][1];
    //  Standard Amino Acids with NCO (amide) NH and OH
    if (resnam.equals("GLY") || resnam.equals("PRO") || resnam.equals("ALA") ||
        resnam.equals("CYX") || resnam.equals("CYM") || resnam.equals("SER") ||
        resnam.equals("CYS") || resnam.equals("VAL") || resnam.equals("THR") || 
        resnam.equals("LEU") || resnam.equals("ILE") || resnam.equals("MET") ||
        resnam.equals("ASP") || resnam.equals("GLU") || resnam.equals("ASH") || 
        resnam.equals("ASN") || resnam.equals("GLH") || resnam.equals("HIM") ||
        resnam.equals("PHE") || resnam.equals("HID") || resnam.equals("HIE") || 
        resnam.equals("GLN") || resnam.equals("LYS") || resnam.equals("HIP") ||
        resnam.equals("TYR") || resnam.equals("TRP") || resnam.equals("ARG") ||
        resnam.equals("WAT") || resnam.equals("OHM")) {

      naa = na - 1;
      // If the preceding atom is O2, naa steps back one more so it lands on the carbon rather than
      // the other oxygen.
      if (YetiX.arnam[naa][0].equals("O2")) naa = na - 2;          // Takes care of two carbonyls in a row first select the second most, O=C-O=C next selects first Oxygen
      if (YetiX.arnam[na][0].equals("OH") && resnam.equals("THR")) naa = na - 2;  // takes care of threonines first OH selects CB, second OH CA
      // In water, the atom bonded to the oxygen comes after it in the list, not before.
      if (resnam.equals("WAT") || resnam.equals("OHM")) naa = na + 1; 
      if (YetiX.arnam[na][0].equals("O")) {
       // na: O 
       natype = 1;
       if (YetiX.arnam[naa-1][0].equals("C2") && (resnam.equals("ASN")||resnam.equals("GLN"))) nab = naa - 1;
       else if (YetiX.arnam[naa-1][0].equals("C2") && (resnam.equals("ASH")||resnam.equals("GLH"))) nab = naa - 1;
       else {
        // Peptide backbone atoms
        if (resnam.equals("GLY")||resnam.equals("PRO")) nside = 0;
        else if (resnam.equals("ALA"))                  nside = 1;
        else if (resnam.equals("CYX")||resnam.equals("CYM")) nside = 2;
        else if (resnam.equals("SER"))                  nside = 3;
        else if (resnam.equals("CYS"))                  nside = 3;
        else if (resnam.equals("VAL"))                  nside = 3;
        else if (resnam.equals("THR"))                  nside = 4;
        else if (resnam.equals("LEU"))                  nside = 4;
        else if (resnam.equals("ILE"))                  nside = 4;
        else if (resnam.equals("MET"))                  nside = 4;
        else if (resnam.equals("ASP"))                  nside = 4;
        else if (resnam.equals("GLU")||resnam.equals("ASH")) nside = 5;
        else if (resnam.equals("ASN")||resnam.equals("GLH")) nside = 6;
        else if (resnam.equals("HIM"))                  nside = 6;
        else if (resnam.equals("PHE"))                  nside = 7;
        else if (resnam.equals("HID")||resnam.equals("HIE")) nside = 7;
        else if (resnam.equals("GLN"))                  nside = 7;
        else if (resnam.equals("LYS")||resnam.equals("HIP")) nside = 8;
        else if (resnam.equals("TYR"))                  nside = 9;
        else if (resnam.equals("TRP"))                  nside = 11;
        else if (resnam.equals("ARG"))                  nside = 12;
        // The backbone O follows its carbonyl C (naa), so nab is found by skipping the nside
        // side-chain atoms and one more atom. Example: ALA, na = 10 gives naa = 9 and nab = 9 - 1
        // - 1 = 7.
        nab = naa - nside - 1;
       }
      } else if (YetiX.arnam[na][0].equals("O2")) {
       //  na: O2;
       nab = naa - 1;
       natype = 2;
      } else if (YetiX.arnam[na][0].equals("ON")) {
       //  na: O N;
       nab = naa - 1;
       natype = 2;
      } else if (YetiX.arnam[na][0].equals("OH")) {
       //  na: O H;
       if (YetiX.arnam[na][1].equals("WAT") || YetiX.arnam[na][1].equals("WTX")) {
        //Water oxygen H H
        nab = na + 2;
        natype = 7;
       } else {
        //Protein OH O
        nab = na + 1;
        natype = 3;
       }
      } else if (YetiX.arnam[na][0].equals("OW")) {
       //Water oxygen H H
       nab = na + 2;
       natype = 7;
      } else if (YetiX.arnam[na][0].equals("OW3")) {
       //Ionic water O of OH- diffuse H H
       nab = na + 2;
       natype = 11;
      } else if (YetiX.arnam[na][0].equals("OW2")) {
       //Ionic water O of H2O+ diffuse H H
       nab = na + 2;
       natype = 12;
      } else if (YetiX.arnam[na][0].equals("NB")) {
       //  na: N B;
       nab = na + 1;
       natype = 4;
      } else if (YetiX.arnam[na][0].equals("SH") ||  YetiX.arnam[na][0].equals("S")) {
       //  na: S H ;
       nab = na + 1;
       natype = 9;
      } else if (YetiX.arnam[na][0].equals("SM")) {
       //  na: S M ;
       nab = na + 1;
       natype = 10;
      } else {
       //***ERROR does not match any residue or water
       String err = String.format("Unknown H-Bond acceptor type: %-4s Lone-pair directions undefined",YetiX.arnam[na][0]);
       // nab and natype are not set here, so they keep their previous values.
       JOptionPane.showMessageDialog(null, err,"Warning", JOptionPane.WARNING_MESSAGE);
      }

    } else {
      //  Non amino acid Residues
      //  Find any atoms bonded to na
      int n = 0;
      // Bond entries start at index 1. naa is the partner in the first bond that contains na; with
      // no such bond, naa keeps its previous value.
      for (n = 1; n <= YetiX.nbond; n++) {
       if (na == YetiX.bonds[n][1]) { naa = YetiX.bonds[n][0]; break; }
       if (na == YetiX.bonds[n][0]) { naa = YetiX.bonds[n][1]; break; } }
       // An O bonded to a carbon is type 1; an O bonded to any other element is type 6.
       if (YetiX.arnam[na][0].equals("O"))  {
        //  na: O C;
        if (YetiX.arnam[naa][0].charAt(0) == 'C') natype=1;
        else natype = 6;
       } else if (YetiX.arnam[na][0].equals("O2")) {
        //  na: O2;
        natype=2;
       } else if (YetiX.arnam[na][0].equals("ON")) {
        //  na: O N;
        natype=2;
       } else if ((YetiX.arnam[na][0].equals("OH") || YetiX.arnam[na][0].equals("OS"))) {
        //  na: O H;
        natype = 3;
       } else if (YetiX.arnam[na][0].equals("OW")) {
        //Water oxygen H H
        natype = 7;
       } else if (YetiX.arnam[na][0].equals("NM"))  {
        //C na: N H;
        natype = 3;
       } else if (YetiX.arnam[na][0].equals("NB") || YetiX.arnam[na][0].equals("OB"))  {
        //C na: N H;
        natype = 4;
       } else if (YetiX.arnam[na][0].equals("NC") || YetiX.arnam[na][0].equals("NE") || YetiX.arnam[na][0].equals("OC"))  {
        //C na: N;
        natype=5;
       } else if (YetiX.arnam[na][0].equals("OP")) {
        //  na: O P;
        natype=6;
       } else if (YetiX.arnam[na][0].equals("OE")) {
        //  na: O E;
        natype=8;
       } else if (YetiX.arnam[na][0].equals("SH") || YetiX.arnam[na][0].equals("SR") || YetiX.arnam[na][0].equals("S"))  {
        //C na: S;
        natype=9;
       } else if (YetiX.arnam[na][0].equals("SM")) {
        //C na: M;
        natype=10;
       } else if (YetiX.arnam[na][0].equals("OM")) {
        //C na: M;
        natype=10;
       } else if (YetiX.arnam[na][0].equals("OW3")) {
        //Ionic water O of OH- diffuse H H
        natype = 11;
       } else if (YetiX.arnam[na][0].equals("OW2")) {
        //Ionic water O of H2O+ diffuse H H
        natype = 12;
       } else if (YetiX.arnam[na][0].equals("NT")) {
        natype = 13;
       }
      // Select appropriate nab atom based on natype
      if (natype!=1&&natype!=2&&natype!=6) {
       for (n = 1; n <= YetiX.nangle; n++) {
        if (na==YetiX.angles[n][1]) {
         if (naa==YetiX.angles[n][0]) { nab = YetiX.angles[n][2]; break; }
         nab = YetiX.angles[n][0]; break;
        } } } else {
         // Types 1, 2 and 6 use an angle centred on naa with na at one end, so nab is another atom
         // bonded to naa.
         for (n = 1; n <= YetiX.nangle; n++) {
          if (naa==YetiX.angles[n][1]) {
           if (na==YetiX.angles[n][0]) { nab = YetiX.angles[n][2]; break; }
           if (na==YetiX.angles[n][2]) { nab = YetiX.angles[n][0]; break; }
          } } } }
      // Third atom (nac) bonded to na, distinct from naa and nab
      if (natype==13) {
       for (int n = 1; n <= YetiX.nangle; n++) {
        if (na==YetiX.angles[n][1]) {
         if (naa==YetiX.angles[n][0]) {
          if (YetiX.angles[n][2] == nab) continue;
          nac = YetiX.angles[n][2]; break;
         } else if (naa==YetiX.angles[n][2]) {
          if (YetiX.angles[n][0] == nab) continue;
          nac = YetiX.angles[n][0]; break;
         } else if (nab==YetiX.angles[n][0]) {
          if (YetiX.angles[n][2] == naa) continue;
          nac = YetiX.angles[n][2]; break;
         } else if (nab==YetiX.angles[n][2]) {
          if (YetiX.angles[n][0] == naa) continue;
          nac = YetiX.angles[n][0]; break;
         }
        }
       }
      }
    }

  private static void prepareOutput() {
    YetiX.wlog(String.format(" %d HEVs, %d HPVs and %d LPVs remaining\n",nhev,nhpv,nlpv) );
    YetiX.logText.append(String.format(" %d HEVs, %d HPVs and %d LPVs remaining\n",nhev,nhpv,nlpv));
    YetiX.wlog(String.format("\nA total of %d new water molecules were generated\n",nnw));
    YetiX.logText.append(String.format("\nA total of %d new water molecules were generated\n",nnw));

    //Update all bonds for visualization
    YetiX.wlog("\n Coordinates after AutoSol\n");
    // Atom arrays start at index 1, so the loop runs up to and including natom.
    for (int n = 1; n <= YetiX.natom; n++) {
      YetiX.wlog(String.format(" %4d: %-4s %-4s %4d %8.3f %8.3f %8.3f\n",YetiX.arnum[n][0],YetiX.arnam[n][0],YetiX.arnam[n][1],YetiX.arnum[n][1], 
      YetiX.coords[n][0], YetiX.coords[n][1], YetiX.coords[n][2]));

 }
    // The bond and display tables are rebuilt only after the coordinate dump, once all new waters
    // are in the coordinate arrays.
    YetiX.recalcBonds();
    YetiX.setDisplayVar();
    YetiX.loadBonds();
    YetiX.noBondsAtoms();

    // Moving the caret to the end of the document scrolls the log area to the newest lines.
    YetiX.logText.setCaretPosition(YetiX.logText.getDocument().getLength());
  }//end of prepareOutput
}
