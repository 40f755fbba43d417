/*
 * Reads its Splash data from the arguments as Gson JSON and builds a centered column of image,
 * title and subtitle in code. A main-looper handler runs the timer: onResume posts finish after
 * autoDismissTime and onPause removes it. When the activity implements Listener, finish hands
 * control to it; otherwise the fragment dismisses itself.
 */
package se.caldevio.android.kotlin.flex.nodes.splash

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.flex.models.FlexFragmentData
import se.caldevio.android.kotlin.util.image.ImageUtil

/**
 * A full-screen splash over the flex graph: an image, a title and a subtitle, shown for the
 * splash's time (counted while the app is in front), after which the host is told it is done.
 */
class FlexSplashDialogFragment : DialogFragment() {

    interface Listener {
        fun didFinish(dialog: Dialog?, data: FlexFragmentData.Splash)
    }

    private val data: FlexFragmentData.Splash by lazy {
        GsonInstance.default.fromJson(requireArguments().getString(ARG_DATA), FlexFragmentData.Splash::class.java)
    }

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A frameless, fullscreen light theme, so the splash covers the whole screen.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen)
        // Back presses and outside touches cannot close it; only the timer ends it.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val appFont = AppFont(context)
        val imageView = ImageView(context)
        // When the image fails to load, the view is removed from the layout and only the texts
        // remain.
        ImageUtil.getImageDrawable(context, data.image, success = {
            imageView.setImageDrawable(it)
        }, error = {
            imageView.visibility = View.GONE
        })
        val title = TextView(context).apply {
            text = data.title
            typeface = appFont.bold
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
            setTextColor(ColorReference.textHeadline)
            gravity = Gravity.CENTER
        }
        val subtitle = TextView(context).apply {
            text = data.subtitle
            typeface = appFont.regular
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setTextColor(ColorReference.textSoft)
            gravity = Gravity.CENTER
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(ColorReference.surfaceBgMain)
            addView(imageView)
            addView(title)
            addView(subtitle)
        }
    }

    override fun onResume() {
        super.onResume()
        // For example, with autoDismissTime 2000 and the app sent to the back after 1500 ms, the
        // pending finish is removed on pause and a full 2000 ms starts again on resume.
        handler.postDelayed(::finish, data.autoDismissTime)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * When the activity is a Listener, didFinish returns Unit and the elvis branch never runs, so
     * the fragment does not dismiss itself; dismissAllowingStateLoss runs only when there is no
     * Listener.
     */
    private fun finish() {
        (activity as? Listener)?.didFinish(dialog, data) ?: dismissAllowingStateLoss()
    }

    companion object {
        private const val TAG = "flex_splash"
        private const val ARG_DATA = "splash"

        /**
         * Shown under the fixed tag "flex_splash". The data goes into the arguments as JSON so
         * that a recreated fragment can read it back.
         */
        fun show(fragmentManager: FragmentManager, data: FlexFragmentData.Splash) {
            FlexSplashDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_DATA, GsonInstance.default.toJson(data, FlexFragmentData.Splash::class.java))
                }
            }.show(fragmentManager, TAG)
        }
    }
}
