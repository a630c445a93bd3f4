package com.rallevel.library.widget.statelayout

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.rallevel.library.widget.statelayout.config.StateLayoutConfiguration

/**
 * 多状态布局：0 内容，1 空数据，2 加载中，3 服务异常，4 网络异常
 *
 * The children from XML are the content. Each other state's view is inflated from the global
 * configuration the first time that state is set, and only one state is visible at a time.
 */
class MultiStateLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val stateViews = SparseArray<View>()
    private val contentVisibility = HashMap<View, Int>()
    private var listener: OnStateViewCreatedListener? = null
    private var state = STATE_CONTENT

    fun setOnStateViewCreatedListener(listener: OnStateViewCreatedListener?) {
        this.listener = listener
    }

    fun setState(state: Int) {
        if (state == this.state) {
            return
        }
        if (state == STATE_CONTENT) {
            hideStateViews()
            // 恢复内容视图离开时的可见性
            for ((child, visibility) in contentVisibility) {
                child.visibility = visibility
            }
            contentVisibility.clear()
            this.state = state
            return
        }
        // A state with no configured layout is ignored, so the current state stays on screen.
        val stateView = getStateView(state) ?: return
        if (this.state == STATE_CONTENT) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (!isStateView(child)) {
                    contentVisibility[child] = child.visibility
                    child.visibility = View.GONE
                }
            }
        }
        hideStateViews()
        stateView.visibility = View.VISIBLE
        this.state = state
    }

    private fun getStateView(state: Int): View? {
        var view = stateViews.get(state)
        if (view == null) {
            val layoutId = configuration.getLayoutId(state)
            if (layoutId == 0) {
                return null
            }
            view = LayoutInflater.from(context).inflate(layoutId, this, false)
            view.visibility = View.GONE
            addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            stateViews.put(state, view)
            listener?.onStateViewCreated(view, state)
        }
        return view
    }

    private fun hideStateViews() {
        for (i in 0 until stateViews.size()) {
            stateViews.valueAt(i).visibility = View.GONE
        }
    }

    private fun isStateView(child: View): Boolean {
        return stateViews.indexOfValue(child) >= 0
    }

    companion object {
        private const val STATE_CONTENT = 0

        private var configuration = StateLayoutConfiguration()

        /**
         * Applies to every MultiStateLayout; set it once, at application start.
         */
        @JvmStatic
        fun setConfiguration(configuration: StateLayoutConfiguration) {
            this.configuration = configuration
        }
    }
}
