/*
 * Holds shared icons, each built once at class load from a Material Design font glyph through
 * Ikonli's FontIcon. Editor toolbar icons are 24 pixels and the rest use the 16-pixel default; a
 * few have a fixed colour. The private of overloads differ only in which of size and colour they
 * set.
 */
package msh.lib.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

import lombok.experimental.UtilityClass;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.materialdesign2.MaterialDesignA;
import org.kordamp.ikonli.materialdesign2.MaterialDesignB;
import org.kordamp.ikonli.materialdesign2.MaterialDesignC;
import org.kordamp.ikonli.materialdesign2.MaterialDesignD;
import org.kordamp.ikonli.materialdesign2.MaterialDesignF;
import org.kordamp.ikonli.materialdesign2.MaterialDesignH;
import org.kordamp.ikonli.materialdesign2.MaterialDesignI;
import org.kordamp.ikonli.materialdesign2.MaterialDesignK;
import org.kordamp.ikonli.materialdesign2.MaterialDesignL;
import org.kordamp.ikonli.materialdesign2.MaterialDesignM;
import org.kordamp.ikonli.materialdesign2.MaterialDesignN;
import org.kordamp.ikonli.materialdesign2.MaterialDesignP;
import org.kordamp.ikonli.materialdesign2.MaterialDesignR;
import org.kordamp.ikonli.materialdesign2.MaterialDesignS;
import org.kordamp.ikonli.materialdesign2.MaterialDesignT;
import org.kordamp.ikonli.materialdesign2.MaterialDesignU;
import org.kordamp.ikonli.swing.FontIcon;

/**
 * Lombok's UtilityClass makes the class final and gives it a private constructor that throws, so
 * it cannot be instantiated.
 */
@UtilityClass
public class MshIcon {

	/**
	 * The formatting toolbar icons are drawn at 24 pixels, which is larger than the 16-pixel
	 * default used further down.
	 */
	public static final Icon FONT_FAMILY = of(MaterialDesignF.FORMAT_FONT, 24);
	public static final Icon UNDO = of(MaterialDesignU.UNDO, 24);
	public static final Icon REDO = of(MaterialDesignR.REDO, 24);
	public static final Icon FONT_LINK = of(MaterialDesignL.LINK, 24);
	public static final Icon FONT_UNDERLINE = of(MaterialDesignF.FORMAT_UNDERLINE, 24);
	public static final Icon FONT_SIZE = of(MaterialDesignF.FORMAT_SIZE, 24);
	public static final Icon FONT_ITALIC = of(MaterialDesignF.FORMAT_ITALIC, 24);
	public static final Icon FONT_COLOR = of(MaterialDesignF.FORMAT_COLOR_TEXT, 24);
	public static final Icon FONT_CLEAR_FORMATTING = of(MaterialDesignF.FORMAT_CLEAR, 24);
	public static final Icon FONT_BOLD = of(MaterialDesignF.FORMAT_BOLD, 24);
	public static final Icon CONVERT_TO_TEXT = of(MaterialDesignF.FORMAT_TEXT, 24);
	public static final Icon CONVERT_TO_HTML = of(MaterialDesignL.LANGUAGE_HTML5, 24);

	/**
	 * This is a compile-time constant, so its value is inlined, and the order of the static fields
	 * cannot leave an icon that uses it at 0.
	 */
	private static final int DEFAULT_ICON_SIZE = 16;

	/**
	 * Outline and filled squares, used for inactive and active groups.
	 */
	public static final Icon GROUP_NOT_ACTIVE = of(MaterialDesignS.SQUARE_MEDIUM_OUTLINE);
	public static final Icon GROUP_ACTIVE = of(MaterialDesignS.SQUARE_MEDIUM);

	public static final Icon POLICY_RULES = of(MaterialDesignP.POLICE_BADGE_OUTLINE);
	public static final Icon DISCLAIMER_RULES = of(MaterialDesignD.DOCK_BOTTOM);
	public static final Icon SIGNATURE_RULES = of(MaterialDesignS.SIGNATURE);
	public static final Icon AUTORESPONDER_RULES = of(MaterialDesignM.MESSAGE_REPLY_TEXT_OUTLINE);
	public static final Icon INFO = of(MaterialDesignI.INFORMATION_OUTLINE);
	/**
	 * ERROR and WARNING share the alert glyph. Only ERROR is red; WARNING has no explicit colour.
	 */
	public static final Icon ERROR = of(MaterialDesignA.ALERT_OUTLINE, Color.RED);
	public static final Icon SIGNATURE_POSITION = of(MaterialDesignM.MAP_MARKER_OUTLINE);
	public static final Icon EVENTS_HISTORY = of(MaterialDesignH.HISTORY);
	/**
	 * STOP is dark red (200, 0, 0) and PLAY is green (0, 128, 0).
	 */
	public static final Icon STOP = of(MaterialDesignS.STOP, new Color(200, 0, 0));
	public static final Icon COMPUTER = of(MaterialDesignS.SERVER);
	public static final Icon PLAY = of(MaterialDesignP.PLAY, new Color(0, 128, 0));

