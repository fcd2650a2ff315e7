/*
 * Walks the user through setting a new gesture password. The first drawing is held in
 * mFirstPassword and the second must match it. Both must have at least four points and differ from
 * the pattern already stored under "gesturePwd". onGestureCodeInput moves between the two steps
 * through mIsFirstInput, and the reset link sends it back to the first step. On a match,
 * setSuccess stores the pattern; the cancel view, setSuccess and the back key then pick the next
 * screen the same way: a product page when productId is set, a plain finish when change is set,
 * otherwise MainActivity with index and xian.
 */
package com.rentato.qianbaofinance.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentato.qianbaofinance.MainActivity;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.UiUtils;
import com.rentato.qianbaofinance.widget.indicator.GestureContentView;
import com.rentato.qianbaofinance.widget.indicator.GestureDrawline;
import com.rentato.qianbaofinance.widget.indicator.LockIndicator;

/**
 * @ClassName: GestureEditActivity
 * @Description: 绘制解锁手势密码界面
 */
public class GestureEditActivity extends BaseActivity implements View.OnClickListener, GestureDrawline.GestureCallBack {

    private LockIndicator mLockIndicator;// 解锁指示器
    private TextView mTextTip;// 手势秘密设置的提示文字
    private TextView mTextReset;// 重置
    private FrameLayout mGestureContainer;// 装载手势解锁视图的容器
    private GestureContentView mGestureContentView;// 手势解锁视图

