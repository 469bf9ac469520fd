import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

public class Minimize {
    
    static int inttyp;

    //  ======================
    // ENERGY calculations
    //  ======================

        // ** Computes total energy, by calculating the desired
        // # of pairwise interactions. ** 
	public static void energ2() {
		double ec, ev, swiel, swivdw, swimet, swihb;
		int norig, ntarg, ncalc, nhb, ligtyp, ihbtyp,
		  iihb, jjhb, n, j, nmt[]=new int[20],
		  imeref[]=new int[20], itoref, inttyp;
		double d11, d12, d21, d22, d31, d32, d41, d42,
                  fel1, fel2, dsq, dx, dy, dz;
                double dsqm;  // cutoff distance even for slight inters.    
                double r;

		nhb=0; itoref=0;

		YetiX.eel=0.0; YetiX.eel4=0.0;
		YetiX.evdw=0.0; YetiX.evdw4=0.0;
		YetiX.ehb=0.0;
		YetiX.etot=0.0;

                // exponents (in r^2) of the 12-10 hydrogen-bond potential
		iihb=6; jjhb=5;

		d11=pow(YetiX.sw11,2.0); d12=pow(YetiX.sw12,2.0);
		d21=pow(YetiX.sw21,2.0); d22=pow(YetiX.sw22,2.0);
		d31=pow(YetiX.sw31,2.0); d32=pow(YetiX.sw32,2.0);
		d41=pow(YetiX.sw41,2.0); d42=pow(YetiX.sw42,2.0);
		fel1=332.4/YetiX.eps; fel2=YetiX.f14*332.4/YetiX.eps;

		// cutoff on interactions is maximal sw. distance
		dsqm=d12;
		// dsqm is the largest outer switching radius squared. The early exit then never drops a
		// pair that any term below would still use.
		if (d22 > dsqm) dsqm=d22;
		if (d32 > dsqm) dsqm=d32;
		if (d42 > dsqm) dsqm=d42;

		for (n=1; n<=YetiX.jmet; n++) {
			nmt[n]=0; imeref[n]=0;
			YetiX.emet [n]=0.0; YetiX.emc[n]=0.0;
		}   
                  
                // ***** Main loop over pair interactions ********
		for (ncalc=1; ncalc<=YetiX.keff; ncalc++) {
			inttyp=YetiX.intpar[2][ncalc];

			// hydrogen bonds are interaction type 2 or 18
			if (inttyp==2 || inttyp==18) nhb++;

			for(n=1; n<=YetiX.jmet; n++) {
				// nmt[n] counts pairs seen so far for metal n, so at line 144 it indexes this
				// pair's row in meset2. jmet must stay below 20, since the arrays have 20 slots
				// and are indexed from 1.
				if (inttyp==n+7 || inttyp==n+23) nmt[n]++;
			}

                        // Most computations, except torsion, occur here:
			if (inttyp>=16) {
				if (inttyp>=24) {
					n=inttyp-23;
					imeref[n]=1;
				}
				else if (inttyp==16 || inttyp==21) itoref=1;

				norig=YetiX.intpar[0][ncalc];
				ntarg=YetiX.intpar[1][ncalc];
                                
                                // Check if atoms are close enough!
				dx=YetiX.coords[norig][0]-YetiX.coords[ntarg][0];
				dsq=dx*dx;
				// The partial sum of squares only grows, so once it reaches the cutoff the full
				// distance would too. Each axis can therefore exit early.
				if(dsq >= dsqm) continue;
				dy=YetiX.coords[norig][1]-YetiX.coords[ntarg][1];
				dsq += dy*dy;
				if(dsq >= dsqm) continue;
				dz=YetiX.coords[norig][2]-YetiX.coords[ntarg][2];
				dsq += dz*dz;
				if(dsq >= dsqm) continue;

                                // CALCULATE ELECTROSTATIC INTERACTION
				ec=0.0 ;
                                // Types 17-19 beyond sw12 get no electrostatics. Types 20, 22 and
                                // 23 get none at any distance.
                                if (!((inttyp==17 || inttyp==18 || inttyp==19) && dsq < d12)) {
                                   
				if (inttyp==16 || inttyp==21) { // 1-4
					ec=fel2*YetiX.charge[norig]*YetiX.charge[ntarg]/dsq;
					YetiX.eel4 += ec;
				} 
				else if (inttyp>=24 && inttyp<=31 && dsq < d12) {
						ec=fel1*YetiX.charge[norig]*
					   YetiX.charge[ntarg]/dsq;
						if (dsq > d11) {
							r=sqrt(dsq);
							// The switch falls from 1 at r=sw11 to 0 at r=sw12. With sw11=8 and
							// sw12=10, r=9 gives 1*(10+18-24)/8 = 0.5.
							swiel=
							(pow(YetiX.sw12-r,2.0)
							*(YetiX.sw12+2.0*r-3.0*YetiX.sw11)
							/pow(YetiX.sw12-YetiX.sw11,3.0));
							ec=ec*swiel;
						}
						YetiX.eel += ec;
				}
                                
				} 
                                else {
                                ec=fel1*YetiX.charge[norig]*
                                      YetiX.charge[ntarg]/dsq;

                                if (dsq > d11) {
                                   r=sqrt(dsq);
                                   swiel=(pow(YetiX.sw12-r,2.0)
				          *(YetiX.sw12+2.0*r-3.0*YetiX.sw11)
				          /pow(YetiX.sw12-YetiX.sw11,3.0));
                                   ec=ec*swiel;
                                   }

                                YetiX.eel += ec;
                                }

                                // CALCULATE VAN-DER-WAALS INTERACTION
				ev=0.0;
                                if (inttyp==17 && dsq < d22) {
                                   // Powers of dsq give 12-6 terms in r: dsq^6 = r^12 and dsq^3 =
                                   // r^6.
                                   ev=YetiX.vdwcoe[YetiX.arnum[norig][2]][YetiX.arnum[ntarg][2]][0]/pow(dsq,6.0)
                                      -YetiX.vdwcoe[YetiX.arnum[norig][2]][YetiX.arnum[ntarg][2]][1]/pow(dsq,3.0);
                                
                                   if (dsq > d21) {
				      r=sqrt(dsq);
				      swivdw=(pow(YetiX.sw22-r,2.0)
				          *(YetiX.sw22+2.0*r-3.0*YetiX.sw21)
				          /pow(YetiX.sw22-YetiX.sw21,3.0));
				      ev *= swivdw;
				   }
                                   YetiX.evdw += ev;                                   
                                } 
                                else if (inttyp==16 || inttyp==21) { // 1-4
					// 1-4 pairs are scaled by f14 and have no switching; only the dsqm cutoff
					// applies.
					ev=YetiX.f14*(YetiX.vdwcoe[YetiX.arnum[norig][2]][YetiX.arnum[ntarg][2]][0]/pow(dsq,6.0)
					   -YetiX.vdwcoe[YetiX.arnum[norig][2]][YetiX.arnum[ntarg][2]][1]/pow(dsq,3.0));
					YetiX.evdw4 += ev;                                   
                                } 
                                else if (inttyp>=24 && inttyp<=31 && dsq < d42) {
					// n here is always the value set at line 66, because this branch needs inttyp
					// in 24..31, which always takes that path.
					ligtyp=YetiX.meset2[n][nmt[n]][4];
					// This is a 12-10 form, with dsq^6 = r^12 and dsq^5 = r^10. The column is
					// ligtyp-1 because ligand types start at 1.
					ev = (YetiX.meccoe[n][ligtyp-1][0]/pow(dsq,6.0)
					     -YetiX.meccoe[n][ligtyp-1][1]/pow(dsq,5.0));
					if (dsq > d41) {
						r=sqrt(dsq);
						swimet=(pow(YetiX.sw42-r,2.0)
							*(YetiX.sw42+2.0*r-3.0*YetiX.sw41)
							/pow(YetiX.sw42-YetiX.sw41,3.0));
						ev *= swimet;
					}
					YetiX.emet[n] += ev;
				}
                        else if (inttyp==18 && dsq < d32) {
					ihbtyp=YetiX.hboset[nhb][5];
					ev = YetiX.hbocoe[ihbtyp][1]/pow(dsq,iihb)
					     -YetiX.hbocoe[ihbtyp][2]/pow(dsq,jjhb);

					if (dsq > d31) {
						r=sqrt(dsq);
						swihb=(pow(YetiX.sw32-r,2.0)
							*(YetiX.sw32+2.0*r-3.0*YetiX.sw31)
						   /pow(YetiX.sw32-YetiX.sw31,3.0));
						ev *= swihb;
					}
                                        hbgeom(nhb);
					// Only attractive (negative) hydrogen-bond energies are scaled by corfac.
					if (ev < 0.0) {
					    ev=ev*YetiX.corfac;
                                        }
					YetiX.ehb += ev;

                        }        
        
				// ev and ec stay 0 when no branch matched, so such pairs add nothing.
				YetiX.etot = YetiX.etot + ev + ec;

			} 
		}

                // ***** END of main loop over pairs *******
                   
		// TORSIONAL angle calculations
		if (YetiX.nator>0) {
			// etor is recomputed only when a type 16 or 21 pair was seen. Otherwise the value left
			// by the previous call is added again.
			if (itoref==1) energ3();
			YetiX.etot += YetiX.etor;
		}

		// METAL calculations
		for (j=1; j<=YetiX.jmet; j++) {
			if (YetiX.mecord[j]=='y') {
				// emc was zeroed at line 49, so a metal with no type 24+ pair adds nothing.
				if (imeref[j]==1) megeom1(j);
				YetiX.etot += YetiX.emc[j];
			}
		}
		if (YetiX.constraintFlag) { // constraints energy
			YetiX.enb_constr=0.0;
			for(n=0; n<YetiX.nconstr; n++) {
				dx = YetiX.coords[YetiX.iconstr[n]][0] - YetiX.coords[YetiX.jconstr[n]][0];
				dy = YetiX.coords[YetiX.iconstr[n]][1] - YetiX.coords[YetiX.jconstr[n]][1];
				dz = YetiX.coords[YetiX.iconstr[n]][2] - YetiX.coords[YetiX.jconstr[n]][2];
				r = sqrt(dx*dx + dy*dy + dz*dz);
				// Harmonic restraint: k=10, r=3.5 and r0=3.0 give 10*0.25 = 2.5.
				YetiX.enb_constr = YetiX.enb_constr + YetiX.k_constr[n]*pow(r-YetiX.r0_constr[n],2.0);
			}
			YetiX.etot =  YetiX.etot + YetiX.enb_constr;
		}
		if (YetiX.hb_act>0) {  // calculates h-bond amplification energy
			YetiX.ehb_amplif=0.0;
			for(n=0; n<YetiX.hb_act; n++) {
				// if activated atom is of type donor continue
				if(YetiX.arnum[YetiX.hb_atm[n]][6]<0) {
					for(j=YetiX.nstart; j<=YetiX.nend; j++) {
						// when looking for the acceptor
						if(YetiX.arnum[j][6]>0) {
							// The scan stops at the first row whose column 0 is 0, or after 45000
							// rows.
							for(int i=1; i<=45000; i++) {
								if(YetiX.hboset[i][0] == 0) break;
								if(YetiX.hboset[i][2]==YetiX.hb_atm[n] && YetiX.hboset[i][1]==j) {
									dx = YetiX.coords[YetiX.hb_atm[n]][0] - YetiX.coords[j][0];
									dy = YetiX.coords[YetiX.hb_atm[n]][1] - YetiX.coords[j][1];
									dz = YetiX.coords[YetiX.hb_atm[n]][2] - YetiX.coords[j][2];
									dsq = dx*dx + dy*dy + dz*dz;
									ihbtyp=YetiX.hboset[i][5];
									ev = YetiX.hbocoe[ihbtyp][1]/pow(dsq,iihb)
									     -YetiX.hbocoe[ihbtyp][2]/pow(dsq,jjhb);
									// Unlike the main loop, no cutoff or switching applies here,
									// and hbgeom runs only for attractive terms.
									if (ev<0) {
										hbgeom(i);
										ev=ev*YetiX.corfac;
									}
									YetiX.ehb_amplif = YetiX.ehb_amplif + ev*YetiX.hb_amp;
								}
							}
						}
					}
				}
				// same but switching roles of group-atom
				else if(YetiX.arnum[YetiX.hb_atm[n]][6]>0) {
					for(j=YetiX.nstart; j<=YetiX.nend; j++) {
						if(YetiX.arnum[j][6]<0) {
							for(int i=1; i<=45000; i++) {
								if(YetiX.hboset[i][0] == 0) break;
								if(YetiX.hboset[i][1]==YetiX.hb_atm[n] && YetiX.hboset[i][2]==j) {
									dx = YetiX.coords[YetiX.hb_atm[n]][0] - YetiX.coords[j][0];
									dy = YetiX.coords[YetiX.hb_atm[n]][1] - YetiX.coords[j][1];
									dz = YetiX.coords[YetiX.hb_atm[n]][2] - YetiX.coords[j][2];
									dsq = dx*dx + dy*dy + dz*dz;
									ihbtyp=YetiX.hboset[i][5];
									ev = YetiX.hbocoe[ihbtyp][1]/pow(dsq,iihb)-YetiX.hbocoe[ihbtyp][2]/pow(dsq,jjhb);
									if (ev<0) {
										hbgeom(i);
										ev=ev*YetiX.corfac;
									}
									YetiX.ehb_amplif += ev*YetiX.hb_amp;
								}
							}
						}
					}
				}

			}
			YetiX.etot =  YetiX.etot + YetiX.ehb_amplif;
		}
		else YetiX.ehb_amplif=0;
	}
        
