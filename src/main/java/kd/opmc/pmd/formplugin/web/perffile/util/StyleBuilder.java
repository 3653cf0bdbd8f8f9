package kd.opmc.pmd.formplugin.web.perffile.util;

import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;

/**
 * Builds the style of a control's metadata.
 */
public class StyleBuilder {

    private final Style style = new Style();

    public static StyleBuilder createStyleBuilder() {
        return new StyleBuilder();
    }

    /** Sets the margin, each side as a CSS length such as "5px". */
    public StyleBuilder withMargin(String top, String right, String bottom, String left) {
        Margin margin = new Margin();
        margin.setTop(top);
        margin.setRight(right);
        margin.setBottom(bottom);
        margin.setLeft(left);
        style.setMargin(margin);
        return this;
    }

    public Style build() {
        return style;
    }
}
