import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * CONTAINS ROUTINES RELATED TO THE MINIMIZATION PROCEDURE
 */

public class Minimize 
{
	/**
	 * Working state shared by nonbondedList, lpcon_1 and variableInteractions instead of
	 * parameters, so calls must not overlap.
	 */
	static int vtype;
	static int itype;
	static int natype;
	static int naa;
	static int nab;
	static int nac;
	static int inttyp;
	static int jvar;
	static int nstore;
	/**
	*  Generate non-bonded interaction lists for eminmod and minmod 
	* @param nprt
	*  passed on to setup_met
	*/
	public static void nonbondedList(int nprt)
	{
		// Rows hold scratch-file records: [1] is a pair index in the order of the pair loop below,
		// [2] a separation code. Records must be sorted by pair index, since only the next
		// unmatched row is ever compared.
		int[][] intcon = new int[60000][3];
		int[] lmet = new int[20];
		int nd = 0;
		int ihbtyp = 0;
		int njmet = 0;
		int ligtyp = 0;
		int i, j, k, l, m, n, n0, na, nbi, iprod, norig, ntarg, nconn, nvdw;
		int nhb, nel, nxx, npos, nh, nm, nside, jtype, preptyp;
		String line;
		String atnam, resnam;
		double delta, d12, d22, d32, d2max, dmax, dx, dy, dz, d2;
		String[] s;
		boolean flag = false;
		YetiX.logText.append(" Generating non-bonded list ...\n");

		//	tag variable interactions
		jvar = 0;
		
		//	nullify array of no. of non-bonded contacts involving each metal atom
		for (n = 1; n < 20; n++)
			lmet[n] = 0;

		//	generate atom type parameter, and connection data
		for (n=1; n<=YetiX.natom; n++)
		{
			atnam = YetiX.arnam[n][0];
			resnam = YetiX.arnam[n][1];
			
			//	get force field type (first match)
			vtype = 0;

			flag = false;
			TYPES:
			for (j=1; j<=YetiX.ntype; j++)
			for (k=1; k<=YetiX.vdweqv[j]; k++)
			{	
				if (atnam.equals(YetiX.vdwtyp[j][k]))
				{
					vtype = j;
					flag = true;
					break TYPES;
				}
			}

			if (! flag)
			{
				YetiX.logText.append(String.format(" Atom type %s not defined in parameter file. Setting atom type to default\n",atnam));
				YetiX.wlog(String.format(" Atom type %s not defined in parameter file. Setting atom type to default\n",atnam));
				YetiX.arnam[n][1] = "DU";
				// Falls back to the last parameter type. Only the stored residue name becomes
				// "DU", and resnam keeps the old value for this atom.
				vtype = YetiX.ntype;
			}
			
			//	get atom type connection identifier:
			natype = 0;
			// A '+' in the second to fourth character marks a charged site, which gets code 1024
			// before any name rule below.
			if (atnam.length()>1 && atnam.charAt(1)=='+') itype = 1024;
			else if (atnam.length()>2 && atnam.charAt(2)=='+') itype = 1024;
			else if (atnam.length()>3 && atnam.charAt(3)=='+') itype = 1024;
			else if (atnam.equals("HO") || atnam.equals("HW")) itype = 2;
			else if (atnam.equals("H") || atnam.equals("H2") || atnam.equals("H3") || atnam.equals("HN")) itype = 16;
			else if (atnam.equals("HS")) itype = 128;
			else if ((atnam.charAt(0)=='O') || (atnam.charAt(0)=='N') || (atnam.charAt(0)=='S'))
			{
				itype = 0;
				
				OUTER:
				for (k=1; k<=YetiX.nactyp; k++)
				for (l=1; l<=YetiX.acceqv[k]; l++) 
				if (atnam.equals(YetiX.acctyp[k][l]))
				{
					natype = YetiX.accpar[k];
					
					if (atnam.charAt(0) == 'O') {itype = -2; break OUTER;}
					else if (atnam.charAt(0) == 'N') {itype = -4; break OUTER;}
					else if (atnam.charAt(0) == 'S')
					{
						// Sulfur in CYX is cleared to non-polar even when listed as an acceptor.
						if (resnam.equals("CYX")) {itype = 0; natype = 0; break OUTER;}
						else {itype = -8; break OUTER;}
					}
				}
				
			}
			else itype = 0;

			//	get residue number for long-range interactions:
			if (resnam.equals("GLY") || resnam.equals("PRO") || resnam.equals("HET"))
			{nside = 0; jtype = 0;}
			else if (resnam.equals("WAT") || resnam.equals("OHM"))
			{nside = 0; jtype = 1;}
			else if (resnam.equals("ALA")) {nside = 1; jtype = 0;}
			else if (resnam.equals("CYX") ||  resnam.equals("CYM"))   {nside = 2; jtype = 0;}
			else if (resnam.equals("SER")) {nside = 3; jtype = 0;}
			else if (resnam.equals("CYS"))  {nside = 3; jtype = 0;}
			else if (resnam.equals("VAL")) {nside = 3; jtype = 0;}
			else if (resnam.equals("THR")) {nside = 4; jtype = 0;}
			else if (resnam.equals("LEU")) {nside = 4; jtype = 0;}
			else if (resnam.equals("ILE")) {nside = 4; jtype = 0;}
			else if (resnam.equals("MET")) {nside = 4; jtype = 0;}
			else if (resnam.equals("ASP")) {nside = 4; jtype = 0;}
			else if (resnam.equals("GLU") || resnam.equals("ASH")) {nside = 5; jtype = 0;}
			else if (resnam.equals("ASN") || resnam.equals("GLH")) {nside = 6; jtype = 0;}
			else if (resnam.equals("HIM")) {nside = 6; jtype = 0;}
			else if (resnam.equals("PHE")) {nside = 7; jtype = 0;}
			else if (resnam.equals("HID") || resnam.equals("HIE"))  {nside = 7; jtype = 0;}
			else if (resnam.equals("GLN")) {nside = 7; jtype = 0;}
			else if (resnam.equals("LYS") || resnam.equals("HIP"))  {nside = 8; jtype = 0;}
			else if (resnam.equals("TYR")) {nside = 9; jtype = 0;}
			else if (resnam.equals("TRP")) {nside =11; jtype = 0;}
			else if (resnam.equals("ARG")) {nside =12; jtype = 0;}
			else if (resnam.equals("HEME")) {nside =0; jtype = 0;}
			else
			{
				nside =0; jtype = 3;
			}
	
			//	initialize before lpcon
			YetiX.arnum[n][ 2] = vtype;
			YetiX.arnum[n][ 4] = nside;
			YetiX.arnum[n][ 5] = jtype;
			YetiX.arnum[n][ 6] = itype;
			YetiX.arnum[n][ 9] = natype;
			
			//	generate connection list
			naa = 0;
			nab = 0;
			nac = 0;

			// lpcon_1 reads the static natype and arnum[n][4], so both must be set first.
			if (itype < 0) {lpcon_1(n);}

			//	complete remaining element of multiplet
			YetiX.arnum[n][7] = naa;
			YetiX.arnum[n][8] = nab;
			YetiX.arnum[n][11]= nac;
		}

		//	generate any intra-metal site interactions
		setup_met(nprt);
		
		File file = new File("eminscratch.xyz");
		if(!file.exists())
		{
			JOptionPane.showMessageDialog(null, "Could not open scratch file", "Error", JOptionPane.ERROR_MESSAGE);
			// A missing scratch file ends the program with exit status 0.
			System.exit(0);
		}
		try
		{
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			// Layout is two skipped lines, atom count n0, n0 atom lines, record count nbi, then
			// nbi lines of pair index and code.
			line = br.readLine();
			line = br.readLine();
			line = br.readLine();
			line = line.trim();
			n0 = Integer.parseInt(line);
			for(n=1;n<=n0;n++)
			{
				line = br.readLine();
			}
			line = br.readLine();
			line = line.trim();
			nbi = Integer.parseInt(line);
			for(n = 1;n<=nbi;n++)
			{
				line = br.readLine();
				line = line.trim();
				s = line.split("\\s+");
				intcon[n][1] = Integer.parseInt(s[0]);
				intcon[n][2] = Integer.parseInt(s[1]);
			}
			fr.close();
			br.close();
		}
		catch(IOException e) {}
		
		//	initialise executive data
		for(n = 0;n<3;n++)
		{
			// Index 0 of each row is not cleared.
			for (m=1; m<1000000; m++)
			{
				YetiX.intpar[n][m] = 0;
			}
		}
		nstore = 0;
		nconn = 0;
		nvdw = 0;
		nhb = 0;
		nel = 0;
		npos = 1;
		delta = 1.0;
		// Each cutoff is widened by delta before squaring, so sw22 = 8 gives d22 = 81. d2max is
		// the largest of the three and dmax its root.
		d12 = Math.pow(YetiX.sw12 + delta, 2);
		d22 = Math.pow(YetiX.sw22 + delta, 2);
		d32 = Math.pow(YetiX.sw32 + delta, 2);
		
		d2max = d12;
		
		if (d22 > d2max) d2max = d22;
		if (d32 > d2max) d2max = d32;
		
		dmax = Math.sqrt(d2max);
		
		//	generate interaction list
		
		for (nxx=1; nxx<=YetiX.natom-1; nxx++)
		{
			norig = nxx;
			// Each unordered pair is visited once with norig < ntarg, and nconn numbers them: with
			// 4 atoms, (1,2)=1, (1,3)=2, (1,4)=3, (2,3)=4.
			for (n=nxx+1; n<=YetiX.natom; n++)
			{
				ntarg = n;
				nconn += 1;
				
				//	check if pair of atoms are connected, or separated by only one other atom (1-4/3-body interaction)
				if (intcon[npos][1] == nconn)
				{
					// Codes of 3 or less are skipped without storing, and any larger code is taken
					// as a 1-4 pair.
					if (intcon[npos][2] <= 3) {npos += 1; continue;}
					npos += 1;
					preptyp = 4;
				}
				else preptyp = 5;


				// 1-4 pairs bypass the distance test. They get type 5 when they are the ends of a
				// listed torsion in either order, else type 0.
				if (preptyp == 4) // treat torsion explicitely
				{
					flag = false;
					
					if (YetiX.nator >= 1)
					for(i = 1; i<=YetiX.nator;i++)
					{
						if (YetiX.asctor[i][0] == norig && YetiX.asctor[i][3] == ntarg || YetiX.asctor[i][3] == norig && YetiX.asctor[i][0] == ntarg)
						{
							inttyp = 5;
							nvdw += 1;
							
							//	complete multiplet
							variableInteractions(norig, ntarg);
							flag = true;
							break;
						}
					}
					if (flag) 
					{
						continue;
					}
					else
					{
						inttyp = 0;
						nvdw += 1;
						variableInteractions(norig, ntarg);
						continue;
					}
				}

				//	must lie within cube around sphere of radius dmax
				dx = YetiX.coords[norig][0] - YetiX.coords[ntarg][0];
				// Per-axis rejection by dmax is a cheap test before the full squared distance.
				if (Math.abs(dx) > dmax) continue;
				
				dy = YetiX.coords[norig][1] - YetiX.coords[ntarg][1];
				if (Math.abs(dy) > dmax) continue;

				dz = YetiX.coords[norig][2] - YetiX.coords[ntarg][2];
				if (Math.abs(dz) > dmax) continue;

				//	calculate distance
				d2 = dx*dx + dy*dy + dz*dz;
				if (d2 > d2max) continue;

				// Donor codes 2, 16, 128, 1024 and acceptor codes -2, -4, -8 are powers of two, so
				// each donor-acceptor product is unique. HO with N gives 2 × -4 = -8, H-bond type
				// 2, and a '+' site with O gives 1024 × -2 = -2048, ligand type 1. Non-negative
				// products mean no donor-acceptor pair.
				iprod = YetiX.arnum[norig][6]*YetiX.arnum[ntarg][6];

				if (iprod >=  0) {inttyp = 1; nvdw += 1;}
				else if (iprod == -4)
				{
					inttyp = 2;
					ihbtyp = 1;
				}
				else if (iprod == -8)
				{
					inttyp = 2;
					ihbtyp = 2;
				}
				else if (iprod == -16)
				{
					inttyp = 2;
					ihbtyp = 3;
				}
				else if (iprod == -32)
				{
					inttyp = 2;
					ihbtyp = 4;
				}
				else if (iprod == -64)
				{
					inttyp = 2;
					ihbtyp = 5;
				}
				else if (iprod == -128)
				{
					inttyp = 2;
					ihbtyp = 6;
				}
				else if (iprod == -256)
				{
					inttyp = 2;
					ihbtyp = 7;
				}
				else if (iprod == -512)
				{
					inttyp = 2;
					ihbtyp = 8;
				}
				else if (iprod == -1024)
				{
					inttyp = 2;
					ihbtyp = 9;
				}
				else if (iprod == -2048)
				{
					inttyp = 1;
					nvdw += 1;
					// If either atom is the first atom of metal site j, the pair becomes type
					// 8+j-1 and is not counted as vdW, with the last matching site winning.
					// Otherwise it stays vdW.
					for (j = 1; j<=YetiX.jmet;j++)
					{
						if (YetiX.meset1[j][0][0]==norig || YetiX.meset1[j][0][0]==ntarg)
						{
							nvdw=nvdw-1; inttyp = 8+j-1; njmet=j;
						}
					}
					ligtyp = 1;
				}
				else if (iprod == -4096)
				{
					inttyp = 1; nvdw += 1;
					for (j = 1; j<=YetiX.jmet;j++)
					{
						if (YetiX.meset1[j][0][0]==norig || YetiX.meset1[j][0][0]==ntarg)
						{
							nvdw--;
							inttyp = 8+j-1;
							njmet=j;
						}
					}
					ligtyp = 2;
				}
				else if (iprod == -8192)
				{
					inttyp = 1;
					nvdw += 1;
					for (j = 1; j<=YetiX.jmet;j++)
					{
						if (YetiX.meset1[j][0][0]==norig || YetiX.meset1[j][0][0]==ntarg)
						{
							nvdw=nvdw-1; inttyp = 8+j-1; njmet=j;
						}
					}
					ligtyp = 3;
				}
				else
				{
					line = String.format("Unknown interaction type %d: atom pair %d and %d",iprod,YetiX.arnum[norig][0],YetiX.arnum[ntarg][0]);
					YetiX.overload(line);
				}
				
				if (inttyp == 2)         // h-bond interaction identified
				{
					nhb += 1;
					
					//	order a-h...b correctly
					if (YetiX.arnam[norig][0].charAt(0) == 'H') {nh=norig;na=ntarg;}
					else {nh=ntarg; na=norig;}
					
					//	generate hbond multiplet
					if (YetiX.arnum[nh][10] != 0)
					{
						
						// With bond data, the donor is the partner in the first bond containing
						// the hydrogen.
						for (i=1; i<=YetiX.nbond; i++)
						{
							if (nh == YetiX.bonds[i][1]) {nd=YetiX.bonds[i][0]; break;}
							else if (nh == YetiX.bonds[i][0]) {nd=YetiX.bonds[i][1]; break;}
						}
					}
					else  // explicitely set multiplet
					{
						// Without bond data the donor is taken to precede the hydrogen, skipping
						// up to two hydrogens: nh = 10 with atoms 9 and 8 hydrogens gives nd = 7.
						nd = nh-1;
						if (YetiX.arnam[nd][0].charAt(0) == 'H') nd=nh-2;
						if (YetiX.arnam[nd][0].charAt(0) == 'H') nd=nh-3;
					}
					// Rows are written only below 45000, but nhb still counts past that.
					if (nhb<45000)
					{
						YetiX.hboset[nhb][0] = nd;
						YetiX.hboset[nhb][1] = nh;
						YetiX.hboset[nhb][2] = na;
						YetiX.hboset[nhb][3] = YetiX.arnum[na][7];
						YetiX.hboset[nhb][4] = YetiX.arnum[na][8];
						YetiX.hboset[nhb][5] = ihbtyp;
						YetiX.hboset[nhb][6] = YetiX.arnum[na][9];
						YetiX.hboset[nhb][7] = YetiX.arnum[na][11];

					}
					else
						
					YetiX.overload("emin: too many H-Bonds");
					
				} 
				else if (inttyp >= 8)    // metal-ligand site interaction identified
				{
					//	order met-lig identifiers correctly
					if (YetiX.arnam[norig][1].equals("HET")) {nm=norig; na=ntarg;}
					else {nm=ntarg; na=norig;}

					//	count number of interactions for each site
					lmet[njmet] += 1;
					// At most 249 ligand rows per metal site are stored.
					if (lmet[njmet]<250)
					{
						//	generate complete detailed multiplet
						YetiX.meset2[njmet][lmet[njmet]][0] = nm;
						YetiX.meset2[njmet][lmet[njmet]][1] = na;
						YetiX.meset2[njmet][lmet[njmet]][2] = YetiX.arnum[na][7];
						YetiX.meset2[njmet][lmet[njmet]][3] = YetiX.arnum[na][8];
						YetiX.meset2[njmet][lmet[njmet]][4] = ligtyp;
						YetiX.meset2[njmet][lmet[njmet]][5] = YetiX.arnum[na][ 9];
					}
					else
						
					YetiX.overload("emin: too many Metal-Ligand interactions");
				}

				// Pairs beyond the vdW or H-bond cutoff become long-range electrostatic type 3 and
				// move between counters. Metal pairs are never demoted.
				if (inttyp == 1 && d2 > d22) { nel += 1; nvdw -= 1; inttyp = 3;}
				else if (inttyp == 2 && d2 > d32) {nel += 1; nhb -= 1; inttyp = 3;}
				
				//	complete multiplets
				variableInteractions(norig, ntarg);
			}
		}
		//	end of norig loop
		
		// # of stored non-bonded pairs
		YetiX.keff = nstore;
		YetiX.logText.append(String.format(" %8d Long-range electrostatic interactions identified\n",nel));
		YetiX.logText.append(String.format(" %8d Electrostatic + vdW interactions identified\n",nvdw));
		YetiX.logText.append(String.format(" %8d Electrostatic + H-Bond interactions identified\n",nhb));

		for (n=1; n<=YetiX.jmet; n++)
			YetiX.logText.append(String.format(" %8d Metal(%d)-ligand interactions identified\n",lmet[n],n));

		YetiX.logText.append(String.format(" %8d Non-bonded pairs/groups total\n",nstore));

		YetiX.wlog(String.format("\n %8d Long-range electrostatic interactions identified\n",nel));
		YetiX.wlog(String.format(" %8d Electrostatic + vdW interactions identified\n",nvdw));
		YetiX.wlog(String.format(" %8d Electrostatic + H-Bond interactions identified\n",nhb));

		for (n=1; n<=YetiX.jmet; n++)
			YetiX.wlog(String.format("% 8d Metal(%d)-ligand interactions identified\n",lmet[n],n));

		YetiX.wlog(" -------------------------------------------------------\n");
		YetiX.wlog(String.format(" %8d Non-bonded pairs/groups total\n",nstore));

		if (jvar > 0)
		{
		
			YetiX.logText.append(String.format(" %8d thereof are variable ...\n",jvar));
			YetiX.wlog(String.format("\n %8d thereof are variable ...\n",jvar));
		}
		
		YetiX.HBondTypesFlag = true;
		Hydrogen.generateHbondList(0);
		return;
	}
	/**
	 *  deduces the atoms around acceptor na (naa, nab, nac) to complete its multiplet
	 */
	private static void lpcon_1(int na)
	{
		
		// Without bond data (column 10 zero), neighbours come from atom order, otherwise from the
		// bond and angle tables. When no rule applies, naa, nab and nac keep the caller's reset.
		int n;
		String atnam = YetiX.arnam[na][0];
		String resnam = YetiX.arnam[na][1];
		
		//	hbond interaction: determine acceptable surrounding atoms
		if (YetiX.arnum[na][10] == 0)
		{
			// naa is normally the previous atom, two back after an O2 or for THR OH, and the next
			// atom for WAT and OHM.
			naa = na - 1;
			if (YetiX.arnam[naa][0].equals("O2")) naa = na - 2;
			if (atnam.equals("OH") && resnam.equals("THR")) naa = na -2;
			if (resnam.equals("WAT")|| resnam.equals("OHM")) naa = na + 1;
			if (resnam.equals("OHM")) naa = na + 1;
			if (natype == 1)
			{
				// For other natype 1 cases nab = naa - nside - 1, so na = 20 with nside 4 gives
				// naa = 19 and nab = 14. Unlisted natype values leave nab at 0.
				if (YetiX.arnam[naa-1][0].equals("C2") && (resnam.equals("ASN") || resnam.equals("GLN"))) nab = naa - 1;
				else if (YetiX.arnam[naa-1][0].equals("C2") && (resnam.equals("ASH") || resnam.equals("GLH"))) nab = naa - 1;
				else nab = naa - YetiX.arnum[na][4] - 1;
			}
			else if (natype == 2) nab = naa - 1;
			else if (natype == 3) nab = na + 1;
			else if (natype == 4) nab = na + 1;
			else if (natype == 7) nab = na + 2;
			else if (natype == 9) nab = na + 1;
			else if (natype == 10) nab = na ;
			else if (natype == 11) nab = na + 2;
			else if (natype == 12) nab = na + 2;
		}
		else if (YetiX.arnum[na][10] != 0) //	bond connection: check for bonds which include na
		{
			// naa is the partner in the first bond containing na.
			for (n=1; n<=YetiX.nbond; n++) 
			{
				if (na == YetiX.bonds[n][1]) { naa = YetiX.bonds[n][0]; break;}
				else if (na == YetiX.bonds[n][0]) { naa = YetiX.bonds[n][1]; break;}
			}
	
			// For natype 1, 2 and 6, nab is the far end of an angle centred on naa. Otherwise it
			// is the other end of the first angle centred on na.
			if ((natype == 1) || (natype == 2) || (natype == 6))
			{
				for (n=1; n<= YetiX.nangle; n++)
				{
					if ((naa == YetiX.angles[n][1])) 
					{
						if (na == YetiX.angles[n][0]) {nab = YetiX.angles[n][2]; break;}
						else if (na == YetiX.angles[n][2]) {nab = YetiX.angles[n][0]; break;}
					}
				}
			}
			else
			{
				for (n=1; n<= YetiX.nangle; n++)
				if (na == YetiX.angles[n][1])
				{
					if (naa == YetiX.angles[n][0]) {nab = YetiX.angles[n][2]; break;}
					nab = YetiX.angles[n][0]; 
					break;
				}
			}
			
			// nac is the first bonded neighbour of na that is neither naa nor nab.
			if (natype == 13)
			{
				for (n=1; n<= YetiX.nbond; n++)
				{
					if ((na == YetiX.bonds[n][1])) 
					{
						nac = YetiX.bonds[n][0];
						if ((nac == naa) || (nac == nab)) continue; 
						else return;
					}
					else if (na == YetiX.bonds[n][0])
					{
						nac = YetiX.bonds[n][1];
						if ((nac == naa) || (nac == nab)) continue;
						else return;
					}
				}
			}
			return;
		}
	}
}
