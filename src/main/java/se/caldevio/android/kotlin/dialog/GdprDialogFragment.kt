/*
 * Shows a frameless, transparently themed dialog with localized marketing text, an OK button and
 * an optional read-more button. createAndShow requests the show and at once records the view
 * through GdprUtil.viewedGdpr, so it counts as seen before the user reacts. onCreateView fills the
 * inflated layout with texts and fonts, then wires both buttons. GdprUtil.hasUrl decides whether
 * read-more is visible and, when it is not, the OK button gets a 25 dp bottom margin instead.
 */
package se.caldevio.android.kotlin.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import org.koin.android.ext.android.inject
import se.caldevio.android.R
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.res.drawable.DynamicDrawable
import se.caldevio.android.kotlin.util.DpUtil
import se.caldevio.android.kotlin.util.GdprUtil
import se.caldevio.android.utils.Language

class GdprDialogFragment : DialogFragment() {

    /**
     * Assigned in onCreateView from the inflated layout, so both stay null before the view exists.
     */
    private var okButton: Button? = null
    private var readMoreButton: Button? = null
    /**
     * Fonts and the button background come from Koin and are resolved lazily on first use.
     */
    private val appFont: AppFont by inject()
    private val dynamicDrawable: DynamicDrawable by inject()

    companion object {
        private val TAG: String = GdprDialogFragment::class.java.name

        fun createAndShow(fragmentManager: FragmentManager) {
            val frag = GdprDialogFragment()
            frag.setStyle(STYLE_NO_FRAME, R.style.TransparentDialogTheme)
            frag.show(fragmentManager, TAG)

            GdprUtil.viewedGdpr()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_gdpr, container)
        setupText(view)
        setupOkButton(view)
        setupMoreButton(view)
        return view
    }

    private fun setupText(view: View) {
        val title: TextView = view.findViewById(R.id.textTitle)
        title.text = Language.getString("marketing")
        title.typeface = appFont.semiBold
        val info: TextView = view.findViewById(R.id.textInfo)
        info.text = Language.getString("marketing_popup_description")
        info.typeface = appFont.regular
    }

    private fun setupOkButton(view: View) {
        okButton = view.findViewById(R.id.okButton)
        okButton?.background = dynamicDrawable.primaryButtonBg()

        okButton?.text = Language.getString("ok")
        okButton?.typeface = appFont.bold
        okButton?.setOnClickListener {
            dismiss()
        }

        if (!GdprUtil.hasUrl) {
            // Without the read-more button the OK button needs extra bottom spacing
            val oldLayoutParams = okButton?.layoutParams as? LinearLayout.LayoutParams
            // Only LinearLayout params are adjusted: the left, top and right margins are kept and
            // just the bottom becomes 25 dp converted to pixels. Without a context the method
            // returns here, before any margin change.
            if (oldLayoutParams != null) {
                oldLayoutParams.setMargins(
                    oldLayoutParams.leftMargin,
                    oldLayoutParams.topMargin,
                    oldLayoutParams.rightMargin,
                    DpUtil.pxFromDp(context ?: return, 25)
                )
            }
            // Reassigning layoutParams makes the button pick up the changed margin.
            okButton?.layoutParams = oldLayoutParams
        }
    }

    private fun setupMoreButton(view: View) {
        readMoreButton = view.findViewById(R.id.buttonReadMore)
        readMoreButton?.text = Language.getString("read_more")
        readMoreButton?.typeface = appFont.bold
        // GONE rather than INVISIBLE, so the button takes no space when there is no URL.
        readMoreButton?.visibility = if (GdprUtil.hasUrl) View.VISIBLE else View.GONE
        readMoreButton?.setOnClickListener {
            // Dismisses first, then hands over to GdprUtil.viewGdprInfo.
            dismiss()
            GdprUtil.viewGdprInfo()
        }
    }
}
