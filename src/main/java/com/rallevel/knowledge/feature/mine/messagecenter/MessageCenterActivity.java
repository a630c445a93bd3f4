/*
 * Hosts a two-page message center: a ViewPager holds the system and interactive message fragments,
 * and two header tabs switch between them. Unread counts arrive as intent extras and decide
 * whether each tab's red dot shows. Header clicks and page swipes both end in selectTab, which
 * colors the chosen tab and shows its underline. A message event with code 861 that carries a
 * MessageNoticeBean lowers the matching unread count, hides the dot once the count falls below 1,
 * and opens MessageDetailsActivity for that notice.
 */
package com.rallevel.knowledge.feature.mine.messagecenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.jakewharton.rxbinding2.view.RxView;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.adapter.CommonFragmentStatePagerAdapter;
import com.rallevel.knowledge.base.WUBaseActivity;
import com.rallevel.knowledge.feature.mine.messagecenter.bean.MessageNoticeBean;
import com.rallevel.library.event.MessageEvent;
import com.rallevel.library.http.util.HttpUtil;

import java.util.ArrayList;

public class MessageCenterActivity extends WUBaseActivity {


    @BindView(R.id.system_message_layout)
    RelativeLayout systemMessageLayout;
    @BindView(R.id.interactive_message_layout)
    RelativeLayout interactiveMessageLayout;
    @BindView(R.id.return_img)
    ImageView returnImg;
    @BindView(R.id.system_message_red_dot)
    View system_message_red_dot;
    @BindView(R.id.interactive_message_red_dot)
    View interactive_message_red_dot;

    @BindView(R.id.system_message_red_line)
    View system_message_red_line;
    @BindView(R.id.interactive_red_line)
    View interactive_red_line;


    @BindView(R.id.interactive_message)
    TextView interactiveMessageTV;
    @BindView(R.id.system_message)
    TextView systemMessageTV;


    @BindView(R.id.message_Center_ViewPager)
    ViewPager messageCentetViewPager;
    /**
     * Page indexes. They must match the order in which initData adds the fragments (system first,
     * interactive second), and as constants they serve as case labels in selectTab.
     */
    private final int systemTab = 0;
    private final int interactiveTab = 1;

    private CommonFragmentStatePagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;

    //消息条数
    private int interactiveUnread;
    private int systemUnread;

    /**
     * Raw extras; each is -1 when its extra is missing.
     */
    private int interactMsgCount;
    private int systemMsgCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_center_activity_newlayout;
    }

    @Override
    public int getEmptyIconRes() {
        return R.drawable.empty_message_img;
    }

    @Override
    public boolean showTitleBar() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //获取用户消息未读条数
        interactMsgCount = getIntent().getIntExtra("interactMsgSize", -1);
        systemMsgCount = getIntent().getIntExtra("systemMsgSize", -1);

        // Only a positive count sets the unread field and shows the dot; 0, a negative value or a
        // missing extra (-1) hides the dot and leaves the count at 0.
        if (interactMsgCount > 0) {
            interactiveUnread = interactMsgCount;
            interactive_message_red_dot.setVisibility(View.VISIBLE);
        } else {
            interactive_message_red_dot.setVisibility(View.INVISIBLE);
        }

        if (systemMsgCount > 0) {
            systemUnread = systemMsgCount;
            system_message_red_dot.setVisibility(View.VISIBLE);
        } else {
            system_message_red_dot.setVisibility(View.INVISIBLE);
        }

        fragments = new ArrayList<>();
        fragments.add(SystemMessageFragment.newInstance());
        fragments.add(InteractiveMessageFragment.newInstance());

        pagerAdapter = new CommonFragmentStatePagerAdapter(getSupportFragmentManager(), this, fragments);
        messageCentetViewPager.setAdapter(pagerAdapter);
        // The page-change listener is added after this call, so selectTab does not run for the
        // starting page.
        messageCentetViewPager.setCurrentItem(systemTab);

        messageCentetViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Header clicks switch pages directly, and the back image finishes the activity because
        // showTitleBar turns off the base title bar.
        RxView.clicks(systemMessageLayout).subscribe(this::onSystemTabClick);
        RxView.clicks(interactiveMessageLayout).subscribe(this::onInteractiveTabClick);
        RxView.clicks(returnImg).subscribe(this::onBackClick);
    }

    private void onSystemTabClick(Object object) throws Exception {
        // A click on the tab already showing does nothing. Otherwise the page changes and
        // selectTab runs; onPageSelected may run it again, which leaves the same colors and
        // visibility.
        if (messageCentetViewPager.getCurrentItem() == systemTab) return;

        messageCentetViewPager.setCurrentItem(systemTab);
        selectTab(systemTab);
    }

    private void onInteractiveTabClick(Object object) throws Exception {
        if (messageCentetViewPager.getCurrentItem() == interactiveTab) return;

        messageCentetViewPager.setCurrentItem(interactiveTab);
        selectTab(interactiveTab);
    }

    private void onBackClick(Object object) throws Exception {
        finish();
    }

    /**
     * Positions other than 0 and 1 change nothing.
     */
    private void selectTab(int position) {
        switch (position) {
            case systemTab:
                systemMessageTV.setTextColor(getResources().getColor(R.color.main_txt_red_color));
                system_message_red_line.setVisibility(View.VISIBLE);
                interactiveMessageTV.setTextColor(getResources().getColor(R.color.main_txt_black_color));
                interactive_red_line.setVisibility(View.GONE);
                break;

            case interactiveTab:
                systemMessageTV.setTextColor(getResources().getColor(R.color.main_txt_black_color));
                system_message_red_line.setVisibility(View.GONE);
                interactiveMessageTV.setTextColor(getResources().getColor(R.color.main_txt_red_color));
                interactive_red_line.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }


    @Override
    public void onReload() {
        HttpUtil.reset();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        // Events with other codes get only the base handling; null data is ignored, and any other
        // data must be a MessageNoticeBean or the cast fails.
        if (event.getCode() == 861) {
            Object object = event.getData();
            if (null != object) {
                MessageNoticeBean noticeBean = (MessageNoticeBean) object;
                // Example: opened with interactMsgSize 2, two events with a type other than 1
                // bring interactiveUnread to 1 and then to 0, and the second event hides the
                // interactive dot. Type 1 counts against the system tab instead; a count can drop
                // below 0, and the dot then stays hidden.
                if (noticeBean.getType() == 1) {
                    systemUnread--;
                    if (systemUnread < 1) system_message_red_dot.setVisibility(View.INVISIBLE);
                } else {
                    interactiveUnread--;
                    if (interactiveUnread < 1) interactive_message_red_dot.setVisibility(View.INVISIBLE);
                }

                // The notice is passed to the details screen under the extra key message_info.
                Intent intent = new Intent(this, MessageDetailsActivity.class);
                intent.putExtra("message_info", noticeBean);
                startActivity(intent);
            }
        }
    }
}
