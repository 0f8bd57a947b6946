/*
 * Shows a service object's media as a vertical list of image paths and opens a full-screen viewer
 * for a tapped image. setData turns each Medium into a list item whose path is its base URL
 * followed by its file name, then hands the list to the adapter created in onCreate. A tap parses
 * that path into a Uri and opens the viewer on that one image. The viewer's loader fetches the
 * decoded image through Fresco on a new background thread and posts a copy of the bitmap back to
 * the view. The fragment is the adapter's click listener, so taps come back into onClick.
 */
package at.torvaria.infra.viewcontroller.serviceobject.image

import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import at.torvaria.baselibrary.customviewcontroller.BaseLKodeinSupportFragment
import at.torvaria.infra.dao.model.medium.Medium
import at.torvaria.infra.databinding.FragmentServiceobjectImageBinding
import at.torvaria.infra.extension.parseToUriOrNull
import at.torvaria.infra.view.serviceobject.ImageListingPagingAdapter
import at.torvaria.infra.viewcontroller.serviceobject.ServiceObjectActivity

import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSources
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.image.CloseableBitmap
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequest
import com.stfalcon.imageviewer.StfalconImageViewer

class ServiceObjectImageFragment : BaseLKodeinSupportFragment(), ImageListingPagingAdapter.OnItemClickListener {
    companion object {
        @JvmStatic
        fun newInstance(): ServiceObjectImageFragment {
            return ServiceObjectImageFragment()
        }
    }

    private var _binding: FragmentServiceobjectImageBinding? = null
    /**
     * Throws if read before onCreateView has set _binding.
     */
    private val binding get() = _binding!!

    private var adapter: ImageListingPagingAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is created here with an empty list, so data handed in later only needs
        // updateData. onViewCreated attaches this same instance to the RecyclerView.
        adapter = ImageListingPagingAdapter(requireContext(), arrayListOf(), this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getViewAsync {
            this.binding.recyclerViewImagelisting.apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                adapter = this@ServiceObjectImageFragment.adapter
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentServiceobjectImageBinding.inflate(inflater, container, false)
        return binding.root
    }

    fun setData(mediums: List<Medium>) {
        setModelToView(mediums)
    }

    private fun setModelToView(mediums: List<Medium>) {
        getViewAsync {
            // The mapped items go into a fresh ArrayList. The path is plain concatenation: for
            // example, baseUrl "base/" and file "a.jpg" give "base/a.jpg", with no separator
            // added.
            adapter?.updateData(ArrayList(mediums.map {
                ImageListingPagingAdapter.ContentItem(
                    it.baseUrl + it.file
                )
            }))
        }
    }

    override fun onClick(adapter: ImageListingPagingAdapter, resItem: ImageListingPagingAdapter.ContentItem, view: View, position: Int) {
        val imagePipeline = Fresco.getImagePipeline()
        // A path that can't be parsed ends the click without opening the viewer.
        val uri = resItem.fullPath.parseToUriOrNull() ?: return
        // The viewer gets a one-element list. Its loader starts its own thread, so the blocking
        // wait below stays off the main thread.
        StfalconImageViewer.Builder<Uri>(requireContext(), listOf(uri)) { view, image ->
            Thread {
                // Blocks the worker thread until the decoded image is available from the pipeline
                val dataSource = imagePipeline.fetchDecodedImage(ImageRequest.fromUri(image), this@ServiceObjectImageFragment)
                var result: CloseableReference<CloseableImage>? = null
                try {
                    // Blocks the worker thread until the pipeline finishes; a failed fetch lands in
                    // the catch below.
                    result = DataSources.waitForFinalResult(dataSource)
                    // Only bitmap results are shown. Any other image kind, or a null result,
                    // leaves the view without a drawable.
                    if (result?.get() is CloseableBitmap) {
                        val bitmap = (result.get() as CloseableBitmap).underlyingBitmap
                        val drawable = BitmapDrawable(
                            view.resources,
                            bitmap.copy(bitmap.config, false)
                        )
                        // View changes must happen on the main thread, so setting the drawable is
                        // posted to the view.
                        view.post { view.setImageDrawable(drawable) }
                    }
                } catch (e: Throwable) {
                    ServiceObjectActivity.logger.error("Error load Image", e)
                } finally {
                    // Both are closed on every path. closeSafely also accepts the null left when
                    // the wait throws.
                    CloseableReference.closeSafely(result)
                    dataSource.close()
                }
            }.start()
        }.show()
    }
}
