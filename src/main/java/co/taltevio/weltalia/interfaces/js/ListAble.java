package co.taltevio.weltalia.interfaces.js;

/**
 * A tagging interface that tags models that can be placed into ListView or RecyclerView
 *
 */
public interface ListAble {
}
