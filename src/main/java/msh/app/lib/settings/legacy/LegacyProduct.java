/*
 * Lists the legacy products whose settings files can be imported, each with the name of the
 * element opening its file and a name shown in the import report. of finds the product for a
 * parsed root element.
 */
package msh.app.lib.settings.legacy;

import java.util.Arrays;
import java.util.Optional;

import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.Element;

/**
 * The legacy products whose settings file can be imported
 */
public enum LegacyProduct {

    TRAFFIC_POLICY     ("msh-traffic-policy",  "MSH Traffic Policy"),
    DISCLAIMER_SIGNATURES("msh-disclaimer",    "MSH Disclaimer & Signatures"),
    AUTORESPONDER      ("msh-autoresponder",   "MSH Autoresponder");


    /** The element that opens the file, e.g. <code>&lt;msh-traffic-policy&gt;</code> */
    private final String rootElement;
    private final String displayName;

    LegacyProduct(String rootElement, String displayName) {
        this.rootElement = rootElement;
        this.displayName = displayName;
    }

    /**
     * Compares the root's node name with each product's root element in declaration order through
     * StringHelper.equalsIgnoreCase and returns the first match, or empty when none matches.
     */
    public static Optional<LegacyProduct> of(Element root) {
        return Arrays.stream(values())
                .filter(product -> StringHelper
                        .equalsIgnoreCase(root.getNodeName(), product.rootElement))
                .findFirst();
    }

    public String getRootElement() { return rootElement; }
    public String getDisplayName() { return displayName; }
}
