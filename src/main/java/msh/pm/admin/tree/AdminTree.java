/*
 * Builds and drives the admin navigation tree for one or more connected milter servers. Until the
 * first server connects, only the servers node exists. onAddServerCmd fetches a server's settings
 * on a background worker; for the first server, addTreeNodesIfNeeded creates a shared server
 * context and buildServerNodes attaches the settings-dependent nodes. Later connections reuse
 * those nodes and push the current panel settings to the new server instead. Saving, importing,
 * directory refreshes and license uploads read from the panels or act on every entry of
 * serversList, and disconnecting the last server disposes the settings nodes again.
 */
package msh.pm.admin.tree;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.SwingWorker;
import javax.swing.tree.TreePath;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.ServerConfig;
import msh.app.lib.attachments.StoredAttachmentCollection;
import msh.app.lib.directoryservice.DirectoryConnectionTester;
import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.app.lib.license.LicenseResponse;
import msh.app.lib.license.LicenseStats;
import msh.app.lib.license.LicenseSyncService;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.settings.GetServerSettingsResponse;
import msh.app.lib.settings.IPostfixMilterSettings;
import msh.app.lib.settings.PostfixMilterSettings;
import msh.app.lib.settings.RulesProcessingConfig;
import msh.app.lib.settings.transfer.SettingsSection;
import msh.app.lib.templates.TemplateCollection;
import msh.app.lib.ui.commands.CmdAddServer;
import msh.app.lib.ui.commands.CmdDirty;
import msh.app.lib.ui.commands.CmdDisconnectServer;
import msh.app.lib.ui.commands.CmdSaveChanges;
import msh.app.lib.ui.commands.CmdUpdateDirectoryServiceCache;
import msh.app.lib.ui.dlg.DlgConnecting;
import msh.app.lib.ui.dlg.main.BaseFrameTree;
import msh.app.lib.ui.panel.content.accesscontrol.AccessControlNode;
import msh.app.lib.ui.panel.content.accesscontrol.AccessControlPanelContent;
import msh.app.lib.ui.panel.content.diagnosticlogging.DiagnosticLoggingNode;
import msh.app.lib.ui.panel.content.diagnosticlogging.DiagnosticLoggingPanel;
import msh.app.lib.ui.panel.content.directoryservices.DirectoryServiceNode;
import msh.app.lib.ui.panel.content.domains.DomainsNode;
import msh.app.lib.ui.panel.content.events.EventsHistoryNode;
import msh.app.lib.ui.panel.content.groups.GroupsNode;
import msh.app.lib.ui.panel.content.license.LicenseNode;
import msh.app.lib.ui.panel.content.rulesprocessing.CmdRulesProcessingChanged;
import msh.app.lib.ui.panel.content.rulesprocessing.RulesProcessingNode;
import msh.app.lib.ui.panel.content.servers.ServersNode;
import msh.app.lib.ui.panel.content.settingstransfer.SettingsTransferHandler;
import msh.app.lib.ui.panel.content.settingstransfer.SettingsTransferNode;
import msh.app.lib.ui.panel.content.userattributes.DirectoryAttributesResponse;
import msh.app.lib.ui.panel.content.userattributes.UserAttributesNode;
import msh.app.lib.userattributes.DomainAttributesList;
import msh.app.lib.userattributes.GroupAttributesList;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.base.ContextAdapter;
import msh.lib.base.dispatcher.CommandsDispatcher;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.panel.datareq.DataDispatcher;
import msh.lib.ui.panel.datareq.EnumRequestType;
import msh.lib.ui.tree.MshTreeNode;
import msh.pm.admin.data.receiver.RemoteDataReceiver;
import msh.pm.admin.data.receiver.RemoteDataSender;
import msh.pm.admin.tree.attachments.AttachmentsNode;
import msh.pm.admin.tree.attachments.AttachmentsPanel;
import msh.pm.admin.tree.autoreplyrules.AutoresponderRulesNode;
import msh.pm.admin.tree.autoreplyrules.AutoresponderRulesPanel;
import msh.pm.admin.tree.disclaimerrules.DisclaimerRulesNode;
import msh.pm.admin.tree.disclaimerrules.DisclaimerRulesPanel;
import msh.pm.admin.tree.policyrules.PolicyGroupsNode;
import msh.pm.admin.tree.policyrules.PolicyGroupsPanel;
import msh.pm.admin.tree.rulestester.RulesTesterNode;
import msh.pm.admin.tree.signatureposition.SignaturePositionNode;
import msh.pm.admin.tree.signatureposition.SignaturePositionPanel;
import msh.pm.admin.tree.signaturerules.SignatureRulesNode;
import msh.pm.admin.tree.signaturerules.SignatureRulesPanel;
import msh.pm.admin.tree.templates.TemplatesNode;
import msh.pm.admin.tree.templates.TemplatesPanel;

