/*
 * Shows a modal dialog that edits the minimizer settings held in static fields of YetiX: the
 * refinement type, the zone radius, on and off cutoffs for four energy terms, the cycle limit and
 * the convergence energy. The constructor copies the current values into radio buttons and text
 * fields, and actionPerformed writes them back. A refinement type is stored as soon as its radio
 * button is picked. The numeric fields are stored only when OK is pressed and every one of them
 * parses. showDialog builds a fresh dialog on each call and keeps it in a static field, which the
 * handler uses to hide it.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Show minimization parameters 
 */

public class MinimizerDialog extends JDialog implements ActionListener {
	/**
	 * Most recently built dialog. actionPerformed hides this instance and uses it as the parent of
	 * the error message, so it must be set before the dialog is shown, which showDialog does.
	 */
	private static MinimizerDialog dialog;
	private Font font10 = new Font("Sans serif", Font.PLAIN, 10);
	private Font font12 = new Font("Sans serif", Font.PLAIN, 12);
	/**
	 * Each text field is filled in the constructor from the matching YetiX value and read back in
	 * actionPerformed when OK is pressed.
	 */
	private JTextField radius;
	private JTextField elon;
	private JTextField eloff;
	private JTextField vwon;
	private JTextField vwoff;
	private JTextField hbon;
	private JTextField hboff;
	private JTextField meon;
	private JTextField meoff;
	private JTextField rcyc;
	private JTextField conv;
	/**
	 * Scratch string reused for each formatted starting value.
	 */
	private String str;

	/**
	 * The dialog is modal, so setVisible(true) blocks until OK or Cancel hides it. Each call
	 * builds a new instance that replaces the previous one.
	 */
	public static void showDialog(Component frameComp, Component locationComp) {
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
		dialog = new MinimizerDialog(frame, locationComp);
		dialog.setVisible(true);
	}