        // ** Computes only the (fast) electrostatic terms (eel, eel4). **   
	public static void energ2e() {
	        double ec, swiel;
	        int norig, ntarg, ncalc, inttyp;
	        double d11, d12, fel1, fel2, dx, dy, dz, dsq, r;
        
        	YetiX.eel=0.0; YetiX.eel4=0.0;
        	d11=pow(YetiX.sw11,2.0); d12=pow(YetiX.sw12,2.0);
        	fel1=332.4/YetiX.eps; fel2=YetiX.f14*332.4/YetiX.eps;
        
        	for (ncalc=1; ncalc<=YetiX.keff; ncalc++) {
        		norig=YetiX.intpar[0][ncalc]; ntarg=YetiX.intpar[1][ncalc];
        		inttyp=YetiX.intpar[2][ncalc];
        		if (inttyp>=16) {
        			dx=YetiX.coords[norig][0]-YetiX.coords[ntarg][0];
        			// Only the electrostatic cutoff sw12 limits this pass.
        			dsq=dx*dx; if(dsq >= d12) continue;
        			dy=YetiX.coords[norig][1]-YetiX.coords[ntarg][1];
        			dsq += dy*dy; if(dsq >= d12) continue;
        			dz=YetiX.coords[norig][2]-YetiX.coords[ntarg][2];
        			dsq += dz*dz; if(dsq >= d12) continue;
                                
                                // Electrostatics calculation:
					ec=0.0;
					if ((inttyp==1 || inttyp==17) && dsq<d12) {
						ec=fel1*YetiX.charge[norig]*YetiX.charge[ntarg]/dsq;
						if (dsq > d11) {
							r=sqrt(dsq);
							swiel=(pow(YetiX.sw12-r,2.0)*(YetiX.sw12+2.0*r-3.0*YetiX.sw11)/pow(YetiX.sw12-YetiX.sw11,3.0));
							ec *= swiel;
							}
						YetiX.eel += ec;
					} else if ((inttyp==2 || inttyp==18) && dsq<d12) {
						ec=fel1*YetiX.charge[norig]*YetiX.charge[ntarg]/dsq;
						if (dsq > d11) {
							r=sqrt(dsq);
							swiel=(pow(YetiX.sw12-r,2.0)*(YetiX.sw12+2.0*r-3.0*YetiX.sw11)/pow(YetiX.sw12-YetiX.sw11,3.0));
							ec *= swiel;
						}
						YetiX.eel += ec;
					} else if ((inttyp==3 || inttyp==19) && dsq<d12) {
						ec=fel1*YetiX.charge[norig]*YetiX.charge[ntarg]/dsq;
						if (dsq > d11) {
							r=sqrt(dsq);
							swiel=(pow(YetiX.sw12-r,2.0)*(YetiX.sw12+2.0*r-3.0*YetiX.sw11)/pow(YetiX.sw12-YetiX.sw11,3.0));
							ec *= swiel;
						}
						YetiX.eel += ec;
					} else if (inttyp==5 || inttyp==16 || inttyp==21) {
						ec=fel2*YetiX.charge[norig]*YetiX.charge[ntarg]/dsq;
						YetiX.eel4 += ec;
					} else if ((inttyp>=8 && inttyp<=15) || (inttyp>=24 && inttyp<=31)) {
                                                if (dsq < d12) {
						    ec=fel1*YetiX.charge[norig]*YetiX.charge[ntarg]/dsq;
						    if (dsq > d11) {
							r=sqrt(dsq);
							swiel=(pow(YetiX.sw12-r,2.0)*(YetiX.sw12+2.0*r-3.0*YetiX.sw11)/pow(YetiX.sw12-YetiX.sw11,3.0));
							ec *= swiel;
						    }
						    YetiX.eel += ec;
                                                }
					} else if (inttyp==0) {
						ec=fel2*YetiX.charge[norig]*YetiX.charge[ntarg]/dsq;
						YetiX.eel4 += ec;
					} else ec=0.0;

        		}
        	}
	}
        
