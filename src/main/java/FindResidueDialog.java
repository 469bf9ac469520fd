/*
 * Asks for a residue number in a modal dialog and stores any non-empty entry in
 * YetiX.findResNumber. Through showDialog it returns 1 when OK ended the dialog and 0 otherwise,
 * reading the static value field after the modal call returns.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FindResidueDialog extends JDialog implements ActionListener {
	private Font font = new Font("Sans serif",Font.PLAIN,10);
    private Font font1 = new Font("Sans serif",Font.BOLD,12);
    /**
     * Static; reset to 0 at each use and set by the buttons.
     */
    private static int value;
 	private JTextField name;	

    private static FindResidueDialog dialog;

    // returns 1 on OK, 0 on Cancel
    public static int showDialog(Component frameComp, Component
                               locationComp) {
        Frame frame = JOptionPane.getFrameForComponent(frameComp);
        // Reset before the dialog is built so that a result of 1 from an earlier OK cannot carry
        // over into this call.
        value = 0;
        dialog = new FindResidueDialog(frame, locationComp);
        dialog.setVisible(true);
        // Read after the modal setVisible returns; closing by the window frame sets no button, so
        // 0 is returned.
        return value;
    }

    private FindResidueDialog(Frame frame, Component locationComp) {
        super(frame, "Find", true);
        
		setResizable(false);
        JPanel pane = new JPanel();
        pane.setLayout(null);

        JLabel title = new JLabel("Find residue");
        title.setFont(font1);
        title.setBounds(60,20,200,20);

		
		JLabel label = new JLabel("find residue #");
        label.setFont(font);
        label.setBounds(20,48,80,20);

		name = new JTextField();
        name.setFont(font);
        // The field is left empty, so no earlier residue number is shown as a default.
        name.setBounds(110,48,70,20);

		pane.add(title, null);
		pane.add(label,null);
		pane.add(name,null);

        JButton okButton = new JButton("OK");
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);
        getRootPane().setDefaultButton(okButton);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);

        JPanel buttonPane = new JPanel();
        buttonPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        buttonPane.add(okButton); buttonPane.add(cancelButton);

        Container contentPane = getContentPane();
        contentPane.setPreferredSize(new Dimension(260,160));

        contentPane.add(pane, null);
        contentPane.add(buttonPane, "Last");	    
        pack();
        setLocationRelativeTo(locationComp);
    }

    public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();

        if (s.equals("ok")) {
			String str = name.getText();
			// Empty text leaves findResNumber as it was, yet OK still sets value to 1, so the
			// caller gets 1 with the old number.
			if (str.length() != 0) {
				// Text that is not an integer makes parseInt throw before value is set and before
				// the dialog is hidden, so it stays open with value 0.
				YetiX.findResNumber = Integer.parseInt(str);
			}
  	        value = 1;
      	} else if (s.equals("cancel")) {
	        value = 0;
  	    }
        // Hides the dialog for both OK and Cancel, which releases the blocked setVisible call in
        // showDialog.
        dialog.setVisible(false);
    }
}