	/**
	 * Reads every value from YetiX once, at construction, so a dialog shows the settings as they
	 * were when it was opened.
	 */
	private MinimizerDialog(Frame frame, Component locationComp) {
		super(frame, "Minimizer Parameters", true);
		setResizable(false);
		JPanel panel = new JPanel();
		// With no layout manager, each component below is placed only by its setBounds call, so
		// moving or widening a field means editing its coordinates by hand.
		panel.setLayout(null);
		JRadioButton fullRef = new JRadioButton("full refinement");
		fullRef.setFont(font10);
		fullRef.setActionCommand("full");
		fullRef.addActionListener(this);
		fullRef.setBounds(20, 20, 160, 20);
		// Each radio button starts selected only when YetiX.reftyp holds its letter. If reftyp
		// holds none of f, z, i, w, h or s, no button starts selected.
		if (YetiX.reftyp == 'f')
			fullRef.setSelected(true);
		else
			fullRef.setSelected(false);

		JRadioButton zoneRef = new JRadioButton("zone refinement");
		zoneRef.setFont(font10);
		zoneRef.setActionCommand("zone");
		zoneRef.addActionListener(this);
		zoneRef.setBounds(20, 45, 140, 20);
		if (YetiX.reftyp == 'z')
			zoneRef.setSelected(true);
		else
			zoneRef.setSelected(false);

		JRadioButton indFitZone = new JRadioButton("induced-fit zone");
		indFitZone.setFont(font10);
		indFitZone.setActionCommand("indfit");
		indFitZone.addActionListener(this);
		indFitZone.setBounds(20, 70, 160, 20);
		if (YetiX.reftyp == 'i')
			indFitZone.setSelected(true);
		else
			indFitZone.setSelected(false);

		JRadioButton watRef = new JRadioButton("water molecules only");
		watRef.setFont(font10);
		watRef.setActionCommand("wat");
		watRef.addActionListener(this);
		watRef.setBounds(20, 95, 160, 20);
		if (YetiX.reftyp == 'w')
			watRef.setSelected(true);
		else
			watRef.setSelected(false);

		JRadioButton rotHRef = new JRadioButton("rotable polar H atoms only");
		rotHRef.setFont(font10);
		rotHRef.setActionCommand("roth");
		rotHRef.addActionListener(this);
		rotHRef.setBounds(20, 120, 200, 20);
		if (YetiX.reftyp == 'h')
			rotHRef.setSelected(true);
		else
			rotHRef.setSelected(false);

		JRadioButton singleRef = new JRadioButton(
				"single-point energy (no refinement)");
		singleRef.setFont(font10);
		singleRef.setActionCommand("single");
		singleRef.addActionListener(this);
		singleRef.setBounds(20, 145, 240, 20);
		if (YetiX.reftyp == 's')
			singleRef.setSelected(true);
		else
			singleRef.setSelected(false);

		// The group keeps at most one of the six buttons selected, so picking one clears the
		// others.
		ButtonGroup group = new ButtonGroup();
		group.add(fullRef);
		group.add(zoneRef);
		group.add(indFitZone);
		group.add(watRef);
		group.add(rotHRef);
		group.add(singleRef);

		JLabel rad = new JLabel("zone radius:");
		rad.setFont(font10);
		rad.setBounds(160, 45, 60, 20);
		radius = new JTextField();
		// Locale.ROOT writes a decimal point, which Double.parseDouble accepts on OK. Under a
		// locale that uses a comma, 2.5 would show as 2,50 and fail to parse.
		str = String.format(Locale.ROOT, "%.2f", YetiX.sr);
		radius.setText(str);
		radius.setFont(font10);
		radius.setBounds(220, 45, 60, 20);

		JLabel cut = new JLabel("Cutoffs");
		cut.setFont(font12);
		cut.setBounds(20, 180, 70, 20);
		JLabel on = new JLabel("on (\u00C5)");
		on.setFont(font12);
		on.setBounds(140, 180, 40, 20);
		JLabel off = new JLabel("off (\u00C5)");
		off.setFont(font12);
		off.setBounds(210, 180, 40, 20);

		JLabel el = new JLabel("E(electrostatic):");
		el.setFont(font10);
		el.setBounds(20, 205, 100, 20);
		elon = new JTextField();
		// Cutoffs show three decimals. In each row the first field holds the on value (sw11, sw21,
		// sw31, sw41) and the second holds the off value (sw12 and so on).
		str = String.format(Locale.ROOT, "%.3f", YetiX.sw11);
		elon.setText(str);
		elon.setFont(font10);
		elon.setBounds(130, 205, 60, 20);
		eloff = new JTextField();
		str = String.format(Locale.ROOT, "%.3f", YetiX.sw12);
		eloff.setText(str);
		eloff.setFont(font10);
		eloff.setBounds(200, 205, 60, 20);

		JLabel vw = new JLabel("E(van der Waals):");
		vw.setFont(font10);
		vw.setBounds(20, 230, 100, 20);
		vwon = new JTextField();
		str = String.format(Locale.ROOT, "%.3f", YetiX.sw21);
		vwon.setText(str);
		vwon.setFont(font10);
		vwon.setBounds(130, 230, 60, 20);
		vwoff = new JTextField();
		str = String.format(Locale.ROOT, "%.3f", YetiX.sw22);
		vwoff.setText(str);
		vwoff.setFont(font10);
		vwoff.setBounds(200, 230, 60, 20);

		JLabel hb = new JLabel("E(Hydrogen bonds):");
		hb.setFont(font10);
		hb.setBounds(20, 255, 100, 20);
		hbon = new JTextField();
		str = String.format(Locale.ROOT, "%.3f", YetiX.sw31);
		hbon.setText(str);
		hbon.setFont(font10);
		hbon.setBounds(130, 255, 60, 20);
		hboff = new JTextField();
		str = String.format(Locale.ROOT, "%.3f", YetiX.sw32);
		hboff.setText(str);
		hboff.setFont(font10);
		hboff.setBounds(200, 255, 60, 20);

		JLabel me = new JLabel("E(metals):");
		me.setFont(font10);
		me.setBounds(20, 280, 100, 20);
		meon = new JTextField();
		str = String.format(Locale.ROOT, "%.3f", YetiX.sw41);
		meon.setText(str);
		meon.setFont(font10);
		meon.setBounds(130, 280, 60, 20);
		meoff = new JTextField();
		str = String.format(Locale.ROOT, "%.3f", YetiX.sw42);
		meoff.setText(str);
		meoff.setFont(font10);
		meoff.setBounds(200, 280, 60, 20);

		JLabel rc = new JLabel("refinement cycles:");
		rc.setFont(font10);
		rc.setBounds(20, 305, 100, 20);
		rcyc = new JTextField();
		// The cycle count is read back with Integer.parseInt, so an entry such as 10.0 makes OK
		// fail with an error.
		str = String.format("%d", YetiX.maxcyc);
		rcyc.setText(str);
		rcyc.setFont(font10);
		rcyc.setBounds(130, 305, 60, 20);

		JLabel ce = new JLabel("convergence energy:");
		ce.setFont(font10);
		ce.setBounds(20, 330, 100, 20);
		conv = new JTextField();
		str = String.format(Locale.ROOT, "%.3f", YetiX.econv);
		conv.setText(str);
		conv.setFont(font10);
		conv.setBounds(130, 330, 60, 20);
		JLabel cal = new JLabel("kcal/mol");
		cal.setFont(font10);
		cal.setBounds(200, 330, 100, 20);

		panel.add(fullRef, null);
		panel.add(zoneRef, null);
		panel.add(indFitZone, null);
		panel.add(watRef, null);
		panel.add(rotHRef, null);
		panel.add(singleRef, null);
		panel.add(rad, null);
		panel.add(radius, null);
		panel.add(cut, null);
		panel.add(on, null);
		panel.add(off, null);
		panel.add(el, null);
		panel.add(vw, null);
		panel.add(hb, null);
		panel.add(me, null);
		panel.add(elon, null);
		panel.add(eloff, null);
		panel.add(vwon, null);
		panel.add(vwoff, null);
		panel.add(hbon, null);
		panel.add(hboff, null);
		panel.add(meon, null);
		panel.add(meoff, null);
		panel.add(rc, null);
		panel.add(rcyc, null);
		panel.add(ce, null);
		panel.add(conv, null);

		JButton okButton = new JButton("OK");
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		// As the default button, OK is triggered by pressing Enter in any field.
		getRootPane().setDefaultButton(okButton);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);

