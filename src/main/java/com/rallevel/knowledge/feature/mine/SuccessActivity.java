/*
 * Shows a result screen whose title and message come from the starting Intent's "title" and
 * "content" extras, and tapping the confirm button only closes the screen. The layout and the
 * bound view fields are supplied through the base class hooks.
 */
package com.rallevel.knowledge.feature.mine;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.rallevel.knowledge.R;
import com.rallevel.knowledge.base.WUBaseActivity;
import com.rallevel.library.widget.TitleView;

public class SuccessActivity extends WUBaseActivity {

    @BindView(R.id.confirm_but)
    TextView confirmBt;
    @BindView(R.id.success_content)
    TextView sucessContent;

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initViews() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.success_activity_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onTitleViewReady(TitleView titleView) {
        // Either extra may be missing, in which case getStringExtra returns null and that null is
        // passed on to the title view and the content text.
        String title=getIntent().getStringExtra("title");
        String content=getIntent().getStringExtra("content");
        titleView.setCenterText(title);
        sucessContent.setText(content);
    }

    @OnClick(R.id.confirm_but)
    public void onClickConfirm(){
        finish();
    }
}
