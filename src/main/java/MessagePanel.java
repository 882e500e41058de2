/*
 * Opens a window that shows a text split at newlines, one label per line in a single-column grid,
 * above an OK button that disposes the window. Constructing the object is enough to display it.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MessagePanel extends JFrame implements ActionListener {

  
  

  private static final long serialVersionUID = -7579820180355244976L;

  MessagePanel(String message) {
    String[] messages = message.split("\n");
    getContentPane().setLayout(new BorderLayout());

    JPanel center = new JPanel();
    center.setLayout(new GridLayout(messages.length, 1));
    for (int i = 0 ; i < messages.length ; i++) {
      JLabel msg = new JLabel(messages[i]);
      center.add(msg, i);
    }

    JButton ok = new JButton("OK");
    ok.addActionListener(this);

    getContentPane().add(center, BorderLayout.CENTER);
    getContentPane().add(ok, BorderLayout.SOUTH);
    pack();
    setVisible(true);
    // Both the OK button, through actionPerformed, and the window's close control dispose this
    // frame.
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    dispose();
  }
}
