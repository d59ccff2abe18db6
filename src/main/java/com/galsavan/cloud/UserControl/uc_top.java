/*
 * A RelativeLayout title bar with a title, a back button and an operate button, inflated from a
 * layout found by name. The constructor wires the child views, adds a shadow image under the bar
 * scaled to screen width, and installs click handlers that forward to IClick callbacks set later.
 * setViewMode then applies one ViewModeActionBar style by swapping backgrounds, visibilities and
 * text color, and setTitle sets the three labels.
 */
package com.galsavan.cloud.UserControl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavan.cloud.util.ResourceUtils;
import com.galsavan.cloud.util.UiUtils;

//用于统一样式的标题栏，标题栏的模式具体查看ViewModeActionBar枚举
public class uc_top extends RelativeLayout {

    /**
     * Container for the topBar view; the shadow image is added to it.
     */
    private ViewGroup actionBarParent;
    private ViewGroup actionBar;
    private ImageView imgShowdow;
    public Button btnBack;
    private TextView tvTitle;
    private Button btnOperate;

    /**
     * Static, so the shadow drawable is loaded by the first instance and the same object is set on
     * every later one.
     */
    private static Drawable drawable;

    /**
     * Back callback; while null, a back click finishes the hosting Activity.
     */
    private IClick m_Click;
    /**
     * Operate callback; while null, an operate click does nothing.
     */
    private IClick mOperateClick;

    /**
     * Default button labels that the one-argument setTitle restores.
     */
    private static final String DEFAUTL_BACK_TITLE = "返回";
    private static final String DEFAUTL_OPERATE_TITLE = "操作";

    private Context context;

    /**
     * Passes a null Context down to the one-argument constructor.
     */
    public uc_top() {
        this(null);
    }

