/*
 * Binds exam attachment records to rows, showing each file's name, a download-state icon, its
 * creation time and a readable file size. The icon depends on whether a file with the same name
 * already sits in the app's external cache directory.
 */
package com.rallevel.knowledge.adapter;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.data.entity.wuexam.ExamAttachBean;
import com.rallevel.knowledge.util.AppHelper;

import java.io.File;

public class ExamAttachAdapter extends BaseQuickAdapter<ExamAttachBean, BaseViewHolder> {

  public ExamAttachAdapter() {
    super(R.layout.exam_attach_item_layout);
  }

  @Override
  protected void convert(BaseViewHolder helper, ExamAttachBean item) {
    bindAttach(helper, item);
  }

  protected void bindAttach(BaseViewHolder holder, ExamAttachBean bean) {
    holder.setText(R.id.file_name_tv, bean.getFileName());
    // The local path is the external cache directory plus the attachment's file name. Two
    // attachments with the same name therefore map to one local file. getExternalCacheDir can
    // return null when shared storage is unavailable.
    String fileLocal = mContext.getExternalCacheDir().getAbsolutePath() + File.separator + bean
            .getFileName();
    // The icon depends on the result of FileUtils.isFileExists for that path.
    if (FileUtils.isFileExists(fileLocal)) {
      holder.setImageResource(R.id.exam_attach_download, R.drawable.exam_attach_download);
    } else {
      holder.setImageResource(R.id.exam_attach_download, R.drawable.yinping_download);
    }
    // The creation date is taken as epoch milliseconds and formatted with TimeUtils' default
    // pattern.
    holder.setText(R.id.file_date_tv, TimeUtils.millis2String(bean.getCreatedDate()));
    holder.setText(R.id.file_size, AppHelper.INSTANCE.formatFileSize(bean.getFileSize()));
  }
}
