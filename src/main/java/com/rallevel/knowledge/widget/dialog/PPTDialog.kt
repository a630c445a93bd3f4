/*
 * Shows a list of image URLs full screen in a ViewPager, one image per page, with a
 * "current/total" indicator and a close button. newInstance packs the list into the arguments,
 * onCreate reads it back, and onCreateView builds the pager from it. The page index is kept in the
 * "ppt_position" preference. It is read and clamped when the view is built and written on every
 * page change, so it carries over between separate instances of the dialog.
 */
package com.rallevel.knowledge.widget.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SPStaticUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.glide.GlideApp

/**
 * 直播课件(PPT)全屏查看，左右滑动翻页；关闭后再打开回到上次看到的页("ppt_position")
 */
class PPTDialog : DialogFragment() {

    private var urls: ArrayList<String> = arrayListOf()

    companion object {
        @JvmStatic
        fun newInstance(urls: List<String>?): PPTDialog {
            val dialog = PPTDialog()
            val bundle = Bundle()
            // A null list is stored as an empty one. The copy into an ArrayList is needed because
            // putStringArrayList accepts only an ArrayList.
            bundle.putStringArrayList("ppt_urls", ArrayList(urls ?: emptyList()))
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fullscreen black theme with no title, so the images get the whole screen.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        urls = arguments?.getStringArrayList("ppt_urls") ?: arrayListOf()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_ppt, container, false)
        val pager = view.findViewById<ViewPager>(R.id.mPagerPPT)
        val indicator = view.findViewById<TextView>(R.id.mTvIndicator)
        view.findViewById<View>(R.id.mIvClose)?.setOnClickListener { dismiss() }
        pager?.adapter = PPTPagerAdapter(urls)
        // The stored index may come from a longer list, so it is clamped to this one. With 5 urls
        // a stored 7 becomes 4; with no urls the range is 0..0 and the result is 0.
        val position = SPStaticUtils.getInt("ppt_position", 0).coerceIn(0, Math.max(urls.size - 1, 0))
        pager?.currentItem = position
        // The page listener below fires only on a change, so the first indicator text is set here.
        // An empty list shows 0/0 rather than 1/0.
        indicator?.text = if (urls.isEmpty()) "0/0" else "${position + 1}/${urls.size}"
        pager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                indicator?.text = "${position + 1}/${urls.size}"
                SPStaticUtils.put("ppt_position", position)
            }
        })
        return view
    }

    class PPTPagerAdapter(private val images: List<String>) : PagerAdapter() {

        override fun getCount(): Int = images.size

        /**
         * Each page gets a new ImageView that Glide fills, showing the placeholder until the image
         * arrives. The view itself is returned as the page key, which isViewFromObject compares by
         * identity and destroyItem removes.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(container.context)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            GlideApp.with(imageView)
                    .load(images[position])
                    .placeholder(R.drawable.jiazai_logo2)
                    .into(imageView)
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View?)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean = `object` === view
    }
}