    public uc_top(Context a) {
        this(a, null);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, which is
     * why the findViewById calls below can see them.
     */
    public uc_top(Context a, AttributeSet attrs) {
        super(a, attrs);

        LayoutInflater.from(a).inflate(ResourceUtils.getResId(a, "gzysdk_uc_top", "layout"), this, true);

        View viewtitle = findViewById(ResourceUtils.getResId(a, "title", "id"));

        // If the title view is missing or not a TextView, tvTitle stays null; setTitle checks for
        // that.
        if (viewtitle instanceof TextView)
            tvTitle = (TextView) viewtitle;


        View viewActionBar = findViewById(ResourceUtils.getResId(a, "actionBar_layout",
                "id"));
        // A missing id yields null here, and a view of another type throws ClassCastException at
        // these casts.
        actionBar = (ViewGroup) viewActionBar;

        View viewTopBar = findViewById(ResourceUtils.getResId(a, "topBar", "id"));
        actionBarParent = (ViewGroup) viewTopBar;

        View viewBack = findViewById(ResourceUtils.getResId(a, "back_actionBar", "id"));
        btnBack = (Button) viewBack;

        View viewOperate = findViewById(ResourceUtils.getResId(a, "btn_right_actionBar", "id"));
        btnOperate = (Button) viewOperate;

        //阴影
        int id = 121;

        // 此处由java动态生成适应屏幕尺寸下的阴影
        imgShowdow = new ImageView(a);
        imgShowdow.setId(id);
        imgShowdow.setScaleType(ImageView.ScaleType.FIT_XY);
        if (drawable == null)
            drawable = a.getResources().getDrawable(ResourceUtils.getResId(a, "action_bar_shadow",
                    "drawable"));

        imgShowdow.setImageDrawable(drawable);

        //阴影背景色资源存在时才设置
        if (ResourceUtils.getResId(a, "bg_light_blue", "color") != 0) {
            imgShowdow.setBackgroundResource(ResourceUtils.getResId(a, "bg_light_blue", "color"));
        }

        Point size = new Point();
        WindowManager wm = (WindowManager) a.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);
        int screenWidth = size.x;

        // 此处以640为基数，按屏幕实际宽度动态调整阴影高度
        int height = (int) (screenWidth * 19 / (double) 640);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        // BELOW anchors the shadow under the view with the actionBar_layout id, across the full
        // width.
        params.addRule(BELOW, ResourceUtils.getResId(a, "actionBar_layout", "id"));
        actionBarParent.addView(imgShowdow, params);

        UiUtils.applyTouchBackground(btnBack);
        UiUtils.applyTouchBackground(btnOperate);

        // Kept for the color lookups in setViewMode.
        context = a;

        // Without a back callback the Context is cast to Activity and finished, so a view made
        // from a non-Activity Context would throw on click.
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (m_Click != null)
                    m_Click.onClick();
                else {
                    Activity ac = (Activity) a;
                    ac.finish();
                }
            }
        });

        //若有操作按钮的点击事件
        if (btnOperate != null) {
            btnOperate.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOperateClick != null)
                        mOperateClick.onClick(); //调用监听中的方法
                }
            });
        }
    }


    /**
     * Each setter replaces the previous callback; passing null brings back the no-callback
     * behavior.
     */
    public void setOnBackClickListener(IClick click) {
        m_Click = click;
    }

    public void setOnOperateClickListener(IClick click) {
        mOperateClick = click;
    }

    /**
     * Writes straight to btnOperate, which must exist in the inflated layout.
     */
    public void setOperateTitle(java.lang.String title) {
        btnOperate.setText(title);
    }

    /**
     * Goes through showBotton, which skips a missing button; v is a View visibility constant.
     */
    public void setOperateVisibility(int v) {
        showBotton(btnOperate, v);
    }

    /**
     * The next setViewMode call replaces this background with bg_actionbar_white.
     */
    protected void setLayoutBackgroundResource(int resId) {
        actionBar.setBackgroundResource(resId);
    }

    public Button getOperateButton() {
        return btnOperate;
    }

    public Button getBackButton() {
        return btnBack;
    }

    public TextView getTitleView() {
        return tvTitle;
    }

    public Drawable getActionBarBackground() {
        return actionBar.getBackground();
    }

    /**
     * Resolves all resource ids by name on each call and starts from the default drawables, black
     * text, a hidden operate button and a visible back button; each case then overrides only what
     * its mode changes.
     */
    public void setViewMode(ViewModeActionBar vmode) {
        int back_actionbar = ResourceUtils.getResId(getContext(), "bg_left_actionbar", "drawable");
        int pre_back_actionbar = ResourceUtils.getResId(getContext(), "bg_left_actionbar_white", "drawable");
        int operate_actionbar = ResourceUtils.getResId(getContext(), "bg_right_actionbar", "drawable");
        int pre_operate_actionbar = ResourceUtils.getResId(getContext(), "bg_right_actionbar_white", "drawable");
        int action_bar_white = ResourceUtils.getResId(getContext(), "bg_actionbar_white", "drawable");
        int title_black = ResourceUtils.getResId(getContext(), "black", "color");
        int white_background = ResourceUtils.getResId(getContext(), "little_white", "color");

        int operateVisibility = View.GONE;
        int backVisibility = View.VISIBLE;
        // Left unassigned here; every branch of the switch, default included, sets it.
        int shadowVisibility;

        switch (vmode) {
            case Lawyer_White_HAD_OPERATE:
                //律师用，白色背景，有操作按钮及事件
                back_actionbar = pre_back_actionbar;
                operate_actionbar = pre_operate_actionbar;
                shadowVisibility = View.GONE;
                operateVisibility = View.VISIBLE;
                break;
            case Lawyer_White_NOT_OPERATE:
                //律师用，白色背景，无操作按钮
                back_actionbar = pre_back_actionbar;
                operate_actionbar = pre_operate_actionbar;
                shadowVisibility = View.GONE;
                break;
            // E.g. SAVE_EVIDENCE_ONLY_TITLE gives white-variant button drawables, a visible shadow
            // and a hidden back button, and keeps operate hidden from its start value.
            case SAVE_EVIDENCE_ONLY_TITLE:
                //保存证据用，仅有标题
                back_actionbar = pre_back_actionbar;
                operate_actionbar = pre_operate_actionbar;
                shadowVisibility = View.VISIBLE;
                backVisibility = View.GONE;
                break;
            case SAVE_EVIDENCE_NOT_OPERATE:
                //保存证据用，无操作按钮
                back_actionbar = pre_back_actionbar;
                operate_actionbar = pre_operate_actionbar;
                shadowVisibility = View.VISIBLE;
                break;
            case SAVE_EVIDENCE_HAD_OPERATE:
                //保存证据用，有操作按钮及事件
                back_actionbar = pre_back_actionbar;
                operate_actionbar = pre_operate_actionbar;
                shadowVisibility = View.VISIBLE;
                operateVisibility = View.VISIBLE;
                break;
            case DEFAULT_HAD_OPERATE:
                //默认的模式,有两个按钮
                shadowVisibility = View.GONE;
                operateVisibility = View.VISIBLE;
                break;
            case DEFAULT_NOT_OPERATE:
                //默认的模式，无操作
                title_black = white_background;
                shadowVisibility = View.GONE;
                break;
            case DEFAULT_ONLY_TITLE:
                //默认的模式,仅有标题
                shadowVisibility = View.GONE;
                backVisibility = View.GONE;
                break;
            // All eight constants have their own case, so this branch only matters for the
            // compiler's definite assignment of shadowVisibility.
            default:
                shadowVisibility = View.GONE;
                break;
        }

        // The bar gets the white background in every mode.
        actionBar.setBackgroundResource(action_bar_white);
        btnBack.setBackgroundResource(back_actionbar);
        btnOperate.setBackgroundResource(operate_actionbar);
        btnOperate.setVisibility(operateVisibility);
        btnBack.setVisibility(backVisibility);
        imgShowdow.setVisibility(shadowVisibility);

        // title_black holds a color resource id, resolved here to a color; the same color goes to
        // all three texts.
        tvTitle.setTextColor(context.getResources().getColor(title_black));
        btnBack.setTextColor(context.getResources().getColor(title_black));
        btnOperate.setTextColor(context.getResources().getColor(title_black));
        // Reapplied because the setBackgroundResource calls above replaced the button backgrounds.
        UiUtils.applyTouchBackground(btnBack);
        UiUtils.applyTouchBackground(btnOperate);
    }

    /**
     * Also resets both button labels to the defaults.
     */
    public void setTitle(String strTitle) {
        setTitle(strTitle, DEFAUTL_BACK_TITLE, DEFAUTL_OPERATE_TITLE);
    }

    /**
     * Each view is checked for null, so a layout missing one of them is tolerated here.
     */
    public void setTitle(String strTitle, String strBack, String strActionBar) {
        if (tvTitle != null) tvTitle.setText(strTitle);
        if (btnBack != null) btnBack.setText(strBack);
        if (btnOperate != null) btnOperate.setText(strActionBar);
    }

    /**
     * id is a visibility constant such as View.GONE, not a view id.
     */
    private void showBotton(Button b, int id) {
        if (b != null)
            b.setVisibility(id);
    }
}
