package msh.app.lib.ui.template.text;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.undo.UndoManager;

import lombok.Generated;

import msh.app.lib.ui.template.BuildAttributesHelper;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.MshIcon;
import msh.lib.ui.text.TextPane;

public class PanelTextCompose {
    private enum TextButtons {
        UNDO, REDO
    }

    private final JPopupMenu wndPopupMenuUserAttributes = new JPopupMenu();
    private final JPopupMenu wndPopupMenuMessageAttributes = new JPopupMenu();

    private IContext context;
    private JPanel wndPanelContent;
    private TextPane wndTextPane;
    private JToolBar wndToolBar;
    private JButton wndButtonRedo;
    private JButton wndButtonUndo;
    private JButton wndButtonConvertToHtml;

    private Consumer<String> convertToHtmlHandler;

    public PanelTextCompose() {
        $$$setupUI$$$();
    }

    private void $$$setupUI$$$() {
        createUIComponents();
        wndPanelContent = new JPanel();
        wndPanelContent.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
        wndToolBar.setFloatable(false);
        wndPanelContent.add(wndToolBar, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(-1, 20), null, 0, false));
        final JScrollPane scrollPane1 = new JScrollPane();
        wndPanelContent.add(scrollPane1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        scrollPane1.setViewportView(wndTextPane);
    }

    public JComponent $$$getRootComponent$$$() {
        return wndPanelContent;
    }

    private void createUIComponents() {
        wndTextPane = new TextPane();

        UndoManager undoManager = new UndoManager();
        wndTextPane.setUndoManager(undoManager);

        ActionMap actionMap = wndTextPane.getActionMap();
        buildActionMap(actionMap, undoManager);
        buildMapKeys();

        wndToolBar = new JToolBar();
        wndToolBar.setOpaque(false);
        wndToolBar.setBorderPainted(false);
        wndToolBar.setFloatable(false);

        wndButtonUndo = new JButton(actionMap.get(TextButtons.UNDO));
        wndButtonUndo.setToolTipText("Undo");
        wndButtonUndo.setText("");
        wndButtonUndo.setIcon(MshIcon.UNDO);
        wndToolBar.add(wndButtonUndo);

        wndButtonRedo = new JButton(actionMap.get(TextButtons.REDO));
        wndButtonRedo.setText("");
        wndButtonRedo.setToolTipText("Redo");
        wndButtonRedo.setIcon(MshIcon.REDO);
        wndToolBar.add(wndButtonRedo);

        wndButtonConvertToHtml = new JButton("");
        wndButtonConvertToHtml.setToolTipText("Convert text to Html");
        wndButtonConvertToHtml.setIcon(MshIcon.CONVERT_TO_HTML);
        wndButtonConvertToHtml.setVisible(false);
        wndButtonConvertToHtml.addActionListener(e -> {
            try {
                if (Objects.nonNull(convertToHtmlHandler)) {
                    convertToHtmlHandler.accept(getContent());
                }
            } catch (Exception ex) {
                ((IUIMessageHandler) context.get(IUIMessageHandler.class)).showException(ex);
            }
        });
        wndToolBar.add(wndButtonConvertToHtml);

        wndToolBar.addSeparator();

        JButton buttonInsertAttribute = new JButton("User attributes");
        buttonInsertAttribute.setIcon(MshIcon.ARROW_DOWN_MENU);
        buttonInsertAttribute.addActionListener(ae -> {
            try {
                var button = (JButton) ae.getSource();
                wndPopupMenuUserAttributes.show(button, 0, button.getHeight());
            } catch (Exception ex) {
                ((IUIMessageHandler) context.get(IUIMessageHandler.class)).showException(ex);
            }
        });
        wndToolBar.add(buttonInsertAttribute);
        BuildAttributesHelper.buildUserAttributesPopupMenu(wndPopupMenuUserAttributes, new ButtonAttributesActionListener());

        JButton buttonMessageAttributes = new JButton("Message attributes");
        buttonMessageAttributes.setIcon(MshIcon.ARROW_DOWN_MENU);
        buttonMessageAttributes.addActionListener(ae -> {
            try {
                var button = (JButton) ae.getSource();
                wndPopupMenuMessageAttributes.show(button, 0, button.getHeight());
            } catch (Exception ex) {
                context.getAs(IUIMessageHandler.class).showException(ex);
            }
        });
        wndToolBar.add(buttonMessageAttributes);
        BuildAttributesHelper.buildMessageAttributesPopupMenu(wndPopupMenuMessageAttributes, new ButtonAttributesActionListener());
    }

    private void buildMapKeys() {
        mapKey(KeyEvent.VK_Z, TextButtons.UNDO);
        mapKey(KeyEvent.VK_Y, TextButtons.REDO);
    }

    private void mapKey(int keyCode, Object actionMapKey) {
        InputMap inputMap = wndTextPane.getInputMap(JComponent.WHEN_FOCUSED);
        int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        inputMap.put(KeyStroke.getKeyStroke(keyCode, mask), actionMapKey);
    }

    private void buildActionMap(ActionMap actionMap, UndoManager undoManager) {
        actionMap.put(TextButtons.UNDO, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    if (undoManager.canUndo()) {
                        undoManager.undo();
                    }
                } catch (Exception ex) {
                    ((IUIMessageHandler) context.get(IUIMessageHandler.class)).showException(ex);
                }
            }
        });
        actionMap.put(TextButtons.REDO, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    if (undoManager.canRedo()) {
                        undoManager.redo();
                    }
                } catch (Exception ex) {
                    ((IUIMessageHandler) context.get(IUIMessageHandler.class)).showException(ex);
                }
            }
        });
    }

    public void setTextChangedListener(ActionListener actionListener) {
        wndTextPane.setContentChangedListener(actionListener);
    }

    public void setConvertToHtmlHandler(Consumer<String> handler) {
        convertToHtmlHandler = handler;
        wndButtonConvertToHtml.setVisible(Objects.nonNull(handler));
    }

    public String getContent() {
        return wndTextPane.getText();
    }

    public void setContent(String content) {
        wndTextPane.setText(content);
    }

    @Generated
    public void setContext(IContext context) {
        this.context = context;
    }

    private final class ButtonAttributesActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                var menuItem = (JMenuItem) e.getSource();
                var variable = (String) menuItem.getClientProperty("VARIABLE");
                wndTextPane.insert("{%s}".formatted(variable), wndTextPane.getCaretPosition());
            } catch (Exception ex) {
                ((IUIMessageHandler) context.get(IUIMessageHandler.class)).showException(ex);
            }
        }
    }
}