/**
 * Every node field except serversNode stays null until the first server's settings arrive, so the
 * handlers below check for null or rely on addTreeNodesIfNeeded having run.
 */
@Slf4j
public class AdminTree extends BaseFrameTree {

	private static final long serialVersionUID = 4009742976884977404L;

	/**
	 * Created once in the constructor and kept for the tree's whole life, unlike the
	 * settings-dependent nodes.
	 */
	private final ServersNode serversNode;

	/**
	 * Connected servers in connection order. Saves, license uploads and directory refreshes go to
	 * each entry. The same list instance is handed to EventsHistoryNode, so that node sees later
	 * additions and removals.
	 */
	private final List<IServerDesc> serversList = new ArrayList<>();

	/**
	 * Set after the first server's nodes are built and cleared when the last server disconnects.
	 * It decides whether a connection builds nodes or only syncs settings.
	 */
	private boolean connectedAtLeastOne = false;

	/**
	 * Context shared by all settings-dependent nodes. It starts as a fresh ContextAdapter per
	 * first connection, and later puts replace its entries in place.
	 */
	private IContext serverContext;
	/**
	 * The server whose settings built the nodes. Every node is bound to it, even when several
	 * servers are connected.
	 */
	private IServerDesc nodesServerDesc;
	/**
	 * Last known license. It is replaced by onLicenseFromServerResponse and handed to nodes each
	 * time buildServerNodes runs.
	 */
	private ILicense license;
	private String licenseId;

	private PolicyGroupsNode policyGroupsNode;
	private SignatureRulesNode signatureRulesNode;
	private DisclaimerRulesNode disclaimerRulesNode;
	private AutoresponderRulesNode autoresponderRulesNode;
	private TemplatesNode templatesNode;
	private AttachmentsNode attachmentsNode;
	private RulesTesterNode rulesTesterNode;
	private AccessControlNode accessControlNode;
	private SignaturePositionNode signaturePositionNode;
	private DiagnosticLoggingNode diagnosticLoggingNode;
	private EventsHistoryNode eventsHistoryNode;
	private LicenseNode licenseNode;
	private DirectoryServiceNode directoryServiceNode;
	private UserAttributesNode userAttributesNode;
	private GroupsNode groupsNode;
	private DomainsNode domainsNode;
	private SettingsTransferNode settingsTransferNode;
	private RulesProcessingNode rulesProcessingNode;
	
	/**
	 * The servers node is added right away so a server can be added before any settings are known.
	 */
	public AdminTree(IContext context) {
		super(context);
		
		serversNode = new ServersNode(context);
		addNode(serversNode);
	}

