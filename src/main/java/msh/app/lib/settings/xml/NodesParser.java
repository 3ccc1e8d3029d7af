/*
 * Collects parsed settings into a PostfixMilterSettings created with the parser, with one proceed
 * overload per node type from NodesFactory. getResult returns that same instance, so it reflects
 * whatever the proceed calls have stored in it.
 */
package msh.app.lib.settings.xml;

import msh.app.lib.Rule;
import msh.app.lib.settings.IPostfixMilterSettings;
import msh.app.lib.settings.PostfixMilterSettings;
import msh.app.lib.settings.policyrules.PolicyRulesGroupXmlNode;
import msh.app.lib.settings.policyrules.PolicyRulesXmlNode;
import msh.app.lib.xml.AbstractParser;
import msh.app.lib.xml.nodes.RuleXmlNode;
import msh.app.lib.xml.nodes.ServerConfigXmlNode;

public class NodesParser extends AbstractParser {

    private final PostfixMilterSettings settings = new PostfixMilterSettings();

    public IPostfixMilterSettings getResult() {
        return settings;
    }

    public void proceed(RootNode node) {

    }

    public void proceed(ServerConfigXmlNode node) {

    }

    public void proceed(PolicyRulesXmlNode node) {

    }

    public void proceed(PolicyRulesGroupXmlNode node) {

    }

    public void proceed(RuleXmlNode node) {
        var rule = new Rule();

    }

}
