/*
 * newInstance stores an RSPhoto and an index in the arguments, and onCreate reads them back and
 * builds a Volley ImageLoader on the shared request queue with an RSBitmapCache. onCreateView
 * measures the full display width and asks GarteFenAPI for a store image URL at that width, which
 * RSTouchImageView then loads. completeImageLoad hides the spinner, and errors are shown as a
 * toast. onCreateView dereferences photo with !!, so the fragment must be created through
 * newInstance.
 */
package com.gartefen.fragments

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import com.android.volley.toolbox.ImageLoader
import com.gartefen.R
import com.gartefen.api.RSBitmapCache
import com.gartefen.api.GarteFenAPI
import com.gartefen.api.model.RSPhoto
import com.gartefen.api.response.RSResponseImageI
import com.gartefen.util.RSTouchImageView
import com.gartefen.view.RSApplication

/**
 * Fragment that shows a single photo full screen
 */
class RSScreenPageFragment : Fragment(), RSResponseImageI {

    companion object {
        const val PHOTO = "photo"
        const val INDEX = "index"

        fun newInstance(photo: RSPhoto, index: Int): RSScreenPageFragment {
            val f = RSScreenPageFragment()

            val args = Bundle()
            args.putParcelable(PHOTO, photo)
            args.putInt(INDEX, index)

            f.arguments = args
            // Keeps this fragment instance alive across activity recreation, so fields such as
            // imageLoader survive configuration changes.
            f.retainInstance = true

            return f
        }
    }

    private var photo: RSPhoto? = null
    private var index: Int = 0
    private var initialLoad: ProgressBar? = null
    private var imageLoader: ImageLoader? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        photo = arguments?.getParcelable(PHOTO)
        // getInt returns 0 for a missing key, so -1 appears only when arguments is null.
        index = arguments?.getInt(INDEX) ?: -1

        // Images load through the app-wide request queue.
        imageLoader = ImageLoader(GarteFenAPI.getInstance().requestQueue, RSBitmapCache())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val viewGroup = inflater.inflate(R.layout.rs_fullscreen_image, container, false) as ViewGroup

        initialLoad = viewGroup.findViewById(R.id.inital_load_image);

        // The spinner is tinted white, and any tinting failure is ignored.
        try {
            initialLoad!!.indeterminateDrawable.setColorFilter(Color.WHITE,
                    android.graphics.PorterDuff.Mode.SRC_ATOP)
        } catch (ex: Exception) {
        }

        val view = viewGroup.findViewById(R.id.imgDisplay) as RSTouchImageView

        val wm = activity!!.windowManager

        // Get the full display width, including the navigation bar
        val display = wm.defaultDisplay
        // getRealSize includes the system bars. Where the method doesn't exist, NoSuchMethodError
        // falls back to getSize, which excludes them.
        val size = Point()
        try {
            display.getRealSize(size)
        } catch (e: NoSuchMethodError) {
            display.getSize(size)
        }

        val width = size.x

        // Load the image into the view
        view.setImageUrl(GarteFenAPI.getInstance()
                .generateStoreImage(photo!!.photoTypeId,
                        photo!!.photoType.toString(), width.toString()), imageLoader)

        return viewGroup
    }

    /**
     * The tag and bitmap are ignored, and any completed load hides the spinner.
     */
    override fun completeImageLoad(bitmapImage: Bitmap, tag: String) {
        initialLoad!!.visibility = View.GONE
    }

    override fun onAPIErrorCallback(error: String) {
        Toast.makeText(RSApplication.getInstance(), error,
                Toast.LENGTH_SHORT).show()
    }
}
