/*
 * Collects name, company, phone and position to reserve live session liveId, prefilling them from
 * reservation when one is given. createView inflates the layout and caches the fields. initViews
 * keeps the submit button enabled only while all four fields hold text, and sends throttled clicks
 * through a mobile-number check into submitReservation. That method calls LiveApi.reserveLive with
 * the current field texts and shows loading for the request's duration. On success it shows a
 * toast, attaches ReserveDismissListener and dismisses.
 */
package com.rallevel.knowledge.widget.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.live.LiveReservation
import com.rallevel.knowledge.data.api.LiveApi
import com.rallevel.library.widget.dialog.animation.enter.EnterAnimation
import com.rallevel.library.widget.dialog.animation.exit.ExitAnimation
import com.rallevel.library.widget.dialog.base.BottomDialog
import java.util.concurrent.TimeUnit

class ReserveDialog(
        context: Context?,
        private var liveId: Long,
        private var reservation: LiveReservation?
) : BottomDialog<LearnTaskDialog>(context) {

    private var closeButton: ImageView? = null
    private var nameEdit: EditText? = null
    private var companyEdit: EditText? = null
    private var phoneEdit: EditText? = null
    private var positionEdit: EditText? = null
    private var submitButton: TextView? = null

    override fun createView(): View {
        showAnim(EnterAnimation())
        dismissAnim(ExitAnimation())
        val view = View.inflate(context, R.layout.dialog_reserve, null)
        closeButton = view.findViewById(R.id.mIvClose)
        nameEdit = view.findViewById(R.id.mEtName)
        companyEdit = view.findViewById(R.id.mEtCompany)
        phoneEdit = view.findViewById(R.id.mEtPhone)
        positionEdit = view.findViewById(R.id.mEtPosition)
        submitButton = view.findViewById(R.id.mTvSubmit)
        return view
    }

    @SuppressLint("CheckResult")
    override fun initViews() {
        // Caps phone input at 11 characters, so longer typed or pasted text is cut off.
        phoneEdit?.filters = arrayOf(InputFilter.LengthFilter(11))

        closeButton?.setOnClickListener { dismiss() }
        // Prefilling runs before the text-change subscriptions below, so their first combined
        // emission already sees these values. The label set here is also what submitReservation
        // compares to pick its success message.
        reservation?.let {
            nameEdit?.setText(it.name)
            companyEdit?.setText(it.companyName)
            phoneEdit?.setText(it.mobile)
            positionEdit?.setText(it.position)
            submitButton?.text = "修改"
        }

        // The submit button is enabled only while every field holds text
        io.reactivex.Observable.combineLatest(
                com.jakewharton.rxbinding2.widget.RxTextView.textChanges(nameEdit!!),
                com.jakewharton.rxbinding2.widget.RxTextView.textChanges(companyEdit!!),
                com.jakewharton.rxbinding2.widget.RxTextView.textChanges(phoneEdit!!),
                com.jakewharton.rxbinding2.widget.RxTextView.textChanges(positionEdit!!),
                ReserveFieldsValidator)
                .subscribe(io.reactivex.functions.Consumer<Boolean> { submitButton?.isEnabled = it })

        // throttleFirst lets through the first click in each one-second window and drops the rest,
        // so taps at 0 ms and 400 ms submit once. The !! here and above requires createView to
        // have set the views first.
        com.jakewharton.rxbinding2.view.RxView.clicks(submitButton!!).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(io.reactivex.functions.Consumer<Any> {
                    // A failed check only shows a toast, and no request is sent.
                    if (com.blankj.utilcode.util.RegexUtils.isMobileExact(phoneEdit?.text.toString())) {
                        submitReservation()
                    } else {
                        ToastUtils.showShort("请输入正确的手机号码")
                    }
                })
    }

    @SuppressLint("CheckResult")
    private fun submitReservation() {
        // Sends the field texts as they are when clicked. The callbacks cast mContext, so the
        // context must be a WUBaseActivity, and doFinally hides loading on success, error or
        // disposal.
        LiveApi.reserveLive(liveId,
                phoneEdit?.text.toString(), nameEdit?.text.toString(), companyEdit?.text.toString(), positionEdit?.text.toString())
                .doOnSubscribe(io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable> { (mContext as WUBaseActivity).showDefaultLoading() })
                .doFinally(io.reactivex.functions.Action { (mContext as WUBaseActivity).hideLoading() })
                .subscribe(io.reactivex.functions.Consumer<BaseResponse<Any>> {
                    // Picks the edit or new-reservation message by comparing the button label with
                    // the one set during prefilling, so changing that label changes which message
                    // appears.
                    ToastUtils.showShort(if (StringUtils.equals(submitButton?.text.toString(), "修改")) "修改成功" else "报名成功")
                    // Attached just before dismiss, so only a successful request posts the event.
                    setOnDismissListener(ReserveDismissListener)
                    dismiss()
                }, ReserveErrorConsumer, ReserveEmptyAction, io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable> {
                    (mContext as WUBaseActivity).addSubscription(it)
                })
    }

}
