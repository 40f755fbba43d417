/*
 * Supplies ViewPager pages for onboarding, one per entry of onboardingData. instantiateItem builds
 * an OnboardingPageView with the entry's title and description, applies the sizes from
 * OnboardingLayoutParameters, adds the page to the container and then loads its image. The page
 * view itself is the key object the pager keeps, which is why isViewFromObject compares by
 * equality and destroyItem removes that same view.
 */
package se.caldevio.android.kotlin.launch

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import se.caldevio.android.R
import se.caldevio.android.kotlin.launch.model.OnboardingPageInfo
import se.caldevio.android.kotlin.util.ImageUtil

class OnboardingPagerAdapter(
        val context: Context,
        val onboardingData: Array<OnboardingPageInfo>,
        val onboardingLayoutParams: OnboardingLayoutParameters
) : PagerAdapter() {
    /**
     * Both values are pixel sizes applied to every page: the image height and the top margin of
     * the text container.
     */
    data class OnboardingLayoutParameters(val maxImageViewHeight: Int, val topOffset: Int)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val onboardingDataItem = onboardingData[position]

        val onboardingPageView = OnboardingPageView(context)
        onboardingPageView.setup(onboardingDataItem.title, onboardingDataItem.description)

        /**
         * The image spans the page width at a fixed maxImageViewHeight, so every page reserves the
         * same image area whatever size the loaded image has.
         */
        onboardingPageView.findViewById<ImageView>(R.id.imageView).layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, onboardingLayoutParams.maxImageViewHeight)

        val textContainerParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        /**
         * The text container gets RelativeLayout params that wrap its height; with a topOffset of
         * 0 it sits at the top of its parent.
         */
        textContainerParams.topMargin = onboardingLayoutParams.topOffset
        onboardingPageView.findViewById<LinearLayout>(R.id.linearLayoutMain).layoutParams = textContainerParams

        container.addView(onboardingPageView)

        /**
         * The image is set only after the page is in the container, from imageName and imageUrl,
         * with R.drawable.none as the fallback.
         */
        ImageUtil.setImageWithFallback(context, onboardingPageView.findViewById(R.id.imageView), onboardingDataItem.imageName, onboardingDataItem.imageUrl, R.drawable.none)

        return onboardingPageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // obj is the view returned by instantiateItem, so the cast holds for every page this
        // adapter creates.
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return onboardingData.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Pages have no titles.
        return null
    }
}