		JPanel buttonPane = new JPanel();
		buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		buttonPane.add(okButton);
		buttonPane.add(cancelButton);

		Container contentPane = getContentPane();
		contentPane.setPreferredSize(new Dimension(380, 420));
		// The content pane keeps its default BorderLayout, so a null constraint puts the field
		// panel in the center, above the button row.
		contentPane.add(panel, null);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);
		pack();
		setLocationRelativeTo(locationComp);
	}

	/**
	 * Radio commands write YetiX.reftyp right away, so a type picked before Cancel stays in
	 * effect. Cancel only hides the dialog and leaves every numeric setting unchanged.
	 */
	public void actionPerformed(ActionEvent ev) {
		String s = ev.getActionCommand();

		// Each command maps to the letter the constructor checks. For example, zone stores 'z',
		// which preselects zone refinement the next time the dialog opens.
		if (s.equals("full"))
			YetiX.reftyp = 'f';
		else if (s.equals("zone"))
			YetiX.reftyp = 'z';
		else if (s.equals("indfit"))
			YetiX.reftyp = 'i';
		else if (s.equals("wat"))
			YetiX.reftyp = 'w';
		else if (s.equals("roth"))
			YetiX.reftyp = 'h';
		else if (s.equals("single"))
			YetiX.reftyp = 's';

		else if (s.equals("ok")) {
			// All fields are parsed before anything is stored. If a field fails to parse,
			// nothing is stored, an error is shown and the dialog stays open.
			double sr, sw11, sw12, sw21, sw22, sw31, sw32, sw41, sw42, econv;
			int maxcyc;
			try {
				// Values go into locals first, so a bad entry in, say, the convergence field
				// leaves all eleven YetiX values as they were.
				sr = Double.parseDouble(radius.getText());
				sw11 = Double.parseDouble(elon.getText());
				sw12 = Double.parseDouble(eloff.getText());
				sw21 = Double.parseDouble(vwon.getText());
				sw22 = Double.parseDouble(vwoff.getText());
				sw31 = Double.parseDouble(hbon.getText());
				sw32 = Double.parseDouble(hboff.getText());
				sw41 = Double.parseDouble(meon.getText());
				sw42 = Double.parseDouble(meoff.getText());
				maxcyc = Integer.parseInt(rcyc.getText());
				econv = Double.parseDouble(conv.getText());
			} catch (NumberFormatException e) {
				// The message includes the parser's text, which names the rejected input.
				// Returning keeps the modal dialog open so the entry can be corrected.
				JOptionPane.showMessageDialog(dialog, "Invalid number: " + e.getMessage(),
						"Minimizer Parameters", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Reached only when all eleven fields have parsed.
			dialog.setVisible(false);
			YetiX.sr = sr;
			YetiX.sw11 = sw11;
			YetiX.sw12 = sw12;
			YetiX.sw21 = sw21;
			YetiX.sw22 = sw22;
			YetiX.sw31 = sw31;
			YetiX.sw32 = sw32;
			YetiX.sw41 = sw41;
			YetiX.sw42 = sw42;
			YetiX.maxcyc = maxcyc;
			YetiX.econv = econv;
		} else if (s.equals("cancel"))
			dialog.setVisible(false);
	}
}
