/*
 * Builds a white page that exports the current settings to a ZIP archive, imports such an archive,
 * and adds legacy settings through one button per legacy product. Each button opens a file
 * chooser, and export and import also open a section dialog; the handler supplies the current
 * settings and version and applies the result, while the exporter, importer and merger classes do
 * the file and merge work. Before replacing any section, import writes a full backup beside the
 * chosen archive. Messages and exceptions go to the context's UI message handler, and the
 * description labels are re-wrapped to the page width on each resize.
 */
package msh.app.lib.ui.panel.content.settingstransfer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.Serial;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.settings.legacy.LegacyProduct;
import msh.app.lib.settings.legacy.LegacySettingsImporter;
import msh.app.lib.settings.legacy.LegacySettingsMerger;
import msh.app.lib.settings.transfer.SettingsExporter;
import msh.app.lib.settings.transfer.SettingsImporter;
import msh.app.lib.settings.transfer.SettingsSection;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.ui.ContentPanelInfo;
import msh.lib.ui.ContentPanelState;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;
import msh.lib.ui.panel.AbstractContentPanel;

/**
 * Settings tree page for exporting and importing a full server configuration.
 *
 * <p>Export opens {@link DlgExportSettings} to pick the sections, then
 * {@link SettingsExporter} writes the selected sections of the currently edited settings
 * to a ZIP archive. Import reads a previous export with {@link SettingsImporter},
 * previews its contents in {@link DlgImportSettings} for the section selection, creates
 * a backup of the current settings next to the imported file and finally replaces the
 * selected sections via the common save logic of the host context panel.
 */
@Slf4j
public class SettingsTransferPanel extends AbstractContentPanel {

	@Serial
	private static final long serialVersionUID = 1L;

	/**
	 * Address named in the cannot-read message as the place to send a settings file that could not
	 * be read.
	 */
	private static final String SUPPORT_ADDRESS = "support@acme.example";

	/**
	 * Width in pixels used to wrap each description when its label is created, before the page has
	 * a real width.
	 */
	private static final int INITIAL_TEXT_WIDTH = 480;

	/**
	 * Minute resolution, shared by the default export name and the backup name; two calls in the
	 * same minute give the same stamp.
	 */
	private static final DateTimeFormatter FILE_TIMESTAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmm");

	private final transient IContext context;
	private final transient SettingsTransferHandler handler;
	/**
	 * Every label made by wrappingLabel, kept with its HTML body so a resize can rebuild its text
	 * at the new width.
	 */
	private final transient List<WrappedText> texts = new ArrayList<>();

	/**
	 * Creates the page.
	 *
	 * @param context  the global context
	 * @param handler  the host panel providing the editable settings and the save logic
	 */
	public SettingsTransferPanel(final IContext context, final SettingsTransferHandler handler) {
		this.context = context;
		this.handler = handler;
		// Sets the inherited panel info; the page always starts in the NORMAL state.
		this.contentPanelInfo = ContentPanelInfo.of(ContentPanelState.NORMAL);
		buildContent();
	}

	@Override
	public String getTitle() {
		return "Settings";
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return OnlineHelpUrl.SETTINGS_PANEL;
	}