    public static final Icon ACCESS_CONTROL = of(MaterialDesignK.KEY_OUTLINE);
	/**
	 * INFO_CIRCLE repeats INFO's glyph, as DOMAIN repeats DOMAINS and SERVER repeats COMPUTER.
	 * Each field is still its own icon instance.
	 */
	public static final Icon INFO_CIRCLE = of(MaterialDesignI.INFORMATION_OUTLINE);
	public static final Icon GEAR = of(MaterialDesignC.COG_OUTLINE);
    public static final Icon CLEAR_FILTERING = of(MaterialDesignF.FILTER_REMOVE_OUTLINE);
	public static final Icon SERVERS = of(MaterialDesignL.LAN);
	public static final Icon DOMAINS = of(MaterialDesignD.DOMAIN);
	public static final Icon DOMAIN = of(MaterialDesignD.DOMAIN);
    public static final Icon SERVER = of(MaterialDesignS.SERVER);

    public static final Icon SAVE_ALL = of(MaterialDesignC.CONTENT_SAVE_ALL_OUTLINE);

	public static final Icon DIAGNOSTIC_LOGGING = of(MaterialDesignT.TOOLS);
	public static final Icon ARROW_DOWN_MENU = of(MaterialDesignC.CHEVRON_DOWN);
	public static final Icon LICENSE = of(MaterialDesignL.LICENSE);
	public static final Icon TEMPLATE = of(MaterialDesignC.CARD_TEXT_OUTLINE);
	public static final Icon TEMPLATES = of(MaterialDesignN.NOTEBOOK_OUTLINE);
	public static final Icon ATTACHMENTS = of(MaterialDesignP.PAPERCLIP);
	public static final Icon USER_ATTRIBUTES = of(MaterialDesignB.BADGE_ACCOUNT_HORIZONTAL_OUTLINE);
	public static final Icon WARNING = of(MaterialDesignA.ALERT_OUTLINE);
	public static final Icon USER = of(MaterialDesignA.ACCOUNT);
	public static final Icon DIRECTORY_SERVICE = of(MaterialDesignF.FOLDER_ACCOUNT_OUTLINE);
	public static final Icon GROUPS = of(MaterialDesignA.ACCOUNT_GROUP_OUTLINE);
	public static final Icon RULES_TESTER = of(MaterialDesignT.TEST_TUBE);

	/**
	 * Default 16-pixel size with no explicit colour.
	 */
	private static Icon of(final Ikon ikon) {
		return FontIcon.of(ikon, DEFAULT_ICON_SIZE);
	}

	/**
	 * Explicit size, used for the 24-pixel toolbar icons.
	 */
	private static Icon of(final Ikon ikon, final int iconSize) {
		return FontIcon.of(ikon, iconSize);
	}

	/**
	 * Default size with a fixed colour, as for ERROR, STOP and PLAY.
	 */
	private static Icon of(final Ikon ikon, final Color color) {
		return FontIcon.of(ikon, DEFAULT_ICON_SIZE, color);
	}

	@SuppressWarnings("unused")
	private static Icon of() {
		return Resource.createPinkIcon();
	}

	@SuppressWarnings("unused")
	private static Icon getCheckBoxIcon(final boolean selected) {
		final JCheckBox checkBox = new JCheckBox();
		checkBox.setSelected(selected);
		// Disabled, so the box is painted in its greyed form.
		checkBox.setEnabled(false);
		// A new component has zero size. Without this step the image would be 0 by 0, and the
		// BufferedImage constructor throws for that.
		checkBox.setSize(checkBox.getPreferredSize());
		final BufferedImage image =
				new BufferedImage(checkBox.getWidth(), checkBox.getHeight(), BufferedImage.TYPE_INT_ARGB);
		final Graphics g = image.getGraphics();
		checkBox.paint(g);
		// Releases the graphics context once painting is done.
		g.dispose();
		return new ImageIcon(image);
	}
}
