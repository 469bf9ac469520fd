/*
 * Lets the user edit the distance r(0) and force constant k of a nonbonded constraint in a modal
 * dialog. The two fields are filled from entry 99 of YetiX's r0_constr and k_constr arrays, and OK
 * parses both and writes them at index YetiX.nconstr of the same arrays.
 */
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ConstraintParameterDialog extends JDialog implements ActionListener {
    private Font font = new Font("Sans serif",Font.PLAIN,10);
    private Font font1 = new Font("Sans serif",Font.BOLD,12);
    private JTextField r0;
    private JTextField k0;

    /**
     * Holds the most recently built instance; actionPerformed hides the dialog through this field,
     * which is this same instance while one dialog is open at a time.
     */
    private static ConstraintParameterDialog dialog;

    public static void showDialog(Component frameComp, Component
                                  locationComp) {
        Frame frame = JOptionPane.getFrameForComponent(frameComp);
        dialog = new ConstraintParameterDialog(frame, locationComp);
        // The dialog is modal, so this call blocks until OK hides it or the window is closed.
        dialog.setVisible(true);
    }

    private ConstraintParameterDialog(Frame frame, Component locationComp) {
        super(frame, "Nonbonded Constraints", true);

        setResizable(false);
        JPanel pane = new JPanel();
        // Null layout places every child by absolute setBounds, so pack() relies on the preferred
        // size set on the content pane below.
        pane.setLayout(null);

        JLabel title = new JLabel("Nonbonded Constraint Parameters");
        title.setFont(font1);
        title.setBounds(20,20,260,20);
        JLabel rad = new JLabel("r(0)");
        rad.setFont(font);
        rad.setBounds(20,50,40,20);

        // defaults are shown from slot 99
        r0 = new JTextField();
        // Locale.ROOT keeps a dot as the decimal separator, so Double.parseDouble can read the
        // text back; for example, 4.5 is shown as 4.50.
        String str = String.format(Locale.ROOT,"%.2f",YetiX.r0_constr[99]);
        r0.setText(str);
        r0.setFont(font);
        r0.setBounds(70,50,70,20);
        
        JLabel dim = new JLabel("Å");
        dim.setFont(font);
        dim.setBounds(150,50,30,20);

        JLabel klab = new JLabel("k");
        klab.setFont(font);
        klab.setBounds(20,80,40,20);

        k0 = new JTextField();
        String ss = String.format(Locale.ROOT,"%.2f",YetiX.k_constr[99]);
        k0.setText(ss);
        k0.setFont(font);
        k0.setBounds(70,80,70,20);
        
        JLabel kdim = new JLabel("kcal/(mol.Å**2)");
        kdim.setFont(font);
        kdim.setBounds(150,80,80,20);

        pane.add(title,null);
        pane.add(rad,null);
        pane.add(r0,null);
		pane.add(dim,null);
        pane.add(klab,null);
        pane.add(k0,null);
		pane.add(kdim,null);

        JButton okButton = new JButton("OK");
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);
        getRootPane().setDefaultButton(okButton);

        JPanel buttonPane = new JPanel();
        buttonPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        buttonPane.add(okButton);

        Container contentPane = getContentPane();
        contentPane.setPreferredSize(new Dimension(270,160));

        contentPane.add(pane, null);
        // "Last" is the BorderLayout.PAGE_END constraint, which puts the OK row under the fields,
        // while the null-constraint add above puts the field panel in the center.
        contentPane.add(buttonPane, "Last");	    
        pack();
        setLocationRelativeTo(locationComp);
    }

    public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();

        if (s.equals("ok")) {
    		// A value that is not a number makes parseDouble throw, and the dialog then stays
    		// open; if only k is bad, r0 has already been stored.
    		YetiX.r0_constr[YetiX.nconstr] = Double.parseDouble(r0.getText());
			YetiX.k_constr[YetiX.nconstr] = Double.parseDouble(k0.getText());
  	        dialog.setVisible(false);
      	}
    }
}