	@Override
	protected void onAddServerCmd(CmdAddServer cmdAddServer) {
		// orElseThrow fails fast with NoSuchElementException if no RemoteDataReceiver is
		// registered in the context.
		var remoteDataReceiver = Optional.ofNullable(context.get(RemoteDataReceiver.class))
                						 .map(RemoteDataReceiver.class::cast).orElseThrow();
		JFrame ownerFrame = context.getAs(IUIEnvContext.class).getMainFrame();
		var serverDesc = cmdAddServer.getServerDesc();
		var dlgConnecting = new DlgConnecting(ownerFrame, serverDesc);

		var worker = new SwingWorker<GetServerSettingsResponse, Void>() {
			@Override
            protected GetServerSettingsResponse doInBackground() {
                // Runs off the event thread, so the UI and the connecting dialog stay responsive
                // while the server answers.
                return remoteDataReceiver.getServerSettingsResponse(serverDesc);
			}

			@Override
            protected void done() {
				// A cancelled worker means the dialog gave up first (see below). The dialog is
				// then already closed and the server must not be recorded.
				if (isCancelled()) {
					return;
				}

				// Closes the connecting dialog on the event thread once the request has finished,
				// whether it succeeded or failed.
				dlgConnecting.dispose();

				try {
					GetServerSettingsResponse response = get();

					// Added before the type check, so a server whose request returned an ERROR
					// response is still listed for later saves and uploads.
					serversList.add(serverDesc);

					if (EnumRequestType.ERROR.equals(response.getType())) {
						// Error responses are passed on for display, and no nodes are built or
						// settings synced for them.
						DataDispatcher.getInstance().sendResponse(response);
						return;
					}

					// Must run before addTreeNodesIfNeeded and after the add above. With at least
					// one earlier server, the current panels are saved to every listed server,
					// including this new one. On the first connection there are no panels yet, so
					// it does nothing.
					syncCurrentSettingsWithNewServer(); // save current settings to sync with the new server

					// Builds nodes only on the first connection. Later servers receive the
					// existing panels' settings instead.
					addTreeNodesIfNeeded(response);

					DataDispatcher.getInstance().sendResponse(response);

                    // Runs last and asynchronously, so a slow license server does not delay the
                    // tree.
                    syncLicenseOfConnectedServer(serverDesc, response);
				}
				catch (Exception ex) {
					((IUIMessageHandler)context.get(IUIMessageHandler.class)).showException(ex);
				}
			}
		};
		worker.execute();

		// Once this call returns, the worker has either finished, in which case done() disposed
		// the dialog, or the dialog closed first.
		dlgConnecting.showDialog();

		if ( !worker.isDone()) {
			// Cancelling makes done() return early, so a late response neither adds the server nor
			// builds nodes.
			worker.cancel(true);
			if (dlgConnecting.isTimedOut()) {
				((IUIMessageHandler)context.get(IUIMessageHandler.class))
                	   .showException(new Exception("Connection to %s : %d timed out after %d seconds."
                                                    	.formatted(serverDesc.getAddress(), serverDesc.getPort(),
                                                                    	30)));
			}
		}
	}

    // Ask the license server for a (possibly renewed) license for this milter and push it to it
    private void syncLicenseOfConnectedServer(IServerDesc serverDesc, GetServerSettingsResponse response) {
        // Only renewable licenses are sent to the license server. Anything else leaves the
        // server's license untouched.
        ILicense license = response.getLicense();
        if ( !LicenseSyncService.isRenewable(license)) {
            return;
        }

        // Read on the event thread now, so the count includes the server just added, e.g. 2 when
        // this is the second connection, rather than whatever the list holds when the background
        // call runs.
        int numberOfServers = serversList.size();
        new SwingWorker<LicenseResponse, Void>() {
            @Override protected LicenseResponse doInBackground() {
                return new LicenseSyncService(context)
                    .request(license,
                             response.getLicenseId(),
                             LicenseSyncService.sizeOf(response.getUsersAttributesList()),
                             LicenseSyncService.sizeOf(response.getGroupAttributesList()),
                             LicenseSyncService.domainsOf(response.getDomainAttributesList()),
                             numberOfServers);
            }

            @Override protected void done() {
                try {
                    // get() rethrows any failure from doInBackground. Such failures are only
                    // logged, since the connection itself has already succeeded.
                    LicenseResponse licenseResponse = get();
                    // The upload is skipped silently when no RemoteDataSender is registered.
                    Optional.ofNullable(context.getAs(RemoteDataSender.class))
                            .ifPresent(sender -> sender.uploadLicenseKeyQuietly(serverDesc, licenseResponse));
                }
                catch (Exception ex) {
                    log.warn("Could not ask the license server for the licence of {}", serverDesc, ex);
                }
            }
        }.execute();
    }

	private void syncCurrentSettingsWithNewServer() {
		try {
			// On the first connection no panels exist yet, so there is nothing to save.
			if ( !connectedAtLeastOne) {
				return; // no previous settings to send
			}
			// save current settings to sync with the new server
			onSaveChangesCmd(null);
		}
		catch (Exception e) {
			// Wrapped so the checked exception from onSaveChangesCmd reaches the worker's catch
			// block in onAddServerCmd, which shows it to the user.
			throw new RuntimeException(e);
		}
	}

