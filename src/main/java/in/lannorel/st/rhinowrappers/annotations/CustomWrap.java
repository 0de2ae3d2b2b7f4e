/*
 * Marker annotation with one boolean option, inherit, which defaults to false.
 */
package in.lannorel.st.rhinowrappers.annotations;

public @interface CustomWrap {
    boolean inherit() default false;
}
