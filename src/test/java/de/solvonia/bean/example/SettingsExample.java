/*
 * Builds a window holding one form for a Settings bean, with a message label below it. The five
 * annotated fields are laid out in sortKey order, and their annotations supply labels, a tooltip,
 * length and range checks and the log level choices.
 */
package de.solvonia.bean.example;

import de.solvonia.bean.PropertyEditorBuilder;
import de.solvonia.bean.anotations.Property;
import de.solvonia.bean.anotations.PropertyCollection;
import de.solvonia.bean.validator.LabelErrorHandler;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.hibernate.validator.Length;
import org.hibernate.validator.Range;

/**
 * The caller's part: a settings bean shown in a form; closing the window prints the bean's values
 * and exits.
 */
public class SettingsExample {

	public static class Settings {
		/**
		 * sortKey values 1 to 5 fix the row order; description becomes the field's tooltip.
		 */
		@Property(label = "Server name", sortKey = "1", description = "2 to 20 characters")
		@Length(min = 2, max = 20)
		private String server = "localhost";

		@Property(label = "Port", sortKey = "2")
		@Range(min = 1, max = 65535)
		private int port = 8080;

		@Property(label = "Use TLS", sortKey = "3")
		private boolean secure;

		@Property(label = "Log level", sortKey = "4")
		@PropertyCollection(values = { "ERROR", "WARN", "INFO", "DEBUG" })
		private String logLevel = "INFO";

		@Property(label = "Log file", sortKey = "5")
		private File logFile = new File("server.log");

		public String getServer() {
			return server;
		}

		public void setServer(String server) {
			this.server = server;
		}

		public int getPort() {
			return port;
		}

		public void setPort(int port) {
			this.port = port;
		}

		public boolean isSecure() {
			return secure;
		}

		public void setSecure(boolean secure) {
			this.secure = secure;
		}

		public String getLogLevel() {
			return logLevel;
		}

		public void setLogLevel(String logLevel) {
			this.logLevel = logLevel;
		}

		public File getLogFile() {
			return logFile;
		}

		public void setLogFile(File logFile) {
			this.logFile = logFile;
		}

		public String toString() {
			return "server=" + server + ", port=" + port + ", secure=" + secure
					+ ", logLevel=" + logLevel + ", logFile=" + logFile;
		}
	}

	public static void main(String[] args) {
		// Swing components are created and shown on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final Settings settings = new Settings();
				// A single space gives the label a text height, so pack reserves a row for
				// messages before any appear.
				JLabel errorLabel = new JLabel(" ");
				JFrame frame = new JFrame("Settings");
				frame.add(new PropertyEditorBuilder<Settings>(new LabelErrorHandler(
						errorLabel)).createPropertyPanel(settings), BorderLayout.CENTER);
				frame.add(errorLabel, BorderLayout.SOUTH);
				frame.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						// Prints the values the form has written into the bean by the time the
						// window closes.
						System.out.println(settings);
						System.exit(0);
					}
				});
				// Sizes the window to the preferred sizes of the form and the message label.
				frame.pack();
				frame.setVisible(true);
			}
		});
	}
}
