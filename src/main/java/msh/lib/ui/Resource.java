package msh.lib.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import lombok.experimental.UtilityClass;

/**
 * Loads images shipped with the program.
 */
@UtilityClass
public class Resource {

	private static final int PLACEHOLDER_SIZE = 16;

	/**
	 * The image at the address; an empty image when the resource is missing.
	 */
	public static ImageIcon getIcon(URL url) {
		if (url == null) {
			return new ImageIcon(new BufferedImage(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, BufferedImage.TYPE_INT_ARGB));
		}
		return new ImageIcon(url);
	}

	/**
	 * A pink square that stands out where an icon is still to be chosen.
	 */
	public static Icon createPinkIcon() {
		BufferedImage image = new BufferedImage(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.PINK);
		g.fillRect(0, 0, PLACEHOLDER_SIZE, PLACEHOLDER_SIZE);
		g.dispose();
		return new ImageIcon(image);
	}
}
