/*
 * Swing panel pairing a text field with a Browse button to edit a File, reporting each change as a
 * "file" property change. The chooser reads the File annotation on the entry's field to set
 * directory-only mode and an extension filter. Pressing Enter in the text field and approving a
 * chooser choice both go through setFile. setFile stores the file, notifies listeners, then
 * rewrites the text field.
 */
package de.solvonia.bean.components;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.solvonia.bean.PropertyEntry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class FileSelectionPanel extends JPanel {

	private File file = new File("");
	private JTextField textField;
	private JButton browseButton;

	@SuppressWarnings("serial")
	public FileSelectionPanel(final PropertyEntry<?> entry) {
		// Column 1 grows with the panel, a 2dlu gap follows, and column 3 keeps the button at its
		// preferred width.
		super(new FormLayout("f:d:g,2dlu,p", "f:d:g"));
		textField = new JTextField(file != null ? file.getAbsolutePath() : "");
		textField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFile(new File(textField.getText()));
			}
		});

		browseButton = new JButton("Browse...");
		browseButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The chooser opens at the current file, so browsing resumes where the last choice
				// was made.
				JFileChooser fileChooser = new JFileChooser(getFile());
				if (entry.getField().isAnnotationPresent(de.solvonia.bean.anotations.File.class)) {
					de.solvonia.bean.anotations.File f = entry.getField()
							.getAnnotation(de.solvonia.bean.anotations.File.class);
					if (f.directory()) {
						fileChooser
								.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					}
					// filter() lists file extensions separated by commas, e.g. "txt,csv".
					if (f.filter().trim().length() > 0) {
						fileChooser.setFileFilter(new FileNameExtensionFilter(f.filter(), f
								.filter().trim().split("\\s*,\\s*")));
					}
				}
				int answer = fileChooser.showOpenDialog(FileSelectionPanel.this);
				File selected = fileChooser.getSelectedFile();
				// Only an approved choice is taken; after Cancel the current file is kept.
				if(answer == JFileChooser.APPROVE_OPTION && selected != null){
					setFile(selected);
				}
			}
		});

		CellConstraints cc = new CellConstraints();
		add(textField, cc.xy(1, 1));
		add(browseButton, cc.xy(3, 1));
	}

	public void setFile(File file) {
		File old = this.file;

		this.file = file;

		// JComponent skips the event when old and new are non-null and equal, so re-entering the
		// same path notifies no one.
		firePropertyChange("file", old, this.file);

		if (file != null) {
			// directories and not yet existing paths get a trailing separator
			textField.setText(file.getAbsolutePath()
					+ ((file.isDirectory() || !file.exists()) ? File.separator
							: ""));
		} else {
			textField.setText("");
		}
	}

	public File getFile() {
		return file;
	}
}
