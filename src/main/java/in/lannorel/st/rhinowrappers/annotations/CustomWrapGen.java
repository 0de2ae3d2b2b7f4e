/*
 * Marker annotation with no elements, so it carries no configurable values.
 */
package in.lannorel.st.rhinowrappers.annotations;

public @interface CustomWrapGen {
}
