/*
 * Binds one row per PPTList into a paged slide viewer: a non-empty URL list becomes a ViewPager of
 * ImageViews, and an empty one shows a no-slides text with a fixed 1-of-1 page label. The unlocked
 * flag given at construction decides whether prev/next arrows page through the slides or a lock
 * overlay takes the taps. Tapping a page opens a PPTImageViewerPopupView over the same URLs, which
 * loads pictures through PPTImageLoader and scrolls the row's pager to match as it pages.
 */
package com.rallevel.knowledge.feature.course

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.blankj.utilcode.util.ObjectUtils
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.XPopupImageLoader
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.course.PPTList
import com.rallevel.knowledge.data.glide.GlideApp
import com.rallevel.knowledge.widget.PPTImageViewerPopupView
import java.io.File

/**
 * ppt列表adapter
 */
class CourseCatalogPPTAdapter constructor(private val unlocked: Boolean = false) : BaseQuickAdapter<PPTList,BaseViewHolder>(R.layout.item_course_catalog_ppt) {



    override fun convert(helper: BaseViewHolder, item: PPTList) {
        // setGone(id, true) makes the view visible, so exactly one of the pager and the no-slides
        // text is shown.
        helper.setGone(R.id.mVp,ObjectUtils.isNotEmpty(item.pptUrls))
        helper.setGone(R.id.mTvNoPPT,ObjectUtils.isEmpty(item.pptUrls))
        if (ObjectUtils.isNotEmpty(item.pptUrls)) {
            val mBannerPPT = helper.getView<ViewPager>(R.id.mVp)
            val ppts = ArrayList<String>()
            // A null url becomes an empty string instead of being skipped, so the page count
            // always equals the pptUrls size.
            item.pptUrls?.forEach {
                ppts.add(it.url ?: "")
            }
            // A fresh adapter is built on every bind because the row view, and this ViewPager with
            // it, is recycled across items.
            val pagerAdapter = ViewPagerAdapter(ppts,mBannerPPT)
            // Retaining every page off-screen means no page view is destroyed while swiping, so
            // the popup callback can still find page views through getChildAt.
            mBannerPPT.offscreenPageLimit = ppts.size
            mBannerPPT.adapter = pagerAdapter
            helper.setText(R.id.mTvPageNo,mContext.getString(R.string.format_ppt_no,1,ppts.size))
            helper.setGone(R.id.mFlLock,unlocked != true)
            if (unlocked) {
                helper.getView<ImageView>(R.id.mIvNext).setOnClickListener(NextPageClickListener(mBannerPPT,ppts))
                helper.getView<ImageView>(R.id.mIvPre).setOnClickListener(PrevPageClickListener(mBannerPPT))
            } else {
                // Giving the overlay a click listener makes it consume taps, so locked slides
                // beneath cannot be opened in the viewer.
                helper.getView<FrameLayout>(R.id.mFlLock).setOnClickListener(NoOpClickListener)
            }
            // Removes the listener added on an earlier bind of this recycled pager, which would
            // otherwise keep writing another item's page count.
            mBannerPPT.clearOnPageChangeListeners()
            mBannerPPT.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int,
                                            positionOffset: Float,
                                            positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // Positions are zero-based, so selecting position 2 of 5 shows 3 of 5.
                    helper.setText(R.id.mTvPageNo,mContext.getString(R.string.format_ppt_no,position + 1,ppts.size))
                }

            })
        } else {
            helper.setText(R.id.mTvPageNo,mContext.getString(R.string.format_ppt_no,1,1))
        }
    }

    /**
     * Creates one ImageView per URL on demand and uses that view itself as the page key; the pager
     * is kept so the viewer can sync it.
     */
    inner class ViewPagerAdapter constructor(private val imageList: List<String>,private val mViewPager: ViewPager) :
            PagerAdapter() {

        override fun getCount(): Int {
            return imageList.size
        }

        @SuppressLint("CheckResult")
        override fun instantiateItem(container: ViewGroup,
                                     position: Int): Any {
            val imageView = ImageView(container.context)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            container.addView(imageView)
            // Int.MIN_VALUE is Glide's SIZE_ORIGINAL, so slides load at full resolution instead of
            // being scaled to the view.
            GlideApp.with(imageView).load(imageList[position])
                .apply(RequestOptions().placeholder(R.drawable.jiazai_logo2).override(Int.MIN_VALUE)).into(imageView)
            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The viewer opens at this page over the whole list; when it pages, the row's
                    // pager jumps there without animation and that page's ImageView is handed back
                    // through updateSrcView.
                    val popupView = PPTImageViewerPopupView(imageView.context)
                    popupView.setSrcView(imageView, position)
                    popupView.setImageUrls(imageList)
                    popupView.setSrcViewUpdateListener(object : PPTImageViewerPopupView.OnSrcViewUpdateListener {
                        override fun onSrcViewUpdate(popupView: PPTImageViewerPopupView, index: Int) {
                            mViewPager.setCurrentItem(index, false)
                            val childAt = mViewPager.getChildAt(index)
                            popupView.updateSrcView(childAt as ImageView)
                        }
                    })
                    popupView.setImageLoader(PPTImageLoader())
                    XPopup.Builder(imageView.context)
                        .asCustom(popupView)
                        .show()
                }
            })
            return imageView
        }

        override fun destroyItem(container: ViewGroup,
                                 position: Int,
                                 `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun isViewFromObject(view: View,
                                      `object`: Any): Boolean {
            return view === `object`
        }
    }

    class PPTImageLoader : XPopupImageLoader {

        @SuppressLint("CheckResult")
        override fun loadImage(position: Int,
                                 url: Any,
                                 imageView: ImageView) {
            GlideApp.with(imageView).load(url)
                .apply(RequestOptions().placeholder(R.drawable.jiazai_logo2).override(Int.MIN_VALUE)).into(imageView)
        }

        override fun getImageFile(context: Context,
                                      uri: Any): File? {
            try {
                // submit().get() blocks the calling thread until Glide finishes the download; any
                // failure is printed and null is returned.
                return GlideApp.with(context).asFile().load(uri).submit().get()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }
    }
}