   // *****E N E R G Y    1-4, torsion term********

        // ** Computes the intramolecular "torsional" (dihedral) term. **
	private static void energ3() {
		double ev, tor, tau;
		int n;

		// tau is pi/180, so tor and the phase are handled in degrees.
		tau=Math.acos(-1.0);
		tau=tau/180.0 ;

                YetiX.etor=0.0; 
                
                for (n=1; n<=YetiX.nator; n++) {
				tor=torsion(YetiX.asctor[n][0],YetiX.asctor[n][1],
				      YetiX.asctor[n][2],YetiX.asctor[n][3]);
				// With col4=3000, col5=3, col6=0: tor=0 gives 1.5*(1+1) = 3.0, and tor=60 gives
				// 1.5*(1+cos 180°) = 0.
				ev =(YetiX.asctor[n][4]/2000.0)*(1.0+Math.cos((YetiX.asctor[n][5]*tor-YetiX.asctor[n][6]/1000.0)*tau));
				YetiX.ascdat[n][0]=tor;
				YetiX.ascdat[n][1]=ev;
				YetiX.etor += ev;

                } 

		return ;
	}

        // ** Torsional term restricted to the residue of variable jres. **
	private static void energ3v(int jres) {

                double ev, tor, tau;
                int n, nvres;

		tau=Math.acos(-1.0); tau=tau/180.0;

		YetiX.etor=0.0;

                // Only torsions whose first atom lies in the residue of atom varin[jres][2] are
                // summed. etor then holds just that partial sum, and ascdat is not updated.
                nvres=YetiX.arnum[YetiX.varin[jres][2]][1];

		if (YetiX.nator > 0) {
			for (n=1; n<=YetiX.nator; n++) {
			    if (YetiX.arnum[YetiX.asctor[n][0]][1] == nvres) {
				tor=torsion(YetiX.asctor[n][0],YetiX.asctor[n][1],
				      YetiX.asctor[n][2],YetiX.asctor[n][3]);
				ev =(YetiX.asctor[n][4]/2000.0)*(1.0+Math.cos((YetiX.asctor[n][5]*tor-YetiX.asctor[n][6]/1000.0)*tau));
				YetiX.etor += ev;
                            }
			}
		}

		return ;
	}

}
