/*
 * Shows a table of LDAP schemas with a column of action buttons, a right-click menu, and OK/Cancel
 * buttons; callers load it with setSchemas and read it back with getSchemas. The buttons and menu
 * work on one selected row: renaming goes through a single-line input dialog, and removal asks for
 * confirmation first. Each selection change, rename or removal calls updateControlsState, which
 * enables row actions only when exactly one row is selected. Each event handler catches its own
 * exceptions and hands them to the IUIMessageHandler looked up from the shared context when one is
 * present. The constructor must create every button before its closing updateControlsState call,
 * because that method dereferences them.
 */
package msh.app.lib.ui.dlg.ldap;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import msh.app.lib.ldap.scheme.LdapSchema;
import msh.app.lib.ldap.scheme.LdapSchemas;
import msh.app.lib.ui.dlg.DlgSingleLineTextInput;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.WindowPersistState;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;

public class DlgLdapSchemasList extends DlgBase {

	private static final long serialVersionUID = -3834240132930426955L;
	
	private final JPanel contentPanel = new JPanel();
	private JButton wndButtonOK;
	private JButton wndButtonCancel;
	private JLabel lblSchemas;
	private JButton wndButtonAdd;
	private JButton wndButtonEdit;
	private JButton wndButtonRemove;
	private JButton wndButtonCopy;
	private JButton wndButtonRestore;
	/**
	 * Shared lookup context, used to find IUIEnvContext for dialog owners and the application
	 * name, and IUIMessageHandler for error reporting; the error handlers check it for null before
	 * use.
	 */
	private IContext context;
	/**
	 * Holds the schema list itself; getAt, setAt and removeAt are given model indices, so handlers
	 * convert the selected view row before calling them.
	 */
	private LdapSchemasTable wndTableSchemas;
	