	void addTreeNodesIfNeeded(GetServerSettingsResponse getServerSettingsResponse) {
		// Additional servers share the nodes built from the first server's settings.
		if (connectedAtLeastOne) {
			//nothing to do this is just for connecting to an additional server
			return;
		}

		var remoteDataReceiver = Optional.ofNullable((RemoteDataReceiver)context.getAs(RemoteDataReceiver.class))
		                                 .orElseThrow();

		var serverDesc = getServerSettingsResponse.getServerDesc();
		nodesServerDesc = serverDesc;
		license = getServerSettingsResponse.getLicense();
		licenseId = getServerSettingsResponse.getLicenseId();

		// A fresh context holds only the entries copied or set here plus those buildServerNodes
		// adds. Nodes therefore see these values rather than the tree's own context.
		serverContext = new ContextAdapter();
		serverContext.put(IUIEnvContext.class, context.get(IUIEnvContext.class));
		serverContext.put(IUIMessageHandler.class, context.get(IUIMessageHandler.class));
		serverContext.put(UsersAttributesList.class, getServerSettingsResponse.getUsersAttributesList());
		serverContext.put(GroupAttributesList.class, getServerSettingsResponse.getGroupAttributesList());
		serverContext.put(DomainAttributesList.class, getServerSettingsResponse.getDomainAttributesList());
		serverContext.put(ObjectMapper.class, context.get(ObjectMapper.class));
		// The tester is bound to the first server's descriptor. Directory connection tests always
		// go through that server.
		serverContext.put(DirectoryConnectionTester.class, (DirectoryConnectionTester)config -> remoteDataReceiver.testDirectoryConnection(serverDesc, config));

        var settings = (IPostfixMilterSettings)getServerSettingsResponse.getSettings();
        buildServerNodes(settings); // builds and adds all the nodes depending on settings connected to this server.

		// Set only after the nodes exist, so a failure in buildServerNodes leaves the next
		// connection to try again.
		connectedAtLeastOne = true;
	}

    // Builds and attaches every settings-dependent node (from "settings" and "serverContext").
    // Also used after a settings import, once the old server nodes have been removed.
    private void buildServerNodes(IPostfixMilterSettings settings) {
        // Taken from the field rather than from a parameter, so a rebuild after import keeps the
        // original server binding.
        var serverDesc = nodesServerDesc;
        var serverConfig = settings.getServerConfig();

        // These puts overwrite any entries from an earlier build, so nodes built in the same call
        // read the new collections.
        serverContext.put(TemplateCollection.class, settings.getTemplateDescCollection());
        serverContext.put(StoredAttachmentCollection.class, settings.getAttachmentDescCollection());
        serverContext.put(RulesProcessingConfig.class, settings.getRulesProcessingConfig());

        // The four rule nodes and licenseNode receive the license here.
        // onLicenseFromServerResponse later updates the same set of nodes.
        policyGroupsNode = new PolicyGroupsNode(serverContext, serverDesc, settings.getPolicyRules());
        policyGroupsNode.setLicense(license);

        signatureRulesNode = new SignatureRulesNode(serverContext, serverDesc, settings.getSignatureRules());
        signatureRulesNode.setLicense(license);

        disclaimerRulesNode = new DisclaimerRulesNode(serverContext, serverDesc, settings.getDisclaimerRules());
        disclaimerRulesNode.setLicense(license);

        autoresponderRulesNode = new AutoresponderRulesNode(serverContext, serverDesc, settings.getAutoresponderRules());
        autoresponderRulesNode.setLicense(license);

        templatesNode = new TemplatesNode(serverContext, serverDesc, settings.getPolicyRules(), settings.getSignatureRules(),
                                           settings.getDisclaimerRules(), settings.getAutoresponderRules());
        attachmentsNode = new AttachmentsNode(serverContext, serverDesc, settings.getPolicyRules());
        rulesTesterNode = new RulesTesterNode(serverContext, settings, license, serverDesc);
        accessControlNode = new AccessControlNode(serverContext, serverDesc, settings.getAccessControl());
        signaturePositionNode = new SignaturePositionNode(serverDesc, settings.getSignatureSettings());
        diagnosticLoggingNode = new DiagnosticLoggingNode(serverContext, serverDesc, serverConfig.getDiagnosticLogsConfig());
        // Receives the live serversList, not a copy.
        eventsHistoryNode = new EventsHistoryNode(serverContext, serversList);
        licenseNode = new LicenseNode(serverContext, serverDesc, licenseId);
        licenseNode.setLicense(license);
        
        directoryServiceNode = new DirectoryServiceNode(serverContext, settings.getDirectoryConfig());
        userAttributesNode = new UserAttributesNode(serverContext, serverDesc);
        groupsNode = new GroupsNode(serverContext, serverDesc);
        domainsNode = new DomainsNode(serverContext, serverDesc);
        // The transfer handler calls back into this tree to collect, save and rebuild settings.
        settingsTransferNode = new SettingsTransferNode(serverContext, buildSettingsTransferHandler());
        // this::repaint lets the rules-processing node redraw the whole tree when its state
        // changes.
        rulesProcessingNode = new RulesProcessingNode(serverContext, serverDesc, settings.getRulesProcessingConfig(),
                                                      settings.getAccessControl(), this::repaint);

        // The order of these addNode calls sets the order of the nodes under the root.
        addNode(settingsTransferNode);
        addNode(rulesProcessingNode);
        addNode(policyGroupsNode);
        addNode(signatureRulesNode);
        addNode(disclaimerRulesNode);
        addNode(autoresponderRulesNode);
        addNode(templatesNode);
        addNode(attachmentsNode);
        addNode(rulesTesterNode);
        addNode(accessControlNode);
        addNode(signaturePositionNode);
        addNode(diagnosticLoggingNode);
        addNode(eventsHistoryNode);
        addNode(directoryServiceNode);
        addNode(userAttributesNode);
        addNode(groupsNode);
        addNode(domainsNode);
        addNode(licenseNode);
    }

