/*
 * Supplies a GalleryParent through a single method.
 */
package co.taltevio.weltalia.interfaces;

public interface GalleryParentProvider {
    GalleryParent provideGalleryParent();
}
