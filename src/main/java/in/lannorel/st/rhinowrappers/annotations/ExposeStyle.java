/*
 * Two style constants; ExposeToJs uses PLAIN when no style is given.
 */
package in.lannorel.st.rhinowrappers.annotations;

public enum ExposeStyle {
    RUN_ON_UI_THREAD,
    PLAIN
}