    // Disposes every settings-dependent node — the inverse of buildServerNodes.
    private void removeServerNodes() {
        // Each call both disposes the node and removes it from the tree. Null fields are skipped,
        // so this is harmless before the first build.
        dispose(licenseNode);
        dispose(diagnosticLoggingNode);
        dispose(eventsHistoryNode);
        dispose(userAttributesNode);
        dispose(accessControlNode);
        dispose(templatesNode);
        dispose(attachmentsNode);
        dispose(rulesTesterNode);
        dispose(policyGroupsNode);
        dispose(signaturePositionNode);
        dispose(signatureRulesNode);
        dispose(disclaimerRulesNode);
        dispose(autoresponderRulesNode);
        dispose(directoryServiceNode);
        dispose(groupsNode);
        dispose(domainsNode);
        dispose(settingsTransferNode);
        dispose(rulesProcessingNode);
    }

	@Override
	protected void onSaveChangesCmd(CmdSaveChanges cmd) throws Exception {
		// The cmd argument is not read, which is why syncCurrentSettingsWithNewServer can pass
		// null.
		var milterSettings = collectSettingsFromPanels();
		saveSettingsToServers(milterSettings);

		// The dirty flag is cleared only after every server has been sent the settings. An
		// exception from the save leaves it set.
		CommandsDispatcher.getInstance().sendCommand(new CmdDirty(false));
	}

    // collects the current milter settings from all the configuration panels (used for saving and for settings transfer)
	PostfixMilterSettings collectSettingsFromPanels() {
        // ServerConfig carries only the diagnostic-logging settings from its panel.
        var serverConfig = ServerConfig.builder()
            							.diagnosticLogsConfig(((DiagnosticLoggingPanel)diagnosticLoggingNode.getContentPanel()).getSettings())
            							.build();

		// Each setter reads the live state of a panel. Every node field must be non-null, which
		// holds only after buildServerNodes has run.
		var milterSettings = new PostfixMilterSettings();
		milterSettings.setServerConfig(serverConfig);
		milterSettings.setPolicyRules(((PolicyGroupsPanel)policyGroupsNode.getContentPanel()).getRulesGroupCollection());
		milterSettings.setSignatureRules(((SignatureRulesPanel)signatureRulesNode.getContentPanel()).getSignatureRules());
		milterSettings.setDisclaimerRules(((DisclaimerRulesPanel)disclaimerRulesNode.getContentPanel()).getDisclaimerRules());
		milterSettings.setAutoresponderRules(((AutoresponderRulesPanel)autoresponderRulesNode.getContentPanel()).getAutoresponderRules());
		milterSettings.setTemplatesDescCollection(((TemplatesPanel)templatesNode.getContentPanel()).getTemplateCollection());
		milterSettings.setAttachmentsDescCollection(((AttachmentsPanel)attachmentsNode.getContentPanel()).getAttachmentCollection());
		milterSettings.setAccessControl(((AccessControlPanelContent)accessControlNode.getContentPanel()).getAccessControl());
		milterSettings.setSignatureSettings(((SignaturePositionPanel)signaturePositionNode.getContentPanel()).getSignatureSettings());
		DirectoryConfig directoryConfig = directoryServiceNode.getContentPanel().getDirectoryConfig();
		milterSettings.setDirectoryConfig(directoryConfig);
		milterSettings.setRulesProcessingConfig(rulesProcessingNode.getSettings());
		return milterSettings;
	}

