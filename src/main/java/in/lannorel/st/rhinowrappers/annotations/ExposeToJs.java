/*
 * Annotation with a single element, style, which falls back to ExposeStyle.PLAIN.
 */
package in.lannorel.st.rhinowrappers.annotations;

public @interface ExposeToJs {
    ExposeStyle style() default ExposeStyle.PLAIN;
}
