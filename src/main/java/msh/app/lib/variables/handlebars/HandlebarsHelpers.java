package msh.app.lib.variables.handlebars;

import com.github.jknack.handlebars.Handlebars;
import com.github.jknack.handlebars.Helper;
import com.github.jknack.handlebars.TagType;
import com.github.jknack.handlebars.helper.StringHelpers;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.function.IntPredicate;
import java.util.stream.Stream;

import lombok.experimental.UtilityClass;

@UtilityClass
public class HandlebarsHelpers {

    /**
     * Registers the string helpers and the additional helper set: logic, comparison and a placeholder
     * for list iteration.
     */
    public Handlebars register(Handlebars handlebars) {
        // Comparison helpers are registered after the string helpers, so these names override any
        // of the same name.
        StringHelpers.register(handlebars);

        // Truthiness follows Handlebars emptiness, so null, false, an empty string and an empty
        // collection are false.
        handlebars.registerHelper("and", (context, options) -> truthy(context)
                && Stream.of(options.params).allMatch(HandlebarsHelpers::truthy));

        handlebars.registerHelper("or", (context, options) -> truthy(context)
                || Stream.of(options.params).anyMatch(HandlebarsHelpers::truthy));

        handlebars.registerHelper("not", (context, options) -> !truthy(context));

        // placeholder yielding nothing; VariablesParser registers its model aware list helper over it
        handlebars.registerHelper("list", (context, options) -> null);

        handlebars.registerHelper("eq", comparison(result -> result == 0));
        handlebars.registerHelper("neq", comparison(result -> result != 0));
        handlebars.registerHelper("lt", comparison(result -> result < 0));
        handlebars.registerHelper("lte", comparison(result -> result <= 0));
        handlebars.registerHelper("gt", comparison(result -> result > 0));
        handlebars.registerHelper("gte", comparison(result -> result >= 0));

        return handlebars;
    }

    private boolean truthy(Object value) {
        return !Handlebars.Utils.isEmpty(value);
    }

    /**
     * The left operand is the helper context, the right one its first parameter. As a block the
     * matching branch is rendered, inline the result is the boolean itself.
     */
    private Helper<Object> comparison(IntPredicate matches) {
        return (context, options) -> {
            boolean result = matches.test(compare(context, options.param(0, null)));

            // In block form the matching branch renders; inline the boolean itself is the result.
            return options.tagType == TagType.SECTION
                    ? (result ? options.fn() : options.inverse())
                    : result;
        };
    }

    /**
     * Compares by number when both operands read as numbers, otherwise by their string form.
     */
    private int compare(Object left, Object right) {
        BigDecimal leftNumber = numeric(left);
        BigDecimal rightNumber = numeric(right);

        if (Objects.nonNull(leftNumber) && Objects.nonNull(rightNumber)) {
            return leftNumber.compareTo(rightNumber);
        }

        // Falls back when either side is not numeric; "10" against "9a" compares as text, so "10"
        // is less.
        return String.valueOf(left).compareTo(String.valueOf(right));
    }

    private BigDecimal numeric(Object value) {
        try {
            // Trimming allows padded numbers, so " 5 " equals "5.0" numerically.
            return new BigDecimal(String.valueOf(value).trim());
        } catch (NumberFormatException exception) {
            return null;
        }
    }

}