	private void saveSettingsToServers(PostfixMilterSettings milterSettings) {
		// Looked up per call. orElseThrow fails if no sender is registered.
		var remoteDataSender = Optional.ofNullable(context.get(RemoteDataSender.class))
		                               .map(RemoteDataSender.class::cast).orElseThrow();

		DirectoryConfig directoryConfig = milterSettings.getDirectoryConfig(); 

		serversList.forEach(serverDesc -> {
			remoteDataSender.saveServerSettings(serverDesc, milterSettings);

			// When the directory config cannot schedule its own sync, each server is asked to
			// refresh user attributes right after its settings are saved.
			if ( !directoryConfig.isScheduledSyncSupported()) {
				remoteDataSender.triggerUsersAttributeUpdate(serverDesc);
			}
		});
	}

	// the tree-side implementation of SettingsTransferHandler for exporting and importing settings
	SettingsTransferHandler buildSettingsTransferHandler() {
		return new SettingsTransferHandler() {
			@Override
			public IPostfixMilterSettings collectCurrentSettings() {
				return collectSettingsFromPanels();
			}

			@Override
			public void applyImportedSettings(IPostfixMilterSettings imported, Set<SettingsSection> sections) throws Exception {
				// collect the current settings and overwrite only the selected sections
				var merged = collectSettingsFromPanels();
                sections.forEach(section -> section.copy(imported, merged));

                // The merged result is saved to all connected servers before the UI is rebuilt. A
                // failed save therefore leaves the old panels in place.
                saveSettingsToServers(merged);
                showImportedSettings(merged);
            }

            @Override
            public String applicationVersion() {
                return ((IEnvContext)context.get(IEnvContext.class)).getAppVersion().toString(3);
            }
        };
    }

    // Shows the saved/merged settings in the UI: rebuilds the settings-dependent nodes from them and announces the new rules-processing config.
    private void showImportedSettings(PostfixMilterSettings saved) throws Exception {
        // Rebuilding is what makes the panels show the merged values, since each node reads its
        // settings only at construction.
        removeServerNodes();
        buildServerNodes(saved);

        // Reselects the settings-transfer node, which is now a new instance, so the user stays on
        // the page the import came from.
        setSelectionPath(new TreePath(model.getPathToRoot(settingsTransferNode)));
        // Other listeners learn the new rules-processing config. The dirty flag is then cleared
        // because the merged settings were already saved.
        CommandsDispatcher.getInstance().sendCommand(new CmdRulesProcessingChanged(saved.getRulesProcessingConfig()));
        CommandsDispatcher.getInstance().sendCommand(new CmdDirty(false));
        repaint();
    }

	@Override
	protected void onUpdateDirectoryServiceCacheCmd(CmdUpdateDirectoryServiceCache cmd) {
		var remoteDataSender = Optional.ofNullable((RemoteDataSender)context.getAs(RemoteDataSender.class)).orElseThrow();

		// Every connected server is asked to refresh, not just the one the nodes were built from.
		serversList.forEach(remoteDataSender::triggerUsersAttributeUpdate);
	}

	@Override
	protected void onUploadLicenseKeyCmd(String filePath, LicenseResponse licenseResponse) throws Exception {
		var remoteDataSender = Optional.ofNullable(context.get(RemoteDataSender.class))
		                               .map(RemoteDataSender.class::cast).orElseThrow();

		serversList.forEach(serverDesc -> {
			// The same license file and response go to every connected server.
			remoteDataSender.uploadLicenseKey(serverDesc, filePath, licenseResponse);
		});
	}