    /**
     * Stays true only until the first accepted drawing; the reset link sets it back to true.
     */
    private boolean mIsFirstInput = true;// 是否首次输入
    /**
     * Not cleared when the second drawing differs, so the user can retry the confirmation against
     * the same first pattern.
     */
    private String mFirstPassword = null;// 首次输入的密码
    private boolean isLogin;// 是否已经登录
    /**
     * Filled from the extras in onCreate, where getString returns null for an absent key; that is
     * why every use checks for both null and "".
     */
    private String productId = "";
    private String change = "";
    private int index;
    /**
     * Sent to MainActivity as "xian". The cancel and success paths set it to 1 first, while the
     * back key sends its current value, which is 0 unless set earlier.
     */
    private int xian = 0;
    /**
     * Held so listener code can pass this activity to ActivityUtil.next.
     */
    private Activity activity = this;
    private String phone;
    private TextView cancel;
    private String register = "";
    private TextView mTextTip2;
    private String goback = "";
    private String whereActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        // When there are no extras at all, the string fields keep their "" initial values.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            productId = b.getString("productId");
            index = b.getInt("index", 0);
            change = b.getString("change");
            register = b.getString("register");
            goback = b.getString("goback");
        }
        cancel = (TextView) findViewById(R.id.top_layout);
        cancel.setOnClickListener(this);
        setUpViews();

    }

    /**
     * @method setUpViews
     * @see 使用View和GestureContentView初始化控件和资源
     */
    @SuppressWarnings("deprecation")
    private void setUpViews() {
        mTextReset = (TextView) findViewById(R.id.text_reset);
        mTextReset.setOnClickListener(this);
        mLockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
        mTextTip = (TextView) findViewById(R.id.text_tip);
        mTextTip2 = (TextView) findViewById(R.id.text_tip2);
        mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);

        mGestureContentView = new GestureContentView(this, false, "", this);
        mGestureContentView.setParentView(mGestureContainer);
        // Starts the indicator with no points selected.
        updateCodeList("");
    }

    /**
     * @method updateCodeList
     * @param inputCode
     * @see 选择了几个点，更新选中指示器
     */
    private void updateCodeList(String inputCode) {
        mLockIndicator.setPath(inputCode);
    }

    /*
     * (non Javadoc) 单击事件监听器，处理用户逻辑
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaves without saving. The branches are checked in the same order as in setSuccess
            // and onKeyDown: productId first, then change, then the MainActivity default.
            case R.id.top_layout:
                if (!"".equals(productId) && productId != null) {
                    Bundle b = new Bundle();
                    b.putString("productId", productId);
                    // When productId is set but goback matches neither label, no screen is started
                    // and this activity stays open.
                    if (goback != null && goback.equals("详情页")) {
                        ActivityUtil.next(activity, ProductDetailActivity.class, b, -1, true);
                    } else if (goback != null && goback.equals("预计收益")) {
                        ActivityUtil.next(activity, ExpectedEarnActivity.class, b, -1, true);
                    }
                } else if (!"".equals(change) && change != null) {
                    finish();
                } else {
                    // Set before the bundle is built, so MainActivity receives xian=1 from this
                    // path.
                    xian = 1;
                    Bundle b = new Bundle();
                    b.putInt("index", index);
                    b.putInt("xian", xian);
                    if (register != null && register.equals("注册")) {
                        b.putString("register", register);
                    }
                    ActivityUtil.next(activity, MainActivity.class, b, -1, true);
                }

                break;
            case R.id.text_reset:
                // UiUtils.isFastDoubleClick keeps a rapid second tap from repeating the reset.
                if (!UiUtils.isFastDoubleClick()) {
                    // Returns fully to the first step: the first pattern, the indicator and the
                    // error line are cleared, and the reset link is hidden again.
                    mFirstPassword = "";
                    updateCodeList("");
                    mIsFirstInput = true;
                    mTextTip2.setVisibility(View.INVISIBLE);
                    mTextTip.setText("请设置手势密码");
                    mTextTip.setTextColor(getResources().getColor(R.color.gray_7f7f7f));
                    mTextReset.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onGestureCodeInput(String inputCode) {
        // 输入至少需要4个点
        if (TextUtils.isEmpty(inputCode) || inputCode.length() < 4) {
            mTextTip2.setVisibility(View.VISIBLE);
            mTextTip2.setText("至少输入4个点");
            mTextTip2.setTextColor(getResources().getColor(R.color.red_f5572d));
            Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
            mTextTip2.startAnimation(shakeAnimation);
            mGestureContentView.clearDrawlineState(800L);
            return;
        }
        // Compares against the saved pattern on both the first and second drawing; with "1234"
        // saved, drawing "1234" is refused before any state changes.
        String pwd = DataUtils.getPreferences("gesturePwd", "");
        if (pwd.equals(inputCode)) {
            mTextTip2.setVisibility(View.VISIBLE);
            mTextTip2.setText("新旧手势密码需不同，请重新输入");
            mTextTip2.setTextColor(getResources().getColor(R.color.red_f5572d));
            Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
            mTextTip2.startAnimation(shakeAnimation);
            mGestureContentView.clearDrawlineState(800L);
            return;
        } else {
            if (mIsFirstInput) {
                // The first accepted drawing is saved and shown on the indicator, the canvas is
                // cleared at once with 0L, and the reset link is revealed.
                mFirstPassword = inputCode;
                updateCodeList(inputCode);
                mGestureContentView.clearDrawlineState(0L);
                mTextReset.setVisibility(View.VISIBLE);
                mTextTip.setText("请再次输入手势密码");
                mTextTip.setTextColor(getResources().getColor(R.color.gray_7f7f7f));
                mTextTip2.setVisibility(View.INVISIBLE);
            } else {
                // Only an exact string match with the first drawing counts; a mismatch leaves
                // mFirstPassword as it is.
                if (inputCode.equals(mFirstPassword)) {
                    setSuccess(inputCode);
                } else {
                    mTextTip2.setVisibility(View.VISIBLE);
                    mTextTip2.setText("手势密码绘制不一致，请重新输入");
                    mTextTip2.setTextColor(getResources().getColor(R.color.red_f5572d));
                    Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
                    mTextTip2.startAnimation(shakeAnimation);
                    mGestureContentView.clearDrawlineState(800L);
                }
            }
            // Reached after a first drawing and after any second attempt, so a wrong confirmation
            // keeps the screen on the second step.
            mIsFirstInput = false;
        }

    }

    /**
     * Writes the confirmed pattern under "gesturePwd" before any of the navigation branches run.
     */
    private void setSuccess(String inputCode) {
        mGestureContentView.clearDrawlineState(0L);
        DataUtils.putPreferences("gesturePwd", inputCode);
        if (!"".equals(productId) && productId != null) {
            Bundle b = new Bundle();
            b.putString("productId", productId);
            if (goback != null && goback.equals("详情页")) {
                ActivityUtil.next(activity, ProductDetailActivity.class, b, -1, true);
            } else if (goback != null && goback.equals("预计收益")) {
                ActivityUtil.next(activity, ExpectedEarnActivity.class, b, -1, true);
            }
        } else if (!"".equals(change) && change != null) {
            finish();
        } else {
            // Same routing as the cancel view, including xian=1 for MainActivity.
            xian = 1;
            Bundle b = new Bundle();
            b.putInt("index", index);
            b.putInt("xian", xian);
            if (register != null && register.equals("注册")) {
                b.putString("register", register);
            }
            ActivityUtil.next(activity, MainActivity.class, b, -1, true);
        }
    }

    @Override
    public void checkedSuccess() {

    }

    @Override
    public void checkedFail() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Without change set, leaving by back overwrites any stored gesture with "". When
            // change is set, the old pattern is kept and the screen only finishes.
            if ("".equals(change) || change == null) {
                DataUtils.putPreferences("gesturePwd", "");
            }
            if (!"".equals(productId) && productId != null) {
                Bundle b = new Bundle();
                b.putString("productId", productId);
                if (goback != null && goback.equals("详情页")) {
                    ActivityUtil.next(activity, ProductDetailActivity.class, b, -1, true);
                } else if (goback != null && goback.equals("预计收益")) {
                    ActivityUtil.next(activity, ExpectedEarnActivity.class, b, -1, true);
                }
            } else if (!"".equals(change) && change != null) {
                finish();
            } else {
                Bundle b = new Bundle();
                b.putInt("index", index);
                b.putInt("xian", xian);
                if (register != null && register.equals("注册")) {
                    b.putString("register", register);
                }
                ActivityUtil.next(activity, MainActivity.class, b, -1, true);
            }
            // Returns false after handling, so the back event never reaches super.onKeyDown.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
