// Stand-in for the host framework: a panel holding the tool bar.
package net.brirodor.gui.widget;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JToolBar;

public class JButtonScrollPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public JButtonScrollPanel(JToolBar in_ToolBar) {
        super(new BorderLayout());
        add(in_ToolBar, BorderLayout.CENTER);
    }
}