	@Override
	protected void onLicenseFromServerResponse(ILicense license) {
		// Stored so a later rebuild of the nodes, after an import, uses the new license.
		this.license = license;

		// Node fields are null before the first connection, hence each Optional check.
		Optional.ofNullable(serversNode).ifPresent(node -> node.setLicense(license));
		Optional.ofNullable(policyGroupsNode).ifPresent(node -> node.setLicense(license));
		Optional.ofNullable(signatureRulesNode).ifPresent(node -> node.setLicense(license));
		Optional.ofNullable(disclaimerRulesNode).ifPresent(node -> node.setLicense(license));
		Optional.ofNullable(autoresponderRulesNode).ifPresent(node -> node.setLicense(license));
		Optional.ofNullable(licenseNode).ifPresent(node -> node.setLicense(license));
		
		repaint();
	}

	@Override
	protected void onDirectoryAttributesResponse(DirectoryAttributesResponse response) {
		// Before the first connection there is no server context to update, so the response is
		// dropped.
		if (Objects.isNull(serverContext)) {
			return;
		}

		serverContext.put(UsersAttributesList.class, response.getUsersAttributesList());
		serverContext.put(GroupAttributesList.class, response.getGroupAttributesList());
		serverContext.put(DomainAttributesList.class, response.getDomainAttributesList());
		// The stats use the current count of connected servers, e.g. 3 with three servers listed.
		serverContext.put(LicenseStats.class, new LicenseStats(serversList.size()));
	}

	@Override
	protected void onDisconnectServerCmd(CmdDisconnectServer cmd) throws Exception {
		// The nodes stay in place while any server remains, even if the removed one was
		// nodesServerDesc.
		serversList.remove(cmd.getServerDesc());

		if (serversList.isEmpty()) {
			// Clearing the flag means the next connection builds a new server context and new
			// nodes.
			connectedAtLeastOne = false;
			removeServerNodes();
		}
	}

	@Override
	public void dispose() {
		// The base class is disposed first, then each settings node that was ever built. These
		// nodes are disposed but not removed from the tree.
		super.dispose();
		
		Optional.ofNullable(rulesTesterNode).ifPresent(MshTreeNode::dispose);
		Optional.ofNullable(templatesNode).ifPresent(MshTreeNode::dispose);
		Optional.ofNullable(attachmentsNode).ifPresent(MshTreeNode::dispose);
		Optional.ofNullable(licenseNode).ifPresent(MshTreeNode::dispose);
		Optional.ofNullable(diagnosticLoggingNode).ifPresent(MshTreeNode::dispose);
		Optional.ofNullable(eventsHistoryNode).ifPresent(MshTreeNode::dispose);
		Optional.ofNullable(userAttributesNode).ifPresent(MshTreeNode::dispose);
		Optional.ofNullable(accessControlNode).ifPresent(MshTreeNode::dispose);
		Optional.ofNullable(policyGroupsNode).ifPresent(PolicyGroupsNode::dispose);
		Optional.ofNullable(signaturePositionNode).ifPresent(MshTreeNode::dispose);
		Optional.ofNullable(signatureRulesNode).ifPresent(SignatureRulesNode::dispose);
		Optional.ofNullable(disclaimerRulesNode).ifPresent(DisclaimerRulesNode::dispose);
		Optional.ofNullable(autoresponderRulesNode).ifPresent(AutoresponderRulesNode::dispose);
		Optional.ofNullable(directoryServiceNode).ifPresent(MshTreeNode::dispose);
		Optional.ofNullable(groupsNode).ifPresent(MshTreeNode::dispose);
		Optional.ofNullable(domainsNode).ifPresent(MshTreeNode::dispose);
		Optional.ofNullable(settingsTransferNode).ifPresent(MshTreeNode::dispose);
		Optional.ofNullable(rulesProcessingNode).ifPresent(RulesProcessingNode::dispose);
	}

	@Override
	protected ServersNode getServersNode() {
		return serversNode;
	}
	
	private void dispose(MshTreeNode treeNode) {
		// Null nodes, as before the first connection, are ignored. Otherwise the node is disposed
		// and then detached from the tree model.
		Optional.ofNullable(treeNode).ifPresent(node -> {
			node.dispose();
			removeNode(node);
			node = null;
		});
	}
}
