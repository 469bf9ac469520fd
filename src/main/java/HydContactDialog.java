/*
 * Shows a modal dialog for the distance window, in angstroms, within which hydrophobic
 * ligand–protein contacts are drawn, plus a checkbox for showing their distances. It starts from
 * the shared values YetiX.dminHydContact, YetiX.dmaxHydContact and YetiX.showContactDistanceFlag.
 * Clicking the checkbox updates its flag at once. The two bounds are parsed and stored only on OK,
 * which then hides the dialog.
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class HydContactDialog extends JDialog implements ActionListener {
	/**
	 * Set by showDialog before the modal dialog becomes visible. The OK handler hides the window
	 * through this field.
	 */
	private static HydContactDialog dialog;
	private Font font = new Font("Sans serif",Font.PLAIN,11);
	private Font font1  =new Font("Sans serif",Font.BOLD,12);
	private JTextField fromDist;
	private JTextField toDist;
	private JCheckBox showDist;

	/**
	 * A new dialog is built per call. Because it is modal, setVisible(true) blocks until the
	 * dialog is hidden.
	 */
	public static void showDialog(Component frameComp, Component locationComp) {
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
		dialog = new HydContactDialog(frame, locationComp);
		dialog.setVisible(true);
	}

	private HydContactDialog(Frame frame, Component locationComp) {
		super(frame, "Hydrophobic Contacts", true);
		setResizable(false);
		JPanel pane = new JPanel();
		// No layout manager is used, so each component below is placed by its own pixel bounds.
		pane.setLayout(null);

		JLabel title = new JLabel("Draw hyrophobic contacts Ligand -> Protein");
		title.setFont(font1);
		title.setBounds(20,20,300,20);
		
		JLabel from = new JLabel("from");
		from.setFont(font);
		from.setBounds(20,55,60,20);
		fromDist = new JTextField();
		// Locale.ROOT writes a decimal point whatever the default locale, which matches what
		// parseDouble accepts when OK reads the field back. For example, 4.0 appears as "4.00".
		String str = String.format(Locale.ROOT,"%.2f",YetiX.dminHydContact);
		fromDist.setText(str);
		fromDist.setFont(font);
		fromDist.setBounds(70,55,70,20);
		
		JLabel to = new JLabel("to");
		to.setFont(font);
		to.setBounds(150,55,30,20);
		toDist = new JTextField();
		str = String.format(Locale.ROOT,"%.2f",YetiX.dmaxHydContact);
		toDist.setText(str);
		toDist.setFont(font);
		toDist.setBounds(190,55,70,20);
		
		JLabel ang = new JLabel("A");
		ang.setFont(font);
		ang.setBounds(280,55,20,20);

		showDist = new JCheckBox("show contact distances");
		showDist.setFont(font);
		showDist.setBounds(20, 85, 200, 22);
		showDist.setActionCommand("showDist");
		showDist.addActionListener(this);
		// Preselects the box from the shared flag, so the last choice reappears.
		if(YetiX.showContactDistanceFlag) {
			showDist.setSelected(true);
		} else {
			showDist.setSelected(false);	
		}
		
		pane.add(title, null);
		pane.add(from, null);
		pane.add(fromDist, null);
		pane.add(to, null);
		pane.add(toDist, null);
		pane.add(ang, null);
		pane.add(showDist, null);
		
		JButton okButton = new JButton("OK");
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);

		JPanel buttonPane = new JPanel();
		buttonPane.setBorder(BorderFactory.createEmptyBorder( 10, 10, 10, 10));
		buttonPane.add(okButton);

		Container contentPane = getContentPane();
		// pack fits the window around this 320 by 170 area, which must contain the absolute bounds
		// set above.
		contentPane.setPreferredSize(new Dimension(320, 170));
		contentPane.add(pane, null);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);

		pack();
		setLocationRelativeTo(locationComp);
	}
	
	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
		// This flag changes immediately, so it survives closing the dialog without pressing OK.
		if(s.equals("showDist")) {
			JCheckBox item = (JCheckBox)e.getSource();
			if (item.isSelected()) {
				YetiX.showContactDistanceFlag = true;
			} else {
				YetiX.showContactDistanceFlag = false;
			}
		}
		
		if(s.equals("ok")) {
			// A non-numeric entry makes parseDouble throw NumberFormatException, which skips the
			// hide. If only the upper field is bad, the new lower bound is already stored.
			YetiX.dminHydContact = Double.parseDouble(fromDist.getText());
			YetiX.dmaxHydContact = Double.parseDouble(toDist.getText());
			dialog.setVisible(false);
		}
	}
}
