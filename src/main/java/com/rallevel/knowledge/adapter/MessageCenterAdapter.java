/*
 * Binds notification messages into rows. Type 1 shows only a title. Any other type also shows a
 * reply line and a video name, both read from the JSON in the message's data. Each row shows its
 * created time and an unread dot. Tapping a row posts EventBus event 861 carrying the message. If
 * the message has no read time, the tap also asks the server to mark it read, and a response with
 * code 1 hides the dot and stamps the read time locally.
 */
package com.rallevel.knowledge.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.data.api.MineApi;
import com.rallevel.knowledge.data.entity.BaseResponse;
import com.rallevel.knowledge.feature.mine.messagecenter.bean.MessageNoticeBean;
import com.rallevel.library.event.MessageEvent;
import com.rallevel.library.http.json.JsonParser;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class MessageCenterAdapter extends BaseQuickAdapter<MessageNoticeBean, BaseViewHolder> {

  private Context context;

  @Override
  protected void convert(BaseViewHolder helper, MessageNoticeBean item) {
    bindMessage(helper, item);
  }

  /**
   * The layout passed in must contain every view id that bindMessage looks up, because it fetches
   * each one without a null check.
   */
  public MessageCenterAdapter(List<MessageNoticeBean> dataList, int type, Context context,
                              int layoutId) {
    super(layoutId, dataList);
    this.context = context;
  }

  protected void bindMessage(BaseViewHolder holder, MessageNoticeBean bean) {
    View unReadIcon = holder.getView(R.id.mine_msg_icon);
    // Both the reply and video-name views are set again for every type. This matters because
    // recycled rows can switch between the two kinds of message.
    if (bean.getType() == 1) {
      View replyContent = holder.getView(R.id.message_reply_content);
      replyContent.setVisibility(View.GONE);
      View msgVideoName = holder.getView(R.id.msg_video_name);
      msgVideoName.setVisibility(View.GONE);
      holder.setText(R.id.msg_title, bean.getTitle());
    } else {
      TextView replyContent = holder.getView(R.id.message_reply_content);
      replyContent.setVisibility(View.VISIBLE);
      TextView msgVideoName = holder.getView(R.id.msg_video_name);
      msgVideoName.setVisibility(View.VISIBLE);
      String data = bean.getData();
      // Clearing the text first stops a recycled row from keeping the previous message's reply
      // when this message has no data.
      replyContent.setText("");
      msgVideoName.setText("");
      if (!TextUtils.isEmpty(data)) {
        // The JSON data is read as a flat map. The reply comes from key "title_1" and the video
        // name from "title_2", and a missing key shows as empty text.
        HashMap<String, String> wrapMap = JsonParser.fromJson(data, HashMap.class);
        String reply = wrapMap.get("title_1");
        String videoName = wrapMap.get("title_2");
        replyContent.setText(TextUtils.isEmpty(reply) ? "" : reply);
        msgVideoName.setText(TextUtils.isEmpty(videoName) ? "" : videoName);
      }
      holder.setText(R.id.msg_title, bean.getTitle());
    }
    holder.setText(R.id.msg_time,
            TimeUtils.millis2String(bean.getCreatedDate(), new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())));
    // The unread dot follows ObjectUtils.isEmpty on the read time. markRead checks the same condition before it
    // calls the server.
    if (ObjectUtils.isEmpty(bean.getReadTime())) {
      unReadIcon.setVisibility(View.VISIBLE);
    } else {
      unReadIcon.setVisibility(View.GONE);
    }
    View itemLayout = holder.getView(R.id.message_item_layout);
    // The listener captures this row's dot view and bean, so the later server response updates the
    // row that was tapped.
    itemLayout.setOnClickListener((View v) -> onItemClick(bean, unReadIcon, v));
  }

  private void onItemClick(MessageNoticeBean noticeBean, View unReadIcon, View itemLayout) {
    markRead(noticeBean, unReadIcon);
  }

  private void markRead(MessageNoticeBean bean, View unReadIcon) {
    // The event is posted on every tap, read or not, before the read-time check decides whether to
    // call the server.
    EventBus.getDefault().post(new MessageEvent(861, bean));
    if (ObjectUtils.isEmpty(bean.getReadTime()))
      MineApi.INSTANCE.markNotificationRead(bean.getId())
              .subscribe(data -> onMarkReadResponse(unReadIcon, bean, data),
                      error -> onMarkReadError(error),
                      () -> onMarkReadComplete(),
                      subScribe -> onMarkReadSubscribe(subScribe));
  }

  private static void onMarkReadResponse(View unReadIcon, MessageNoticeBean bean, BaseResponse data) throws Exception {
    // Only code 1 counts as success. With any other code the dot stays visible and the read time
    // stays empty, so the next tap calls the server again.
    if (data.code == 1) {
      unReadIcon.setVisibility(View.GONE);
      // Recording the read time on the bean keeps the dot hidden when the row is bound again,
      // because bindMessage checks this field.
      bean.setReadTime(System.currentTimeMillis());
    }
  }

  private static void onMarkReadSubscribe(Disposable subScribe) throws Exception {

  }

  private static void onMarkReadComplete() throws Exception {

  }

  private static void onMarkReadError(Throwable error) throws Exception {

  }
}
