/*
 * Adds polar hydrogens to the protein model held in YetiX's static atom arrays, then rebuilds the
 * model from the result. generatePolarHAtoms copies every atom into local working arrays and
 * decides disulfide bridges, cysteine metal contacts, histidine tautomers and Asp/Glu protonation
 * from distances and angles to nearby atoms. It then rebuilds YetiX's arrays, inserting H entries
 * right after their parent atoms at the origin, and positions them with externCoord, which turns a
 * distance, angle and torsion about three existing atoms into Cartesian coordinates; water does
 * the same for water oxygens. internCoord does the reverse conversion and hands back its results
 * through static fields, so every geometry call overwrites what the previous one left. The
 * finished model is written to a scratch file, read back and passed to YetiX's display setup.
 */
import java.io.File;

import javax.swing.JOptionPane;

/**
 * No instances are made; all state lives in static fields shared by every method of the class.
 */
public class Hydpos {
    /**
     * Outputs of the last internCoord call: bondDist in Angstrom, bondAng1, bondAng2 and torsAng
     * in degrees. externCoord and water call internCoord themselves, so any of them replaces these
     * values; read them right after the internCoord call they belong to.
     */
    static double bondDist;
    static double bondAng1;
    static double bondAng2;
    static double torsAng;
    /**
     * Cartesian result of externCoord when its target index n4 is negative, used for trial H
     * positions that are not written into YetiX.coords; externCoord clears them to zero at entry.
     */
    static double xnew;
    static double ynew;
    static double znew;

/**
 * Arrays are 1-based throughout, as every loop starts at 1. The residue logic reaches ring,
 * carboxyl and side-chain atoms by fixed offsets from a residue's first atom n, so each residue's
 * atoms must be contiguous and in the order those offsets assume.
 */
public static void generatePolarHAtoms(){
    double x;double y;double z;
    double dx;double dy;double dz;double dm;double d;double dmax;double angh;double dsth;double torh;
    double ds1=0;double ds2=0;double ds3=0;
    int nres;int m;int nori;int k;int i;int j;
    int n;int iatom=0;int nside=0;int ncys;int ncyx;int ncym;int nic;int natom;
    // Working copies indexed by the old atom number: hlab holds arnam columns 0 to 2 (the code
    // tests column 0 as the atom type, 1 as the residue name, 2 as the atom name), hnum the old
    // index, residue number and arnum column 13, hcrd x, y, z, charge and radius. All retyping
    // below edits these copies; YetiX's arrays are rebuilt from them afterwards.
    String [][] hlab=new String[YetiX.kAtom][3];int[][] hnum=new int[YetiX.kAtom][3];
    // cyslst[1..ncys] holds the old indices of the CYS SG atoms found below.
    double[][] hcrd=new double[YetiX.kAtom][5];int[] cyslst=new int[YetiX.kAtom];
    // hplab collects atom labels in the new numbering while H entries are inserted, so it needs
    // room for nori plus every added H.
    String atnam;String resnam;String rsxnam;int rxnum;String [] hplab=new String[YetiX.kAtom];
    // Histidine flags use 'n' for no hit, 'd' for a hit at the ring nitrogen n+4, 'e' for a hit at
    // n+6 and 'b' for hits at both; psite turns them into the chosen tautomer.
    char cysflg=' ';char hisflg=' ';char mtlflg=' ';char donflg=' ';char accflg=' ';char psite=' ';


    // When YetiX.polarHFlag says polar H atoms are already present, the method warns and returns
    // before touching any array.
    if (YetiX.polarHFlag){
        JOptionPane.showMessageDialog(null, "Polar H atoms already exist !", "Warning", JOptionPane.WARNING_MESSAGE);
        return;
    }
    YetiX.logText.append(" Starting module <Hydpos>...\n"); YetiX.wlog("\n Starting module <Hydpos>...\n");

    // Consistency check
    nic=0;rsxnam=""; rxnum=-99999;
    // Counts each residue's atoms. A residue ends where the name or number changes, and at that
    // point iatom still holds the count of the residue just finished, whose last atom is n-1.
    // Example: an ALA of five atoms followed by a GLY passes; an ALA of four is logged and added
    // to nic. Names not listed are not checked, and the last residue is never checked because no
    // change follows it.
    for(n=1;n<=YetiX.natom;n++){
        if(!rsxnam.equals(YetiX.arnam[n][1]) || rxnum!=YetiX.arnum[n][1]){
            if (n>1){
                if(rsxnam.equals("ALA")){if(iatom!=5){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("ARG")){if(iatom!=11){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("ASH")){if(iatom!=8){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("ASN")){if(iatom!=8){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("ASP")){if(iatom!=8){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("CYM")){if(iatom!=6){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("CYS")){if(iatom!=6){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("CYX")){if(iatom!=6){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("GLH")){if(iatom!=9){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("GLN")){if(iatom!=9){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("GLU")){if(iatom!=9){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("GLY")){if(iatom!=4){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("HIS")){if(iatom!=10){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("HID")){if(iatom!=10){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("HIE")){if(iatom!=10){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("HIM")){if(iatom!=10){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("HIP")){if(iatom!=10){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("ILE")){if(iatom!=8){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("LEU")){if(iatom!=8){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("LYS")){if(iatom!=9){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("MET")){if(iatom!=8){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("PHE")){if(iatom!=11){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("PRO")){if(iatom!=7){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("SER")){if(iatom!=6){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("THR")){if(iatom!=7){nic++;YetiX.logText.append(" Inconsistent residue:  "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("TRP")){if(iatom!=14){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("TYR")){if(iatom!=12){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
                else if(rsxnam.equals("VAL")){if(iatom!=7){nic++;YetiX.logText.append(" Inconsistent residue: "+YetiX.arlab[n-1]+"\n");}}
            }
            // Starts counting for the new residue; the iatom++ below then counts its first atom.
            iatom=0;rsxnam=YetiX.arnam[n][1]; rxnum=YetiX.arnum[n][1];
        }
        iatom++;
    }
    // Mismatches only raise a warning; processing continues on the same data.
    if (nic>0){JOptionPane.showMessageDialog(null, "Inconsistent residues - check input file !", "Warning", JOptionPane.WARNING_MESSAGE);}
    for(n=1;n<=YetiX.natom;n++){
        // Index n is the same in YetiX's arrays and the working copies until the rebuild further
        // down.
        hlab[n][0]=YetiX.arnam[n][0];hlab[n][1]=YetiX.arnam[n][1];hlab[n][2]=YetiX.arnam[n][2];
        hnum[n][0]=n;hnum[n][1]=YetiX.arnum[n][1];hnum[n][2]=YetiX.arnum[n][13];
        hcrd[n][0]=YetiX.coords[n][0];hcrd[n][1]=YetiX.coords[n][1];hcrd[n][2]=YetiX.coords[n][2];hcrd[n][3]=YetiX.charge[n];hcrd[n][4]=YetiX.arrad[n];
    }
    // nori keeps the heavy-atom count, because YetiX.natom is replaced once H atoms are inserted;
    // every loop over the working arrays stops at nori.
    nori=YetiX.natom;
    YetiX.logText.append(" "+nori+" Non-H atoms processed\n"); YetiX.wlog(" "+nori+" Non-H atoms processed\n");

    // Cysteine residues
    YetiX.logText.append(" Analyzing cysteine residues ...\n"); YetiX.wlog(" Analyzing cysteine residues ...\n");
    ncys=0;ncyx=0;ncym=0;
    for(n=1;n<=nori;n++){
        // Collects only atoms named SG in residues still named CYS.
        if(hlab[n][1].equals("CYS") && hlab[n][2].equals("SG")){ncys++;cyslst[ncys]=n;}
    }
    // Search for S-S bridges
    if(ncys>=2){
        // Only ds3 is tested below: two SG atoms closer than 3.06 Angstrom count as a disulfide
        // bridge.
        ds1=1.86;ds2=2.26;ds3=3.06;
        // Each unordered pair of SG atoms is tested once, with m always after n.
        for(n=1;n<=ncys-1;n++){
            for(m=n+1;m<=ncys;m++){
                if(n!=m){
                    cysflg='n';
                    // Straight Euclidean distance between the two SG positions in hcrd.
                    dx=hcrd[cyslst[n]][0]-hcrd[cyslst[m]][0];
                    dy=hcrd[cyslst[n]][1]-hcrd[cyslst[m]][1];
                    dz=hcrd[cyslst[n]][2]-hcrd[cyslst[m]][2];
                    d=Math.sqrt(dx*dx+dy*dy+dz*dz);
                    if(d<ds3){
                        cysflg='y';
                        YetiX.logText.append(String.format(" S-S bridge between %-15s and %-15s: d = %5.3f\n",YetiX.arlab[cyslst[n]],YetiX.arlab[cyslst[m]],d));
                        YetiX.wlog(String.format(" S-S bridge between %-15s and %-15s: d = %5.3f\n",YetiX.arlab[cyslst[n]],YetiX.arlab[cyslst[m]],d));
                    }
                    // A bridge retypes both cysteines the same way and adds two to ncyx.
                    if(cysflg=='y'){
                        // Both cysteines form an S-S bridge: relabel as CYX and set charges
                        ncyx=ncyx+2;
                        // The SG becomes type S and the six atoms from three before SG to two
                        // after it are renamed CYX; atoms typed CH, C2 or S in that window get
                        // fixed charges.
                        i=cyslst[n];
                        // The type is set before the loop so the S test inside it gives this atom
                        // its charge.
                        hlab[i][0]="S";
                        for(k=i-3;k<=i+2;k++){
                            hlab[k][1]="CYX";
                            // Character 7 of each label is rewritten to the new residue's last
                            // letter; every retyping below does the same with its own letter.
                            char[] ar = YetiX.arlab[k].toCharArray();ar[7] = 'X';YetiX.arlab[k] = String.valueOf(ar);
                            if(hlab[k][0].equals("CH")){hcrd[k][3]=0.088;}
                            if(hlab[k][0].equals("C2")){hcrd[k][3]=0.143;}
                            if(hlab[k][0].equals("S")){hcrd[k][3]=0.015;}
                        }
                        j=cyslst[m];hlab[j][0]="S";
                        for(k=j-3;k<=j+2;k++){
                            hlab[k][1]="CYX";
                            char[] ar = YetiX.arlab[k].toCharArray();ar[7] = 'X';YetiX.arlab[k] = String.valueOf(ar);
                            if(hlab[k][0].equals("CH")){hcrd[k][3]=0.088;}
                            if(hlab[k][0].equals("C2")){hcrd[k][3]=0.143;}
                            if(hlab[k][0].equals("S")){hcrd[k][3]=0.015;}
                        }
                    }
                }
            }
        }
    }
    if(ncyx==0){YetiX.logText.append(" No -S-S- bridges present ...\n"); YetiX.wlog(" No -S-S- bridges present ...\n");}
    // Search for Cys-Metal(HET) contacts
    if(ncys-ncyx>0){
        dmax=3.0;
        for(n=1;n<=ncys;n++){
            if(hlab[cyslst[n]][1].equals("CYS")){
                cysflg='n';
                // cysflg becomes 'y' if any HET atom lies within dmax = 3.0 Angstrom of the SG;
                // every such contact is logged, not just the first.
                for(m=1;m<=nori;m++){
                    if(hlab[m][1].equals("HET")){
                        dx=hcrd[m][0]-hcrd[cyslst[n]][0];
                        dy=hcrd[m][1]-hcrd[cyslst[n]][1];
                        dz=hcrd[m][2]-hcrd[cyslst[n]][2];
                        d=Math.sqrt(dx*dx+dy*dy+dz*dz);
                        // HET contacts are written only to the log file through wlog, not to
                        // logText.
                        if(d<dmax){cysflg='y';YetiX.wlog(String.format(" HET contact from %-15s to %-15s: d =%6.3f\n",YetiX.arlab[cyslst[n]],YetiX.arlab[m],d));}
                    }
                }
                if(cysflg=='y'){
                    psite='d';
                    if (psite!='p'){
                        ncym++;
                        // A contacted SG is typed SM and its six-atom window renamed CYM with
                        // fixed charges; unlike the CYX case, the labels in arlab are left as they
                        // were.
                        i=cyslst[n];
                        hlab[i][0]="SM";
                        for(k=i-3;k<=i+2;k++){
                            hlab[k][1]="CYM";
                            if(hlab[k][0].equals("CH")){hcrd[k][3]=0.09;}
                            if(hlab[k][0].equals("C2")){hcrd[k][3]=0.018;}
                            if(hlab[k][0].equals("SM")){hcrd[k][3]=-0.862;}
                        }
                    }
                }
            }
        }
    }
    if(ncym==0){YetiX.logText.append(" No Cys-Metal (HET) contacts present\n"); YetiX.wlog(" No Cys-Metal (HET) contacts present\n");}

    // Histidine residues
    YetiX.logText.append(" Analyzing protonation site of His residues ...\n"); YetiX.wlog(" Analyzing protonation site of His residues ...\n");
    // Histidine contacts use a wider 3.5 Angstrom cutoff than the cysteine and carboxyl checks.
    dmax=3.5;
    nres=-1;
    // n stops at the first atom of each HIS residue; nres holds that residue number so the
    // residue's later atoms are skipped. The ring nitrogens are taken at n+4 and n+6, with ring
    // neighbours n+3 and n+5 for the first and n+5 and n+7 for the second.
    for(n=1;n<=nori;n++){
        if(hlab[n][1].equals("HIS") && hnum[n][1]!=nres){
            nres=hnum[n][1];
            // All four flags start at 'n' for each residue, so hits never carry over between
            // residues.
            hisflg='n';mtlflg='n';donflg='n';accflg='n';
            // Look for contacts to the ring nitrogen at n+4
            for(m=1;m<=nori;m++){
                atnam=hlab[m][2];resnam=hlab[m][1];
                // Partners are atoms of other residues whose name starts with O, N or S, plus
                // every HET atom.
                if ((atnam.charAt(0)=='O' || atnam.charAt(0)=='N' || atnam.charAt(0)=='S' || resnam.equals("HET")) && hnum[m][1]!=hnum[n][1]){
                    dx=hcrd[m][0]-hcrd[n + 4][0];
                    dy=hcrd[m][1]-hcrd[n + 4][1];
                    dz=hcrd[m][2]-hcrd[n + 4][2];
                    d=Math.sqrt(dx*dx+dy*dy+dz*dz);
                    if (d<=dmax){
                        // Probe H position on this nitrogen, then angle towards the contact atom
                        internCoord(3,hcrd[n + 3][0],hcrd[n + 3][1],hcrd[n + 3][2],hcrd[n + 4][0],hcrd[n + 4][1],hcrd[n + 4][2],hcrd[n + 5][0],hcrd[n + 5][1],hcrd[n + 5][2],0.0,0.0,0.0);
                        // bondAng1 here is the ring angle at n+4 between n+3 and n+5, and it must
                        // be read now because externCoord overwrites it. angh splits the rest of
                        // the full turn evenly: a ring angle of 108 gives (360-108)/2 = 126, so
                        // the probe points straight out of the ring.
                        angh=(360-bondAng1)/2.0;
                        // With torsion 180 the probe sits 1.0 Angstrom from n+4 in the ring plane.
                        // externCoord reads YetiX.coords, which still matches hcrd at this stage;
                        // n4 = -1 sends the result to xnew, ynew, znew.
                        externCoord(n + 5,n + 3,n + 4,-1,1.0,angh,180.0);
                        // This bondAng1 is the angle at n+4 between the probe direction and the
                        // partner; below 30 degrees the partner lies close to the outward
                        // direction of that nitrogen.
                        internCoord(3,xnew,ynew,znew,hcrd[n + 4][0],hcrd[n + 4][1],hcrd[n + 4][2],hcrd[m][0],hcrd[m][1],hcrd[m][2],0.0,0.0,0.0);
                        if (bondAng1<30.0){
                            hisflg='y';
                            YetiX.wlog(String.format(" Contact from %-15s to %-15s: d =%6.3f, dlp =%6.1f\n",YetiX.arlab[n + 4],YetiX.arlab[m],d,bondAng1));
                            // Metals are known by '+' as the fourth character of the atom type.
                            if (hlab[m][0].length()>3 && hlab[m][0].charAt(3)=='+'){
                                // Metals
                                mtlflg='d';
                            }else if (!hlab[m][1].equals("PRO") && hlab[m][2].equals("N") || (hlab[m][1].equals("ASN") && hlab[m][2].equals("ND2")) || (hlab[m][1].equals("GLN") && hlab[m][2].equals("NE2")) || (hlab[m][1].equals("ARG") && hlab[m][2].equals("NE")) || (hlab[m][1].equals("ARG") && hlab[m][2].equals("NH1")) || (hlab[m][1].equals("ARG") && hlab[m][2].equals("NH2")) || (hlab[m][1].equals("LYS") && hlab[m][2].equals("NZ")) || (hlab[m][1].equals("TRP") && hlab[m][2].equals("NE1"))){
                                 // A donor partner marks this nitrogen with 'd'; the acceptor
                                 // branch below does the same for backbone O, carboxyl and amide
                                 // oxygens, MET SD and CYX SG partners.
                                 if (bondAng1<45.0){donflg='d';}
                            }else if ((hlab[m][2].equals("O") || (hlab[m][1].equals("ASP") && hlab[m][2].equals("OD1")) || (hlab[m][1].equals("ASP") && hlab[m][2].equals("OD2")) ||
                                    (hlab[m][1].equals("GLU") && hlab[m][2].equals("OE1")) || (hlab[m][1].equals("GLU") && hlab[m][2].equals("OE2")) || (hlab[m][1].equals("ASN") && hlab[m][2].equals("OD1")) ||
                                    (hlab[m][1].equals("GLN") && hlab[m][2].equals("OE1")) || (hlab[m][1].equals("MET")  && hlab[m][2].equals("SD")) ||
                                    (hlab[m][1].equals("CYX")  && hlab[m][2].equals("SG"))) && bondAng1<45.0){accflg='d';}
                        }
                    }
                }
            }
            // Look for contacts to the ring nitrogen at n+6
            for(m=1;m<=nori;m++){
                atnam=hlab[m][2];resnam=hlab[m][1];
                if ((atnam.charAt(0)=='O' || atnam.charAt(0)=='N' || atnam.charAt(0)=='S' || resnam.equals("HET")) && hnum[m][1]!=hnum[n][1]){
                    dx=hcrd[m][0]-hcrd[n + 6][0];
                    dy=hcrd[m][1]-hcrd[n + 6][1];
                    dz=hcrd[m][2]-hcrd[n + 6][2];
                    d=Math.sqrt(dx*dx+dy*dy+dz*dz);
                    if (d<=dmax){
                        // Probe H position on this nitrogen, then angle towards the contact atom
                        internCoord(3,hcrd[n + 5][0],hcrd[n + 5][1],hcrd[n + 5][2],hcrd[n + 6][0],hcrd[n + 6][1],hcrd[n + 6][2],hcrd[n + 7][0],hcrd[n + 7][1],hcrd[n + 7][2],0.0,0.0,0.0);
                        angh=(360-bondAng1)/2.0;
                        // Same probe for the second ring nitrogen, built from its neighbours n+5
                        // and n+7.
                        externCoord(n + 7,n + 5,n + 6,-1,1.0,angh,180.0);
                        internCoord(3,xnew,ynew,znew,hcrd[n + 6][0],hcrd[n + 6][1],hcrd[n + 6][2],hcrd[m][0],hcrd[m][1],hcrd[m][2],0.0,0.0,0.0);
                        if (bondAng1<30.0){
                            hisflg='y';
                            YetiX.wlog(String.format(" Contact from %-15s to %-15s: d =%6.3f, dlp =%6.1f\n",YetiX.arlab[n + 6],YetiX.arlab[m],d,bondAng1));
                            // For a hit at the second nitrogen, a flag already at 'd' becomes 'b'
                            // and any other value becomes 'e'.
                            if (hlab[m][0].length()>3 && hlab[m][0].charAt(3)=='+'){
                                //Metals
                                if (mtlflg=='d'){mtlflg='b';} else {mtlflg='e';}
                            }else if (!hlab[m][1].equals("PRO") && hlab[m][2].equals("N") || (hlab[m][1].equals("ASN") && hlab[m][2].equals("ND2")) || (hlab[m][1].equals("GLN") && hlab[m][2].equals("NE2")) || (hlab[m][1].equals("ARG") && hlab[m][2].equals("NE")) || (hlab[m][1].equals("ARG") && hlab[m][2].equals("NH1")) || (hlab[m][1].equals("ARG") && hlab[m][2].equals("NH2")) || (hlab[m][1].equals("LYS") && hlab[m][2].equals("NZ")) || (hlab[m][1].equals("TRP") && hlab[m][2].equals("NE1"))){
                                if (bondAng1<45.0){if (donflg=='d'){donflg='b';} else {donflg='e';}}
                            }else if ((hlab[m][2].equals("O") || (hlab[m][1].equals("ASP") && hlab[m][2].equals("OD1")) || (hlab[m][1].equals("ASP") && hlab[m][2].equals("OD2")) ||
                                    (hlab[m][1].equals("GLU") && hlab[m][2].equals("OE1")) || (hlab[m][1].equals("GLU") && hlab[m][2].equals("OE2")) || (hlab[m][1].equals("ASN") && hlab[m][2].equals("OD1")) ||
                                    (hlab[m][1].equals("GLN") && hlab[m][2].equals("OE1")) || (hlab[m][1].equals("MET") && hlab[m][2].equals("SD")) ||
                                    (hlab[m][1].equals("CYX")  && hlab[m][2].equals("SG"))) && bondAng1<45.0){if (accflg=='d'){accflg='b';} else {accflg='e';}}
                        }
                    }
                }
            }
            // Choose the protonation site: metals first, then acceptors, then donors
            if (mtlflg=='d'){psite='e';}  // metal contact at n+4 only
            else if (mtlflg=='e'){psite='d';} // metal contact at n+6 only
            else if (mtlflg=='b'){psite='n';} // metal contacts at both nitrogens
            else if (accflg=='b'){psite='b';  //acceptor
            } else if (accflg=='d'){psite='d';
            } else if (accflg=='e'){psite='e';
            } else if (donflg=='b'){psite='n';
            } else if (donflg=='d'){psite='e';
            } else if (donflg=='e'){psite='d';
            } else {psite='d';}

            // Relabel residue and set charges
            String histyp;
            // psite picks the type: 'b' gives HIP, 'e' HIE, 'n' HIM and anything else HID.
            // Example: an acceptor at n+4 only gives accflg 'd', then psite 'd' and HID, so n+4
            // carries the H that can point at the acceptor; a metal at n+4 gives HIE instead and
            // leaves that nitrogen bare.
            if (psite=='b'){
                // HIP: both ND1 AND NE2 protonated
                histyp="HIP";
                // Ten atoms, n to n+9, are renamed, and types for n+1 to n+7 are reset with fixed
                // charges; in every branch a ring nitrogen typed NA is one that later receives an
                // H by residue name, NB one that does not.
                for (m=n;m<=n + 9;m++){
                    hlab[m][1]="HIP";
                    char[] ar = YetiX.arlab[m].toCharArray();ar[7] = 'P';YetiX.arlab[m] = String.valueOf(ar);
                }
                hlab[n + 1][0]="CH";hcrd[n + 1][3]=+0.195;
                hlab[n + 2][0]="C2";hcrd[n + 2][3]=+0.211;
                hlab[n + 3][0]="CC";hcrd[n + 3][3]=+0.103;
                hlab[n + 4][0]="NA";hcrd[n + 4][3]=-0.613;
                hlab[n + 5][0]="CP";hcrd[n + 5][3]=+0.719;
                hlab[n + 6][0]="NA";hcrd[n + 6][3]=-0.686;
                hlab[n + 7][0]="CG";hcrd[n + 7][3]=+0.353;
            }else if (psite=='e'){
                // HIE: only NE2 protonated
                histyp="HIE";
                for (m=n;m<=n + 9;m++){
                    hlab[m][1]="HIE";
                    char[] ar = YetiX.arlab[m].toCharArray();ar[7] = 'E';YetiX.arlab[m] = String.valueOf(ar);
                }
                hlab[n + 1][0]="CH";hcrd[n + 1][3]=+0.219;
                hlab[n + 2][0]="C2";hcrd[n + 2][3]=+0.060;
                hlab[n + 3][0]="CC";hcrd[n + 3][3]=+0.112;
                hlab[n + 4][0]="NB";hcrd[n + 4][3]=-0.527;
                hlab[n + 5][0]="CP";hcrd[n + 5][3]=+0.384;
                hlab[n + 6][0]="NA";hcrd[n + 6][3]=-0.444;
                hlab[n + 7][0]="CG";hcrd[n + 7][3]=+0.122;
            }else if (psite=='n'){
                // HIM: no protonation
                histyp="HIM";
                for (m=n;m<=n + 9;m++){
                    hlab[m][1]="HIM";
                    char[] ar = YetiX.arlab[m].toCharArray();ar[7] = 'M';YetiX.arlab[m] = String.valueOf(ar);
                }
                hlab[n + 1][0]="CH";hcrd[n + 1][3]=+0.219;
                hlab[n + 2][0]="C2";hcrd[n + 2][3]=+0.072;
                hlab[n + 3][0]="CC";hcrd[n + 3][3]=+0.016;
                hlab[n + 4][0]="NB";hcrd[n + 4][3]=-0.527;
                hlab[n + 5][0]="CP";hcrd[n + 5][3]=-0.016;
                hlab[n + 6][0]="NB";hcrd[n + 6][3]=-0.527;
                hlab[n + 7][0]="CF";hcrd[n + 7][3]=+0.009;
            } else {
                // HID: only ND1 protonated
                histyp="HID";
                for (m=n;m<=n + 9;m++){
                    hlab[m][1]="HID";
                    char[] ar = YetiX.arlab[m].toCharArray();ar[7] = 'D';YetiX.arlab[m] = String.valueOf(ar);
                }
                hlab[n + 1][0]="CH";hcrd[n + 1][3]=+0.219;
                hlab[n + 2][0]="C2";hcrd[n + 2][3]=+0.060;
                hlab[n + 3][0]="CC";hcrd[n + 3][3]=+0.089;
                hlab[n + 4][0]="NA";hcrd[n + 4][3]=-0.444;
                hlab[n + 5][0]="CP";hcrd[n + 5][3]=+0.384;
                hlab[n + 6][0]="NB";hcrd[n + 6][3]=-0.527;
                hlab[n + 7][0]="CF";hcrd[n + 7][3]=+0.145;
            }
            // A residue with no qualifying contact keeps the default chosen above, HID, and the
            // log shows its type with label characters 9 to 14.
            if (hisflg=='n'){
                YetiX.logText.append(String.format(" No contacts found for HIS %s...\n",YetiX.arlab[n]));
                YetiX.wlog(String.format(" No contacts found for HIS %s...\n",YetiX.arlab[n]));
                char[] ar = YetiX.arlab[n].toCharArray();
                YetiX.wlog(String.format(" HIS %c%c%c%c%c%c  is of type: %-4s\n",ar[9],ar[10],ar[11],ar[12],ar[13],ar[14], histyp));
            }
        }
    }

    // Asp residues
    YetiX.logText.append(" Analyzing protonation status of Asp residues ...\n"); YetiX.wlog(" Analyzing protonation status of Asp residues ...\n");
    // Asp contacts use 3.0 Angstrom; dmax is not reset before the Glu step, so Glu uses this value
    // too.
    dmax=3.0;
    nres=-1;
    // n is the first atom of each ASP residue; its carboxyl oxygens are taken at n+4 and n+5,
    // their carbon at n+3 and the carbon before it at n+2.
    for(n=1;n<=nori;n++){
        if(hlab[n][1].equals("ASP") && hnum[n][1]!=nres){
            nres=hnum[n][1];
            // The label lets the HET check jump to the next partner m: a vetoed partner is
            // skipped, but scanning goes on, so a later partner can still protonate the residue.
            l1:for(m=1;m<=nori;m++){
                atnam=hlab[m][2];resnam=hlab[m][1];
                // Partners are carboxyl or backbone oxygens of other residues. Water is excluded
                // by name, and any atom already typed O or OH is excluded. Because of that last
                // filter, a carboxyl oxygen of a residue that an earlier step protonated (retyped
                // O and OH, whichever pass did it) no longer counts as a partner.
                if ((atnam.equals("OD1") || atnam.equals("OD2") || atnam.equals("OE1") || atnam.equals("OE2") || atnam.equals("O")) && hnum[m][1]!=hnum[n][1] && !resnam.equals("WAT") && !resnam.equals("HOH") && !hlab[m][0].equals("O") && !hlab[m][0].equals("OH")){
                    dx=hcrd[m][0]-hcrd[n + 4][0];
                    dy=hcrd[m][1]-hcrd[n + 4][1];
                    dz=hcrd[m][2]-hcrd[n + 4][2];
                    d=Math.sqrt(dx*dx+dy*dy+dz*dz);
                    // Only partners within dmax of the oxygen get the angle test.
                    if (d<=dmax){
                        // Probe H position on this oxygen, then angle towards the contact atom
                        externCoord(n + 2,n + 3,n + 4,-1,1.0,120.0,180.0);
                        internCoord(3,xnew,ynew,znew,hcrd[n + 4][0],hcrd[n + 4][1],hcrd[n + 4][2],hcrd[m][0],hcrd[m][1],hcrd[m][2],0.0,0.0,0.0);
                        // Accepted when the partner lies within 30 degrees of the trial O-H
                        // direction.
                        if (bondAng1<30.0){
                            YetiX.wlog(String.format(" Contact from %-15s to %-15s: d =%6.3f, dlp =%6.1f\n",YetiX.arlab[n + 4],YetiX.arlab[m],d,bondAng1));
                            // Skip if a HET atom is closer than the contact
                            for(j=1;j<=nori;j++){
                                if (hlab[j][1].equals("HET")){
                                    dx=hcrd[j][0]-hcrd[n + 4][0]; dy=hcrd[j][1]-hcrd[n + 4][1];dz=hcrd[j][2]-hcrd[n + 4][2];
                                    dm=Math.sqrt(dx*dx+dy*dy+dz*dz);
                                    if (dm<d){YetiX.wlog(String.format(" Too close contact to %-15s (%.3f) - no modification\n",YetiX.arlab[j],dm));
                                   continue l1;}
                                }
                            }
                            // Modification1
                            for(i=n;i<=n + 7;i++){
                                hlab[i][1]="ASH1";char[] ar = YetiX.arlab[i].toCharArray();ar[7] = 'H';YetiX.arlab[i] = String.valueOf(ar);}
                            char[] ar = YetiX.arlab[n].toCharArray();
                            // Label characters 5 to 14 are logged as the residue description.
                            YetiX.wlog(String.format(" Modifying residue to %c%c%c%c%c%c%c%c%c%c\n",ar[5],ar[6],ar[7],ar[8],ar[9],ar[10],ar[11],ar[12],ar[13],ar[14]));
                            hlab[n + 1][0]="CH";hcrd[n + 1][3]=+0.217;
                            hlab[n + 2][0]="C2";hcrd[n + 2][3]=+0.003;
                            hlab[n + 3][0]="C" ;hcrd[n + 3][3]=+0.675;
                            hlab[n + 4][0]="O" ;hcrd[n + 4][3]=-0.470;
                            hlab[n + 5][0]="OH";hcrd[n + 5][3]=-0.489;
                        }
                    }
                }
            }
            // Same test on the second oxygen n+5; a hit relabels the residue ASH2, replacing an
            // earlier ASH1, so contacts at both oxygens end as ASH2.
            l2:for(m=1;m<=nori;m++){
                atnam=hlab[m][2];resnam=hlab[m][1];
                if ((atnam.equals("OD1") || atnam.equals("OD2") || atnam.equals("OE1") || atnam.equals("OE2") || atnam.equals("O")) && hnum[m][1]!=hnum[n][1] && !resnam.equals("WAT") && !resnam.equals("HOH") && !hlab[m][0].equals("O") && !hlab[m][0].equals("OH")){
                    dx=hcrd[m][0]-hcrd[n + 5][0];
                    dy=hcrd[m][1]-hcrd[n + 5][1];
                    dz=hcrd[m][2]-hcrd[n + 5][2];
                    d=Math.sqrt(dx*dx+dy*dy+dz*dz);
                    if (d<=dmax){
                        // Probe H position on this oxygen, then angle towards the contact atom
                        externCoord(n + 2,n + 3,n + 5,-1,1.0,120.0,180.0);
                        internCoord(3,xnew,ynew,znew,hcrd[n + 5][0],hcrd[n + 5][1],hcrd[n + 5][2],hcrd[m][0],hcrd[m][1],hcrd[m][2],0.0,0.0,0.0);
                        if (bondAng1<30.0){
                            YetiX.wlog(String.format(" Contact from %-15s to %-15s: d =%6.3f, dlp =%6.1f\n",YetiX.arlab[n + 5],YetiX.arlab[m],d,bondAng1));
                            // Skip if a HET atom is closer than the contact
                            for(j=1;j<=nori;j++){
                                if (hlab[j][1].equals("HET")){
                                    dx=hcrd[j][0]-hcrd[n + 5][0];
                                    dy=hcrd[j][1]-hcrd[n + 5][1];
                                    dz=hcrd[j][2]-hcrd[n + 5][2];
                                    dm=Math.sqrt(dx*dx+dy*dy+dz*dz);
                                    if (dm<d){YetiX.wlog(String.format(" Too close contact to %-15s (%.3f) - no modification\n",YetiX.arlab[j],dm));
                                   continue l2;}
                                }
                            }
                            // Modification2
                            for(i=n;i<=n + 7;i++){
                                hlab[i][1]="ASH2";char[] ar = YetiX.arlab[i].toCharArray();ar[7] = 'H';YetiX.arlab[i] = String.valueOf(ar);}
                            char[] ar = YetiX.arlab[n].toCharArray();
                            YetiX.wlog(String.format(" Modifying residue to %c%c%c%c%c%c%c%c%c%c\n",ar[5],ar[6],ar[7],ar[8],ar[9],ar[10],ar[11],ar[12],ar[13],ar[14]));
                            hlab[n + 1][0]="CH";hcrd[n + 1][3]=+0.217;
                            hlab[n + 2][0]="C2";hcrd[n + 2][3]=+0.003;
                            hlab[n + 3][0]="C" ;hcrd[n + 3][3]=+0.675;
                            hlab[n + 4][0]="O" ;hcrd[n + 4][3]=-0.470;
                            hlab[n + 5][0]="OH";hcrd[n + 5][3]=-0.489;
                        }
                    }
                }
            }
        }
    }

    // Glu residues
    YetiX.logText.append(" Analyzing protonation status of Glu residues ...\n"); YetiX.wlog(" Analyzing protonation status of Glu residues ...\n");
    nres=-1;
    for(n=1;n<=nori;n++){
        // Glu follows the Asp scheme with offsets one higher: carboxyl oxygens n+5 and n+6, their
        // carbon n+4, the carbon before it n+3, and nine atoms n to n+8 renamed.
        if(hlab[n][1].equals("GLU") && hnum[n][1]!=nres){
            nres=hnum[n][1];
            // GLH1 marks a contact at the first oxygen n+5; as with ASH1, the copy loop swaps
            // oxygen positions for it.
            l3:for(m=1;m<=nori;m++){
                atnam=hlab[m][2];resnam=hlab[m][1];
                if ((atnam.equals("OD1") || atnam.equals("OD2") || atnam.equals("OE1") || atnam.equals("OE2") || atnam.equals("O")) && hnum[m][1]!=hnum[n][1] && !resnam.equals("WAT") && !resnam.equals("HOH") && !hlab[m][0].equals("O") && !hlab[m][0].equals("OH")){
                    dx=hcrd[m][0]-hcrd[n + 5][0];
                    dy=hcrd[m][1]-hcrd[n + 5][1];
                    dz=hcrd[m][2]-hcrd[n + 5][2];
                    d=Math.sqrt(dx*dx+dy*dy+dz*dz);
                    if (d<=dmax){
                        // Probe H on the first carboxyl oxygen
                        externCoord(n + 3,n + 4,n + 5,-1,1.0,120.0,180.0);
                        internCoord(3,xnew,ynew,znew,hcrd[n + 5][0],hcrd[n + 5][1],hcrd[n + 5][2],hcrd[m][0],hcrd[m][1],hcrd[m][2],0.0,0.0,0.0);
                        if (bondAng1<30.0){
                            YetiX.wlog(String.format(" Contact from %-15s to %-15s: d =%6.3f, dlp =%6.1f\n",YetiX.arlab[n + 5],YetiX.arlab[m],d,bondAng1));
                            // Skip if a HET atom is closer than the contact
                            for(j=1;j<=nori;j++){
                                if (hlab[j][1].equals("HET")){
                                    dx=hcrd[j][0]-hcrd[n + 5][0];
                                    dy=hcrd[j][1]-hcrd[n + 5][1];
                                    dz=hcrd[j][2]-hcrd[n + 5][2];
                                    dm=Math.sqrt(dx*dx+dy*dy+dz*dz);
                                    if (dm<d){YetiX.wlog(String.format(" Too close contact to %-15s (%.3f) - no modification\n",YetiX.arlab[j],dm));
                                   continue l3;}
                                }
                            }
                            //Modification
                            for(i=n;i<=n + 8;i++){
                                hlab[i][1]="GLH1";
                                char[] ar = YetiX.arlab[i].toCharArray();ar[7] = 'H';YetiX.arlab[i] = String.valueOf(ar);}
                            char[] ar=YetiX.arlab[n].toCharArray();
                            YetiX.wlog(String.format(" Modifying residue to %c%c%c%c%c%c%c%c%c%c\n",ar[5],ar[6],ar[7],ar[8],ar[9],ar[10],ar[11],ar[12],ar[13],ar[14]));
                            hlab[n + 1][0]="CH";hcrd[n + 1][3]=+0.210;
                            hlab[n + 2][0]="C2";hcrd[n + 2][3]=+0.053;
                            hlab[n + 3][0]="C2";hcrd[n + 3][3]=-0.043;
                            hlab[n + 4][0]="C" ;hcrd[n + 4][3]=+0.675;
                            hlab[n + 5][0]="O" ;hcrd[n + 5][3]=-0.470;
                            hlab[n + 6][0]="OH";hcrd[n + 6][3]=-0.489;
                        }
                    }
                }
            }

            // Probe H on the second carboxyl oxygen
            l4:for(m=1;m<=nori;m++){
                atnam=hlab[m][2];resnam=hlab[m][1];
                if ((atnam.equals("OD1") || atnam.equals("OD2") || atnam.equals("OE1") || atnam.equals("OE2") || atnam.equals("O")) && hnum[m][1]!=hnum[n][1] && !resnam.equals("WAT") && !resnam.equals("HOH") && !hlab[m][0].equals("O") && !hlab[m][0].equals("OH")){
                    dx=hcrd[m][0]-hcrd[n + 6][0];
                    dy=hcrd[m][1]-hcrd[n + 6][1];
                    dz=hcrd[m][2]-hcrd[n + 6][2];d=Math.sqrt(dx*dx+dy*dy+dz*dz);
                    if (d<=dmax){
                        externCoord(n + 3,n + 4,n + 6,-1,1.0,120.0,180.0);
                        internCoord(3,xnew,ynew,znew,hcrd[n + 6][0],hcrd[n + 6][1],hcrd[n + 6][2],hcrd[m][0],hcrd[m][1],hcrd[m][2],0.0,0.0,0.0);
                        if (bondAng1<30.0){
                            YetiX.wlog(String.format(" Contact from %-15s to %-15s: d =%6.3f, dlp =%6.1f\n",YetiX.arlab[n + 6],YetiX.arlab[m],d,bondAng1));
                            // Skip if a HET atom is closer than the contact
                            for(j=1;j<=nori;j++){
                                if (hlab[j][1].equals("HET")){
                                    dx=hcrd[j][0]-hcrd[n + 6][0];
                                    dy=hcrd[j][1]-hcrd[n + 6][1];
                                    dz=hcrd[j][2]-hcrd[n + 6][2];
                                    dm=Math.sqrt(dx*dx+dy*dy+dz*dz);
                                    if (dm<d){YetiX.wlog(String.format(" Too close contact to %-15s (%.3f) - no modification\n",YetiX.arlab[j],dm));
                                    continue l4;}
                                }
                            }
                            //Modification
                            for(i=n;i<=n + 8;i++){
                                hlab[i][1]="GLH2";
                                char[] ar = YetiX.arlab[i].toCharArray();ar[7] = 'H';YetiX.arlab[i] = String.valueOf(ar);}
                            char[] ar = YetiX.arlab[n].toCharArray();
                            YetiX.wlog(String.format(" Modifying residue to %c%c%c%c%c%c%c%c%c%c\n",ar[5],ar[6],ar[7],ar[8],ar[9],ar[10],ar[11],ar[12],ar[13],ar[14]));
                            hlab[n + 1][0]="CH";hcrd[n + 1][3]=+0.210;
                            hlab[n + 2][0]="C2";hcrd[n + 2][3]=+0.053;
                            hlab[n + 3][0]="C2";hcrd[n + 3][3]=-0.043;
                            hlab[n + 4][0]="C" ;hcrd[n + 4][3]=+0.675;
                            hlab[n + 5][0]="O" ;hcrd[n + 5][3]=-0.470;
                            hlab[n + 6][0]="OH";hcrd[n + 6][3]=-0.489;
                        }
                    }
                }
            }
        }
    }
    // Add polar Hydrogens
    YetiX.logText.append(" Allocating space for polar H atoms ...\n"); YetiX.wlog(" Allocating space for polar H atoms ...\n");
    // Copy the labels
    natom=0;
    // nhyd counts inserted H atoms; during copying, the labels not yet copied sit at hplab[natom+1
    // .. nori+nhyd].
    int nhyd=0;
    for(n=1;n<=nori;n++){
        // hplab starts as the heavy-atom labels in old order and is shifted up as H entries go in.
        hplab[n]=YetiX.arlab[n];
    }

    // Copy the atoms and insert polar H atoms after their heavy atoms
    for(n=1;n<=nori;n++){
        // Each insertion first checks capacity against YetiX.kAtom through YetiX.overload.
        if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
        natom++; //increment atom number
        // Copy the heavy atom
        YetiX.arnam[natom][0]=hlab[n][0];YetiX.arnam[natom][2]=hlab[n][2];YetiX.arnam[natom][1]=hlab[n][1];
        // Column 0 gets the new sequential number in place of the old index.
        YetiX.arnum[natom][0]=natom;YetiX.arnum[natom][1]=hnum[n][1];YetiX.arnum[natom][13]=hnum[n][2];
        YetiX.coords[natom][0]=hcrd[n][0];YetiX.coords[natom][1]=hcrd[n][1];YetiX.coords[natom][2]=hcrd[n][2];
        YetiX.charge[natom]=hcrd[n][3];YetiX.arrad[natom]=hcrd[n][4];
        // Every non-proline backbone N gets an H right after it; a ligand atom named N is its
        // type, not a backbone N (atom[n], the display atom, is still in the original numbering).
        // Its coordinates stay at the origin until the placement loops below, which find it by
        // the atom name H.
        if (YetiX.arnam[natom][2].equals("N") && !YetiX.arnam[natom][1].equals("PRO") && YetiX.atom[n].isRec){
            // Backbone NH hydrogen, position set later
            if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
            // Shifts the labels still to be copied one slot up to open hplab[natom+1] for the new
            // H, working from the top so nothing is overwritten. Example: nori = 3, nhyd = 0 and N
            // copied as natom = 1: hplab[4] = hplab[3], hplab[3] = hplab[2], then the H takes slot
            // 2.
            for(i=nori + nhyd;i>natom;i--){
                hplab[i + 1]= hplab[i];
            }
            natom++;nhyd++;
            // The H copies its parent's residue name and number; its position stays at the origin
            // until the placement loops further down.
            YetiX.arnam[natom][0]="H";YetiX.arnam[natom][2]="H";YetiX.arnam[natom][1]=YetiX.arnam[natom-1][1];
            YetiX.arnum[natom][0]=natom;YetiX.arnum[natom][1]=YetiX.arnum[natom-1][1];YetiX.arnum[natom][13]=hnum[n][2];
            // Each H kind gets its own fixed charge, and every inserted H gets radius 0.85.
            YetiX.coords[natom][0]=0.0;YetiX.coords[natom][1]=0.0;YetiX.coords[natom][2]=0.0;YetiX.charge[natom]=+0.248;YetiX.arrad[natom]=0.85;
            // The H label is its parent's label with the atom-name characters from index 1
            // rewritten.
            hplab[natom]=hplab[natom-1];char[] ar = hplab[natom].toCharArray();ar[1] = 'H';hplab[natom] = String.valueOf(ar);
        }else if (YetiX.arnam[natom][1].equals("TRP") && YetiX.arnam[natom][2].equals("NE1")){
            // NEH H-atom following
            if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
            for(i=nori + nhyd;i>natom;i--){
                hplab[i + 1]= hplab[i];
            }
            natom++;nhyd++;
            YetiX.arnam[natom][0]="H";YetiX.arnam[natom][2]="HE1";YetiX.arnam[natom][1]=YetiX.arnam[natom-1][1];
            YetiX.arnum[natom][0]=natom;YetiX.arnum[natom][1]=YetiX.arnum[natom-1][1];YetiX.arnum[natom][13]=hnum[n][2];
            YetiX.coords[natom][0]=0.0;YetiX.coords[natom][1]=0.0;YetiX.coords[natom][2]=0.0;YetiX.charge[natom]=+0.294;YetiX.arrad[natom]=0.85;
            hplab[natom]=hplab[natom-1];char[] ar = hplab[natom].toCharArray();ar[1] = 'H';ar[2] = 'E';ar[3] = '1';hplab[natom] = String.valueOf(ar);
        }else if (YetiX.arnam[natom][1].equals("SER") && YetiX.arnam[natom][2].equals("OG")){
            // OGH hydrogen atom
            if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
            for(i=nori + nhyd;i>natom;i--){hplab[i + 1]= hplab[i];}
            natom++;nhyd++;
            YetiX.arnam[natom][0]="HO";YetiX.arnam[natom][2]="HG";YetiX.arnam[natom][1]=YetiX.arnam[natom-1][1];
            YetiX.arnum[natom][0]=natom;YetiX.arnum[natom][1]=YetiX.arnum[natom-1][1];YetiX.arnum[natom][13]=hnum[n][2];
            YetiX.coords[natom][0]=0.0;YetiX.coords[natom][1]=0.0;YetiX.coords[natom][2]=0.0;YetiX.charge[natom]=+0.310;YetiX.arrad[natom]=0.85;
            hplab[natom]=hplab[natom-1];char[] ar = hplab[natom].toCharArray();ar[1] = 'H';ar[2] = 'G';hplab[natom] = String.valueOf(ar);
        }else if (YetiX.arnam[natom][1].equals("THR") && YetiX.arnam[natom][2].equals("OG1")){
            // OG1H hydrogen atom
            if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
            for(i=nori + nhyd;i>natom;i--){hplab[i + 1]= hplab[i];}
            natom++;nhyd++;
            YetiX.arnam[natom][0]="HO";YetiX.arnam[natom][2]="HG1";YetiX.arnam[natom][1]=YetiX.arnam[natom-1][1];
            YetiX.arnum[natom][0]=natom;YetiX.arnum[natom][1]=YetiX.arnum[natom-1][1];YetiX.arnum[natom][13]=hnum[n][2];
            YetiX.coords[natom][0]=0.0;YetiX.coords[natom][1]=0.0;YetiX.coords[natom][2]=0.0;YetiX.charge[natom]=+0.310;YetiX.arrad[natom]=0.85;
            hplab[natom]=hplab[natom-1];char[] ar = hplab[natom].toCharArray();ar[1] = 'H';ar[2] = 'G';ar[3] = '1';hplab[natom] = String.valueOf(ar);
        }else if (YetiX.arnam[natom][1].equals("CYS") && YetiX.arnam[natom][2].equals("SG")){
            // SGH hydrogen atom
            if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
            for(i=nori + nhyd;i>natom;i--){hplab[i + 1]= hplab[i];}
            natom++;nhyd++;
            // The thiol H is typed HS with its own charge; only residues still named CYS reach
            // this branch, so CYX and CYM get none.
            YetiX.arnam[natom][0]="HS";YetiX.arnam[natom][2]="HG";YetiX.arnam[natom][1]=YetiX.arnam[natom-1][1];
            YetiX.arnum[natom][0]=natom;YetiX.arnum[natom][1]=YetiX.arnum[natom-1][1];YetiX.arnum[natom][13]=hnum[n][2];
            YetiX.coords[natom][0]=0.0;YetiX.coords[natom][1]=0.0;YetiX.coords[natom][2]=0.0;YetiX.charge[natom]=+0.135;YetiX.arrad[natom]=0.85;
            hplab[natom]=hplab[natom-1];char[] ar = hplab[natom].toCharArray();ar[1] = 'H';ar[2] = 'G';hplab[natom] = String.valueOf(ar);
        }else if (YetiX.arnam[natom][1].equals("TYR") && YetiX.arnam[natom][2].equals("OH")){
            // OHH hydrogen atom
            if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
            for(i=nori + nhyd;i>natom;i--){hplab[i + 1]= hplab[i];}
            natom++;nhyd++;
            YetiX.arnam[natom][0]="HO";YetiX.arnam[natom][2]="HH";YetiX.arnam[natom][1]=YetiX.arnam[natom-1][1];
            YetiX.arnum[natom][0]=natom;YetiX.arnum[natom][1]=YetiX.arnum[natom-1][1];YetiX.arnum[natom][13]=hnum[n][2];
            YetiX.coords[natom][0]=0.0;YetiX.coords[natom][1]=0.0;YetiX.coords[natom][2]=0.0;YetiX.charge[natom]=+0.339;YetiX.arrad[natom]=0.85;
            hplab[natom]=hplab[natom-1];char[] ar = hplab[natom].toCharArray();ar[1] = 'H';ar[2] = 'H';hplab[natom] = String.valueOf(ar);
        }else if (YetiX.arnam[natom][1].equals("ASN") && YetiX.arnam[natom][2].equals("ND2")){
            // NDH2
            if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
            for(i=nori + nhyd;i>natom;i--){hplab[i + 1]= hplab[i];}
            natom++;nhyd++;
            YetiX.arnam[natom][0]="H";YetiX.arnam[natom][2]="HD21";YetiX.arnam[natom][1]=YetiX.arnam[natom-1][1];
            YetiX.arnum[natom][0]=natom;YetiX.arnum[natom][1]=YetiX.arnum[natom-1][1];YetiX.arnum[natom][13]=hnum[n][2];
            YetiX.coords[natom][0]=0.0;YetiX.coords[natom][1]=0.0;YetiX.coords[natom][2]=0.0;YetiX.charge[natom]=+0.344;YetiX.arrad[natom]=0.85;
            hplab[natom]=hplab[natom-1];char[] ar = hplab[natom].toCharArray();ar[1] = 'H';ar[2] = 'D';ar[3] = '2';ar[4] = '1';hplab[natom] = String.valueOf(ar);
            if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
            for(i=nori + nhyd;i>natom;i--){hplab[i + 1]= hplab[i];}
            natom++;nhyd++;
            YetiX.arnam[natom][0]="H";YetiX.arnam[natom][2]="HD22";YetiX.arnam[natom][1]=YetiX.arnam[natom-1][1];
            YetiX.arnum[natom][0]=natom;
            YetiX.arnum[natom][1]=YetiX.arnum[natom-1][1];YetiX.arnum[natom][13]=hnum[n][2];YetiX.coords[natom][0]=0.0;YetiX.coords[natom][1]=0.0;YetiX.coords[natom][2]=0.0;YetiX.charge[natom]=+0.344;YetiX.arrad[natom]=0.85;
            // The second H's label comes from natom-2, the parent nitrogen, since natom-1 now
            // holds HD21.
            hplab[natom]=hplab[natom-2];ar = hplab[natom].toCharArray();ar[1] = 'H';ar[2] = 'D';ar[3] = '2';ar[4] = '2';hplab[natom] = String.valueOf(ar);
        }else if (YetiX.arnam[natom][1].equals("GLN") && YetiX.arnam[natom][2].equals("NE2")){
            // NEH2
            if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
            for(i=nori + nhyd;i>natom;i--){hplab[i + 1]= hplab[i];}
            natom++;nhyd++;
            YetiX.arnam[natom][0]="H";YetiX.arnam[natom][2]="HE21";YetiX.arnam[natom][1]=YetiX.arnam[natom-1][1];
            YetiX.arnum[natom][0]=natom;YetiX.arnum[natom][1]=YetiX.arnum[natom-1][1];YetiX.arnum[natom][13]=hnum[n][2];YetiX.coords[natom][0]=0.0;YetiX.coords[natom][1]=0.0;YetiX.coords[natom][2]=0.0;YetiX.charge[natom]=+0.344;YetiX.arrad[natom]=0.85;
            hplab[natom]=hplab[natom-1];char[] ar = hplab[natom].toCharArray();ar[1] = 'H';ar[2] = 'E';ar[3] = '2';ar[4] = '1';hplab[natom] = String.valueOf(ar);
            if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
            for(i=nori + nhyd;i>natom;i--){hplab[i + 1]= hplab[i];}
            natom++;nhyd++;
            YetiX.arnam[natom][0]="H";YetiX.arnam[natom][2]="HE22";YetiX.arnam[natom][1]=YetiX.arnam[natom-1][1];
            YetiX.arnum[natom][0]=natom;YetiX.arnum[natom][1]=YetiX.arnum[natom-1][1];YetiX.arnum[natom][13]=hnum[n][2];YetiX.coords[natom][0]=0.0;YetiX.coords[natom][1]=0.0;YetiX.coords[natom][2]=0.0;YetiX.charge[natom]=+0.344;YetiX.arrad[natom]=0.85;
            hplab[natom]=hplab[natom-2];ar=hplab[natom].toCharArray();ar[1] = 'H';ar[2] = 'E';ar[3] = '2';ar[4] = '2';hplab[natom] = String.valueOf(ar);
        }else if (YetiX.arnam[natom][1].equals("LYS") && YetiX.arnam[natom][2].equals("NZ")){
            // NZH3
            if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
            for(i=nori + nhyd;i>natom;i--){hplab[i + 1]= hplab[i];}
            natom++;nhyd++;
            YetiX.arnam[natom][0]="H3";YetiX.arnam[natom][2]="HZ1";YetiX.arnam[natom][1]=YetiX.arnam[natom-1][1];
            YetiX.arnum[natom][0]=natom;YetiX.arnum[natom][1]=YetiX.arnum[natom-1][1];YetiX.arnum[natom][13]=hnum[n][2];YetiX.coords[natom][0]=0.0;YetiX.coords[natom][1]=0.0;YetiX.coords[natom][2]=0.0;YetiX.charge[natom]=+0.311;YetiX.arrad[natom]=0.85;
            hplab[natom]=hplab[natom-1];char[] ar = hplab[natom].toCharArray();ar[1] = 'H';ar[2] = 'Z';ar[3] = '1';hplab[natom] = String.valueOf(ar);
            if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
            for(i=nori + nhyd;i>natom;i--){hplab[i + 1]= hplab[i];}
            natom++;nhyd++;
            YetiX.arnam[natom][0]="H3";YetiX.arnam[natom][2]="HZ2";YetiX.arnam[natom][1]=YetiX.arnam[natom-1][1];
            YetiX.arnum[natom][0]=natom;
            YetiX.arnum[natom][1]=YetiX.arnum[natom-1][1];YetiX.arnum[natom][13]=hnum[n][2];YetiX.coords[natom][0]=0.0;YetiX.coords[natom][1]=0.0;YetiX.coords[natom][2]=0.0;YetiX.charge[natom]=+0.311;YetiX.arrad[natom]=0.85;
            hplab[natom]=hplab[natom-2];ar = hplab[natom].toCharArray();ar[1] = 'H';ar[2] = 'Z';ar[3] = '2';hplab[natom] = String.valueOf(ar);
            if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
            for(i=nori + nhyd;i>natom;i--){hplab[i + 1]= hplab[i];}
            natom++;nhyd++;
            YetiX.arnam[natom][0]="H3";YetiX.arnam[natom][2]="HZ3";YetiX.arnam[natom][1]=YetiX.arnam[natom-1][1];
            YetiX.arnum[natom][0]=natom;
            YetiX.arnum[natom][1]=YetiX.arnum[natom-1][1];YetiX.arnum[natom][13]=hnum[n][2];YetiX.coords[natom][0]=0.0;YetiX.coords[natom][1]=0.0;YetiX.coords[natom][2]=0.0;YetiX.charge[natom]=+0.311;YetiX.arrad[natom]=0.85;
            // The third H copies the label of NZ, three slots back.
            hplab[natom]=hplab[natom-3];ar = hplab[natom].toCharArray();ar[1] = 'H';ar[2] = 'Z';ar[3] = '3';hplab[natom] = String.valueOf(ar);
        }else if (YetiX.arnam[natom][1].equals("ARG") && YetiX.arnam[natom][2].equals("NE")){
            // NEH
            if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
            for(i=nori + nhyd;i>natom;i--){hplab[i + 1]= hplab[i];}
            natom++;nhyd++;
            YetiX.arnam[natom][0]="H3";YetiX.arnam[natom][2]="HE";YetiX.arnam[natom][1]=YetiX.arnam[natom-1][1];
            YetiX.arnum[natom][0]=natom;YetiX.arnum[natom][1]=YetiX.arnum[natom-1][1];YetiX.arnum[natom][13]=hnum[n][2];YetiX.coords[natom][0]=0.0;YetiX.coords[natom][1]=0.0;YetiX.coords[natom][2]=0.0;YetiX.charge[natom]=+0.294;YetiX.arrad[natom]=0.85;
            hplab[natom]=hplab[natom-1];char[] ar = hplab[natom].toCharArray();ar[1] = 'H';ar[2] = 'E';hplab[natom] = String.valueOf(ar);
        }else if (YetiX.arnam[natom][1].equals("ARG") && YetiX.arnam[natom][2].equals("NH1")){
            // NH1H2
            if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
            for(i=nori + nhyd;i>natom;i--){hplab[i + 1]= hplab[i];}
            natom++;nhyd++;
            YetiX.arnam[natom][0]="H3";YetiX.arnam[natom][2]="HH11";YetiX.arnam[natom][1]=YetiX.arnam[natom-1][1];
            YetiX.arnum[natom][0]=natom;
            YetiX.arnum[natom][1]=YetiX.arnum[natom-1][1];YetiX.arnum[natom][13]=hnum[n][2];YetiX.coords[natom][0]=0.0;YetiX.coords[natom][1]=0.0;YetiX.coords[natom][2]=0.0;YetiX.charge[natom]=+0.3615;
            YetiX.arrad[natom]=0.85;
            hplab[natom]=hplab[natom-1];char[] ar = hplab[natom].toCharArray();ar[1] = 'H';ar[2] = 'H';ar[3] = '1';ar[4] = '1';hplab[natom] = String.valueOf(ar);
            if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
            for(i=nori + nhyd;i>natom;i--){hplab[i + 1]= hplab[i];}
            natom++;nhyd++;
            YetiX.arnam[natom][0]="H3";YetiX.arnam[natom][2]="HH12";YetiX.arnam[natom][1]=YetiX.arnam[natom-1][1];
            YetiX.arnum[natom][0]=natom;
            YetiX.arnum[natom][1]=YetiX.arnum[natom-1][1];YetiX.arnum[natom][13]=hnum[n][2];YetiX.coords[natom][0]=0.0;
            YetiX.coords[natom][1]=0.0;
            YetiX.coords[natom][2]=0.0;YetiX.charge[natom]=+0.3615;YetiX.arrad[natom]=0.85;
            hplab[natom]=hplab[natom-2];ar = hplab[natom].toCharArray();ar[1] = 'H';ar[2] = 'H';ar[3] = '1';ar[4] = '2';hplab[natom] = String.valueOf(ar);
        }else if (YetiX.arnam[natom][1].equals("ARG") && YetiX.arnam[natom][2].equals("NH2")){
            // NH21H22
            if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
            for(i=nori + nhyd;i>natom;i--){hplab[i + 1]= hplab[i];}
            natom++;nhyd++;
            YetiX.arnam[natom][0]="H3";YetiX.arnam[natom][2]="HH21";YetiX.arnam[natom][1]=YetiX.arnam[natom-1][1];
            YetiX.arnum[natom][0]=natom;
            YetiX.arnum[natom][1]=YetiX.arnum[natom-1][1];
            YetiX.arnum[natom][13]=hnum[n][2];YetiX.coords[natom][0]=0.0;YetiX.coords[natom][1]=0.0;YetiX.coords[natom][2]=0.0;YetiX.charge[natom]=+0.3615;YetiX.arrad[natom]=0.85;
            hplab[natom]=hplab[natom-1];char[] ar = hplab[natom].toCharArray();ar[1] = 'H';ar[2] = 'H';ar[3] = '2';ar[4] = '1';hplab[natom] = String.valueOf(ar);
            if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
            for(i=nori + nhyd;i>natom;i--){hplab[i + 1]= hplab[i];}
            natom++;nhyd++;
            YetiX.arnam[natom][0]="H3";YetiX.arnam[natom][2]="HH22";YetiX.arnam[natom][1]=YetiX.arnam[natom-1][1];
            YetiX.arnum[natom][0]=natom;
            YetiX.arnum[natom][1]=YetiX.arnum[natom-1][1];YetiX.arnum[natom][13]=hnum[n][2];YetiX.coords[natom][0]=0.0;YetiX.coords[natom][1]=0.0;YetiX.coords[natom][2]=0.0;YetiX.charge[natom]=+0.3615;YetiX.arrad[natom]=0.85;
            hplab[natom]=hplab[natom-2];ar = hplab[natom].toCharArray();ar[1] = 'H';ar[2] = 'H';ar[3] = '2';ar[4] = '2';hplab[natom] = String.valueOf(ar);
        }else if ((YetiX.arnam[natom][1].equals("HID") || YetiX.arnam[natom][1].equals("HIP")) && YetiX.arnam[natom][2].equals("ND1")){
            // HD1 on ND1
            if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
            for(i=nori + nhyd;i>natom;i--){hplab[i + 1]= hplab[i];}
            natom++;nhyd++;
            YetiX.arnam[natom][0]="H";YetiX.arnam[natom][2]="HD1";YetiX.arnam[natom][1]=YetiX.arnam[natom-1][1];
            YetiX.arnum[natom][0]=natom;YetiX.arnum[natom][1]=YetiX.arnum[natom-1][1];YetiX.arnum[natom][13]=hnum[n][2];YetiX.coords[natom][0]=0.0;YetiX.coords[natom][1]=0.0;YetiX.coords[natom][2]=0.0;YetiX.charge[natom]=+0.32;YetiX.arrad[natom]=0.85;
            hplab[natom]=hplab[natom-1];char[] ar = hplab[natom].toCharArray();ar[1] = 'H';ar[2] = 'D';ar[3] = '1';hplab[natom] = String.valueOf(ar);
        }else if ((YetiX.arnam[natom][1].equals("HIE") || YetiX.arnam[natom][1].equals("HIP")) && YetiX.arnam[natom][2].equals("NE2")){
            // HE2 on NE2
            if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
            for(i=nori + nhyd;i>natom;i--){hplab[i + 1]= hplab[i];}
            natom++;
            nhyd++;
            YetiX.arnam[natom][0]="H";YetiX.arnam[natom][2]="HE2";YetiX.arnam[natom][1]=YetiX.arnam[natom-1][1];
            YetiX.arnum[natom][0]=natom;YetiX.arnum[natom][1]=YetiX.arnum[natom-1][1];YetiX.arnum[natom][13]=hnum[n][2];YetiX.coords[natom][0]=0.0;YetiX.coords[natom][1]=0.0;YetiX.coords[natom][2]=0.0;YetiX.charge[natom]=+0.320;YetiX.arrad[natom]=0.85;
            hplab[natom]=hplab[natom-1];char[] ar = hplab[natom].toCharArray();ar[1] = 'H';ar[2] = 'E';ar[3] = '2';hplab[natom] = String.valueOf(ar);
        }else if ((YetiX.arnam[natom][1].equals("ASH1") || YetiX.arnam[natom][1].equals("ASH2")) && YetiX.arnam[natom][2].equals("OD2")){
            // HD2 on OD2
            if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
            for(i=nori + nhyd;i>natom;i--){hplab[i + 1]= hplab[i];}
            natom++;nhyd++;
            YetiX.arnam[natom][0]="HO";YetiX.arnam[natom][2]="HD2";YetiX.arnam[natom][1]=YetiX.arnam[natom-1][1];
            YetiX.arnum[natom][0]=natom;YetiX.arnum[natom][1]=YetiX.arnum[natom-1][1];YetiX.arnum[natom][13]=hnum[n][2];YetiX.coords[natom][0]=0.0;YetiX.coords[natom][1]=0.0;YetiX.coords[natom][2]=0.0;YetiX.charge[natom]=+0.31;YetiX.arrad[natom]=0.85;
            hplab[natom]=hplab[natom-1];char[] ar = hplab[natom].toCharArray();ar[1] = 'H';ar[2] = 'D';ar[3] = '2';hplab[natom] = String.valueOf(ar);
        }else if (YetiX.arnam[natom][1].equals("ASH1") && YetiX.arnam[natom][2].equals("OD1")){
            // Swap OD1 and OD2 coordinates
            x=YetiX.coords[natom][0];y=YetiX.coords[natom][1];z=YetiX.coords[natom][2];
            // Swaps OD1 with the next old atom OD2 through hcrd. Example: OD1 at P and OD2 at Q:
            // OD1 is written at Q and hcrd[n+1] takes P, so the next pass copies OD2, the OH-typed
            // atom that receives HD2, at P, the oxygen that had the contact.
            YetiX.coords[natom][0]=hcrd[n + 1][0];YetiX.coords[natom][1]=hcrd[n + 1][1];YetiX.coords[natom][2]=hcrd[n + 1][2];
            hcrd[n + 1][0]=x;hcrd[n + 1][1]=y;hcrd[n + 1][2]=z;
        }else if ((YetiX.arnam[natom][1].equals("GLH1") || YetiX.arnam[natom][1].equals("GLH2")) && YetiX.arnam[natom][2].equals("OE2")){
            // OE2H atom
            if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
            for(i=nori + nhyd;i>natom;i--){hplab[i + 1]= hplab[i];}
            natom++;
            nhyd++;
            YetiX.arnam[natom][0]="HO";YetiX.arnam[natom][2]="HE2";YetiX.arnam[natom][1]=YetiX.arnam[natom-1][1];
            YetiX.arnum[natom][0]=natom;YetiX.arnum[natom][1]=YetiX.arnum[natom-1][1];YetiX.arnum[natom][13]=hnum[n][2];YetiX.coords[natom][0]=0.0;YetiX.coords[natom][1]=0.0;YetiX.coords[natom][2]=0.0;YetiX.charge[natom]=+0.31;YetiX.arrad[natom]=0.85;
            hplab[natom]=hplab[natom-1];char[] ar = hplab[natom].toCharArray();ar[1] = 'H';ar[2] = 'E';ar[3] = '2';hplab[natom] = String.valueOf(ar);
        }else if (YetiX.arnam[natom][1].equals("GLH1") && YetiX.arnam[natom][2].equals("OE1")){
            // Swap OE1 and OE2 coordinates
            x=YetiX.coords[natom][0];y=YetiX.coords[natom][1];z=YetiX.coords[natom][2];
            // Same swap for GLH1 so OE2, which carries HE2, takes the position of the oxygen that
            // had the contact.
            YetiX.coords[natom][0]=hcrd[n + 1][0];YetiX.coords[natom][1]=hcrd[n + 1][1];YetiX.coords[natom][2]=hcrd[n + 1][2];
            hcrd[n + 1][0]=x;hcrd[n + 1][1]=y;hcrd[n + 1][2]=z;
        }else if (YetiX.arnam[natom][1].equals("WAT") && YetiX.arnam[natom][2].charAt(0)=='O'){
            // Add 2 polar Hydrogens
            if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
            // Every atom whose name starts with O in a WAT residue gets two HW entries, H1 and H2,
            // placed later by water().
            for(i=nori + nhyd;i>natom;i--){hplab[i + 1]= hplab[i];}
            natom++;nhyd++;
            YetiX.arnam[natom][0]="HW";YetiX.arnam[natom][2]="H1";YetiX.arnam[natom][1]=YetiX.arnam[natom-1][1];
            YetiX.arnum[natom][0]=natom;
            YetiX.arnum[natom][1]=YetiX.arnum[natom-1][1];YetiX.arnum[natom][13]=hnum[n][2];YetiX.coords[natom][0]=0.0;YetiX.coords[natom][1]=0.0;YetiX.coords[natom][2]=0.0;YetiX.charge[natom]=+0.300;YetiX.arrad[natom]=0.85;
            hplab[natom]=hplab[natom-1];
            String ss = hplab[natom];char[] ar = hplab[natom].toCharArray();ar[1] = 'H';ar[2] = '1';hplab[natom] = String.valueOf(ar);
            if (natom>=YetiX.kAtom){YetiX.overload("Hydpos");}
            for(i=nori + nhyd;i>natom;i--){hplab[i + 1]= hplab[i];}
            natom++;nhyd++;
            YetiX.arnam[natom][0]="HW";YetiX.arnam[natom][2]="H2";YetiX.arnam[natom][1]=YetiX.arnam[natom-1][1];
            YetiX.arnum[natom][0]=natom;
            YetiX.arnum[natom][1]=YetiX.arnum[natom-1][1];YetiX.arnum[natom][13]=hnum[n][2];YetiX.coords[natom][0]=0.0;YetiX.coords[natom][1]=0.0;YetiX.coords[natom][2]=0.0;YetiX.charge[natom]=+0.300;YetiX.arrad[natom]=0.85;
            hplab[natom]=hplab[natom-2];ar = hplab[natom].toCharArray();ar[1] = 'H';ar[2] = '2';hplab[natom] = String.valueOf(ar);
        }
    }
    // YetiX.natom now counts heavy atoms plus inserted H, and the loops below work in the new
    // numbering, where each H sits right after its parent.
    YetiX.natom=natom; // number of non-H and H atoms
    YetiX.logText.append(String.format(" The protein includes %d non-H and %d H atoms\n",natom-nhyd,nhyd));
    YetiX.wlog(String.format(" The protein includes %d non-H and %d H atoms\n",natom-nhyd,nhyd));
    YetiX.logText.append(String.format(" Generating %d H-atom positions\n",nhyd));
    YetiX.wlog(String.format(" Generating %d H-atom positions\n",nhyd));

    // Backbone NH hydrogen positions
    for(n=1;n<=YetiX.natom;n++){
        if (YetiX.arnam[n][2].equals("H")){
            // An H with index below 4 belongs to the first residue and has no preceding residue's
            // atoms before it, so it is placed from atoms that follow it.
            if (n<4){
                // N-terminal H's
                resnam=YetiX.arnam[n][1];
                // substring(0,3) lets ASH1, ASH2, GLH1 and GLH2, not yet shortened, match ASH and
                // GLH; a residue name shorter than three characters throws here.
                String str1=resnam.substring(0, 3);
                // nside sets how far past the H the first reference atom lies; the values grow
                // with side-chain size including inserted polar H (LYS 8, ARG 12). A name not
                // listed keeps the previous value, 0 at first.
                if(resnam.equals("GLY")){nside=0;}
                else if (resnam.equals("ALA")){nside=1;}
                else if (resnam.equals("CYX") || resnam.equals("CYM")){nside=2;}
                else if (resnam.equals("SER")){nside=3;}
                else if (resnam.equals("CYS")){nside=3;}
                else if (resnam.equals("VAL")){nside=3;}
                else if (resnam.equals("THR")){nside=4;}
                else if (resnam.equals("LEU")){nside=4;}
                else if (resnam.equals("ILE")){nside=4;}
                else if (resnam.equals("MET")){nside=4;}
                else if (resnam.equals("ASP")){nside=4;}
                else if (resnam.equals("GLU") || str1.equals("ASH")){nside=5;}
                else if (resnam.equals("ASN") || str1.equals("GLH")){nside=6;}
                else if (resnam.equals("HIM")){nside=6;}
                else if (resnam.equals("PHE")){nside=7;}
                else if (resnam.equals("HID") || resnam.equals("HIE")){nside=7;}
                else if (resnam.equals("GLN")){nside=7;}
                else if (resnam.equals("LYS")){nside=8;}
                else if (resnam.equals("HIP")){nside=8;}
                else if (resnam.equals("TYR")){nside=9;}
                else if (resnam.equals("TRP")){nside=11;}
                else if (resnam.equals("ARG")){nside=12;}
                // Tetrahedral placement: 1.01 Angstrom from n-1, 109.5 degrees to n+1, torsion -60
                // against atom n+nside+2. Example: GLY with N at 1 and H at 2 uses atoms 4, 3 and
                // 1.
                dsth=1.01; angh=109.5; torh=-60.0;
                externCoord(n + nside + 2,n + 1,n - 1,n,dsth,angh,torh);
            }else{
                dsth=1.01;
                // bondAng2 is the angle at n-1 between n-3 and n+1, and torsAng the torsion n-2,
                // n-3, n-1, n+1; both are read before externCoord replaces them.
                internCoord(4,YetiX.coords[n - 2][0], YetiX.coords[n - 2][1], YetiX.coords[n - 2][2], YetiX.coords[n - 3][0], YetiX.coords[n - 3][1], YetiX.coords[n - 3][2], YetiX.coords[n - 1][0], YetiX.coords[n - 1][1], YetiX.coords[n - 1][2], YetiX.coords[n + 1][0], YetiX.coords[n + 1][1], YetiX.coords[n + 1][2]);
                // angh bisects the rest of the full turn, so the H sits symmetrically outside that
                // angle: 122 degrees gives (360-122)/2 = 119.
                angh=(360-bondAng2)/2.0;
                // torh comes from the measured torsion in four cases: torsAng 10 gives -175, -10
                // gives 175, 170 gives -5, -170 gives 5.
                if (Math.abs(torsAng)<90.0){
                    if (torsAng>0.0){torh=-(180.0-torsAng/2.0);} else {torh=180.0+torsAng/2.0;}
                }else{
                    if (torsAng>0.0){torh=-((180.0-torsAng)/2.0);}else{torh=((180.0+torsAng)/2.0);}
                }
                // H at 1.01 Angstrom from n-1, with angle n-3, n-1, H equal to angh and torsion
                // n-2, n-3, n-1, H equal to torh.
                externCoord(n - 2, n - 3, n - 1, n, dsth, angh, torh);
            }
        }
    }
    // TRP indole

    for(n=1;n<=YetiX.natom;n++){
        // HE1 follows NE1 at n-1; angh bisects the angle left over by n-2, n-1, n+1, and torsion
        // 180 keeps the H in the plane of n-3, n-2 and n-1.
        if (YetiX.arnam[n][1].equals("TRP") && YetiX.arnam[n][2].equals("HE1")){
            dsth=1.01;
            internCoord(4,YetiX.coords[n - 3][0], YetiX.coords[n - 3][1], YetiX.coords[n - 3][2], YetiX.coords[n - 2][0], YetiX.coords[n - 2][1], YetiX.coords[n - 2][2], YetiX.coords[n - 1][0], YetiX.coords[n - 1][1], YetiX.coords[n - 1][2], YetiX.coords[n + 1][0], YetiX.coords[n + 1][1], YetiX.coords[n + 1][2]);
            angh=(360-bondAng2)/2.0;
            torh=180.0;
            externCoord(n - 3,n - 2,n - 1,n,dsth,angh,torh);
        }
    }
    // SER
    for(n=1;n<=YetiX.natom;n++){
        // Hydroxyl H at 0.96 Angstrom with a 109.5 degree angle, trans to n-3.
        if (YetiX.arnam[n][1].equals("SER") && YetiX.arnam[n][2].equals("HG")){
            dsth=0.96;angh=109.5;torh=180.0;
            externCoord(n - 3,n - 2,n - 1,n,dsth,angh,torh);
        }
    }
    // THR
    for(n=1;n<=YetiX.natom;n++){
        // Same geometry as SER, but the angle is taken from n-3 and the torsion from n-4, skipping
        // atom n-2.
        if (YetiX.arnam[n][1].equals("THR") && YetiX.arnam[n][2].equals("HG1")){
            dsth=0.96;
            angh=109.5;
            torh=180.0;
            externCoord(n - 4,n - 3,n - 1,n,dsth,angh,torh);
        }
    }

    // CYS
    for(n=1;n<=YetiX.natom;n++){
        // The S-H uses 1.338 Angstrom and 96.9 degrees instead of the O-H values.
        if (YetiX.arnam[n][1].equals("CYS") && YetiX.arnam[n][2].equals("HG")){
            dsth=1.338;
            angh=96.9;
            torh=180.0;
            externCoord(n - 3,n - 2,n - 1,n,dsth,angh,torh);
        }
    }
    // TYR
    for(n=1;n<=YetiX.natom;n++){
        // Torsion 0 keeps the H cis to n-3, in the plane of n-3, n-2 and n-1.
        if (YetiX.arnam[n][1].equals("TYR") && YetiX.arnam[n][2].equals("HH")){
            dsth=0.96;
            angh=109.5;
            torh=0.0;
            externCoord(n - 3,n - 2,n - 1,n,dsth,angh,torh);
        }
    }
    // ASN
    for(n=1;n<=YetiX.natom;n++){
        // HD21 is placed from ND2 at n-1 with torsion 180; HD22, one slot later, names the same
        // three atoms with offsets one lower and uses torsion 0. Both make 120 degrees with the
        // same reference atom, so they lie in one plane on opposite sides, 120 degrees apart.
        if (YetiX.arnam[n][1].equals("ASN") && YetiX.arnam[n][2].equals("HD21")){
            dsth=1.01;angh=120.0;torh=180.0;
            externCoord(n - 2,n - 3,n - 1,n,dsth,angh,torh);
        }
        if (YetiX.arnam[n][1].equals("ASN") && YetiX.arnam[n][2].equals("HD22")){
            dsth=1.01;angh=120.0;torh=0.0;
            externCoord(n - 3,n - 4,n - 2,n,dsth,angh,torh);
        }
    }
    // GLN
    for(n=1;n<=YetiX.natom;n++){
        // GLN uses the same two-step scheme as ASN.
        if (YetiX.arnam[n][1].equals("GLN") && YetiX.arnam[n][2].equals("HE21")){
            dsth=1.01;angh=120.0;torh=180.0;
            externCoord(n - 2,n - 3,n - 1,n,dsth,angh,torh);
        }
        if (YetiX.arnam[n][1].equals("GLN") && YetiX.arnam[n][2].equals("HE22")){
            dsth=1.01;angh=120.0;torh=0.0;
            externCoord(n - 3,n - 4,n - 2,n,dsth,angh,torh);
        }
    }
    // LYS
    for(n=1;n<=YetiX.natom;n++){
        // The three H share parent NZ and the same two references; each later H sits one slot
        // further, so its offsets drop by one, and torsions +60, 180 and -60 spread them 120
        // degrees apart.
        if (YetiX.arnam[n][1].equals("LYS") && YetiX.arnam[n][2].equals("HZ1")){
            dsth=1.01;angh=109.5;torh=+60.0;
            externCoord(n - 3,n - 2,n - 1,n,dsth,angh,torh);
        }
        if (YetiX.arnam[n][1].equals("LYS") && YetiX.arnam[n][2].equals("HZ2")){
            dsth=1.01;angh=109.5;torh=180.0;
            externCoord(n - 4,n - 3,n - 2,n,dsth,angh,torh);
        }
        if (YetiX.arnam[n][1].equals("LYS") && YetiX.arnam[n][2].equals("HZ3")){
            dsth=1.01;angh=109.5;torh=-60.0;
            externCoord(n - 5,n - 4,n - 3,n,dsth,angh,torh);
        }
    }
    // ARG
    for(n=1;n<=YetiX.natom;n++){
        // torh is the measured torsion n-3, n-2, n-1, n+1 turned by 180 degrees and wrapped into
        // -180..180: torsAng 30 gives -150, and -10 gives -190, wrapped to 170.
        if (YetiX.arnam[n][1].equals("ARG") && YetiX.arnam[n][2].equals("HE")){
            dsth=1.01;
            internCoord(4,YetiX.coords[n - 3][0], YetiX.coords[n - 3][1], YetiX.coords[n - 3][2], YetiX.coords[n - 2][0], YetiX.coords[n - 2][1], YetiX.coords[n - 2][2], YetiX.coords[n - 1][0], YetiX.coords[n - 1][1], YetiX.coords[n - 1][2], YetiX.coords[n + 1][0], YetiX.coords[n + 1][1], YetiX.coords[n + 1][2]);
            angh=(360-bondAng2)/2.0;
            torh=torsAng-180.0;
            if (torh>180){torh=torh-360;}else if (torh<-180){torh=torh+360;}
            externCoord(n - 3,n - 2,n - 1,n,dsth,angh,torh);
        }
        // HH11 is referenced to n+2, an atom after it; the angle is at n-1 from n-2.
        if (YetiX.arnam[n][1].equals("ARG") && YetiX.arnam[n][2].equals("HH11")){
            dsth=1.01;angh=120.0;torh=180.0;
            externCoord(n + 2,n - 2,n - 1,n,dsth,angh,torh);
        }
        // HH12 names the same three reference atoms as HH11, one slot further back, with torsion
        // 0, putting the pair 120 degrees apart in one plane.
        if (YetiX.arnam[n][1].equals("ARG") && YetiX.arnam[n][2].equals("HH12")){
            dsth=1.01;angh=120.0;torh=0.0;
            externCoord(n + 1,n - 3,n - 2,n,dsth,angh,torh);
        }
        // HH21 and HH22 follow the same pattern against atoms n-4 and n-5.
        if (YetiX.arnam[n][1].equals("ARG") && YetiX.arnam[n][2].equals("HH21")){
            dsth=1.01;angh=120.0;torh=180.0;
            externCoord(n - 4,n - 5,n - 1,n,dsth,angh,torh);
        }
        if (YetiX.arnam[n][1].equals("ARG") && YetiX.arnam[n][2].equals("HH22")){
            dsth=1.01;angh=120.0;torh=0.0;
            externCoord(n - 5,n - 6,n - 2,n,dsth,angh,torh);
        }
    }
    // HIS
    for(n=1;n<=YetiX.natom;n++){
        //HID / HIP
        if ((YetiX.arnam[n][1].equals("HID") || YetiX.arnam[n][1].equals("HIP")) && YetiX.arnam[n][2].equals("HD1")){
            dsth=1.01;
            // HD1 and HE2 both bisect the angle at their nitrogen (n-1, between n-2 and n+1) and
            // differ only in torsion to n-3: 0 for HD1, 180 for HE2.
            internCoord(4,YetiX.coords[n - 3][0], YetiX.coords[n - 3][1], YetiX.coords[n - 3][2], YetiX.coords[n - 2][0], YetiX.coords[n - 2][1], YetiX.coords[n - 2][2], YetiX.coords[n - 1][0], YetiX.coords[n - 1][1], YetiX.coords[n - 1][2], YetiX.coords[n + 1][0], YetiX.coords[n + 1][1], YetiX.coords[n + 1][2]);
            angh=(360-bondAng2)/2.0;
            torh=0.0;
            externCoord(n - 3,n - 2,n - 1,n,dsth,angh,torh);
        }
        // HIE / HIP
        if ((YetiX.arnam[n][1].equals("HIE") || YetiX.arnam[n][1].equals("HIP")) && YetiX.arnam[n][2].equals("HE2")){
            dsth=1.01;
            internCoord(4,YetiX.coords[n - 3][0], YetiX.coords[n - 3][1], YetiX.coords[n - 3][2], YetiX.coords[n - 2][0], YetiX.coords[n - 2][1], YetiX.coords[n - 2][2], YetiX.coords[n - 1][0], YetiX.coords[n - 1][1], YetiX.coords[n - 1][2], YetiX.coords[n + 1][0], YetiX.coords[n + 1][1], YetiX.coords[n + 1][2]);
            angh=(360-bondAng2)/2.0;
            torh = 180.0;
            externCoord(n - 3,n - 2,n - 1,n,dsth,angh,torh);
        }
    }
    // ASH: place HD2 and rename the residue
    for(n=1;n<=YetiX.natom;n++){
        // HD2 follows OD2; after it is placed, the ten entries n-7 to n+2 take the final name ASH,
        // ending the ASH1/ASH2 split.
        if ((YetiX.arnam[n][1].equals("ASH1") || YetiX.arnam[n][1].equals("ASH2")) && YetiX.arnam[n][2].equals("HD2")){
            dsth=0.96;
            angh=109.5;torh=180.0;
            externCoord(n - 4,n - 3,n - 1,n,dsth,angh,torh);
            for(m=n-7;m<=n + 2;m++){
                YetiX.arnam[m][1]="ASH";
            }
        }
    }
    // GLH: place HE2 and rename the residue
    for(n=1;n<=YetiX.natom;n++){
        if ((YetiX.arnam[n][1].equals("GLH1") || YetiX.arnam[n][1].equals("GLH2")) && YetiX.arnam[n][2].equals("HE2")){
            dsth=0.96;angh=109.5;torh=180.0;
            externCoord(n - 4,n - 3,n - 1,n,dsth,angh,torh);
            // Same for GLH, renaming the eleven entries n-8 to n+2.
            for(m=n-8;m<=n + 2;m++){YetiX.arnam[m][1]="GLH";}
        }
    }

    // WAT: two additional H atoms
    for(n=1;n<=YetiX.natom;n++){
        // Water oxygens named exactly O get their two H at n+1 and n+2, the slots inserted after
        // them.
        if (YetiX.arnam[n][1].equals("WAT") && YetiX.arnam[n][2].equals("O")){water(n);}
    }

    // Fix residue names for CYX/CYM/HIP/HIM/ASH/GLH
    for(n=1;n<=YetiX.natom;n++){
        // Final renaming pass: each branch tests the atom names right after a marker atom and
        // renames a fixed window around it.
        if (YetiX.arnam[n][1].equals("CYS") && YetiX.arnam[n][2].equals("SG") && !YetiX.arnam[n + 1][2].equals("HG")){
            for(k=n-4;k<=n + 2;k++){YetiX.arnam[k][1]="CYX";}
        } else if (YetiX.arnam[n][1].equals("CYS") && YetiX.arnam[n][2].equals("SM") && !YetiX.arnam[n + 1][2].equals("HG")){
            YetiX.arnam[n][2]="SG";
            for(k=n-4;k<=n + 2;k++){YetiX.arnam[k][1]="CYM";}
        } else if (YetiX.arnam[n][1].equals("HIS") && YetiX.arnam[n][2].equals("HD1") && YetiX.arnam[n + 3][2].equals("HE2")){
            for(k=n-6;k<=n + 6;k++){YetiX.arnam[k][1]="HIP";}
        } else if (YetiX.arnam[n][1].equals("HIS") && YetiX.arnam[n][2].equals("ND1") && YetiX.arnam[n + 2][2].equals("NE2") && YetiX.arnam[n + 3][2].equals("CD2")){
            for(k=n-5;k<=n + 5;k++){YetiX.arnam[k][1]="HIM";}
        }else if (YetiX.arnam[n][1].equals("ASP") && YetiX.arnam[n][2].equals("HD2")){
            for(k=n-7;k<=n + 2;k++){YetiX.arnam[k][1]="ASH";}
        }else if (YetiX.arnam[n][1].equals("GLU") && YetiX.arnam[n][2].equals("HE2")){
            for(k=n-8;k<=n + 2;k++){YetiX.arnam[k][1]="GLH";}
        }
    }
    // Copy the labels, and the charges into charge0, which the scratch file below is written from
    for(n=1;n<=YetiX.natom;n++){
        // arlab takes the relabelled list, and charge0 gets the current charges before the scratch
        // file is written.
        YetiX.arlab[n]=hplab[n];YetiX.charge0[n]=YetiX.charge[n];
    }
    // The model is round-tripped through a file in the working directory: written, read back by
    // structureInput, then deleted, so the reloaded structure replaces the one in memory.
    File f = new File("hydposscratch.xyz");
    ReadFile.writePDBFileExtended(f);
    YetiX.startFlag = false;
    ReadFile.structureInput(f,0);
    f.delete();
    // After reloading, display variables, bonds, special torsions and the view are rebuilt, and
    // the atom selection is reset to 0..0.
    YetiX.setDisplayVar();
    YetiX.loadBonds();
    Geometry.specialTorsionList();
    YetiX.transferToDisplay();
    YetiX.noBondsAtoms();
    YetiX.centerModel();
    YetiX.selAtomStart=0;YetiX.selAtomEnd=0;
    YetiX.hydposDone=true;
    
}

/**
 * Fills the static fields instead of returning values; m >= 4 computes all four values. Example:
 * points (1,1,0), (1,0,0), (0,0,0) with m = 3 give bondDist 1 and bondAng1 90.
 */
public static void  internCoord (int m, double x1, double y1, double z1, double x2, double y2, double z2, double x3, double y3, double z3, double x4, double y4, double z4){
    double d1;double d2;double d3;double d4;double d5;double d6;double d7;double d8;
    double cosa;double cosb;double cosd;double tau;
    double[] v1 = new double[4];double[]v2=new double[4];double[]v3=new double[4];double[]v4=new double[4];
    double[] v5 = new double[4];double[] v6 = new double[4];double[] v7 = new double[4];
    // Internal coordinates of atom 1 (x1,y1,z1) relative to atoms 2, 3 and 4:
    // bondDist = distance 1-2, bondAng1 = angle 1-2-3, bondAng2 = angle 2-3-4,
    // torsAng = torsion 1-2-3-4 (between the 1-2-3 and 2-3-4 planes)
    // m = number of atoms used (m<=1: none, 2: distance, 3: distance and angle)
    // bondDist is in Angstrom; angles in degrees
    tau=180.0/Math.acos(-1.0);
    // With fewer than two points every result is zero.
    if (m<=1){bondDist=0.0;bondAng1=0.0;bondAng2=0.0;torsAng=0.0;return;}
    // Calculate rank 1 distance
    v1[1]=x1-x2;v1[2]=y1-y2;v1[3]=z1-z2;
    d1=Math.sqrt(v1[1]*v1[1]+v1[2]*v1[2]+v1[3]*v1[3]);
    bondDist=d1;
    // With two points torsAng is 180, not 0; externCoord's rebuild uses that value for its second
    // fixed point.
    if (m==2){bondAng1=0.0;bondAng2=0.0;torsAng=180.0;return;}
    // Calculate rank 2 angle
    for(int i=1;i<=3;i++) v1[i] /= d1; // Normalize distance vector
    v2[1]=x3-x2;v2[2]=y3-y2;v2[3]=z3-z2;d2=Math.sqrt(v2[1]*v2[1]+v2[2]*v2[2]+v2[3]*v2[3]);
    for(int i=1;i<=3;i++) v2[i] /= d2; // Normalize distance vector
    cosa=0.0;
    for(int i=1;i<=3;i++) cosa=cosa+v1[i]*v2[i]; // Cos(alpha) = u1*u2
    // Rounding can push the dot product of two unit vectors slightly past 1 or -1, where acos
    // returns NaN; clamping keeps the angle defined.
    if (cosa>1.0){cosa=1.0;}else if(cosa<-1.0){cosa=-1.0;}
    bondAng1=tau*Math.acos(cosa);
    // bondAng2 is not set on this path, so with m = 3 only bondDist, bondAng1 and torsAng are
    // current.
    if (m==3){torsAng=0.0;return;}
    // Calculate rank 3 torsion
    v3[1]=x2-x3; v3[2]=y2-y3; v3[3]=z2-z3;
    d3=Math.sqrt(v3[1]*v3[1]+v3[2]*v3[2]+v3[3]*v3[3]); // Vector length
    for(int i=1;i<=3;i++) v3[i] /= d3; // Vector to unit length
    v4[1]=x4-x3;v4[2]=y4-y3;v4[3]=z4-z3;
    d4=Math.sqrt(v4[1]*v4[1]+v4[2]*v4[2]+v4[3]*v4[3]); // Vector length
    for(int i=1;i<=3;i++) v4[i] /= d4; // Vector to unit length
    cosb=0.0; for(int i=1;i<=3;i++) cosb=cosb+v3[i]*v4[i]; // Cos(beta) = u3*u4
    if (cosb>1.0) {cosb=1.0;} else if (cosb<-1.0) {cosb=-1.0;}
    // bondAng2 is the angle at point 3 between points 2 and 4.
    bondAng2=tau*Math.acos(cosb);
    // Normal vector products
    v5[1]=v1[2]*v2[3]-v1[3]*v2[2]; v5[2]=v1[3]*v2[1]-v1[1]*v2[3]; v5[3]=v1[1]*v2[2]-v1[2]*v2[1];
    d5=Math.sqrt(v5[1]*v5[1]+v5[2]*v5[2]+v5[3]*v5[3]); // Vector length
    for(int i=1;i<=3;i++) v5[i] /= d5; // Vector to unit length
    v6[1]=v3[2]*v4[3]-v3[3]*v4[2]; v6[2]=v3[3]*v4[1]-v3[1]*v4[3]; v6[3]=v3[1]*v4[2]-v3[2]*v4[1];
    d6=Math.sqrt(v6[1]*v6[1]+v6[2]*v6[2]+v6[3]*v6[3]); // Vector length
    for(int i=1;i<=3;i++) v6[i] /= d6; // Vector to unit length
    cosd=0.0; for(int i=1;i<=3;i++) cosd=cosd+v5[i]*v6[i]; // Cos(delta) = u5*u6
    if (cosd>1.0) {cosd=1.0;} else if (cosd<-1.0) {cosd=-1.0;}
    // Sign of the torsion from the direction of u5 x u6 relative to u2
    d2=Math.sqrt(v2[1]*v2[1]+v2[2]*v2[2]+v2[3]*v2[3]);
    for(int i=1;i<=3;i++) v2[i] /= d2; // Vector to unit length
    v7[1]=v5[2]*v6[3]-v5[3]*v6[2]; v7[2]=v5[3]*v6[1]-v5[1]*v6[3]; v7[3]=v5[1]*v6[2]-v5[2]*v6[1];
    d7=Math.sqrt(v7[1]*v7[1]+v7[2]*v7[2]+v7[3]*v7[3]);
    // d8 is the cosine between v2 and v5 x v6; with d7 >= 0 its sign sets the torsion's sign. If
    // either length is zero, d8 is -1.
    if (d2!=0.0 && d7!=0.0){d8=(v2[1]*v7[1]+v2[2]*v7[2]+v2[3]*v7[3])/(d2*d7);} else { d8=-1.0;}
    // When the normals are parallel, d7 is 0, the product is not negative and the torsion is
    // positive, 0 or 180.
    if ((d7*d8/(d5*d6))<0.0){torsAng=-tau*Math.acos(cosd);}else{torsAng=tau*Math.acos(cosd);}
}
  /**
   * Writes three fixed points and n1, n2, n3 as a chain of seven points, converts each to internal
   * coordinates against its three predecessors with internCoord, appends the new atom's internal
   * coordinates, and rebuilds Cartesian coordinates from the chain. Overwrites bondDist, bondAng1,
   * bondAng2 and torsAng on every call.
   */
  private static void externCoord(int n1,int n2,int n3,int n4,double dsth,double angh,double torh){
    // Places atom n4 from the positions of n1, n2 and n3 (n4 < 0 returns the position in xnew, ynew, znew)
    //    dsth = distance n3-n4, angh = angle n2-n3-n4, torh = torsion n1-n2-n3-n4

    // HYDIN STRUCTURE COORD's IN INTERNAL HYDROGEN COORDINATES
    // HYDEX STRUCTURE COORD's IN EXTERNAL HYDROGEN COORDINATES
    // MATA, MATB, MATC shall be used for recursive matrix multiplications
    // CONN(I,J) = connectivity table: I = atom: J = connectivity type,  value: A = atom connected
    int m;int n;int nna;int I;int j;int k;int icon;double xx;double yy;double zz;double x;double y;double z;
    double eps;double tau;
    // Row m of conn lists m, m-1, ..., 1; columns 2 to 4 give point m's three predecessors, and
    // absent ones stay 0, which points at hydex[0], the origin.
    int[][] conn = new int[8][8];
    double[][] hydin= new double[8][4];double[][] hydex= new double[8][4];
    double[][] mata= new double[4][4];double[][] matb= new double[4][4];double[][] matc= new double[4][4];
    // Atomic connectivities
    for( I=0;I<=7;I++) { for( j=0;j<=7;j++){ conn[I][j]=0;}}
    conn[1][1] = 1;
    conn[2][1] = 2; conn[2][2] = 1;
    conn[3][1] = 3;conn[3][2] = 2;conn[3][3] = 1;
    conn[4][1] = 4;conn[4][2] = 3;conn[4][3] = 2;conn[4][4] = 1;
    conn[5][1] = 5;conn[5][2] = 4;conn[5][3] = 3;conn[5][4] = 2;conn[5][5] = 1;
    conn[6][1] = 6;conn[6][2] = 5;conn[6][3] = 4;conn[6][4] = 3;conn[6][5] = 2;conn[6][6] = 1;
    conn[7][1] = 7;conn[7][2] = 6;conn[7][3] = 5;conn[7][4] = 4;conn[7][5] = 3;conn[7][6] = 2;conn[7][7] = 1;

    tau=180.0/Math.acos(-1.0);
    // eps converts the stored degree angles to radians for Math.cos and Math.sin.
    eps=Math.acos(-1.0)/180.0;
    // External hydrogens
    xnew=0.0;ynew=0.0;znew=0.0;
    for( n=1;n<=7;n++){
        hydin[n][1]=0.0;hydin[n][2]=0.0;hydin[n][3]=0.0;
        hydex[n][1]=0.0;hydex[n][2]=0.0;hydex[n][3]=0.0;
    }
    // Re-position origin
    hydex[0][1]=0.0;hydex[0][2]=0.0;hydex[0][3]=0.0;
    // Three fixed points, (0,0,0), (1,0,0) and (1,1,0), anchor the chain so n1, n2 and n3 get
    // internal coordinates in a known frame.
    hydex[1][1]=0.0;hydex[1][2]=0.0;hydex[1][3]=0.0;
    hydex[2][1]=1.0;hydex[2][2]=0.0;hydex[2][3]=0.0;
    hydex[3][1]=1.0;hydex[3][2]=1.0;hydex[3][3]=0.0;

    // Reference atoms come from YetiX.coords, so callers must have their positions current there.
    hydex[4][1]=YetiX.coords[n1][0];hydex[4][2]=YetiX.coords[n1][1];hydex[4][3]=YetiX.coords[n1][2];
    hydex[5][1]=YetiX.coords[n2][0];hydex[5][2]=YetiX.coords[n2][1];hydex[5][3]=YetiX.coords[n2][2];
    hydex[6][1]=YetiX.coords[n3][0];hydex[6][2]=YetiX.coords[n3][1];hydex[6][3]=YetiX.coords[n3][2];
    // Calculate the internal coordinates for n3, n2 and n1 (d, angle 1 and angle 2 = torsion)
    m=0;
    // Point m passes m as the count for internCoord: the first point gets nothing, the second a
    // distance, the third distance and angle, and later points all three, matching how many
    // predecessors exist.
    for(j=1;j<=6;j++){
        m=m+1;
        internCoord(m, hydex[m][1], hydex[m][2], hydex[m][3], hydex[conn[m][2]][1], hydex[conn[m][2]][2], hydex[conn[m][2]][3], hydex[conn[m][3]][1], hydex[conn[m][3]][2], hydex[conn[m][3]][3], hydex[conn[m][4]][1], hydex[conn[m][4]][2], hydex[conn[m][4]][3]);
        hydin[m][1]=bondDist;hydin[m][2]=bondAng1;hydin[m][3]=torsAng;
    }
    // Point 7 is the new atom: distance from n3, angle at n3 from n2, torsion from n1 through n2
    // and n3.
    hydin[7][1]=dsth;hydin[7][2]=angh;hydin[7][3]=torh; // define new atom
    // Every point of the chain is rebuilt, but only pass nna = 7 is kept.
    for(nna=1;nna<=7;nna++){
        // Generate unit matrix
        mata[1][1]=1.0;mata[1][2]=0.0;mata[1][3]=0.0;mata[2][1]=0.0;mata[2][2]=1.0;mata[2][3]=0.0;mata[3][1]=0.0;mata[3][2]=0.0;mata[3][3]=1.0;
        xx=0.0;yy=0.0;zz=0.0;
        icon=7;
        // icon counts down from 7, so conn[nna][icon] visits points 1, 2, ..., nna in order, with
        // 0 entries skipped for nna < 7; the first point is the origin and adds nothing.
        for( m=1;m<=7;m++){
            n=conn[nna][icon]; // number of next connected atom in run of this nth atom
            if (n>=2){
                // matb is the local rotation for point n, built from its angle and torsion; mata
                // accumulates the product of these rotations along the chain.
                matb[1][1]=-Math.cos(hydin[n][2]*eps); matb[1][2]=-Math.sin(hydin[n][2]*eps); matb[1][3]=0.0;
                matb[2][1]=Math.sin(hydin[n][2]*eps)*Math.cos(hydin[n][3]*eps); matb[2][2]=-(Math.cos(hydin[n][2]*eps)*Math.cos(hydin[n][3]*eps)); matb[2][3]=-Math.sin(hydin[n][3]*eps);
                matb[3][1]=Math.sin(hydin[n][2]*eps)*Math.sin(hydin[n][3]*eps); matb[3][2]=-(Math.cos(hydin[n][2]*eps)*Math.sin(hydin[n][3]*eps)); matb[3][3]=Math.cos(hydin[n][3]*eps);
                // Calculate product of MATA and MATB: MATC = MATA * MATB
                for( I=1;I<=3;I++){for( j=1;j<=3;j++){matc[I][j]=0.0;
                      for( k=1;k<=3;k++) { matc[I][j]=matc[I][j]+mata[I][k]*matb[k][j];}
                }
                }
                // The first column of the accumulated rotation, times point n's bond distance, is
                // the step from the previous point.
                x=matc[1][1]*hydin[n][1]+xx;
                y=matc[2][1]*hydin[n][1]+yy;
                z=matc[3][1]*hydin[n][1]+zz;
                xx=x;
                yy=y;
                zz=z;
                mata[1][1]=matc[1][1];mata[1][2]=matc[1][2];mata[1][3]=matc[1][3];
                mata[2][1]=matc[2][1];mata[2][2]=matc[2][2];mata[2][3]=matc[2][3];
                mata[3][1]=matc[3][1];mata[3][2]=matc[3][2];mata[3][3]=matc[3][3];
            }
            icon=icon-1;
        }
        // End program loop for new atom
        if (nna==7){
            // The rebuilt chain is turned 180 degrees about the y axis relative to the input
            // frame, so x and z are negated. Example: fixed point (1,0,0) has angle 0, so its step
            // is -cos 0 = -1 along x and it comes back at (-1,0,0).
            if (n4<0){
                xnew=-xx;
                ynew=yy;
                znew=-zz;
            }
            else{
                YetiX.coords[n4][0]=-xx;
                YetiX.coords[n4][1]=yy;
                YetiX.coords[n4][2]=-zz;}
        }
    }
}
/**
 * Places the two H of the water oxygen at n1 into slots n1+1 and n1+2 with externCoord's chain
 * rebuild, using only the three fixed points and the oxygen as references. The H directions
 * therefore depend on where the oxygen lies relative to those fixed points, not on any
 * neighbouring atom.
 */
private static void water(int n1){
    double xx;double yy;double zz;double x;double y;double z;double tau;double eps;
    int m;int np;int n;int nna;int I;int j;int k;int icon;
    int [][] conn=new int[6][6];
    double [][] hydin=new double[6][4];double [][] hydex=new double[6][4];
    double [][] mata=new double[4][4];double [][] matb=new double[4][4];double [][] matc=new double[4][4];
    // Atomic connectivities
    for(I=0;I<=5;I++){for(j=0;j<=5;j++){conn[I][j]=0;}}
    conn[1][1]=1;
    conn[2][1]=2;conn[2][2]=1;
    conn[3][1]=3;conn[3][2]=2;conn[3][3]=1;
    conn[4][1]=4;conn[4][2]=3;conn[4][3]=2;conn[4][4]=1;
    conn[5][1]=5;conn[5][2]=4;conn[5][3]=3;conn[5][4]=2;conn[5][5]=1;
    tau=180.0/Math.acos(-1.0);
    eps=Math.acos(-1.0)/180.0;
    for(n=1;n<=5;n++){
        hydin[n][1]=0.0;hydin[n][2]=0.0;hydin[n][3]=0.0;
        hydex[n][1]=0.0;hydex[n][2]=0.0;hydex[n][3]=0.0;}
    // Re-position origin
    hydex[0][1]=0.0;hydex[0][2]=0.0;hydex[0][3]=0.0;
    hydex[1][1]=0.0;hydex[1][2]=0.0;hydex[1][3]=0.0;
    hydex[2][1]=1.0;hydex[2][2]=0.0;hydex[2][3]=0.0;
    hydex[3][1]=1.0;hydex[3][2]=1.0;hydex[3][3]=0.0;
    // Point 4 is the oxygen; each H becomes point 5.
    hydex[4][1]=YetiX.coords[n1][0];hydex[4][2]=YetiX.coords[n1][1];hydex[4][3]=YetiX.coords[n1][2];
    // Calculate the internal coordinates of the reference points and the oxygen
    m=0;
    for(j=1;j<=4;j++){
        m=m+1;
        internCoord(m, hydex[m][1], hydex[m][2], hydex[m][3], hydex[conn[m][2]][1], hydex[conn[m][2]][2], hydex[conn[m][2]][3], hydex[conn[m][3]][1], hydex[conn[m][3]][2], hydex[conn[m][3]][3], hydex[conn[m][4]][1], hydex[conn[m][4]][2], hydex[conn[m][4]][3]);
        hydin[m][1]=bondDist;hydin[m][2]=bondAng1;hydin[m][3]=torsAng;}
    // Generate hydrogens
    np=1;
    //Define hydrogen - position
    hydin[5][1]=0.96;
    // 127.75 degrees is measured at the oxygen from the fixed point (1,1,0), and the torsion is
    // taken against (1,1,0) and (1,0,0).
    hydin[5][2]=127.75;
    hydin[5][3]=+0.0;
    // Only pass nna = 5 is written.
    for (nna=1;nna<=5;nna++){
    mata[1][1]=1.0;mata[1][2]=0.0;mata[1][3]=0.0;mata[2][1]=0.0;mata[2][2]=1.0;mata[2][3]=0.0;mata[3][1]=0.0;mata[3][2]=0.0;mata[3][3]=1.0;
    xx=0.0;
    yy=0.0;
    zz=0.0;
    icon=5;
        for( m=1;m<=5;m++){
            n=conn[nna][icon]; // number of next connected atom in run of this nth atom
            if (n>=2){
                matb[1][1]=-Math.cos(hydin[n][2]*eps); matb[1][2]=-Math.sin(hydin[n][2]*eps); matb[1][3]=0.0;
                matb[2][1]=Math.sin(hydin[n][2]*eps)*Math.cos(hydin[n][3]*eps); matb[2][2]=-(Math.cos(hydin[n][2]*eps)*Math.cos(hydin[n][3]*eps)); matb[2][3]=-Math.sin(hydin[n][3]*eps);
                matb[3][1]=Math.sin(hydin[n][2]*eps)*Math.sin(hydin[n][3]*eps); matb[3][2]=-(Math.cos(hydin[n][2]*eps)*Math.sin(hydin[n][3]*eps)); matb[3][3]=Math.cos(hydin[n][3]*eps);
                // Calculate product of MATA and MATB: MATC = MATA * MATB
                for( I=1;I<=3;I++){for( j=1;j<=3;j++){matc[I][j]=0.0;
                    for( k=1;k<=3;k++) { matc[I][j]=matc[I][j]+mata[I][k]*matb[k][j];}
                }
                }
                x=matc[1][1]*hydin[n][1]+xx;
                y=matc[2][1]*hydin[n][1]+yy;
                z=matc[3][1]*hydin[n][1]+zz;
                xx=x;
                yy=y;
                zz=z;
                mata[1][1]=matc[1][1];mata[1][2]=matc[1][2];mata[1][3]=matc[1][3];
                mata[2][1]=matc[2][1];mata[2][2]=matc[2][2];mata[2][3]=matc[2][3];
                mata[3][1]=matc[3][1];mata[3][2]=matc[3][2];mata[3][3]=matc[3][3];
            }
            icon=icon-1;
        }
        if (nna==5){
            // Negated in x and z for the same reason as in externCoord.
            YetiX.coords[n1+1][0]=-xx;
            YetiX.coords[n1+1][1]=yy;
            YetiX.coords[n1+1][2]=-zz;}
    }
    //Define 2nd hydrogen - position: torsion 180 to keep the two hydrogens apart
            hydin[5][1]=0.96;
            hydin[5][2]=127.75;
            // The second H reuses the same distance and angle with only the torsion changed.
            hydin[5][3]=180.0;
    // Same rebuild as the first pass; the result goes to slot n1+2.
    for (nna=1;nna<=5;nna++){
        mata[1][1]=1.0;mata[1][2]=0.0;mata[1][3]=0.0;mata[2][1]=0.0;mata[2][2]=1.0;mata[2][3]=0.0;mata[3][1]=0.0;mata[3][2]=0.0;mata[3][3]=1.0;
        xx=0.0;
        yy=0.0;
        zz=0.0;
        icon=5;
        for( m=1;m<=5;m++){
            n=conn[nna][icon]; // number of next connected atom in run of this nth atom
            if (n>=2){
                matb[1][1]=-Math.cos(hydin[n][2]*eps); matb[1][2]=-Math.sin(hydin[n][2]*eps); matb[1][3]=0.0;
                matb[2][1]=Math.sin(hydin[n][2]*eps)*Math.cos(hydin[n][3]*eps); matb[2][2]=-(Math.cos(hydin[n][2]*eps)*Math.cos(hydin[n][3]*eps)); matb[2][3]=-Math.sin(hydin[n][3]*eps);
                matb[3][1]=Math.sin(hydin[n][2]*eps)*Math.sin(hydin[n][3]*eps); matb[3][2]=-(Math.cos(hydin[n][2]*eps)*Math.sin(hydin[n][3]*eps)); matb[3][3]=Math.cos(hydin[n][3]*eps);
                // Calculate product of MATA and MATB: MATC = MATA * MATB
                for( I=1;I<=3;I++){for( j=1;j<=3;j++){matc[I][j]=0.0;
                    for( k=1;k<=3;k++) { matc[I][j]=matc[I][j]+mata[I][k]*matb[k][j];}
                }
                }
                x=matc[1][1]*hydin[n][1]+xx;
                y=matc[2][1]*hydin[n][1]+yy;
                z=matc[3][1]*hydin[n][1]+zz;
                xx=x;
                yy=y;
                zz=z;
                mata[1][1]=matc[1][1];mata[1][2]=matc[1][2];mata[1][3]=matc[1][3];
                mata[2][1]=matc[2][1];mata[2][2]=matc[2][2];mata[2][3]=matc[2][3];
                mata[3][1]=matc[3][1];mata[3][2]=matc[3][2];mata[3][3]=matc[3][3];
            }
            icon=icon-1;
        }
        if (nna==5){
            YetiX.coords[n1+2][0]=-xx;
            YetiX.coords[n1+2][1]=yy;
            YetiX.coords[n1+2][2]=-zz;}
        }
}
}
