/*
 * Estimates court filing, execution and preservation fees for a case type the user picks, and
 * shows each fee as a row in a result list. Tapping the case-type text opens a DialogHelper
 * picker, and setCaseType then rearranges the layouts. Types 5, 8 and 9 show their result at once.
 * Types 1, 2, 3 and 6 lock the amount field. All other types ask whether property is involved and,
 * if so, for an amount. calculate checks the input and then calls buildFeeItems, which applies the
 * tiered formulas in calcFareFee, calcExecutionFee and calcPreservationFee. The caseType field and
 * the selected state of the execution and preservation toggles are shared by these steps, and
 * reset puts them back to their starting values.
 */
package com.garsano.faluzhushou.section.info.tool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.utils.AppUtils;
import com.garsano.faluzhushou.general.utils.DialogHelper;

import java.text.DecimalFormat;

/**
 * 法律诉讼费用
 *
 */
public class LegalFareActivity extends BaseActivityNoSwipe implements View.OnClickListener {

    /**
     * The input area (normalLayout), the action buttons (buttonLayout) and the result area
     * (resultLayout) are shown and hidden together by setCaseType, buildFeeItems and reset.
     */
    private View resultLayout;
    private View normalLayout;
    private View buttonLayout;

    /**
     * 案件类型
     */
    private TextView caseTypeText;
    /**
     * 是否存在财产的请选择以上一项
     */
    private TextView unPropertyHint;
    /**
     * 案件类型选择框
     */
    private DialogHelper caseTypeDialog;

    /**
     * 结果页面
     */
    private LinearLayout resultContent;
    /**
     * 执行，保全
     */
    private TextView executionText, preservationText;
    /**
     * 诉讼标的额
     */
    private EditText feeInput;
    /**
     * 诉讼费用布局
     */
    private View feeLayout;
    /**
     * 是否有财产切换
     */
    private RadioGroup propertyGroup;
    /**
     * The two buttons are always set as a pair by setPropertyChecked, which sets both their
     * checked state and their colours. yesButton.isChecked() decides whether buildFeeItems
     * computes fees from the entered amount or shows fixed ranges.
     */
    private RadioButton yesButton, noButton;