	private void buildContent() {
		setLayout(new BorderLayout(8, 8));
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		setBackground(Color.WHITE);

		final var descriptionPanel = new JPanel();
		descriptionPanel.setBackground(Color.WHITE);
		descriptionPanel.setLayout(new BoxLayout(descriptionPanel, BoxLayout.Y_AXIS));
		descriptionPanel.add(wrappingLabel(
				"<b>Export / Import settings</b><br><br>" +
				"Export the server configuration (rules, templates, stored attachments, " +
				"directory service configuration and more) to a single ZIP archive, or import " +
				"a previously exported archive.<br><br>" +
				"Export lets you choose which sections to include. Import replaces the selected " +
				"sections and automatically creates a backup of the current settings next to the " +
				"imported file."));
		add(descriptionPanel, BorderLayout.NORTH);

		final var wndButtonExport = new JButton("Export...");
		wndButtonExport.addActionListener(e -> onExport());
		final var wndButtonImport = new JButton("Import...");
		wndButtonImport.addActionListener(e -> onImport());

		final var buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonsPanel.setBackground(Color.WHITE);
		buttonsPanel.add(wndButtonExport);
		buttonsPanel.add(wndButtonImport);

		final var centerPanel = new JPanel();
		centerPanel.setBackground(Color.WHITE);
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
		centerPanel.add(leftAligned(buttonsPanel));
		centerPanel.add(buildLegacyImportSection());

		final var topAnchored = new JPanel(new BorderLayout());
		topAnchored.setBackground(Color.WHITE);
		topAnchored.add(centerPanel, BorderLayout.NORTH);
		add(topAnchored, BorderLayout.CENTER);

		// Texts stay at INITIAL_TEXT_WIDTH until the first resize event supplies the page's real
		// width.
		addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(final ComponentEvent e) {
				wrapTexts();
			}
		});
	}

	private JLabel wrappingLabel(final String body) {
		final var label = new JLabel();
		final var text = new WrappedText(label, body);

		texts.add(text);
		wrap(text, INITIAL_TEXT_WIDTH);

		return label;
	}

	private void wrapTexts() {
		final var insets = getInsets();
		final var available = getWidth() - insets.left - insets.right;

		// Before layout the width is zero, and insets can make the result negative; wrapping to
		// such a width is skipped.
		if (available <= 0) {
			return;
		}

		texts.forEach(text -> wrap(text, available));
		// Revalidates because new label text changes preferred sizes that the layouts must pick
		// up.
		revalidate();
	}

	/**
	 * Sets the HTML body width, then measures the label; the body's CSS width does not fully bound
	 * the label, because an unbreakable word or padding can make it wider.
	 */
	private void wrap(final WrappedText text, final int available) {
		text.label().setText(asHtml(text.body(), available));

		final var asked = text.label().getPreferredSize().width;

		// Single correction that scales the width by available/asked: with available 400 and asked
		// 500 the body becomes 400*400/500 = 320 px wide. The result is not measured again.
		if (asked > available) {
			text.label().setText(asHtml(text.body(), available * available / asked));
		}
	}

	private String asHtml(final String body, final int width) {
		// The width is a CSS pixel value on the body, which makes the Swing HTML renderer break
		// lines at that width.
		return "<html><body style='width: %dpx'>%s</html>".formatted(width, body);
	}

	/**
	 * The legacy import description and one import button per legacy product.
	 */
	private JPanel buildLegacyImportSection() {
		final var section = new JPanel();

		section.setBackground(Color.WHITE);
		section.setLayout(new BoxLayout(section, BoxLayout.Y_AXIS));
		section.setBorder(BorderFactory.createEmptyBorder(24, 0, 0, 0));
		section.add(leftAligned(wrappingLabel(
				"<b>Import legacy settings</b><br><br>" +
				"Import the rules of an earlier Acme application from its settings. Choose either " +
				"the file the application kept its configuration in, usually <i>etc/settings.xml</i> " +
				"of its installation with the <i>templates</i> directory next to it, or a <i>tgz</i> " +
				"archive of that <i>etc</i> directory.<br><br>" +
				"The imported rules are added to the rules you already have - nothing is replaced."
		)));

		final var buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 8));
		buttons.setBackground(Color.WHITE);

		// One button per enum constant, in declaration order; each listener captures its own
		// product.
		for (final var product : LegacyProduct.values()) {
			final var button = new JButton("%s...".formatted(product.getDisplayName()));
			button.addActionListener(e -> onImportLegacy(product));
			buttons.add(button);
		}
		section.add(leftAligned(buttons));

		return section;
	}

	private JPanel leftAligned(final JPanel panel) {
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		return panel;
	}

	private JLabel leftAligned(final JLabel label) {
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		return label;
	}

	private void onImportLegacy(final LegacyProduct product) {
		final var chooser = buildXmlFileChooser(product);

		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		final var legacyFile = chooser.getSelectedFile();

		// Errors from reading, from collecting the current settings and from merging reach the
		// outer catch and are reported as an unreadable file.
		try {
			final var imported = new LegacySettingsImporter().read(legacyFile);

			// The file belongs to another application than the one whose button was pressed.
			if (imported.product() != product) {
				showInformation(
						"%s is a settings file of %s, not of %s.%n%nUse the button of that application to import it."
								.formatted(
										legacyFile.getName(),
										imported.product().getDisplayName(),
										product.getDisplayName()));
				return;
			}

			// An import that found nothing to add shows its report and leaves the current settings
			// unchanged.
			if (imported.report().isEmpty()) {
				showInformation(imported.report().describe());
				return;
			}

			// Imported rules are merged into the current settings instead of replacing them.
			final var merged = handler.collectCurrentSettings();

			new LegacySettingsMerger().mergeInto(merged, imported);

			// Applied and saved through the same path as a normal import.
			try {
				handler.applyImportedSettings(merged, imported.sections());
			} catch (Exception ex) {
				showException(ex);
				return;
			}

			showInformation(
					"Added from %s:%n%n%s%n".formatted(legacyFile.getName(),
					                                   imported.report().describe()));
		} catch (Exception ex) {
			showCannotRead(legacyFile, ex);
		}
	}

	/**
	 * Logs an unreadable selection and reports it in a message.
	 */
	private void showCannotRead(final File legacyFile, final Exception ex) {
		log.warn("Could not read the legacy settings of {}", legacyFile.getAbsolutePath(), ex);
		showInformation(cannotReadMessage(legacyFile.getName(), ex));
	}

	/**
	 * Builds the message for a legacy settings file that could not be read; the message of
	 * an {@link IllegalArgumentException} is included as the reason.
	 */
	static String cannotReadMessage(final String fileName, final Exception ex) {
		// Only an IllegalArgumentException with a non-null message adds a reason paragraph; any
		// other exception leaves the reason empty, and the rest of the text is the same.
		final var reason = ex instanceof IllegalArgumentException && Objects.nonNull(ex.getMessage()) ?
		                   "%s%n%n".formatted(ex.getMessage()) :
		                   "";

		// The backslashes join the lines of the text block, so only the %n placeholders break
		// lines; the three %s take the file name, the reason and the support address in that
		// order.
		return """
				The settings could not be read from %s.%n%n\
				%sCheck that the file is the settings file of the application \
				whose button you pressed, or an archive of its etc directory.%n%n\
				If it is, send the file to %s and we will look at it.""".formatted(
				fileName, reason, SUPPORT_ADDRESS);
	}

	private JFileChooser buildXmlFileChooser(final LegacyProduct product) {
		final var chooser = new JFileChooser();

		chooser.setDialogTitle("Import settings of %s".formatted(product.getDisplayName()));
		// Accepts xml, tgz and gz names, so an archive named with a .gz ending can also be chosen.
		chooser.setFileFilter(new FileNameExtensionFilter(
				"Settings file or archive (*.xml, *.tgz)", "xml", "tgz", "gz"));
		return chooser;
	}

	private void onExport() {
		// The main frame is the owner of the section dialog.
		final var owner = context.getAs(IUIEnvContext.class).getMainFrame();
		final var sections = new DlgExportSettings(owner).showDialog();

		// An empty result from the section dialog ends the export before any file chooser opens.
		if (sections.isEmpty()) {
			return;
		}

		final var chooser = buildZipFileChooser();
		// Suggests a name with the current minute stamp; the user can change it in the save
		// dialog.
		chooser.setSelectedFile(new File(defaultExportFileName()));

		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		try {
			// Adds .zip before exporting, so the written file and the path in the message are the
			// same.
			final var targetZip = withZipExtension(chooser.getSelectedFile());

			// Only the chosen sections are written, together with the application version from the
			// handler.
			new SettingsExporter().export(
					handler.collectCurrentSettings(), sections.get(), handler.applicationVersion(), targetZip);

			showInformation("Settings exported to:%n%s".formatted(targetZip.getAbsolutePath()));
		} catch (Exception ex) {
			showException(ex);
		}
	}

	private void onImport() {
		final var chooser = buildZipFileChooser();

		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		final var archiveFile = chooser.getSelectedFile();

		try {
			// The archive is read before the section dialog, which is built from its manifest; a
			// read failure shows the exception and no dialog opens.
			final var importResult = new SettingsImporter().read(archiveFile);

			final var owner = context.getAs(IUIEnvContext.class).getMainFrame();
			final var sections = new DlgImportSettings(owner, importResult.manifest()).showDialog();

			if (sections.isEmpty()) {
				return;
			}

			// Backup of the whole current settings next to the imported file. If it
			// cannot be created, nothing is imported.
			final var backupFile = backupSettingsBeforeImport(archiveFile);

			// Replaces the chosen sections with those from the archive, and only once the backup
			// file has been written.
			handler.applyImportedSettings(importResult.settings(), sections.get());

			showInformation(
					"""
							Imported sections were applied and saved to the server(s).%n%n\
							Backup of the previous settings:%n%s%n%n""".formatted(backupFile.getAbsolutePath()));
		} catch (Exception ex) {
			showException(ex);
		}
	}

	private File backupSettingsBeforeImport(final File archiveFile) throws Exception {
		// The name carries only minutes, so a second import into the same directory within one
		// minute gets a numbered name instead of overwriting the earlier backup.
		final var stamp = FILE_TIMESTAMP.format(LocalDateTime.now());
		// The backup goes into the directory of the imported archive, not into the export
		// location.
		var backupFile = new File(archiveFile.getParentFile(),
		                          "backup-before-import-%s.zip".formatted(stamp));
		// Numbering starts at 2, so names run stamp, stamp-2, stamp-3 and so on until a free name
		// is found.
		for (var i = 2; backupFile.exists(); i++) {
			backupFile = new File(archiveFile.getParentFile(),
			                      "backup-before-import-%s-%d.zip".formatted(stamp, i));
		}

		// Backs up every section whatever was selected, so all settings before the import can be
		// restored from this file.
		new SettingsExporter().export(handler.collectCurrentSettings(),
		                              EnumSet.allOf(SettingsSection.class),
		                              handler.applicationVersion(),
		                              backupFile);

		return backupFile;
	}

	private JFileChooser buildZipFileChooser() {
		final var chooser = new JFileChooser();

		chooser.setFileFilter(new FileNameExtensionFilter(
				"Settings archive (*.zip)", "zip"));
		return chooser;
	}

	private String defaultExportFileName() {
		return "acme-pm-settings-%s.zip".formatted(
				FILE_TIMESTAMP.format(LocalDateTime.now()));
	}

	private File withZipExtension(final File file) {
		// The extension check ignores case: "settings.ZIP" is kept as it is, while "settings"
		// becomes "settings.zip" in the same directory.
		return file.getName().toLowerCase().endsWith(".zip") ?
		       file :
		       new File(file.getParentFile(), file.getName() + ".zip");
	}

	/**
	 * Shows the message through the UI message handler.
	 */
	private void showInformation(final String message) {
		context.getAs(IUIMessageHandler.class).showInformationMessage(message);
	}

	private void showException(final Exception ex) {
		context.getAs(IUIMessageHandler.class).showException(ex);
	}

	/**
	 * A label of the page and its HTML body, kept so the text can be re-wrapped when the
	 * page width changes.
	 */
	private record WrappedText(JLabel label, String body) {
	}
}
