/*
 * Passes the live data through the fragment arguments. newInstance stores it under "live_details",
 * onCreate reads it back, and onCreateView hands it to a LiveFinishedView that becomes the
 * dialog's whole content. The finish listener is held only in a field.
 */
package com.rallevel.knowledge.widget.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rallevel.knowledge.data.entity.live.LivePlayResponse
import com.rallevel.knowledge.widget.LiveFinishedView

/**
 * 直播结束后的数据详情（观看人数、点赞数、提问数），内容由 LiveFinishedView 显示；点击完成先回调再关闭
 */
class FinishDetailDialogFragment : DialogFragment() {

    private var liveDetails: LivePlayResponse? = null
    private var finishClickListener: View.OnClickListener? = null

    companion object {
        @JvmStatic
        fun newInstance(liveDetails: LivePlayResponse?): FinishDetailDialogFragment {
            val dialog = FinishDetailDialogFragment()
            val bundle = Bundle()
            // Arguments are kept when the fragment is recreated, so the data is still there
            // afterwards.
            bundle.putSerializable("live_details", liveDetails)
            dialog.arguments = bundle
            return dialog
        }
    }

    fun setOnFinishClickListener(listener: View.OnClickListener?): FinishDetailDialogFragment {
        this.finishClickListener = listener
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        // Back presses and taps outside do not close the dialog; only the finish button dismisses
        // it.
        isCancelable = false
        // as? yields null when the key is missing or holds another type, and setData then receives
        // null.
        liveDetails = arguments?.getSerializable("live_details") as? LivePlayResponse
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val finishedView = LiveFinishedView(context)
        finishedView.setBackClickListener(View.OnClickListener {
            finishClickListener?.onClick(it)
            dismiss()
        })
        finishedView.setData(liveDetails)
        return finishedView
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, once the dialog's window exists. The width is 4/5 of the screen, for
        // example 864 px on a 1080 px wide display, and the height wraps the content.
        dialog?.window?.setLayout(resources.displayMetrics.widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
