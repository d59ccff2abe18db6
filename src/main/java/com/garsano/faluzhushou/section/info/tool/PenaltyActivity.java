/*
 * Computes an amount as fee × rate percent × the days between two picked dates, with the rate read
 * as daily, monthly or yearly. onClick routes every tap. The date fields open a picker, the unit
 * field opens a dialog that sets rateUnit, reset clears the form, and calculate checks the inputs
 * before showResult fills the result fields and shows llResult. The inputs live partly in the
 * views and partly in startDate, endDate and rateUnit, which only the picker and dialog callbacks
 * set.
 */
package com.garsano.faluzhushou.section.info.tool;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.utils.AppUtils;
import com.garsano.faluzhushou.general.utils.DateUtils;
import com.garsano.faluzhushou.general.utils.DialogHelper;
import com.garsano.faluzhushou.general.widget.TimeSelector;

import java.util.Date;

public class PenaltyActivity extends BaseActivityNoSwipe implements View.OnClickListener {

    private TextView tvEnd,
            tvStart,
            tvRateXx,
            tvPenaltyFee,
            tvPenaltyDate;

    private EditText etFee,
            etRate;
    /**
     * 0 is daily, 1 monthly and 2 yearly, matching the labels the dialog callback sets. It starts
     * at 0, and resetForm does not clear it.
     */
    private int rateUnit;

    private Date startDate, endDate;

    private View llResult;

    private DialogHelper rateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_penalty);
        init();
    }

    private void initRateDialog() {
        rateDialog = new DialogHelper(this);
    }

    private void init() {
        initRateDialog();

        findViews();

        bindListeners();
    }

    private void findViews() {
        TextView titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText(R.string.tool_penalty);

        tvEnd = (TextView) findViewById(R.id.tvEnd);
        tvStart = (TextView) findViewById(R.id.tvStart);
        tvRateXx = (TextView) findViewById(R.id.tvRateXx);

        etFee = (EditText) findViewById(R.id.etFee);
        etRate = (EditText) findViewById(R.id.etRate);

        llResult = findViewById(R.id.llResult);

        tvPenaltyFee  = (TextView) findViewById(R.id.tvPenaltyFee);
        tvPenaltyDate = (TextView) findViewById(R.id.tvPenaltyDate);
    }

    private void bindListeners() {
        findViewById(R.id.tvReset).setOnClickListener(this);
        findViewById(R.id.tvCal).setOnClickListener(this);
        tvEnd.setOnClickListener(this);
        tvStart.setOnClickListener(this);
        tvRateXx.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCal:
                calculate();
                break;
            case R.id.tvEnd:
                pickDate(false);
                break;
            case R.id.tvStart:
                pickDate(true);
                break;
            case R.id.tvReset:
                resetForm();
                break;
            case R.id.tvRateXx:
                rateDialog.showRateTypeDialog(new DialogHelper.OptionSelectListener() {
                    @Override
                    public void onSelected(int type) {
                        rateUnit=type;
                        switch (type){
                            case 1:
                                tvRateXx.setText(R.string.penalty_rate_month);
                                break;
                            case 2:
                                tvRateXx.setText(R.string.penalty_rate_year);
                                break;
                            default:
                                tvRateXx.setText(R.string.penalty_rate_day);
                                break;

                        }
                    }
                }).show();
                break;
            default:
                break;
        }
    }

    private void calculate() {
        AppUtils.hideKeyboardSafe(this);
        // The checks stop at the first failing input and show one toast. The order is fee, start
        // date, end date, date order, rate unit, rate.
        if (etFee.getText().toString().trim().length() < 1) {
            Toast.makeText(getApplicationContext(), getString(R.string.fee_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        if (startDate == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.penalty_start_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        if (endDate == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.penalty_end_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        // Equal dates pass, giving 0 days and an amount of 0.00.
        if (startDate.getTime() > endDate.getTime()) {
            Toast.makeText(getApplicationContext(), getString(R.string.penalty_date_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // The unit label also serves as the "unit chosen" check. resetForm blanks it, so after a
        // reset a unit must be picked again before calculating.
        if (tvRateXx.getText().toString().trim().length() < 1) {
            Toast.makeText(getApplicationContext(), getString(R.string.penalty_rate_xx_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        if (etRate.getText().toString().trim().length() < 1) {
            Toast.makeText(getApplicationContext(), getString(R.string.penalty_rate_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        showResult();
    }

    private void showResult() {
        double fee = AppUtils.parseDoubleSafe(etFee.getText().toString().trim());

        double rate = AppUtils.parseDoubleSafe(etRate.getText().toString().trim());

        // Both dates were parsed back from a date string, so the difference is whole days, give or
        // take a daylight-saving hour that rounding absorbs. For
        // example, Jan 1 to Jan 31 gives 30.
        long difDate = Math.round((endDate.getTime() - startDate.getTime()) / 1000d / 24 / 3600);

        double xx = 0;
        switch (rateUnit){
            case 0:
                // A daily rate in percent. Example: fee 10000, rate 0.05 and 30 days give 0.05 ×
                // 30 × 10000 / 100 = 150.00.
                xx = (rate * difDate * fee) / 100;
                break;
            case 1:
                // A monthly rate spread over 30-day months. Example: fee 10000, rate 1.5 and 30
                // days give 150.00.
                xx = (rate * difDate * fee) / 100 / 30;
                break;
            case 2:
                // A yearly rate over a 360-day year. Example: fee 10000, rate 6 and 360 days give
                // 600.00.
                xx = (rate * difDate * fee) / 100 / 360;
                break;
        }
        // Rounded to two decimals using the default locale's format.
        tvPenaltyFee.setText(String.format("%.2f",xx));
        tvPenaltyDate.setText(String.valueOf(difDate));


        llResult.setVisibility(View.VISIBLE);
    }

    /**
     * 重置表格数据
     */
    private void resetForm() {
        etFee.setText("");
        etRate.setText("");
        tvEnd.setText("");
        tvStart.setText("");
        tvRateXx.setText("");

        llResult.setVisibility(View.GONE);

        // Clearing both dates makes calculate ask for them again and lets the end picker fall back
        // to 1970-01-01 as its minimum.
        startDate = null;
        endDate = null;
    }


    /**
     * 选择日期
     *
     * @param start 是否选择开始日期
     */
    private void pickDate(final boolean start) {
        TimeSelector timeSelector = new TimeSelector(this, new TimeSelector.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // The stored Date is rebuilt by parsing the formatted string with "yyyy-MM-dd",
                // not kept as the picker returned it.
                String dateStr = DateUtils.formatDate(date.getTime());

                if (!start) {
                    endDate = DateUtils.parseDate("yyyy-MM-dd", dateStr);
                    tvEnd.setText(dateStr);
                } else {
                    startDate = DateUtils.parseDate("yyyy-MM-dd", dateStr);
                    tvStart.setText(dateStr);
                }

            }
        }, getMinDate(start), getMaxDate(start), "");
        timeSelector.setMode(TimeSelector.MODE.YMD);

        timeSelector.setScrollLoop(false);

        timeSelector.show();
    }

    private String getMinDate(boolean start) {
        if (start) {
            return "1970-01-01";
        } else {
            // Once a start is chosen, the end picker cannot go before it. Choosing a later start
            // afterwards can still put start after end, and calculate rejects that.
            if (startDate == null) {
                return "1970-01-01";
            } else {
                return DateUtils.formatDate(startDate.getTime());
            }
        }
    }

    private String getMaxDate(boolean start) {
        return "2250-12-30";
    }

}
