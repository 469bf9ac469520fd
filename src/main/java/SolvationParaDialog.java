/*
 * Shows a modal dialog for solvation settings kept in static YetiX fields: a flag for single
 * H-bonded waters, one of three cavity scan levels with their van der Waals and H-bond scale
 * factors, a zone solvation flag, and the zone radius. Check boxes and radio buttons write their
 * YetiX fields as soon as they change. The radius is parsed and stored only on OK, which also
 * hides the dialog.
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Show solvation parameters
 */

public class SolvationParaDialog extends JDialog implements ActionListener {
	/**
	 * Set by showDialog; actionPerformed hides this instance on OK.
	 */
	private static SolvationParaDialog dialog;
	private Font font = new Font("Sans serif", Font.PLAIN, 10);
	private Font font1 = new Font("Sans serif", Font.PLAIN, 12);
	private JTextField radius;
	private String str;

	public static void showDialog(Component frameComp, Component locationComp) {
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
		dialog = new SolvationParaDialog(frame, locationComp);
		dialog.setVisible(true);
	}

	private SolvationParaDialog(Frame frame, Component locationComp) {
		super(frame, "Solvation Parameters", true);
		setResizable(false);
		JPanel panel = new JPanel();
		panel.setLayout(null);

		JCheckBox singleWater = new JCheckBox(
				"include single H bonded waters");
		// Flags hold 'y' or 'n'. Any value other than 'y' shows the box unchecked.
		if (YetiX.svflg == 'y')
			singleWater.setSelected(true);
		else
			singleWater.setSelected(false);
		singleWater.setActionCommand("single");
		singleWater.addActionListener(this);
		singleWater.setFont(font1);
		singleWater.setBounds(20, 20, 240, 20);

		JLabel title = new JLabel("Water cavity scan parameters:");
		title.setFont(font1);
		title.setBounds(20, 44, 200, 20);

		// The factors shown in the labels match the values that actionPerformed stores for each
		// choice.
		JRadioButton standard = new JRadioButton(
				"standard\t(vdW: 0.891; Hbd: 0.913)");
		standard.setFont(font);
		standard.setActionCommand("stand");
		standard.addActionListener(this);
		standard.setBounds(40, 68, 200, 20);
		// The starting selection depends only on scanflg. vdwf and hbf are rewritten only when a
		// scan button is clicked.
		if (YetiX.scanflg == 's') standard.setSelected(true);
		else standard.setSelected(false);

		JRadioButton medium = new JRadioButton("medium\t(0.9 x standard)");
		medium.setFont(font);
		medium.setActionCommand("med");
		medium.addActionListener(this);
		medium.setBounds(40, 92, 200, 20);
		if (YetiX.scanflg == 'm')
			medium.setSelected(true);
		else
			medium.setSelected(false);

		JRadioButton tight = new JRadioButton("tight\t(0.8 x standard)");
		tight.setFont(font);
		tight.setActionCommand("tight");
		tight.addActionListener(this);
		tight.setBounds(40, 116, 200, 20);
		if (YetiX.scanflg == 't')
			tight.setSelected(true);
		else
			tight.setSelected(false);

		// The group allows only one scan level to be selected at a time.
		ButtonGroup group = new ButtonGroup();
		group.add(standard);
		group.add(medium);
		group.add(tight);

		JCheckBox zone = new JCheckBox("zone solvation");
		zone.setFont(font1);
		zone.setActionCommand("zone");
		zone.addActionListener(this);
		zone.setBounds(20, 140, 120, 20);
		if (YetiX.zsvflg == 'y')
			zone.setSelected(true);
		else
			zone.setSelected(false);

		JLabel rad = new JLabel("radius");
		rad.setFont(font1);
		rad.setBounds(160, 140, 100, 20);
		radius = new JTextField();
		// Two decimals with Locale.ROOT, so the decimal point matches what Double.parseDouble
		// reads back on OK.
		str = String.format(Locale.ROOT, "%.2f", YetiX.solv_rad);
		radius.setText(str);
		radius.setFont(font);
		radius.setBounds(200, 140, 80, 20);

		panel.add(singleWater, null);
		panel.add(title, null);
		panel.add(standard, null);
		panel.add(medium, null);
		panel.add(tight, null);
		panel.add(zone, null);
		panel.add(rad, null);
		panel.add(radius, null);

		JButton okButton = new JButton("OK");
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);

		JPanel buttonPane = new JPanel();
		buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		buttonPane.add(okButton);

		Container contentPane = getContentPane();
		contentPane.setPreferredSize(new Dimension(340, 230));
		contentPane.add(panel, null);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);
		pack();
		setLocationRelativeTo(locationComp);
	}

	/**
	 * Every branch except ok writes to YetiX at once, so those choices stay in effect even if the
	 * dialog is closed without pressing OK.
	 */
	public void actionPerformed(ActionEvent ev) {
		String s = ev.getActionCommand();

		if (s.equals("single")) {
			// The cast holds because the single command is set only on this check box. Its state
			// after the click gives the flag.
			JCheckBox b = (JCheckBox) ev.getSource();
			if (b.isSelected())
				YetiX.svflg = 'y';
			else
				YetiX.svflg = 'n';
		} else if (s.equals("stand")) {
			// Standard sets the base factors: 0.891 for van der Waals and 0.913 for H bonds.
			YetiX.vdwf = 0.891;
			YetiX.hbf = 0.913;
			YetiX.scanflg = 's';
		} else if (s.equals("med")) {
			// Medium is 0.9 times standard, rounded: 0.891 x 0.9 = 0.8019 and 0.913 x 0.9 =
			// 0.8217.
			YetiX.vdwf = 0.802;
			YetiX.hbf = 0.822;
			YetiX.scanflg = 'm';
		} else if (s.equals("tight")) {
			// Tight is 0.8 times standard, rounded: 0.891 x 0.8 = 0.7128 and 0.913 x 0.8 = 0.7304.
			YetiX.vdwf = 0.713;
			YetiX.hbf = 0.730;
			YetiX.scanflg = 't';
		}

		else if (s.equals("zone")) {
			JCheckBox b = (JCheckBox) ev.getSource();
			if (b.isSelected())
				YetiX.zsvflg = 'y';
			else
				YetiX.zsvflg = 'n';
		}

		else if (s.equals("ok")) {
			// Only the radius waits for OK before it is stored.
			YetiX.solv_rad = Double.parseDouble(radius.getText());
			dialog.setVisible(false);
		}
	}
}
