/*
 * A title bar built entirely in code: a vertical LinearLayout that stacks a zero-height top space
 * view, a RelativeLayout bar of fixed height, and optionally a bottom divider line. The
 * constructor first reads the styled attributes into fields, then setupViews builds each child
 * from those fields, so every field must be filled before any setup method runs. Inside the bar, a
 * left icon in a padded container, a right icon, a centered icon, a centered title and a right
 * text are placed by RelativeLayout rules and can overlap. Public setters change text, color, size
 * and visibility later and return this for chaining, while the click setters route child clicks to
 * callback interfaces held in fields.
 */
package com.rallevel.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.rallevel.library.R;

/**
 * Description: 自定义titlebar组件
 */
public class TitleView extends LinearLayout {

    /**
     * Kept from the constructor and used by initAttributes and by every setup method to create
     * child views.
     */
    private Context mContext;


    /**
     * 默认文字颜色 -1（白色）
     */
    private int noColor = -1;
    /**
     * 默认文字大小
     */
    private int defaultTextSize = 18;

    /**
     * 最多文字个数
     */
    private int defaultMaxEms = 0;

    /**
     * 默认行数
     */
    private int defaultLines = 0;

    /**
     * 左右View的margin
     */
    private int defaultMargin = 12;

    /**
     * 底部分割线颜色
     */
    private int defaultDividerColor = 0xFFE8E8E8;


    /**
     * Each child view is created once per instance by its setup method; the getters hand out these
     * same objects, so callers can change them beyond what the setters offer.
     */
    private ImageView mLeftIv;
    private ImageView mRightIv;
    private ImageView mCenterIv;
    private TextView centerTextView;
    private TextView mRightTv;
    private RelativeLayout titleBarLayout;
    /**
     * 顶部空间
     */
    private View mTopSpaceView;

    /**
     * Each setup method replaces its params field with a fresh object, so edits made to an earlier
     * params object are lost if that setup method runs again.
     */
    private RelativeLayout.LayoutParams mLeftIvLayoutParams;
    private RelativeLayout.LayoutParams centerTextParams;
    private RelativeLayout.LayoutParams mRightTvLayoutParams;
    private RelativeLayout.LayoutParams mRightIvLayoutParams;
    private RelativeLayout.LayoutParams mCenterIvLayoutParams;
    private RelativeLayout.LayoutParams dividerLineParams;

    /**
     * Pixel sizes from attributes, where 0 means not set; an icon size is applied only when both
     * its width and height are nonzero, otherwise the icon keeps WRAP_CONTENT.
     */
    private int leftIconWidth;
    private int leftIconHeight;
    private int rightIconWidth;
    private int rightIconHeight;
    private int leftIconMarginLeft;
    private int rightIconMarginRight;
    private int rightTextMarginRight;

    /**
     * Null when the attribute is absent; setupCenterText then sets the title view to GONE.
     */
    private String centerText;
    private int centerTextColor;
    private int centerTextSize;
    /**
     * A value of 0 means no limit, and the matching setMaxEms, setMaxLines or length filter is
     * skipped.
     */
    private int centerTextMaxEms;
    private int centerTextLines;

    private int rightTextColor;
    private String rightText;
    private int rightTextSize;
    private int rightTextMaxEms;
    private int rightTextLines;


    /**
     * Each drawable is null when its attribute is absent, and the icon is then left without an
     * image.
     */
    private Drawable leftIconDrawable, rightIconDrawable, centerIconDrawable;
    private int centerIconWidth;
    private int centerIconHeight;
    /**
     * Falls back to SizeUtils.dp2px(45.0F); at a density of 2 that gives 90 px.
     */
    private int titleBarHeight;
    /**
     * Applied as the same padding on all four sides of the left icon.
     */
    private int leftIconPadding;
    private int tintColor;
    private View dividerLine;
    /**
     * A dividerLineHeight of 0 keeps the divider view from being attached at all.
     */
    private int dividerLineColor;
    private int dividerLineHeight;


