/*
 * Fills a plain-text template with variables and inserts it into a message's text body. The
 * template text is read once, at construction. Each prepare call substitutes variables anew with
 * the given parser and passes the result to the inserter in TEXT format.
 */
package msh.app.lib.action.template;

import msh.app.lib.iface.ITemplateInserter;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.templates.Template;
import msh.app.lib.variables.VariablesParser;

public class TextTemplateProcessor {

    private final String template;
    private final ITemplateInserter templateInserter;

    public TextTemplateProcessor(Template template, ITemplateInserter templateInserter) {
        this.template = template.text().content();
        this.templateInserter = templateInserter;
    }

    public String prepare(String messageBody, VariablesParser variablesParser) {
        String finalTemplate = variablesParser.proceed(template, ContentFormatType.TEXT);
        return templateInserter.addTemplate(ContentFormatType.TEXT, messageBody, finalTemplate);
    }
}