    /**
     * 当前选择的案件类型，-1001 表示未选择
     */
    private int caseType = -1001;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initialize, because bindViews looks up every view by id in
        // it.
        setContentView(R.layout.activity_legal_fare);
        initialize();
    }

    /**
     * 初始化
     */
    private void initialize() {
        // bindListeners must come after bindViews, since it uses the view fields that bindViews
        // fills; calling it earlier would dereference nulls.
        createCaseTypeDialog();
        bindViews();
        bindListeners();
    }

    /**
     * 创建弹出框
     */
    private void createCaseTypeDialog() {
        // One helper instance is created here and reused. Each tap on the case-type text asks it
        // for a fresh dialog with a new selection callback.
        caseTypeDialog = new DialogHelper(LegalFareActivity.this);

    }

    private void bindViews() {
        // The title view comes from the shared page header rather than a field, because it is set
        // once here and never touched again.
        TextView title = (TextView) findViewById(R.id.title_name);
        title.setText(R.string.tool_legal_fare);
        resultLayout = findViewById(R.id.llResult);
        normalLayout = findViewById(R.id.llNormal);
        buttonLayout = findViewById(R.id.llButton);
        feeLayout = findViewById(R.id.llFee);
        resultContent = (LinearLayout) findViewById(R.id.llResultContent);

        caseTypeText = (TextView) findViewById(R.id.tvCaseType);
        unPropertyHint = (TextView) findViewById(R.id.tvUnPropertyHint);
        executionText = (TextView) findViewById(R.id.tvExecution);
        preservationText = (TextView) findViewById(R.id.tvPreservation);
        feeInput = (EditText) findViewById(R.id.etFee);
        propertyGroup = (RadioGroup) findViewById(R.id.rgProperty);
        noButton = (RadioButton) findViewById(R.id.rbNo);
        yesButton = (RadioButton) findViewById(R.id.rbYes);

    }

    private void bindListeners() {
        caseTypeText.setOnClickListener(this);
        executionText.setOnClickListener(this);
        preservationText.setOnClickListener(this);
        findViewById(R.id.tvReset).setOnClickListener(this);
        findViewById(R.id.tvCal).setOnClickListener(this);

        // Any checkedId other than rbNo, including the -1 a RadioGroup reports when cleared, is
        // treated as "has property". setPropertyChecked calls setChecked on both buttons, which
        // can fire this listener again. The second pass finds the states already matching, so
        // nothing changes and the calls stop there.
        propertyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbNo) {
                    setPropertyChecked(false);
                    // With no property there is no amount to enter, so the amount row is hidden
                    // and buildFeeItems falls back to fixed ranges.
                    feeLayout.setVisibility(View.GONE);
                } else {
                    setPropertyChecked(true);
                    feeLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCaseType:
                // The chosen type reaches setCaseType only through this callback. That is the only
                // place in the shown code where caseType gets a real value, and reset sets it back
                // to -1001.
                caseTypeDialog.showCaseTypeDialog(new DialogHelper.OptionSelectListener() {

                    @Override
                    public void onSelected(int checkedType) {
                        setCaseType(checkedType);
                    }
                }).show();
                break;

            case R.id.tvExecution:
                // These two texts act as checkboxes through their selected state. buildFeeItems
                // reads them to decide whether to add execution and preservation rows, and
                // setCaseType and reset clear them.
                executionText.setSelected(!executionText.isSelected());
                break;
            case R.id.tvPreservation:
                preservationText.setSelected(!preservationText.isSelected());
                break;
            case R.id.tvReset:
                reset();
                break;
            case R.id.tvCal:
                calculate();
                break;

            default:
                break;
        }
    }

    /**
     * 更新案件类型的文字描述
     */
    private void updateCaseTypeText() {
        // Values 1 to 13 map to a label string. Any other value leaves the label unchanged, which
        // after a reset means it stays empty. calculate relies on that empty label to detect that
        // no type was chosen.
        switch (caseType) {
            case 1:
                caseTypeText.setText(R.string.case_brand);
                break;
            case 2:
                caseTypeText.setText(R.string.case_other);
                break;
            case 3:
                caseTypeText.setText(R.string.case_labor);
                break;
            case 4:
                caseTypeText.setText(R.string.case_person_right);
                break;
            case 5:
                caseTypeText.setText(R.string.case_cast);
                break;
            case 6:
                caseTypeText.setText(R.string.case_challenge);
                break;
            case 7:
                caseTypeText.setText(R.string.case_divorce);
                break;
            case 8:
                caseTypeText.setText(R.string.case_zz);
                break;
            case 9:
                caseTypeText.setText(R.string.case_payment);
                break;
            case 10:
                caseTypeText.setText(R.string.case_intellectual);
                break;
            case 11:
                caseTypeText.setText(R.string.case_means);
                break;
            case 12:
                caseTypeText.setText(R.string.case_exclude_obstruction);
                break;
            case 13:
                caseTypeText.setText(R.string.case_elimination_dangers);
                break;

            default:
                break;
        }

    }

    /**
     * 设置案件类型
     *
     * @param caseType
     */
    private void setCaseType(int caseType) {
        // Picking the same type again returns early, so the entered amount, the toggles and any
        // visible result stay as they are. Because reset sets caseType to -1001, the first pick
        // after a reset always passes this check.
        if (this.caseType == caseType) {
            return;
        }
        this.caseType = caseType;
        // Toggles are cleared before the layout is rebuilt, so an immediate buildFeeItems in the
        // 5, 8 and 9 branch never shows rows chosen under the previous type.
        executionText.setSelected(false);
        preservationText.setSelected(false);
        updateCaseTypeText();
        // Default visibility is set first, and the switch below overrides it per type. Without
        // this, leaving type 5, 8 or 9 would keep the inputs hidden.
        normalLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);

        /**
         * 切换案件类型时需要修改之前的状态
         */
        switch (caseType) {
            case 5: //无需财产的按钮
            case 8:
            case 9:
                // These types have one flat fee and no amount or options. The input and button
                // areas are hidden and the result is built immediately, with no need to press
                // calculate.
                normalLayout.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                buildFeeItems();
                break;

            case 1:
            case 2:
            case 3:
            case 6:
                feeLayout.setVisibility(View.VISIBLE);
                propertyGroup.setVisibility(View.GONE);
                unPropertyHint.setVisibility(View.VISIBLE);
                // The field is disabled and filled with explanatory text instead of an amount.
                // Because it is not empty, and calculate skips the amount check for these types
                // anyway, the field's content is never parsed.
                feeInput.setEnabled(false);
                feeInput.setText(R.string.fee_per_hint);
                break;
            default:
                feeLayout.setVisibility(View.VISIBLE);
                propertyGroup.setVisibility(View.VISIBLE);
                // A type that takes an amount starts in the "has property" state with an empty,
                // editable field. calculate will therefore ask for an amount unless the user
                // switches to "no".
                setPropertyChecked(true);
                unPropertyHint.setVisibility(View.GONE);
                feeInput.setText("");
                feeInput.setEnabled(true);
                break;
        }

    }

    /**
     * 计算费用
     */
    private void calculate() {
        // The keyboard is hidden first so the result rows added below are not covered by it.
        AppUtils.hideKeyboardSafe(this);
        // Validation reads the displayed label, not caseType. The label is empty only before the
        // first pick or after reset.
        if (caseTypeText.getText().toString().trim().length() < 1) {
            Toast.makeText(getApplicationContext(), getString(R.string.case_type_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // Types with fixed fees (1, 2, 3, 5, 6, 8, 9) need no amount. Every other type requires a
        // non-empty amount, but only when "has property" is checked.
        switch (caseType) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:

                break;
            default:
                //存在财产，但是为空的情况
                if (yesButton.isChecked() && feeInput.getText().toString().trim().length() < 1) {
                    Toast.makeText(getApplicationContext(), getString(R.string.fee_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
        }


        buildFeeItems();
    }


    /**
     * 生成费用计算项目
     */
    private void buildFeeItems() {
        // Old rows are removed first so that repeated calculations replace the list instead of
        // adding to it. The result area is made visible even if the type matches no case below, in
        // which case it stays empty.
        resultContent.removeAllViews();
        resultLayout.setVisibility(View.VISIBLE);
        boolean preservation = preservationText.isSelected();
        boolean execution = executionText.isSelected();

        double fee; //输入的诉讼标的额

        switch (caseType) {

            case 1:
            case 2:
                // Types 1 and 2 share a flat filing fee. The optional rows use the fixed execution
                // range and the fixed preservation fee that are used wherever no amount applies.
                addFeeItem(getString(R.string.fee_fare_title), "100");
                if (execution) {
                    addFeeItem(getString(R.string.fee_execution_title), "50~500");
                }
                if (preservation) {
                    addFeeItem(getString(R.string.fee_preservation_title), "30");
                }
                break;
            case 3:
                addFeeItem(getString(R.string.fee_fare_title), "10");
                if (execution) {
                    addFeeItem(getString(R.string.fee_execution_title), "50~500");
                }
                if (preservation) {
                    addFeeItem(getString(R.string.fee_preservation_title), "30");
                }
                break;
            case 6:
                addFeeItem(getString(R.string.fee_fare_title), "50~100");
                if (execution) {
                    addFeeItem(getString(R.string.fee_execution_title), "50~500");
                }
                if (preservation) {
                    addFeeItem(getString(R.string.fee_preservation_title), "30");
                }
                break;
            case 4:

                if (yesButton.isChecked()) { //有财产的状况
                    // Example: an amount of 80000 adds (80000 − 50000) × 1% = 300, giving
                    // 400.00~800.00. An amount of 200000 adds 500 + 100000 × 0.5% = 1000, giving
                    // 1100.00~1500.00. Amounts up to 50000 keep 100.00~500.00. The same amount is
                    // passed on to the execution and preservation formulas.
                    fee = AppUtils.parseDoubleSafe(feeInput.getText().toString().trim());
                    double min = 100.0;
                    double max = 500.0;
                    if (fee > 50000 && fee <= 100000) {
                        min += (fee - 50000) * 0.01;
                        max += (fee - 50000) * 0.01;
                    } else if (fee > 100000) {
                        min += 500 + (fee - 100000) * 0.005;
                        max += 500 + (fee - 100000) * 0.005;
                    }
                    String feeString = String.format("%.2f~%.2f", min, max);
                    addFeeItem(getString(R.string.fee_fare_title), feeString);
                    if (execution) {
                        addFeeItem(getString(R.string.fee_execution_title), calcExecutionFee(fee));
                    }
                    if (preservation) {
                        addFeeItem(getString(R.string.fee_preservation_title), calcPreservationFee(fee));
                    }
                } else {
                    addFeeItem(getString(R.string.fee_fare_title), "100~500");
                    if (execution) {
                        addFeeItem(getString(R.string.fee_execution_title), "50~500");
                    }
                    if (preservation) {
                        addFeeItem(getString(R.string.fee_preservation_title), "30");
                    }
                }
                break;
            case 7:
                if (yesButton.isChecked()) {
                    fee = AppUtils.parseDoubleSafe(feeInput.getText().toString().trim());
                    double min = 50.0;
                    double max = 300.0;
                    // Only the part above 200000 raises the range, by 0.5%. For example, 300000
                    // adds 500, giving 550.00~800.00.
                    if (fee > 200000) {
                        min += (fee - 200000) * 0.005;
                        max += (fee - 200000) * 0.005;
                    }
                    String feeString = String.format("%.2f~%.2f", min, max);
                    addFeeItem(getString(R.string.fee_fare_title), feeString);
                    if (execution) {
                        addFeeItem(getString(R.string.fee_execution_title), calcExecutionFee(fee));
                    }
                    if (preservation) {
                        addFeeItem(getString(R.string.fee_preservation_title), calcPreservationFee(fee));
                    }
                } else {
                    addFeeItem(getString(R.string.fee_fare_title), "50~300");
                    if (execution) {
                        addFeeItem(getString(R.string.fee_execution_title), "50~500");
                    }
                    if (preservation) {
                        addFeeItem(getString(R.string.fee_preservation_title), "30");
                    }
                }
                break;
            case 5:
                // These rows use the case-type label as their title and a prepared text as the
                // value. The execution and preservation toggles are ignored, and they are cleared
                // anyway when the type is set.
                addFeeItem(getString(R.string.case_cast), getString(R.string.fee_per100));
                break;
            case 8:
                addFeeItem(getString(R.string.case_zz), getString(R.string.fee_per400));
                break;
            case 9:
                addFeeItem(getString(R.string.case_payment), getString(R.string.fee_per33));
                break;
            case 10:
                if (yesButton.isChecked()) {
                    fee = AppUtils.parseDoubleSafe(feeInput.getText().toString().trim());
                    // Types 10 and 11 use the full tiered filing formula. Only their no-property
                    // fixed ranges differ.
                    addFeeItem(getString(R.string.fee_fare_title), calcFareFee(fee));
                    if (execution) {
                        addFeeItem(getString(R.string.fee_execution_title), calcExecutionFee(fee));
                    }
                    if (preservation) {
                        addFeeItem(getString(R.string.fee_preservation_title), calcPreservationFee(fee));
                    }
                } else {
                    addFeeItem(getString(R.string.fee_fare_title), "500~1000");
                    if (execution) {
                        addFeeItem(getString(R.string.fee_execution_title), "50~500");
                    }
                    if (preservation) {
                        addFeeItem(getString(R.string.fee_preservation_title), "30");
                    }
                }
                break;
            case 11:
                if (yesButton.isChecked()) {
                    fee = AppUtils.parseDoubleSafe(feeInput.getText().toString().trim());
                    addFeeItem(getString(R.string.fee_fare_title), calcFareFee(fee));
                    if (execution) {
                        addFeeItem(getString(R.string.fee_execution_title), calcExecutionFee(fee));
                    }
                    if (preservation) {
                        addFeeItem(getString(R.string.fee_preservation_title), calcPreservationFee(fee));
                    }
                } else {
                    addFeeItem(getString(R.string.fee_fare_title), "50~100");
                    if (execution) {
                        addFeeItem(getString(R.string.fee_execution_title), "50~500");
                    }
                    if (preservation) {
                        addFeeItem(getString(R.string.fee_preservation_title), "30");
                    }
                }
                break;
            case 12:
                if (yesButton.isChecked()) {
                    fee = AppUtils.parseDoubleSafe(feeInput.getText().toString().trim());
                    addFeeItem(getString(R.string.fee_fare_title), calcFareFee(fee));
                    if (execution) {
                        // For types 12 and 13 the execution row stays a fixed range even when an
                        // amount is entered, while the filing and preservation rows are computed
                        // from the amount.
                        addFeeItem(getString(R.string.fee_execution_title), "50.00~500.00");
                    }
                    if (preservation) {
                        addFeeItem(getString(R.string.fee_preservation_title), calcPreservationFee(fee));
                    }
                } else {
                    addFeeItem(getString(R.string.fee_fare_title), "70");
                    if (execution) {
                        addFeeItem(getString(R.string.fee_execution_title), "50~500");
                    }
                    if (preservation) {
                        addFeeItem(getString(R.string.fee_preservation_title), "30");
                    }
                }
                break;
            case 13:
                if (yesButton.isChecked()) {
                    fee = AppUtils.parseDoubleSafe(feeInput.getText().toString().trim());
                    addFeeItem(getString(R.string.fee_fare_title), calcFareFee(fee));
                    if (execution) {
                        addFeeItem(getString(R.string.fee_execution_title), "50.00~500.00");
                    }
                    if (preservation) {
                        addFeeItem(getString(R.string.fee_preservation_title), calcPreservationFee(fee));
                    }
                } else {
                    addFeeItem(getString(R.string.fee_fare_title), "70");
                    if (execution) {
                        addFeeItem(getString(R.string.fee_execution_title), "50~500");
                    }
                    if (preservation) {
                        addFeeItem(getString(R.string.fee_preservation_title), "30");
                    }
                }
                break;
            // caseType -1001 or any unlisted value adds no rows.
            default:
                break;
        }


    }

    /**
     * 计算执行费用
     * (1)执行金额1万元至50万元的部分，按1.5%计算。
     * (2)执行金额超过50万元至500万元的部分，按1%计算。
     * (3)执行金额超过500万元至1000万元的部分，按0.5%计算。
     * (4)执行金额超过1000万元的部分，按0.1%计算。
     *
     * @param fee
     * @return
     */
    private String calcExecutionFee(double fee) {
        // The base of 50 is the charge for 10000 or less. Each later tier adds the total of all
        // lower tiers: 7250 + 100 = 7350 = 490000 × 1.5%, then 52350 and 77350. Example: 600000
        // gives 50 + 7350 + 100000 × 1% = 8400.00. DecimalFormat(".00") keeps two decimals, uses
        // no grouping separators, and by default rounds half-even.
        double base = 50.0;
        if (fee > 10000 && fee <= 500000) {
            base += (fee - 10000) * 0.015;
        } else if (fee > 500000 && fee <= 5000000) {
            base += 7250 + 100 + (fee - 500000) * 0.01;
        } else if (fee > 5000000 && fee <= 10000000) {
            base += 52250 + 100 + (fee - 5000000) * 0.005;
        } else if (fee > 10000000) {
            base += 77250 + 100 + (fee - 10000000) * 0.001;
        }

        return new DecimalFormat(".00").format(base);

    }

    /**
     * 计算诉讼费用
     * (1)标的额1万元至10万元的部分，按2.5%计算。
     * (2)标的额超过10万元至20万元的部分，按2%计算。
     * (3)标的额超过20万元至50万元的部分，按1.5%计算。
     * (4)标的额超过50万元至100万元的部分，按1%计算。
     * (5)标的额超过100万元至200万元的部分，按0.9%计算。
     * (6)标的额超过200万元至500万元的部分，按0.8%计算。
     * (7)标的额超过500万元至1000万元的部分，按0.7%计算。
     * (8)标的额超过1000万元至2000万元的部分，按0.6%计算。
     * (9)标的额超过2000万元的部分，按0.5%计算。
     *
     * @param fee
     * @return
     */
    private String calcFareFee(double fee) {
        // As with execution, each tier's constant is the total of the tiers below it: 2250 = 90000
        // × 2.5%, 4250, 8750, 13750, 22750, 46750, 81750, 141750. Example: 150000 gives 50 + 2250
        // + 50000 × 2% = 3300.00. Amounts of 10000 or less, including 0, give 50.00.
        double base = 50.0;
        if (fee > 10000 && fee <= 100000) {
            base += (fee - 10000) * 0.025;
        } else if (fee > 100000 && fee <= 200000) {
            base += 2250 + (fee - 100000) * 0.02;
        } else if (fee > 200000 && fee <= 500000) {
            base += 4250 + (fee - 200000) * 0.015;
        } else if (fee > 500000 && fee <= 1000000) {
            base += 8750 + (fee - 500000) * 0.01;
        } else if (fee > 1000000 && fee <= 2000000) {
            base += 13750 + (fee - 1000000) * 0.009;
        } else if (fee > 2000000 && fee <= 5000000) {
            base += 22750 + (fee - 2000000) * 0.008;
        } else if (fee > 5000000 && fee <= 10000000) {
            base += 46750 + (fee - 5000000) * 0.007;
        } else if (fee > 10000000 && fee <= 20000000) {
            base += 81750 + (fee - 10000000) * 0.006;
        } else if (fee > 20000000) {
            base += 141750 + (fee - 20000000) * 0.005;
        }

        return new DecimalFormat(".00").format(base);

    }

    /**
     * 计算保全费用
     * (1)申请保全金额1000元以下的，按30元收取。
     * (2)超过1000元至10万元的部分，按1%交纳。
     * (3)超过10万元的部分，按0.5%交纳。最高5000元。
     *
     * @param fee
     * @return
     */
    private String calcPreservationFee(double fee) {
        // 30 covers amounts of 1000 or less, and 990 is the full 1% tier from 1000 to 100000.
        // Example: 200000 gives 30 + 990 + 500 = 1520.00. The cap is reached once the amount
        // passes 896000, since 1020 + 796000 × 0.5% = 5000.
        double base = 30.0;
        if (fee > 1000 && fee <= 100000) {
            base += (fee - 1000) * 0.01;
        } else if (fee > 100000) {
            base += 990 + (fee - 100000) * 0.005;
        }
        // The cap is applied after the tier sum, so it limits every amount, not only those in the
        // top tier.
        if (base > 5000) {
            base = 5000;
        }
        return new DecimalFormat(".00").format(base);

    }

    private void reset() {
        resultLayout.setVisibility(View.GONE);
        normalLayout.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
        // Clearing the label makes calculate show the "choose a type" message until a new type is
        // picked. Setting caseType to -1001 lets that pick pass the same-type check in
        // setCaseType.
        caseTypeText.setText("");
        caseType = -1001;
        feeInput.setText("");
        // This restores the "has property" state and its colours. The group is shown again because
        // types 1, 2, 3 and 6 may have hidden it.
        setPropertyChecked(true);
        propertyGroup.setVisibility(View.VISIBLE);
        unPropertyHint.setVisibility(View.GONE);
        executionText.setSelected(false);
        preservationText.setSelected(false);
        feeLayout.setVisibility(View.VISIBLE);

    }


    /**
     * 添加费用结果
     *
     * @param title
     * @param instruction
     */
    private void addFeeItem(String title, String instruction) {
        // The item is inflated without a parent, so layout attributes on its root element are
        // dropped and addView gives it default LinearLayout parameters. Rows appear in the order
        // addFeeItem is called.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_fee_item, null);
        resultContent.addView(view);
        TextView titleText = (TextView) view.findViewById(R.id.tvTitle);
        titleText.setText(title);
        TextView contentText = (TextView) view.findViewById(R.id.tvContent);
        contentText.setText(instruction);
    }

    /**
     * Colours and checked state are set together so the pair looks like a two-part switch. The
     * checked flags are set after the styling, so any listener they trigger sees the new look
     * already in place.
     */
    private void setPropertyChecked(boolean checked) {
        if (checked) {
            // Whichever button is checked gets the green filled background with white text, and
            // the other gets the white bordered background with black text.
            yesButton.setBackgroundResource(R.drawable.bg_green_left_corner);
            yesButton.setTextColor(getResources().getColor(R.color.white));
            noButton.setBackgroundResource(R.drawable.border_white_right_corner);
            noButton.setTextColor(getResources().getColor(R.color.txt_black));
            yesButton.setChecked(true);
            noButton.setChecked(false);
        } else {
            yesButton.setBackgroundResource(R.drawable.border_white_left_corner);
            yesButton.setTextColor(getResources().getColor(R.color.txt_black));
            noButton.setBackgroundResource(R.drawable.bg_green_right_corner);
            noButton.setTextColor(getResources().getColor(R.color.white));
            yesButton.setChecked(false);
            noButton.setChecked(true);
        }
    }

}
