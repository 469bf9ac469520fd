public class Minimize {

    static double[] esave = new double[200];
    static double[] emet0 = new double[20];
    static double[] emc0 = new double[20];
    static int vtype, itype, natype, naa, nab, nac;
    static int ncycle, inttyp, jvar, nstore;
    static char extflg;
    static double rms1, rms2, rms3, etot0, eel0,
            eel40, evdw0, evdw40, ehb0, etor0, ecst0;


    /*=======================================================================
       Sequence of action at an unsuccessful annealing energy minimization
     ========================================================================*/
    public static void noSuccess() {
        // Marks the run as failed, which makes doEnd measure the improvement from the previous
        // cycle's energy.
        extflg = 'f';
        YetiX.wlog(" Search for lower energy conformation failed ...\n");
        // Counts as relaxed only if all three rms values are below their thresholds; any one at or
        // above its threshold reports a reached minimum instead.
        if (rms1 < YetiX.rms1c && rms2 < YetiX.rms2c && rms3 < YetiX.rms3c) {
            YetiX.wlog(" ... System already relaxed below convergence !\n");
        } else {
            YetiX.wlog(" <Local> or <Global> energy minimum reached !\n");
        }
    }

    /*===========================================================
       Sequence of final storage and printout to logtext
     ==========================================================*/
    public static void doEnd() {
        double eimp;
        int n, n1;
        String str;
        // The energy terms printed below are read from YetiX after this call, so it must run
        // first.
        energ0(0);
        // Overwrites slot ncycle with the final energy; ncycle must stay within 0..199 for esave.
        esave[ncycle] = YetiX.etot;
        YetiX.logText.append(
                String.format(" Final energy : %.6e kcal/mol\n", esave[ncycle]));
        YetiX.wlog("\n".concat(
                String.format(" Final energy : %.6e kcal/mol\n", esave[ncycle])));
        YetiX.wlog(" -------------------------------------\n");
        YetiX.wlog(String.format(
                " 1-4 El :  %16.6e | 1-4 vdW:  %16.6e | Torsion:  %16.6e\n",
                YetiX.eel4, YetiX.evdw4, YetiX.etor));
        YetiX.wlog(String.format(
                " nb El  :  %16.6e | nb vdW :  %16.6e | H-Bond :  %16.6e\n",
                YetiX.eel, YetiX.evdw, YetiX.ehb));
        if (YetiX.constraintFlag || YetiX.grid_constr > 0.0)
            YetiX.wlog(String.format(" E[cstr/grid]:  %16.6e\n", YetiX.enb_constr));
        if (YetiX.hb_act > 0) {
            YetiX.wlog(String.format(" E[amp/Hbond]:  %16.6e\n", YetiX.ehb_amplif));
        }
        // Metal sets are numbered from 1, so jmet must stay below 20 for emet0 and emc0.
        for (n = 1; n <= YetiX.jmet; n++) {
            // The first atom of metal set n supplies the residue name and number printed for it.
            n1 = YetiX.meset1[n][0][0];
            YetiX.wlog(String.format(
                    " %-4s %d: E[rad]:%8.3f, E[dir]:%8.3f, Symm=%-3s:%6.3f - Dirc:%6.3f\n",
                    YetiX.arnam[n1][0], YetiX.arnum[n1][0], YetiX.emet[n],
                    YetiX.mcdata[n][30], YetiX.cotype[n], YetiX.mcdata[n][28],
                    YetiX.mcdata[n][29]));
        }
        // Each of partition slots 0..23 goes into exactly one group. Slot 22 joins protein-solvent
        // and slot 23 joins protein-ligand, matching the Mtl and Tor labels in their printouts.
        YetiX.eprot = YetiX.energyPartition[0] + YetiX.energyPartition[1] + YetiX.energyPartition[2] + YetiX.energyPartition[3] + YetiX.energyPartition[4];
        YetiX.eprotsub = YetiX.energyPartition[5] + YetiX.energyPartition[6] + YetiX.energyPartition[7] + YetiX.energyPartition[8] + YetiX.energyPartition[23];
        YetiX.esub = YetiX.energyPartition[9] + YetiX.energyPartition[10] + YetiX.energyPartition[11] + YetiX.energyPartition[12];
        YetiX.eprotwat = YetiX.energyPartition[13] + YetiX.energyPartition[14] + YetiX.energyPartition[15] + YetiX.energyPartition[22];
        YetiX.ewat = YetiX.energyPartition[16] + YetiX.energyPartition[17] + YetiX.energyPartition[18];
        YetiX.esubwat = YetiX.energyPartition[19] + YetiX.energyPartition[20] + YetiX.energyPartition[21];
        str = String.format("Final energy: %.3f kcal/mol; E[Pro-Lig] = %.3f (Ele = %.3f, vdW = %.3f, Hbd = %.3f, Mtl = %.3f); E[Lig-Slv] = %.3f", esave[ncycle], YetiX.eprotsub, YetiX.energyPartition[5], YetiX.energyPartition[6], YetiX.energyPartition[7], YetiX.energyPartition[8], YetiX.esubwat);
        YetiX.frame.setTitle(str);
        YetiX.wlog("\n Energy Partitioning\n");
        YetiX.wlog("-------------------\n");
        YetiX.wlog(String.format(" Protein-Protein:    %16.6e (Ele = %.3f, VdW = %.3f, Hbd = %.3f, Mtl = %.3f, Tor = %.3f)\n", YetiX.eprot, YetiX.energyPartition[0], YetiX.energyPartition[1], YetiX.energyPartition[2], YetiX.energyPartition[3], YetiX.energyPartition[4]));
        YetiX.wlog(String.format(" Protein-Ligand(s):  %16.6e (Ele = %.3f, VdW = %.3f, Hbd = %.3f, Mtl = %.3f, Tor = %.3f)\n", YetiX.eprotsub, YetiX.energyPartition[5], YetiX.energyPartition[6], YetiX.energyPartition[7], YetiX.energyPartition[8], YetiX.energyPartition[23]));
        YetiX.wlog(String.format(" Ligand(s)-internal: %16.6e (Ele = %.3f, VdW = %.3f, Hbd = %.3f, Tor = %.3f)\n", YetiX.esub, YetiX.energyPartition[9], YetiX.energyPartition[10], YetiX.energyPartition[11], YetiX.energyPartition[12]));
        YetiX.wlog(String.format(" Protein-Solvent:    %16.6e (Ele = %.3f, VdW = %.3f, Hbd = %.3f, Mtl = %.3f)\n", YetiX.eprotwat, YetiX.energyPartition[13], YetiX.energyPartition[14], YetiX.energyPartition[15], YetiX.energyPartition[22]));
        YetiX.wlog(String.format(" Solvent-Solvent:    %16.6e (Ele = %.3f, VdW = %.3f, Hbd = %.3f)\n", YetiX.ewat, YetiX.energyPartition[16], YetiX.energyPartition[17], YetiX.energyPartition[18]));
        YetiX.wlog(String.format(" Ligand(s)-Solvent:  %16.6e (Ele = %.3f, VdW = %.3f, Hbd = %.3f)\n\n", YetiX.esubwat, YetiX.energyPartition[19], YetiX.energyPartition[20], YetiX.energyPartition[21]));
        YetiX.wlog("\n");
        if (extflg == 'f') {
            // After a failed search the change is measured from the previous cycle's stored energy
            // rather than the final one just stored; ncycle must be at least 1 here or the index
            // is -1.
            eimp = esave[ncycle - 1] - esave[0];
        } else {
            eimp = esave[ncycle] - esave[0];
        }
        YetiX.wlog(" Refinement summary\n");
        YetiX.wlog(" ------------------\n");
        YetiX.wlog(String.format(" Optimization cycles         : %16d\n", ncycle));
        YetiX.wlog(String.format(" Improvement of total energy : %16.3f kcal/mol\n", eimp));
        YetiX.logText.append(
                String.format(" Improvement of total energy : %16.3f kcal/mol\n", eimp));
        YetiX.wlog(String.format(" Change of 1-4 El  energy    : %16.3f kcal/mol\n", YetiX.eel4 - eel40));
        YetiX.wlog(String.format(" Change of 1-4 vdW energy    : %16.3f kcal/mol\n", YetiX.evdw4 - evdw40));
        YetiX.wlog(String.format(" Change of Torsion energy    : %16.3f kcal/mol\n", YetiX.etor - etor0));
        YetiX.wlog(String.format(" Change of nbd El. energy    : %16.3f kcal/mol\n", YetiX.eel - eel0));
        YetiX.wlog(String.format(" Change of nbd vdW energy    : %16.3f kcal/mol\n", YetiX.evdw - evdw0));
        YetiX.wlog(String.format(" Change of H-bond  energy    : %16.3f kcal/mol\n", YetiX.ehb - ehb0));
        // The constraint change also includes the H-bond amplification term, and it prints only on
        // constraintFlag, not on grid_constr.
        if (YetiX.constraintFlag)
            YetiX.wlog(String.format(" Change of constr. energy    : %16.3f kcal/mol\n", YetiX.enb_constr + YetiX.ehb_amplif - ecst0));
        for (n = 1; n <= YetiX.jmet; n++) {
            YetiX.wlog(String.format(" Change of Met-Lig energy(%1d) : %16.3f kcal/mol\n", n, YetiX.emet[n] - emet0[n]));
            YetiX.wlog(String.format(" Change of Met-Ctr energy(%1d) : %16.3f kcal/mol\n", n, YetiX.emc[n] - emc0[n]));
        }
        // Scrolls the log view to its end so the summary is visible.
        YetiX.logText.setCaretPosition(YetiX.logText.getDocument().getLength());
    } // Minimize.doEnd
}