	public DlgLdapSchemasList(IContext context, JFrame owner) {
		super(owner);
		this.context = context;
		
		setTitle("Schemas List");
		// The minimum size keeps the table and the button column visible together; setBounds only
		// sets the starting position and size.
		setMinimumSize(new Dimension(450, 360));
		setBounds(100, 100, 454, 366);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		lblSchemas = new JLabel("Schemas:");
		
		JScrollPane scrollPane = new JScrollPane();
		
		wndButtonAdd = new JButton("Add...");
		wndButtonAdd.addActionListener(new ButtonAddAction());
		// Only the Add button gets fixed minimum, maximum and current sizes, but the GroupLayout
		// calls below pass their own sizes for every button, and those take precedence in the
		// layout.
		wndButtonAdd.setMaximumSize(new Dimension(75, 26));
		wndButtonAdd.setMinimumSize(new Dimension(75, 26));
		wndButtonAdd.setSize(new Dimension(75, 26));
		wndButtonAdd.setPreferredSize(new Dimension(75, 26));
		wndButtonAdd.setMnemonic('a');
		
		wndButtonEdit = new JButton("Edit...");
		wndButtonEdit.addActionListener(new ButtonEditAction());
		wndButtonEdit.setPreferredSize(new Dimension(75, 26));
		wndButtonEdit.setMnemonic('e');
		
		wndButtonRemove = new JButton("Remove");
		wndButtonRemove.addActionListener(new ButtonRemoveAction());
		wndButtonRemove.setPreferredSize(new Dimension(75, 26));
		wndButtonRemove.setMnemonic('r');
		
		wndButtonCopy = new JButton("Copy...");
		wndButtonCopy.addActionListener(new ButtonCopyAction());
		wndButtonCopy.setPreferredSize(new Dimension(75, 26));
		wndButtonCopy.setMnemonic('c');
		
		wndButtonRestore = new JButton("Restore");
		wndButtonRestore.addActionListener(new ButtonRestoreAction());
		wndButtonRestore.setPreferredSize(new Dimension(75, 26));
		wndButtonRestore.setMnemonic('s');
		
		// The buttons share a non-resizable parallel group whose members may stretch to
		// Short.MAX_VALUE, so every button is as wide as the widest one, while the scroll pane
		// takes any extra horizontal space.
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		gl_contentPanel.setHorizontalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addGap(12)
							.addComponent(scrollPane)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING, false)
								.addComponent(wndButtonRestore, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(wndButtonCopy, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(wndButtonRemove, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(wndButtonEdit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(wndButtonAdd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addContainerGap()
							.addComponent(lblSchemas)))
					.addContainerGap())
		);
		// The buttons stack with related gaps, except a fixed 18-pixel gap that sets Copy and
		// Restore apart from Add, Edit and Remove; the scroll pane prefers a height of 235 and can
		// grow without limit, so extra height goes to the table.
		gl_contentPanel.setVerticalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addContainerGap()
					.addComponent(lblSchemas)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addComponent(wndButtonAdd, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(wndButtonEdit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(wndButtonRemove, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addGap(18)
							.addComponent(wndButtonCopy, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(wndButtonRestore, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 235, Short.MAX_VALUE))
					.addContainerGap())
		);
		
		wndTableSchemas = new LdapSchemasTable();
		// Selection changes made by the user, by mousePressed or by row removal all pass through
		// here, so the button states follow the selection.
		wndTableSchemas.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				try {
					updateControlsState();
				} catch (Exception ex) {
					if (context != null) {
						IUIMessageHandler ui = (IUIMessageHandler)context.get(IUIMessageHandler.class);
						if (ui != null)
							ui.showException(ex);
					}
				}
			}
		});
		
		scrollPane.setViewportView(wndTableSchemas);
		wndTableSchemas.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent ev) {
				try {
					// Pressing any mouse button selects the row under the pointer, so a
					// right-click menu acts on that row; a press below the last row gives -1,
					// which clears the selection and disables Edit, Remove and Copy.
					int row = wndTableSchemas.rowAtPoint(ev.getPoint());
					if (row == -1)
						wndTableSchemas.getSelectionModel().clearSelection();
					else
						wndTableSchemas.getSelectionModel().setSelectionInterval(row, row);
				} catch (Exception ex) {
					if (context != null) {
						IUIMessageHandler ui = (IUIMessageHandler)context.get(IUIMessageHandler.class);
						if (ui != null)
							ui.showException(ex);
					}	
				}				
			}
			// Only a left-button double-click on a row runs the edit action; a click on empty
			// space or with another button returns early.
			public void mouseClicked(MouseEvent ev) {
				try {
					int row = wndTableSchemas.rowAtPoint(ev.getPoint());
					if (row == -1) {
						return;
					}
					if (ev.getButton() != MouseEvent.BUTTON1) {
						return;
					}
					if (ev.getClickCount() != 2) {
						return;
					}

					ButtonEditAction action = new ButtonEditAction();
					// The edit action is invoked directly with a null event, so that listener must
					// not read its event argument.
					action.actionPerformed(null);
				} catch (Exception ex) {
					if (context != null) {
						IUIMessageHandler ui = (IUIMessageHandler)context.get(IUIMessageHandler.class);
						if (ui != null)
							ui.showException(ex);
					}
				}				
			}

            public void mouseReleased(MouseEvent ev) {
            	try {
	                // The menu is built fresh on every trigger, so its enabled flags reflect the
	                // selection at that moment.
	                if (!ev.isPopupTrigger()) {
	                    return;
	                }
	                // Rename, edit, remove and copy all need exactly one selected row; Add and
	                // Restore are never disabled here.
	                boolean enableEditName = (wndTableSchemas.getSelectedRowCount() == 1);
	                boolean enableEdit = (wndTableSchemas.getSelectedRowCount() == 1);
	                boolean enableRemove = (wndTableSchemas.getSelectedRowCount() == 1);
	                
	                String menuEditText = "Edit...";
	
	                JPopupMenu popup = new JPopupMenu();
	                JMenuItem menuEditName = new JMenuItem("Edit name...");
	                menuEditName.setEnabled(enableEditName);
	                menuEditName.addActionListener(new MenuEditName());
	                JMenuItem menuAdd = new JMenuItem("Add...");
	                // Each menu item reuses the listener class of the matching button, so the menu
	                // and the buttons behave the same.
	                menuAdd.addActionListener(new ButtonAddAction());
	                JMenuItem menuEdit = new JMenuItem(menuEditText);
	                menuEdit.setEnabled(enableEdit);
	                menuEdit.addActionListener(new ButtonEditAction());
	                JMenuItem menuRemove = new JMenuItem("Remove");
	                menuRemove.setEnabled(enableRemove);
	                menuRemove.addActionListener(new ButtonRemoveAction());
	                JMenuItem menuCopy = new JMenuItem("Copy...");
	                menuCopy.setEnabled(enableEdit);
	                menuCopy.addActionListener(new ButtonCopyAction());
	                JMenuItem menuRestore = new JMenuItem("Restore");
	                menuRestore.addActionListener(new ButtonRestoreAction());
	
	                popup.add(menuEditName);
	                popup.addSeparator();
	                popup.add(menuAdd);
	                popup.add(menuEdit);
	                popup.add(menuRemove);
	                popup.addSeparator();
	                popup.add(menuCopy);
	                popup.add(menuRestore);
	
	                // The popup opens at the pointer position, in coordinates of the component
	                // that received the release.
	                popup.show(ev.getComponent(), ev.getX(), ev.getY());
            	} catch (Exception ex) {
					if (context != null) {
						IUIMessageHandler ui = (IUIMessageHandler)context.get(IUIMessageHandler.class);
						if (ui != null)
							ui.showException(ex);
					}	
                }
            }
        });
		
		contentPanel.setLayout(gl_contentPanel);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				wndButtonOK = new JButton("OK");
				wndButtonOK.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						try {
							// Ends the dialog with the OK result; the table contents, including
							// renames and removals, stay readable through getSchemas.
							close(DialogResult.OK);
						} catch (Exception ex) {
							if (context != null) {
								IUIMessageHandler ui = (IUIMessageHandler)context.get(IUIMessageHandler.class);
								if (ui != null)
									ui.showException(ex);
							}	
						}
					}
				});
				wndButtonOK.setPreferredSize(new Dimension(75, 26));
				wndButtonOK.setActionCommand("OK");
				buttonPane.add(wndButtonOK);
				// Making OK the root pane's default button lets the Enter key trigger it.
				getRootPane().setDefaultButton(wndButtonOK);
			}
			{
				wndButtonCancel = new JButton("Cancel");
				wndButtonCancel.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						try {
							// Ends the dialog with the Cancel result.
							close(DialogResult.Cancel);
						} catch (Exception ex) {
							if (context != null) {
								IUIMessageHandler ui = (IUIMessageHandler)context.get(IUIMessageHandler.class);
								if (ui != null)
									ui.showException(ex);
							}	
						}
					}
				});
				wndButtonCancel.setPreferredSize(new Dimension(75, 26));
				wndButtonCancel.setActionCommand("Cancel");
				buttonPane.add(wndButtonCancel);
				getRootPane().setDefaultButton(wndButtonOK);
			}
		}
		
		// At this point nothing is selected, so Edit, Remove and Copy start disabled.
		updateControlsState();
		
		// Created only after the layout and sizes are final, with the same context and this
		// dialog.
		new WindowPersistState(context, this);
	}
	
	/**
	 * Returns whatever the table holds now, including renames and removals made in this dialog.
	 */
	public LdapSchemas getSchemas() {
		return wndTableSchemas.getSchemas();
	}
	
	/**
	 * Replaces the table contents with the given schemas.
	 */
	public void setSchemas(LdapSchemas schemas) {
		wndTableSchemas.setSchemas(schemas);
	}
	
	/**
	 * Exactly one selected row enables Edit, Remove and Copy; zero rows or several rows disable
	 * all three. For example, Ctrl-clicking a second row makes the count 2 and turns all three
	 * off. The Edit caption is reset to the same text on every call.
	 */
	private void updateControlsState() {
        boolean enableButtonEdit = (wndTableSchemas.getSelectedRowCount() == 1);
        boolean enableButtonCopy = (enableButtonEdit);
        boolean enableButtonRemove = (wndTableSchemas.getSelectedRowCount() == 1);
        
        String buttonEditText = "Edit...";

        wndButtonEdit.setEnabled(enableButtonEdit);
        wndButtonRemove.setEnabled(enableButtonRemove);
        wndButtonCopy.setEnabled(enableButtonCopy);
        wndButtonEdit.setText(buttonEditText);
	}
	
    /**
     * Renames the selected schema through a single-line input dialog prefilled with its current
     * name; cancelling or any non-OK result leaves the schema untouched.
     */
    private final class MenuEditName implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
        	DlgSingleLineTextInput dlg = null;
        	
        	try {
				// The environment is looked up before the selection check, because it supplies the
				// owner frame for the input dialog.
				IUIEnvContext env = (IUIEnvContext)context.get(IUIEnvContext.class);
				
	            if (wndTableSchemas.getSelectedRowCount() != 1)
	                return;
	            
	            // The view row is mapped to the model row first; the two can differ when the table
	            // is sorted, for example view row 0 may be model row 2.
	            int row = wndTableSchemas.convertRowIndexToModel(wndTableSchemas.getSelectedRow());
	            LdapSchema schema = wndTableSchemas.getAt(row);
	            // A row with no schema behind it ends the action silently.
	            if (schema == null)
	                return;
	
	            dlg = new DlgSingleLineTextInput(env.getMainFrame(), context);
	            dlg.setTitle("Edit name");
	            dlg.setDlgDescriptionVisible(false);
	            dlg.setDlgInputLabel("Name:", 'n');
	            dlg.setDlgInput(schema.getName());
	            
	            if (dlg.showDialog() != DialogResult.OK)
	                return;
	
	            // The entered text is stored exactly as typed; this handler runs no empty-name or
	            // duplicate-name check.
	            schema.setName(dlg.getDlgInput());
	            // Writing the schema back through setAt puts the new name into the table row.
	            wndTableSchemas.setAt(row, schema);
	            
	            updateControlsState();
        	} catch (Exception ex) {
				if (context != null) {
					IUIMessageHandler ui = (IUIMessageHandler)context.get(IUIMessageHandler.class);
					if (ui != null)
						ui.showException(ex);
				}	
            }
        }
    }
	
    private final class ButtonAddAction implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
        }
    }
    
    private final class ButtonEditAction implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
        }
    }
        
    /**
     * Removes the single selected schema after a Yes/No confirmation; with zero or several rows
     * selected it does nothing.
     */
    private final class ButtonRemoveAction implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
        	try {
				IUIEnvContext env = (IUIEnvContext)context.get(IUIEnvContext.class);
				
                if (wndTableSchemas.getSelectedRowCount() != 1)
                    return;
                
                // Closing the confirmation window returns CLOSED_OPTION rather than YES_OPTION, so
                // it counts as No and nothing is removed.
                if (JOptionPane.showConfirmDialog(env.getMainFrame(), 
                		"Do you want to delete selected schema?", 
                		env.getAppName(), 
                		JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return;
                }

                // The model index is computed after the confirmation, from the selection as it
                // stands at that moment.
                int row = wndTableSchemas.convertRowIndexToModel(wndTableSchemas.getSelectedRow());
                wndTableSchemas.removeAt(row);
                
                // Removal changes the selection, so the button states are recomputed from the new
                // selection count.
                updateControlsState();
        	} catch (Exception ex) {
				if (context != null) {
					IUIMessageHandler ui = (IUIMessageHandler)context.get(IUIMessageHandler.class);
					if (ui != null)
						ui.showException(ex);
				}	
            }
        }
    }
    
    private final class ButtonCopyAction implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
        }
    }
    
    private final class ButtonRestoreAction implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
        	try {
				IUIEnvContext env = (IUIEnvContext)context.get(IUIEnvContext.class);

                // Asks for confirmation with the main frame as owner and the application name as
                // title; any answer other than Yes ends the action.
                if (JOptionPane.showConfirmDialog(env.getMainFrame(),
                		"Do you want to restore default schemas?",
                		env.getAppName(),
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                    return;

                updateControlsState();
        	} catch (Exception ex) {
				if (context != null) {
					IUIMessageHandler ui = (IUIMessageHandler)context.get(IUIMessageHandler.class);
					if (ui != null)
						ui.showException(ex);
				}	
            }
        }
    }
}