    /**
     * Java代码创建对象的时候调用
     *
     * @param context 运行上下文
     */
    public TitleView(Context context) {
        // Passes null attrs, so obtainStyledAttributes finds no values and every field takes its
        // fallback.
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        // Uses 0 as defStyleAttr, so no theme style attribute supplies defaults.
        this(context, attrs, 0);
    }

    /**
     * 布局文件调用的时候使用的构造方法
     *
     * @param context      运行上下文
     * @param attrs        属性相关
     * @param defStyleAttr 默认样式属性
     */
    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // SizeUtils.sp2px and SizeUtils.dp2px rewrite these two defaults before initAttributes reads them as fallbacks.
        // Moving this below initAttributes would leave the raw 18 and 12 as fallback sizes.
        defaultTextSize = SizeUtils.sp2px(defaultTextSize);
        defaultMargin = SizeUtils.dp2px(defaultMargin);
        // Vertical orientation stacks the children in the order they are added: top space, bar,
        // then the divider.
        setOrientation(LinearLayout.VERTICAL);

        // Must run before setupViews, because every setup method reads the fields filled here.
        initAttributes(attrs);
        // 创建UI
        setupViews();
    }

    /**
     * 获取自定义参数值
     *
     * @param attrs 属性相关
     */
    private void initAttributes(AttributeSet attrs) {
        // Reads only the attributes in the TitleView styleable from the given set; the array is
        // recycled at the end of this method.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.TitleView);
        centerText = typedArray.getString(R.styleable.TitleView_centerTextString);
        rightText = typedArray.getString(R.styleable.TitleView_rightTextString);
        // 中间TextVIew相关
        centerTextColor = typedArray.getColor(R.styleable.TitleView_centerTextColor, noColor);
        rightTextColor = typedArray.getColor(R.styleable.TitleView_rightTextColor, noColor);

        // getDimensionPixelSize returns pixels, so both text sizes are later applied with
        // COMPLEX_UNIT_PX; for example, 18 sp at a scaled density of 3 becomes 54 px.
        centerTextSize = typedArray.getDimensionPixelSize(R.styleable.TitleView_centerTextSize, defaultTextSize);
        rightTextSize = typedArray.getDimensionPixelSize(R.styleable.TitleView_rightTextSize, defaultTextSize);

        // Read as plain integers; the fallback of 0 leaves the line limit unset.
        centerTextLines = typedArray.getInt(R.styleable.TitleView_centerTextLines, defaultLines);
        rightTextLines = typedArray.getInt(R.styleable.TitleView_rightTextLines, defaultLines);

        centerTextMaxEms = typedArray.getInt(R.styleable.TitleView_centerTextMaxEms, defaultMaxEms);
        rightTextMaxEms = typedArray.getInt(R.styleable.TitleView_rightTextMaxEms, defaultMaxEms);

        // A fallback of 0 makes the size check in the setup methods fail, which keeps
        // WRAP_CONTENT.
        leftIconWidth = typedArray.getDimensionPixelSize(R.styleable.TitleView_leftIconWidth, 0);
        leftIconHeight = typedArray.getDimensionPixelSize(R.styleable.TitleView_leftIconHeight, 0);
        rightIconWidth = typedArray.getDimensionPixelSize(R.styleable.TitleView_rightIconWidth, 0);
        rightIconHeight = typedArray.getDimensionPixelSize(R.styleable.TitleView_rightIconHeight, 0);
        // Falls back to opaque light grey, but the divider still stays detached unless a height is
        // given.
        dividerLineColor = typedArray.getColor(R.styleable.TitleView_dividerLineColor, defaultDividerColor);
        dividerLineHeight = typedArray.getDimensionPixelSize(R.styleable.TitleView_dividerLineHeight, 0);


        // All three edge margins fall back to defaultMargin, already converted to pixels in the
        // constructor.
        leftIconMarginLeft = typedArray.getDimensionPixelSize(R.styleable.TitleView_leftIconMarginLeft, defaultMargin);
        rightIconMarginRight = typedArray.getDimensionPixelSize(R.styleable.TitleView_rightIconMarginRight, defaultMargin);
        rightTextMarginRight = typedArray.getDimensionPixelSize(R.styleable.TitleView_rightTextMarginRight, defaultMargin);

        leftIconDrawable = typedArray.getDrawable(R.styleable.TitleView_leftIconRes);
        rightIconDrawable = typedArray.getDrawable(R.styleable.TitleView_rightIconRes);
        centerIconDrawable = typedArray.getDrawable(R.styleable.TitleView_centerIconRes);
        centerIconWidth = typedArray.getDimensionPixelSize(R.styleable.TitleView_centerIconWidth, 0);
        centerIconHeight = typedArray.getDimensionPixelSize(R.styleable.TitleView_centerIconHeight, 0);
        titleBarHeight = typedArray.getDimensionPixelSize(R.styleable.TitleView_titleBarHeight, SizeUtils.dp2px(45.0F));
        // Falls back to noColor and is passed to BarUtils.setStatusBarColor with the top space
        // view in setupViews.
        tintColor = typedArray.getColor(R.styleable.TitleView_tintColor, noColor);
        leftIconPadding = typedArray.getDimensionPixelSize(R.styleable.TitleView_leftIconPadding, 0);


        // All reads have to come before this call, because the TypedArray must not be used after
        // it is recycled.
        typedArray.recycle();// 不使用后回收资源
    }

    /**
     * 初始化相关View
     */
    private void setupViews() {

        /******************* 创建顶部空间**********************/
        setupTopSpace();

        /******************* 创建整个title相关布局**********************/
        setupTitleBar();

        // 创建左边imageview
        setupLeftIcon();

        /******************* 创建右边imageview**********************/
        setupRightIcon();
        // 创建中心ImageView
        setupCenterIcon();

        /******************* 创建中心textview**********************/
        setupCenterText();


        /******************* 创建右边TextView**********************/
        setupRightText();

        // Runs last, so the divider, when attached, becomes the third child of this LinearLayout,
        // right below the bar.
        setupDivider();
        // 用tintColor处理顶部空间
        com.blankj.utilcode.util.BarUtils.setStatusBarColor(mTopSpaceView, tintColor);

    }


    private void setupDivider() {
        // The null check means a second call neither creates nor attaches another divider.
        if (dividerLine == null) {

            if (dividerLineParams == null) {
                dividerLineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dividerLineHeight);
            }
            dividerLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            dividerLine = new View(mContext);
            dividerLine.setLayoutParams(dividerLineParams);
            dividerLine.setBackgroundColor(dividerLineColor);
            // With a height of 0 the divider view is still created and colored but never added to
            // the hierarchy.
            if (dividerLineHeight != 0 && titleBarLayout != null) {
                this.addView(dividerLine);
            }
        }
    }


    /**
     * 创建顶部空间
     */
    private void setupTopSpace() {
        if (mTopSpaceView == null) {
            mTopSpaceView = new View(mContext);
        }
        // The unqualified LayoutParams here is LinearLayout.LayoutParams, which gives full width
        // and a height of 0.
        LayoutParams topSpaceViewLayoutParams = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
        mTopSpaceView.setLayoutParams(topSpaceViewLayoutParams);
        // Added first, so it sits above the bar inside the vertical layout.
        addView(mTopSpaceView);
    }

    /**
     * 创建中心ImageView
     */
    private void setupCenterIcon() {
        if (mCenterIv == null) {
            mCenterIv = new ImageView(mContext);
        }
        mCenterIvLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centered in the bar, in the same spot as the center title, so both show on top of each
        // other when both are set.
        mCenterIvLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        if (centerIconWidth != 0 && centerIconHeight != 0) {
            mCenterIvLayoutParams.width = centerIconWidth;
            mCenterIvLayoutParams.height = centerIconHeight;
        }
        mCenterIv.setId(R.id.sCenterIvId);
        mCenterIv.setLayoutParams(mCenterIvLayoutParams);

        if (centerIconDrawable != null) {
            mCenterIv.setImageDrawable(centerIconDrawable);
        }

        // Non-null here because setupViews calls setupTitleBar before any child setup.
        if (titleBarLayout != null) {
            titleBarLayout.addView(mCenterIv);
        }

    }

    /**
     * 创建右边ImageView
     */
    private void setupRightIcon() {
        if (mRightIv == null) {
            mRightIv = new ImageView(mContext);
        }

        mRightIvLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Uses the same right and vertical-center rules as the right text, so the right icon and
        // the right text share a position.
        mRightIvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mRightIvLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        if (rightIconWidth != 0 && rightIconHeight != 0) {
            mRightIvLayoutParams.width = rightIconWidth;
            mRightIvLayoutParams.height = rightIconHeight;
        }

        mRightIv.setId(R.id.sRightIvId);
        mRightIv.setLayoutParams(mRightIvLayoutParams);
        // Changes the params object already given to the view, so the right margin still takes
        // effect at layout.
        mRightIvLayoutParams.setMargins(0, 0, rightIconMarginRight, 0);

        if (rightIconDrawable != null) {
            mRightIv.setImageDrawable(rightIconDrawable);
        }
        if (titleBarLayout != null) {
            titleBarLayout.addView(mRightIv);
        }

    }

    /**
     * 左边View添加容器
     */
    private RelativeLayout leftContainer;

    /**
     * 创建左边Imageview
     */
    private void setupLeftIcon() {
        if (mLeftIv == null) {
            mLeftIv = new ImageView(mContext);
        }
        // The container fills the bar height and wraps its width, so the tap area spans the full
        // bar height.
        RelativeLayout.LayoutParams leftContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        leftContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        leftContainer = new RelativeLayout(mContext);
        // The click listener goes on this container, not the ImageView. The left padding and the
        // extra right padding from SizeUtils.dp2px(30.0F) therefore widen the touch area around the left icon.
        leftContainer.setPadding(leftIconMarginLeft, 0, SizeUtils.dp2px(30.0F), 0);
        leftContainer.setLayoutParams(leftContainerParams);


        mLeftIvLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLeftIvLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        if (leftIconWidth != 0 && leftIconHeight != 0) {
            mLeftIvLayoutParams.width = leftIconWidth;
            mLeftIvLayoutParams.height = leftIconHeight;
        }
        // Padding is inside the icon bounds; with a fixed 24 px width, for example, a padding of 4
        // leaves 16 px for the drawable.
        mLeftIv.setPadding(leftIconPadding, leftIconPadding, leftIconPadding, leftIconPadding);
        mLeftIv.setId(R.id.sLeftIvId);
        mLeftIv.setLayoutParams(mLeftIvLayoutParams);

        if (leftIconDrawable != null) {
            mLeftIv.setImageDrawable(leftIconDrawable);
        }

        // The icon sits inside leftContainer rather than in the bar itself, so setIvLeftVisible
        // and the left click listener act on the container.
        leftContainer.addView(mLeftIv);


        if (titleBarLayout != null) {
            titleBarLayout.addView(leftContainer);
        }
    }

    /**
     * 创建整个title相关布局
     */
    private void setupTitleBar() {
        if (titleBarLayout == null) {
            titleBarLayout = new RelativeLayout(mContext);
        }
        // Bar height comes from titleBarHeight; child RelativeLayout rules center vertically
        // within this height.
        LayoutParams titleBarLayoutLayoutParams = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleBarHeight);
        titleBarLayout.setLayoutParams(titleBarLayoutLayoutParams);
        addView(titleBarLayout);
    }

    /**
     * 创建中心TextView
     */
    private void setupCenterText() {
        if (centerTextView == null) {
            centerTextView = new TextView(mContext);
        }
        centerTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerTextParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Adds a left margin of SizeUtils.dp2px(90.0F) on top of the centering rule.
        centerTextParams.setMargins(SizeUtils.dp2px(90.0F), 0, 0, 0);
        centerTextView.setId(R.id.sCenterTvId);
        centerTextView.setLayoutParams(centerTextParams);
        centerTextView.setTextColor(centerTextColor);
        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, centerTextSize);
        // Skipped when centerTextLines is 0.
        if (centerTextLines != 0) {
            centerTextView.setMaxLines(centerTextLines);
        }
        if (centerTextMaxEms != 0) {
            centerTextView.setEllipsize(TextUtils.TruncateAt.END);// 末尾省略
            centerTextView.setMaxEms(centerTextMaxEms);// 最多显示几个字
        }
        centerTextView.setText(centerText);
        // Runs after the earlier limits, so the title always shows one line whatever
        // centerTextLines holds, and END ellipsizing applies even when centerTextMaxEms is 0.
        centerTextView.setLines(1);
        centerTextView.setEllipsize(TextUtils.TruncateAt.END);
        // TextUtils.isEmpty is true for both null and an empty string, so a missing title
        // attribute hides the view.
        centerTextView.setVisibility(TextUtils.isEmpty(centerText) ? View.GONE : View.VISIBLE);

        if (titleBarLayout != null) {
            titleBarLayout.addView(centerTextView);
        }

    }

    /**
     * 创建右边TextView
     */
    private void setupRightText() {
        if (mRightTv == null) {
            mRightTv = new TextView(mContext);
        }
        mRightTvLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mRightTvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mRightTvLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mRightTvLayoutParams.setMargins(0, 0, rightTextMarginRight, 0);
        mRightTv.setId(R.id.sRightTvId);
        mRightTv.setLayoutParams(mRightTvLayoutParams);
        mRightTv.setTextColor(rightTextColor);
        mRightTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);

        // Skipped when rightTextLines is 0, so the line count is not limited.
        if (rightTextLines != 0) {
            mRightTv.setMaxLines(rightTextLines);
        }

        if (rightTextMaxEms != 0) {
            mRightTv.setEllipsize(TextUtils.TruncateAt.END);
            // Unlike the title, the right text is limited by a LengthFilter that counts characters
            // and also applies to setText, so with a limit of 4 the text "Settings" is cut to
            // "Sett".
            mRightTv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(rightTextMaxEms)});
        }
        mRightTv.setText(rightText);

        // Hidden when the text is null or empty, so the right text takes no room.
        mRightTv.setVisibility(TextUtils.isEmpty(rightText) ? View.GONE : View.VISIBLE);
        if (titleBarLayout != null) {
            titleBarLayout.addView(mRightTv);
        }
    }


    /******************************对外公布的API***************************************/

    /**
     * 设置中间的文字
     */
    public TitleView setCenterText(CharSequence centerText) {
        // The check only fails before setupViews has run; after construction the view is always
        // present.
        if (centerTextView != null) {
            this.centerTextView.setText(centerText);
            // Clearing the text with null or "" also hides the view, and any later non-empty text
            // shows it again.
            this.centerTextView.setVisibility(TextUtils.isEmpty(centerText) ? View.GONE : View.VISIBLE);
        }

        return this;
    }

    /**
     * 设置右边文字
     */
    public TitleView setRightText(CharSequence rightText) {
        if (mRightTv != null) {
            this.mRightTv.setText(rightText);
            this.mRightTv.setVisibility(TextUtils.isEmpty(rightText) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    /**
     * 设置右边文字颜色
     */
    public TitleView setRightTextColor(int color) {
        if (mRightTv != null) {
            this.mRightTv.setTextColor(color);
        }
        return this;
    }

    /**
     * 设置右边文字大小
     */
    public TitleView setRightTextSize(float size) {
        if (mRightTv != null) {
            // Uses COMPLEX_UNIT_SP, unlike construction, which applied pixels;
            // setRightTextSize(18) means 18 sp, scaled by the font setting.
            this.mRightTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
        return this;
    }

    /**
     * 获取中心文字
     */
    public String getCenterString() {
        if (centerTextView != null) {
            // Returns the shown text trimmed of surrounding whitespace, so a title of " Home "
            // reads back as "Home".
            return centerTextView.getText().toString().trim();
        }
        // Returns an empty string rather than null when the view does not exist.
        return "";
    }

    /**
     * 获取右边文字
     */
    public String getRightString() {
        if (mRightTv != null) {
            return mRightTv.getText().toString().trim();
        }
        return "";
    }

    /**
     * Returns the live child view, not a copy, so changes to it show in the bar.
     */
    public ImageView getIvLeft() {
        return mLeftIv;
    }

    public ImageView getIvRight() {
        return mRightIv;
    }

    public ImageView getIvCenter() {
        return mCenterIv;
    }

    public TextView getTvCenter() {
        return centerTextView;
    }

    public TextView getTvRight() {
        return mRightTv;
    }

    /**
     * 设置右边图片
     */
    public TitleView setRightIconResource(int resid) {
        // Replaces any drawable set from the rightIconRes attribute.
        if (mRightIv != null) {
            mRightIv.setImageResource(resid);
        }
        return this;
    }

    /**
     * 左边是否可见
     */
    public void setIvLeftVisible(boolean visible) {
        // Hides the whole container, which removes its padded tap area along with the icon.
        if (leftContainer != null) {
            leftContainer.setVisibility(visible ? VISIBLE : GONE);
        }
    }


    /**
     * 设置接口回掉...右边图片
     */
    private RightIconClickListener rightIconClickListener;

    /**
     * Callback for taps on the right icon, set through setRightIconClickListener.
     */
    public interface RightIconClickListener {
        void onClick();
    }

    /**
     * The listener is stored in a field and read at click time, so a later call replaces the
     * earlier callback.
     */
    public TitleView setRightIconClickListener(RightIconClickListener clickListener) {
        this.rightIconClickListener = clickListener;
        if (mRightIv != null) {
            mRightIv.setOnClickListener(v -> TitleView.this.onRightIconClicked(v));
        }

        return this;
    }

    /**
     * Forwards the tap to the listener stored in rightIconClickListener.
     */
    private void onRightIconClicked(View view) {
        rightIconClickListener.onClick();
    }

    /**
     * 设置接口回调...左边图片
     */
    private LeftClickListener leftClickListener;

    /**
     * Callback for taps on the left container.
     */
    public interface LeftClickListener {
        void onLeftClick();
    }

    /**
     * Attaches to leftContainer, so taps on its padding around the icon also count as left clicks.
     */
    public TitleView setLeftClickListener(LeftClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
        if (leftContainer != null) {
            leftContainer.setOnClickListener(v -> TitleView.this.onLeftClicked(v));
        }
        return this;
    }

    /**
     * Forwards the tap to the listener stored in leftClickListener.
     */
    private void onLeftClicked(View view) {
        leftClickListener.onLeftClick();
    }


    /**
     * 设置接口回调...右边Textview
     */
    private RightTextClickListener rightTextClickListener;

    /**
     * Callback for taps on the right text view.
     */
    public interface RightTextClickListener {
        void onClick();
    }

    /**
     * The right text has no padding, so only its own bounds receive taps, and a GONE right text
     * cannot be clicked.
     */
    public TitleView setRightTextClickListener(RightTextClickListener rightTextClickListener) {
        this.rightTextClickListener = rightTextClickListener;
        if (mRightTv != null) {
            mRightTv.setOnClickListener(v -> TitleView.this.onRightTextClicked(v));
        }
        return this;
    }

    /**
     * Forwards the tap to the listener stored in rightTextClickListener.
     */
    private void onRightTextClicked(View view) {
        rightTextClickListener.onClick();
    }


}
