// Static setup routine of AutoSolv, which fills in three geometry values (dx, ax, tx) chosen by
// two type codes and a position code.
public class AutoSolv {
    /**
     * These three fields are shared state that setup overwrites in place. A branch that sets only
     * some of them leaves the rest at whatever an earlier call stored. Read them right after setup
     * and before another call.
     */
    static double dx;
    static double ax;
    static double tx;

    /**
     * Sets dx, ax and tx from ndtype, natype and nlp, and from na where natype is 3, 10 or 13. Any
     * pair not matched below returns with all three fields unchanged. This includes an ndtype
     * outside 1, 2, 3, 4, 10, 11, 100, 101 and 103, and a natype outside that block's list.
     * Callers must not assume a fresh value after every call.
     */
    static void setup(int na, int nlp, int ndtype, int natype) {
        if (ndtype == 1) {
            if (natype == 1) {
                dx = 1.79;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 2) {
                dx = 1.79;
                ax = 120.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 3) {
                // When na is 0, arnam is not consulted and the default dx is used. A nonzero na
                // must index a row of arnam whose first entry is set, because equals is called on
                // it.
                if (na != 0) {
                    // Only the exact, case-sensitive text "NM" selects the longer dx. Any other
                    // entry keeps the default.
                    if (YetiX.arnam[na][0].equals("NM")) {
                        dx = 1.89;
                    } else {
                        dx = 1.79;
                    }
                } else {
                    dx = 1.79;
                }
                // nlp 1 and 2 give the same ax with tx of equal size and opposite sign. Every
                // other nlp value, including 0 and 3, takes the 125.26 and 180 pair.
                if (nlp == 1) {
                    ax = 109.5;
                    tx = 120.0;
                } else if (nlp == 2) {
                    ax = 109.5;
                    tx = -120.0;
                } else {
                    ax = 125.26;
                    tx = 180.0;
                }
            } else if (natype == 4) {
                dx = 1.89;
                ax = 126.0;
                tx = 180.0;
            } else if (natype == 5) {
                dx = 1.89;
                ax = 120.0;
                tx = 180.0;
            } else if (natype == 6) {
                // tx is set only for nlp 1, 2 or 3. For any other nlp, dx and ax change but tx
                // keeps its previous value.
                dx = 1.79;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else if (nlp == 2) {
                    tx = 60.0;
                } else if (nlp == 3) {
                    tx = -60.0;
                }
            } else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 1.79;
                if (nlp == 1) {
                    ax = 109.4;
                    tx = 116.8;
                } else if (nlp == 2) {
                    ax = 109.4;
                    tx = -116.8;
                } else {
                    ax = 127.75;
                    tx = 180.0;
                }
            } else if (natype == 8) {
                // Only nlp 1 and 2 set ax and tx here. With any other nlp only dx changes, and ax
                // and tx keep their previous values.
                dx = 1.79;
                if (nlp == 1) {
                    ax = 109.4;
                    tx = 156.8;
                } else if (nlp == 2) {
                    ax = 109.4;
                    tx = -156.8;
                }
            } else if (natype == 9) {
                // As in natype 8, an nlp other than 1 or 2 leaves ax and tx unchanged.
                dx = 2.54;
                if (nlp == 1) {
                    ax = 99.9;
                    tx = 101.3;
                } else if (nlp == 2) {
                    ax = 99.9;
                    tx = -101.3;
                }
            } else if (natype == 10) {
                // Same guard as natype 3, but here the match is on "SM". A match gives the same dx
                // that natype 9 uses in this block.
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("SM")) {
                        dx = 2.54;
                    } else {
                        dx = 1.79;
                    }
                } else {
                    dx = 1.79;
                }
                ax = 109.5;
                // Only in the ndtype 1 block does natype 10 pick tx by nlp. An nlp outside 1 to 3
                // leaves tx unchanged. The 2, 3, 4, 100, 101 and 103 blocks always use 180 here.
                if (nlp == 1) {
                    tx = 180.0;
                } else if (nlp == 2) {
                    tx = 60.0;
                } else if (nlp == 3) {
                    tx = -60.0;
                }
            }
            else if (natype == 13) {
                // natype 13 uses 1.89 for dx under ndtype 1, 2, 3, 4, 100 and 101. Only ndtype 10,
                // 11 and 103 give it a different value here.
                dx = 1.89;
                ax = 109.5;
                // Slots 7, 8 and 10 of arnum for this na give the indices of three more rows in
                // coords. Unlike natype 3 and 10, there is no na != 0 guard here. Row na of arnum
                // and coords is read whatever na is.
                final int n7 = YetiX.arnum[na][7];
                final int n8 = YetiX.arnum[na][8];
                final int n10 = YetiX.arnum[na][10];

                // This call must stay ahead of the torsAng test below. tx is derived only from
                // Hydpos.torsAng as it stands after this call. The coordinates go in the order n8,
                // n7, na, n10, each as x, y, z. Swapping any two changes the angle that comes
                // back.
                Hydpos.internCoord(
                        4,
                        YetiX.coords[n8][0],
                        YetiX.coords[n8][1],
                        YetiX.coords[n8][2],
                        YetiX.coords[n7][0],
                        YetiX.coords[n7][1],
                        YetiX.coords[n7][2],
                        YetiX.coords[na][0],
                        YetiX.coords[na][1],
                        YetiX.coords[na][2],
                        YetiX.coords[n10][0],
                        YetiX.coords[n10][1],
                        YetiX.coords[n10][2]);

                // The half-complement gets the opposite sign to torsAng. For torsAng -120: tx =
                // (360 - 120) / 2 = 120. For torsAng 60: tx = -(300 / 2) = -150. A torsAng of
                // exactly 0 takes the else branch and gives -180. A torsAng of 180 or -180 gives a
                // tx of 90 with the opposite sign.
                if (Hydpos.torsAng < 0.0) {
                    tx = (360.0 - Math.abs(Hydpos.torsAng)) / 2.0;
                } else {
                    tx = -((360.0 - Math.abs(Hydpos.torsAng)) / 2.0);
                }
            } else if (natype == 20) {
                // natype 20 appears only under ndtype 1, 2, 3 and 4. Under any other ndtype it
                // leaves all three fields unchanged.
                dx = 2.359;
                ax = 180.0;
                tx = 180.0;
            }
        }
        else if (ndtype == 2 || ndtype == 3) {
            if (natype == 1) {
                dx = 1.867;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 2) {
                dx = 1.867;
                ax = 120.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 3) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("NM")) {
                        dx = 1.99;
                    } else {
                        dx = 1.867;
                    }
                } else {
                    dx = 1.867;
                }
                if (nlp == 1) {
                    ax = 109.5;
                    tx = 120.0;
                } else if (nlp == 2) {
                    ax = 109.5;
                    tx = -120.0;
                } else {
                    ax = 125.26;
                    tx = 180.0;
                }
            } else if (natype == 4) {
                dx = 1.99;
                ax = 126.0;
                tx = 180.0;
            } else if (natype == 5) {
                dx = 1.99;
                ax = 120.0;
                tx = 180.0;
            } else if (natype == 6) {
                dx = 1.867;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else if (nlp == 2) {
                    tx = 60.0;
                } else if (nlp == 3) {
                    tx = -60.0;
                }
            } else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 1.867;
                if (nlp == 1) {
                    ax = 109.4;
                    tx = 116.8;
                } else if (nlp == 2) {
                    ax = 109.4;
                    tx = -116.8;
                } else {
                    ax = 127.75;
                    tx = 180.0;
                }
            } else if (natype == 8) {
                dx = 1.867;
                if (nlp == 1) {
                    ax = 109.4;
                    tx = 156.8;
                } else if (nlp == 2) {
                    ax = 109.4;
                    tx = -156.8;
                }
            } else if (natype == 9) {
                dx = 2.64;
                if (nlp == 1) {
                    ax = 99.9;
                    tx = 101.3;
                } else if (nlp == 2) {
                    ax = 99.9;
                    tx = -101.3;
                }
            } else if (natype == 10) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("SM")) {
                        dx = 2.64;
                    } else {
                        dx = 1.867;
                    }
                } else {
                    dx = 1.867;
                }

                // Here tx is fixed at 180, so nlp has no effect on natype 10.
                ax = 109.5;
                tx = 180.0;
            }
            else if (natype == 13) {
                // dx stays at 1.89 here rather than following the 1.867 base of this block.
                dx = 1.89;
                ax = 109.5;
                final int n7 = YetiX.arnum[na][7];
                final int n8 = YetiX.arnum[na][8];
                final int n10 = YetiX.arnum[na][10];

                Hydpos.internCoord(
                        4,
                        YetiX.coords[n8][0],
                        YetiX.coords[n8][1],
                        YetiX.coords[n8][2],
                        YetiX.coords[n7][0],
                        YetiX.coords[n7][1],
                        YetiX.coords[n7][2],
                        YetiX.coords[na][0],
                        YetiX.coords[na][1],
                        YetiX.coords[na][2],
                        YetiX.coords[n10][0],
                        YetiX.coords[n10][1],
                        YetiX.coords[n10][2]);

                if (Hydpos.torsAng < 0.0) {
                    tx = (360.0 - Math.abs(Hydpos.torsAng)) / 2.0;
                } else {
                    tx = -((360.0 - Math.abs(Hydpos.torsAng)) / 2.0);
                }
            } else if (natype == 20) {
                dx = 2.459;
                ax = 180.0;
                tx = 180.0;
            }
        }
        else if (ndtype == 4) {
            if (natype == 1) {
                dx = 2.09;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 2) {
                dx = 2.09;
                ax = 120.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 3) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("NM")) {
                        dx = 2.19;
                    } else {
                        dx = 2.09;
                    }
                } else {
                    dx = 2.09;
                }
                if (nlp == 1) {
                    ax = 109.5;
                    tx = 120.0;
                } else if (nlp == 2) {
                    ax = 109.5;
                    tx = -120.0;
                } else {
                    ax = 125.26;
                    tx = 180.0;
                }
            } else if (natype == 4) {
                dx = 2.19;
                ax = 126.0;
                tx = 180.0;
            } else if (natype == 5) {
                dx = 2.19;
                ax = 120.0;
                tx = 180.0;
            } else if (natype == 6) {
                dx = 2.09;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else if (nlp == 2) {
                    tx = 60.0;
                } else if (nlp == 3) {
                    tx = -60.0;
                }
            } else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 2.09;
                if (nlp == 1) {
                    ax = 109.4;
                    tx = 116.8;
                } else if (nlp == 2) {
                    ax = 109.4;
                    tx = -116.8;
                } else {
                    ax = 127.75;
                    tx = 180.0;
                }
            } else if (natype == 8) {
                dx = 2.09;
                if (nlp == 1) {
                    ax = 109.4;
                    tx = 156.8;
                } else if (nlp == 2) {
                    ax = 109.4;
                    tx = -156.8;
                }
            } else if (natype == 9) {
                dx = 2.84;
                if (nlp == 1) {
                    ax = 99.9;
                    tx = 101.3;
                } else if (nlp == 2) {
                    ax = 99.9;
                    tx = -101.3;
                }
            } else if (natype == 10) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("SM")) {
                        dx = 2.84;
                    } else {
                        dx = 2.09;
                    }
                } else {
                    dx = 2.09;
                }

                ax = 109.5;
                tx = 180.0;
            } else if (natype == 13) {
                // natype 13 keeps 1.89 for dx here, not this block's 2.19 used by natype 4 and 5.
                dx = 1.89;
                ax = 109.5;
                final int n7 = YetiX.arnum[na][7];
                final int n8 = YetiX.arnum[na][8];
                final int n10 = YetiX.arnum[na][10];

                Hydpos.internCoord(
                        4,
                        YetiX.coords[n8][0],
                        YetiX.coords[n8][1],
                        YetiX.coords[n8][2],
                        YetiX.coords[n7][0],
                        YetiX.coords[n7][1],
                        YetiX.coords[n7][2],
                        YetiX.coords[na][0],
                        YetiX.coords[na][1],
                        YetiX.coords[na][2],
                        YetiX.coords[n10][0],
                        YetiX.coords[n10][1],
                        YetiX.coords[n10][2]);

                if (Hydpos.torsAng < 0.0) {
                    tx = (360.0 - Math.abs(Hydpos.torsAng)) / 2.0;
                } else {
                    tx = -((360.0 - Math.abs(Hydpos.torsAng)) / 2.0);
                }
            } else if (natype == 20) {
                dx = 3.109;
                ax = 180.0;
                tx = 180.0;
            }
        } // End of ndtype == 4
        else if (ndtype == 10) {
            if (natype == 1) {
                // natype 1 here uses 180 for ax and tx, not the 135 and nlp-chosen tx of the
                // earlier blocks.
                dx = 3.143;
                ax = 180.0;
                tx = 180.0;
            } else if (natype == 2) {
                dx = 3.143;
                ax = 120.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 3) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("NM")) {
                        dx = 3.243;
                    } else {
                        dx = 3.143;
                    }
                } else {
                    dx = 3.143;
                }
                // natype 3 here always takes 125.26 and 180, whatever nlp is. The "NM" test still
                // chooses dx.
                ax = 125.26;
                tx = 180.0;
            } else if (natype == 4) {
                dx = 3.243;
                ax = 126.0;
                tx = 180.0;
            } else if (natype == 5) {
                dx = 3.243;
                ax = 120.0;
                tx = 180.0;
            } else if (natype == 6) {
                dx = 3.143;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else if (nlp == 2) {
                    tx = 60.0;
                } else if (nlp == 3) {
                    tx = -60.0;
                }
            } else if (natype == 7 || natype == 11 || natype == 12) {
                // natype 7, 11, 12 and 8 all take the same fixed 127.75 and 180 here. natype 8
                // therefore sets ax and tx for every nlp in this block.
                dx = 3.143;
                ax = 127.75;
                tx = 180.0;
            } else if (natype == 8) {
                dx = 3.143;
                ax = 127.75;
                tx = 180.0;
            } else if (natype == 9) {
                // natype 9 sets all three fields here, for any nlp, unlike the blocks where only
                // nlp 1 and 2 set ax and tx.
                dx = 3.893;
                ax = 130.5;
                tx = 180.0;
            } else if (natype == 10) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("SM")) {
                        dx = 3.893;
                    } else {
                        dx = 3.143;
                    }
                } else {
                    dx = 3.143;
                }
                // ax of 180 here, where the other blocks use 109.5 for natype 10.
                ax = 180.0;
                tx = 180.0;
            } else if (natype == 13) {
                // Here the natype 13 dx equals this block's natype 4 and 5 value, 3.243.
                dx = 3.243;
                ax = 109.5;
                final int n7 = YetiX.arnum[na][7];
                final int n8 = YetiX.arnum[na][8];
                final int n10 = YetiX.arnum[na][10];

                Hydpos.internCoord(
                        4,
                        YetiX.coords[n8][0],
                        YetiX.coords[n8][1],
                        YetiX.coords[n8][2],
                        YetiX.coords[n7][0],
                        YetiX.coords[n7][1],
                        YetiX.coords[n7][2],
                        YetiX.coords[na][0],
                        YetiX.coords[na][1],
                        YetiX.coords[na][2],
                        YetiX.coords[n10][0],
                        YetiX.coords[n10][1],
                        YetiX.coords[n10][2]);

                if (Hydpos.torsAng < 0.0) {
                    tx = (360.0 - Math.abs(Hydpos.torsAng)) / 2.0;
                } else {
                    tx = -((360.0 - Math.abs(Hydpos.torsAng)) / 2.0);
                }
            }
        }
        else if (ndtype == 11) {
            if (natype == 1) {
                dx = 2.41;
                ax = 180.0;
                tx = 180.0;
            } else if (natype == 2) {
                dx = 2.41;
                ax = 120.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 3) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("NM")) {
                        dx = 2.51;
                    } else {
                        dx = 2.41;
                    }
                } else {
                    dx = 2.41;
                }
                ax = 125.26;
                tx = 180.0;
            } else if (natype == 4) {
                dx = 2.51;
                ax = 126.0;
                tx = 180.0;
            } else if (natype == 5) {
                dx = 2.51;
                ax = 120.0;
                tx = 180.0;
            } else if (natype == 6) {
                dx = 2.41;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else if (nlp == 2) {
                    tx = 60.0;
                } else if (nlp == 3) {
                    tx = -60.0;
                }
            } else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 2.41;
                ax = 127.75;
                tx = 180.0;
            } else if (natype == 8) {
                dx = 2.41;
                ax = 127.75;
                tx = 180.0;
            } else if (natype == 9) {
                dx = 3.16;
                ax = 130.5;
                tx = 180.0;
            } else if (natype == 10) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("SM")) {
                        dx = 3.16;
                    } else {
                        dx = 2.41;
                    }
                } else {
                    dx = 2.41;
                }
                ax = 180.0;
                tx = 180.0;
            } else if (natype == 13) {
                // dx for natype 13 matches this block's natype 4 and 5 value, 2.51.
                dx = 2.51;
                ax = 109.5;
                final int n7 = YetiX.arnum[na][7];
                final int n8 = YetiX.arnum[na][8];
                final int n10 = YetiX.arnum[na][10];

                Hydpos.internCoord(
                        4,
                        YetiX.coords[n8][0],
                        YetiX.coords[n8][1],
                        YetiX.coords[n8][2],
                        YetiX.coords[n7][0],
                        YetiX.coords[n7][1],
                        YetiX.coords[n7][2],
                        YetiX.coords[na][0],
                        YetiX.coords[na][1],
                        YetiX.coords[na][2],
                        YetiX.coords[n10][0],
                        YetiX.coords[n10][1],
                        YetiX.coords[n10][2]);

                if (Hydpos.torsAng < 0.0) {
                    tx = (360.0 - Math.abs(Hydpos.torsAng)) / 2.0;
                } else {
                    tx = -((360.0 - Math.abs(Hydpos.torsAng)) / 2.0);
                }
            }
        }
        else if (ndtype == 100) {
            if (natype == 1) {
                dx = 1.361;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 2) {
                dx = 1.361;
                ax = 120.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 3) {
                // In this block a "NM" match gives a shorter dx, 1.325, than the 1.361 default,
                // the reverse of every other block.
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("NM")) {
                        dx = 1.325;
                    } else {
                        dx = 1.361;
                    }
                } else {
                    dx = 1.361;
                }
                if (nlp == 1) {
                    ax = 109.5;
                    tx = 120.0;
                } else if (nlp == 2) {
                    ax = 109.5;
                    tx = -120.0;
                } else {
                    ax = 125.26;
                    tx = 180.0;
                }
            } else if (natype == 4) {
                dx = 1.441;
                ax = 126.0;
                tx = 180.0;
            } else if (natype == 5) {
                dx = 1.441;
                ax = 120.0;
                tx = 180.0;
            } else if (natype == 6) {
                dx = 1.361;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else if (nlp == 2) {
                    tx = 60.0;
                } else if (nlp == 3) {
                    tx = -60.0;
                }
            } else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 1.361;
                if (nlp == 1) {
                    ax = 109.4;
                    tx = 116.8;
                } else if (nlp == 2) {
                    ax = 109.4;
                    tx = -116.8;
                } else {
                    ax = 127.75;
                    tx = 180.0;
                }
            } else if (natype == 8) {
                dx = 1.361;
                if (nlp == 1) {
                    ax = 109.4;
                    tx = 156.8;
                } else if (nlp == 2) {
                    ax = 109.4;
                    tx = -156.8;
                }
            } else if (natype == 9) {
                dx = 1.717;
                if (nlp == 1) {
                    ax = 99.9;
                    tx = 101.3;
                } else if (nlp == 2) {
                    ax = 99.9;
                    tx = -101.3;
                }
            } else if (natype == 10) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("SM")) {
                        dx = 1.717;
                    } else {
                        dx = 1.361;
                    }
                } else {
                    dx = 1.361;
                }

                ax = 109.5;
                tx = 180.0;
            }
            else if (natype == 13) {
                // natype 13 keeps 1.89 here, above this block's 1.361 and 1.441 values.
                dx = 1.89;
                ax = 109.5;
                final int n7 = YetiX.arnum[na][7];
                final int n8 = YetiX.arnum[na][8];
                final int n10 = YetiX.arnum[na][10];

                Hydpos.internCoord(
                        4,
                        YetiX.coords[n8][0],
                        YetiX.coords[n8][1],
                        YetiX.coords[n8][2],
                        YetiX.coords[n7][0],
                        YetiX.coords[n7][1],
                        YetiX.coords[n7][2],
                        YetiX.coords[na][0],
                        YetiX.coords[na][1],
                        YetiX.coords[na][2],
                        YetiX.coords[n10][0],
                        YetiX.coords[n10][1],
                        YetiX.coords[n10][2]);

                if (Hydpos.torsAng < 0.0) {
                    tx = (360.0 - Math.abs(Hydpos.torsAng)) / 2.0;
                } else {
                    tx = -((360.0 - Math.abs(Hydpos.torsAng)) / 2.0);
                }
            }
        } else if (ndtype == 101) {
            if (natype == 1) {
                dx = 1.75;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 2) {
                dx = 1.75;
                ax = 120.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 3) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("NM")) {
                        dx = 1.83;
                    } else {
                        dx = 1.75;
                    }
                } else {
                    dx = 1.75;
                }
                if (nlp == 1) {
                    ax = 109.5;
                    tx = 120.0;
                } else if (nlp == 2) {
                    ax = 109.5;
                    tx = -120.0;
                } else {
                    ax = 125.26;
                    tx = 180.0;
                }
            } else if (natype == 4) {
                dx = 1.83;
                ax = 126.0;
                tx = 180.0;
            } else if (natype == 5) {
                dx = 1.83;
                ax = 120.0;
                tx = 180.0;
            } else if (natype == 6) {
                dx = 1.75;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else if (nlp == 2) {
                    tx = 60.0;
                } else if (nlp == 3) {
                    tx = -60.0;
                }
            } else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 1.75;
                if (nlp == 1) {
                    ax = 109.4;
                    tx = 116.8;
                } else if (nlp == 2) {
                    ax = 109.4;
                    tx = -116.8;
                } else {
                    ax = 127.75;
                    tx = 180.0;
                }
            } else if (natype == 8) {
                dx = 1.75;
                if (nlp == 1) {
                    ax = 109.4;
                    tx = 156.8;
                } else if (nlp == 2) {
                    ax = 109.4;
                    tx = -156.8;
                }
            } else if (natype == 9) {
                dx = 2.11;
                if (nlp == 1) {
                    ax = 99.9;
                    tx = 101.3;
                } else if (nlp == 2) {
                    ax = 99.9;
                    tx = -101.3;
                }
            } else if (natype == 10) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("SM")) {
                        dx = 2.11;
                    } else {
                        dx = 1.75;
                    }
                } else {
                    dx = 1.75;
                }

                ax = 109.5;
                tx = 180.0;
            }
            else if (natype == 13) {
                // dx for natype 13 is 1.89 here, not the 1.83 used by natype 4 and 5 in this
                // block.
                dx = 1.89;
                ax = 109.5;
                final int n7 = YetiX.arnum[na][7];
                final int n8 = YetiX.arnum[na][8];
                final int n10 = YetiX.arnum[na][10];

                Hydpos.internCoord(
                        4,
                        YetiX.coords[n8][0],
                        YetiX.coords[n8][1],
                        YetiX.coords[n8][2],
                        YetiX.coords[n7][0],
                        YetiX.coords[n7][1],
                        YetiX.coords[n7][2],
                        YetiX.coords[na][0],
                        YetiX.coords[na][1],
                        YetiX.coords[na][2],
                        YetiX.coords[n10][0],
                        YetiX.coords[n10][1],
                        YetiX.coords[n10][2]);

                if (Hydpos.torsAng < 0.0) {
                    tx = (360.0 - Math.abs(Hydpos.torsAng)) / 2.0;
                } else {
                    tx = -((360.0 - Math.abs(Hydpos.torsAng)) / 2.0);
                }
            }
        } else if (ndtype == 103) {
            if (natype == 1) {
                dx = 1.45;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 2) {
                dx = 1.45;
                ax = 120.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 3) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("NM")) {
                        dx = 1.53;
                    } else {
                        dx = 1.45;
                    }
                } else {
                    dx = 1.45;
                }
                if (nlp == 1) {
                    ax = 109.5;
                    tx = 120.0;
                } else if (nlp == 2) {
                    ax = 109.5;
                    tx = -120.0;
                } else {
                    ax = 125.26;
                    tx = 180.0;
                }
            } else if (natype == 4) {
                dx = 1.53;
                ax = 126.0;
                tx = 180.0;
            } else if (natype == 5) {
                dx = 1.53;
                ax = 120.0;
                tx = 180.0;
            } else if (natype == 6) {
                dx = 1.45;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else if (nlp == 2) {
                    tx = 60.0;
                } else if (nlp == 3) {
                    tx = -60.0;
                }
            } else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 1.45;
                if (nlp == 1) {
                    ax = 109.4;
                    tx = 116.8;
                } else if (nlp == 2) {
                    ax = 109.4;
                    tx = -116.8;
                } else {
                    ax = 127.75;
                    tx = 180.0;
                }
            } else if (natype == 8) {
                dx = 1.45;
                if (nlp == 1) {
                    ax = 109.4;
                    tx = 156.8;
                } else if (nlp == 2) {
                    ax = 109.4;
                    tx = -156.8;
                }
            } else if (natype == 9) {
                dx = 1.81;
                if (nlp == 1) {
                    ax = 99.9;
                    tx = 101.3;
                } else if (nlp == 2) {
                    ax = 99.9;
                    tx = -101.3;
                }
            } else if (natype == 10) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("SM")) {
                        dx = 1.81;
                    } else {
                        dx = 1.45;
                    }
                } else {
                    dx = 1.45;
                }

                ax = 109.5;
                tx = 180.0;
            }
            else if (natype == 13) {
                // This is the only block besides ndtype 10 and 11 where natype 13 takes its own
                // dx, 1.59. It is still set before internCoord runs, so the call has no effect on
                // it.
                dx = 1.59;
                ax = 109.5;
                final int n7 = YetiX.arnum[na][7];
                final int n8 = YetiX.arnum[na][8];
                final int n10 = YetiX.arnum[na][10];

                Hydpos.internCoord(
                        4,
                        YetiX.coords[n8][0],
                        YetiX.coords[n8][1],
                        YetiX.coords[n8][2],
                        YetiX.coords[n7][0],
                        YetiX.coords[n7][1],
                        YetiX.coords[n7][2],
                        YetiX.coords[na][0],
                        YetiX.coords[na][1],
                        YetiX.coords[na][2],
                        YetiX.coords[n10][0],
                        YetiX.coords[n10][1],
                        YetiX.coords[n10][2]);

                // Same sign rule as the other natype 13 branches. A torsAng of -60 gives tx 150,
                // and 90 gives -135.
                if (Hydpos.torsAng < 0.0) {
                    tx = (360.0 - Math.abs(Hydpos.torsAng)) / 2.0;
                } else {
                    tx = -((360.0 - Math.abs(Hydpos.torsAng)) / 2.0);
                }
            }
        }
    }
}
