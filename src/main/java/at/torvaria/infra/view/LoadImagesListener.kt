/*
 * Callback pair that marks when image loading starts and finishes.
 */
package at.torvaria.infra.view

interface LoadImagesListener {
    fun startLoadingImages();
    fun finishLoadingImages();
}
