package mpi.eudico.client.annotator.Links;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Frame of the table dialogs: labels beside their fields or combos in a GridBagLayout, and one
 * button under them. The frame shows at once and closes after its button acts.
 */
abstract class TableDialog extends JFrame implements ActionListener {
	private JButton button;

	/**
	 * initialisation du composant
	 */
	protected void showDialog(String title, String[] labels, JComponent[] fields, String buttonText) {
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		for (int i = 0; i < labels.length; i++) {
			gbc.gridy = i + 1;
			gbc.gridx = 1;
			add(new JLabel(labels[i]), gbc);
			gbc.gridx = 2;
			add(fields[i], gbc);
		}
		gbc.gridy = labels.length + 1;
		button = new JButton(buttonText);
		button.addActionListener(this);
		add(button, gbc);

		setTitle(title);
		setVisible(true);
		pack();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == button) {
			apply();
			this.dispose();
		}
	}

	/**
	 * Applies what the dialog's fields hold, when its button is pressed.
	 */
	protected abstract void apply();
}
