/*
 * Shows a modal dialog that edits YetiX.bumpFact, the factor applied to summed van der Waals
 * distances when nonbonded distances between molecules are drawn. showDialog builds a new dialog
 * on every call, parented to the frame that holds the given component, and blocks until it is
 * hidden. The text field starts with the current factor and is written back only when OK fires;
 * the static dialog field lets the listener hide the instance just shown.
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *
 * Dialog for bump check factor
 *
 */
public class BumpCheckDialog extends JDialog implements ActionListener {
    private static BumpCheckDialog dialog;
    private Font font = new Font("Sans serif", Font.PLAIN, 10);
    private Font font1 = new Font("Sans serif", Font.BOLD, 12);
    private JTextField bump;

    public static void showDialog(Component frameComp, Component locationComp)
    {
        Frame frame = JOptionPane.getFrameForComponent(frameComp);
        // The dialog is modal, so setVisible(true) returns only after the OK handler hides it.
        dialog = new BumpCheckDialog(frame, locationComp);
        dialog.setVisible(true);
    }

    private BumpCheckDialog(Frame frame, Component locationComp)
    {
        super(frame, "Bump check", true);
        setResizable(false);

        JPanel pane = new JPanel();
        // With a null layout, every component is placed by the explicit bounds set below.
        pane.setLayout(null);

        JLabel title = new JLabel("Bump distance factor");
        title.setFont(font1);
        title.setBounds(40, 20, 200, 20);

        JLabel lab1 = new JLabel("Nonbonded distances between molecules");
        lab1.setFont(font);
        lab1.setBounds(20, 48, 300, 20);

        JLabel lab2 = new JLabel("are drawn if the distance is less than");
        lab2.setFont(font);
        lab2.setBounds(30, 64, 300, 20);

        // Locale.ROOT keeps a dot as the decimal separator, which Double.parseDouble accepts on
        // OK; a factor of 1.2 shows as 1.200.
        String str = String.format(Locale.ROOT, "%.3f", YetiX.bumpFact);
        bump = new JTextField();
        bump.setFont(font);
        bump.setText(str);
        bump.setBounds(80, 92, 70, 20);

        JLabel lab3 = new JLabel("times the sum of van der Waals distances");
        lab3.setFont(font);
        lab3.setBounds(20, 116, 300, 20);

        pane.add(title, null);
        pane.add(lab1, null);
        pane.add(lab2, null);
        pane.add(bump, null);
        pane.add(lab3, null);

        JButton okButton = new JButton("OK");
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);

        // As the default button, OK also fires when Enter is pressed in the text field.
        getRootPane().setDefaultButton(okButton);

        JPanel buttonPane = new JPanel();
        buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPane.add(okButton);

        Container contentPane = getContentPane();
        contentPane.setPreferredSize(new Dimension(280, 200));
        contentPane.add(pane, null);
        contentPane.add(buttonPane, BorderLayout.PAGE_END);

        pack();
        setLocationRelativeTo(locationComp);
    }

    public void actionPerformed(ActionEvent e)
    {
        String s = e.getActionCommand();
        if (s.equals("ok")) {
            // Text that is not a number makes parseDouble throw NumberFormatException before the
            // dialog is hidden, so bumpFact keeps its old value.
            YetiX.bumpFact = Double.parseDouble(bump.getText());
            dialog.setVisible(false);
        }
    }
}
