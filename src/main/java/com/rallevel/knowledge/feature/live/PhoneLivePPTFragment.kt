/*
 * Shows a live session's slides as a swipeable pager of zoomable images, with a current/total
 * indicator. initData reads the slide list from the fragment arguments under live_ppt_list.
 * initView turns that list into URLs, binds PhotoViewAdapter, and adds a page listener that keeps
 * the indicator in step. If ppts is still null when initView runs, the pager is empty and reads
 * 1/0.
 */
package com.rallevel.knowledge.feature.live

import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import com.lxj.xpopup.photoview.PhotoView
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseFragment
import com.rallevel.knowledge.data.entity.live.PPT
import com.rallevel.knowledge.data.glide.GlideApp
import kotlinx.android.synthetic.main.fragment_live_ppt.*

class PhoneLivePPTFragment : WUBaseFragment() {

    private var ppts: List<PPT>? = null

    override fun initData(savedInstanceState: Bundle?) {
        // as? gives null rather than throwing when the argument is missing or is not a List;
        // element types are not checked.
        ppts = arguments?.getSerializable("live_ppt_list") as? List<PPT>
    }

    override fun initView() {
        // A slide with a null url becomes an empty string, so image indexes stay aligned with
        // ppts.
        val images = ArrayList<String>()
        ppts?.let {
            it.forEach { ppt ->
                images.add(ppt.url ?: "")
            }
        }
        mTvIndicator.text = "1/" + images.size
        mPagerPPT.adapter = PhotoViewAdapter(images)
        mPagerPPT.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Pager positions start at zero, so selecting position 2 of 5 slides shows 3/5.
            override fun onPageSelected(position: Int) {
                mTvIndicator.text = "${position + 1}/${images.size}"
            }

        })
    }

    override fun initLazyView() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_ppt
    }

    companion object {
    }

    class PhotoViewAdapter(private val images: List<String>) : PagerAdapter() {

        override fun getCount(): Int {
            return images.size
        }

        /**
         * Each page gets a new PhotoView that Glide loads, showing jiazai_logo2 until the image
         * arrives. The view itself is returned as the page key, which isViewFromObject matches by
         * identity.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val photoView = PhotoView(container.context)
            GlideApp.with(photoView)
                    .load(images[position])
                    .placeholder(R.drawable.jiazai_logo2)
                    .into(photoView)
            container.addView(photoView)
            return photoView
        }

        /**
         * The key here is the PhotoView that instantiateItem returned, so removing it detaches
         * that page.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View?)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return `object` === view
        }
    }
}
