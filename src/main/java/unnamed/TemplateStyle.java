package unnamed;

/**
 * Look of a native ad template. The callers build it with no options, so TemplateView keeps its
 * own look.
 */
public class TemplateStyle {
    public static class Builder {
        public TemplateStyle build() {
            return new TemplateStyle();
        }
    }
}
