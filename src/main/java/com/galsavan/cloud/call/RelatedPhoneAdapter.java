/*
 * Adapter that shows each string of a phone list as a row with a set button; pressing the button
 * asks for confirmation, then hands the number to the activity's setPhone and finishes that
 * activity. Rows are recycled through a PhoneViewHolder kept in the row's tag, and the row
 * position is kept in the number TextView's tag so the listener attached once per row reads the
 * current position.
 */
package com.galsavan.cloud.call;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galsavan.cloud.base.BaseActivity2;
import com.galsavan.cloud.util.CommonUtils;
import com.galsavan.cloud.util.DialogUtil;
import com.galsavan.cloud.util.ResourceUtils;
import com.galsavan.cloud.util.UiUtils;

import java.util.List;

// 继承BaseAdapter类，实现适配器功能

public class RelatedPhoneAdapter extends BaseAdapter {

    /**
     * Held by reference, so changes the owning activity makes to the list show after
     * notifyDataSetChanged.
     */
    List<String> phones;
    // 用于存储手机号码列表
    BaseActivity2 activity;
    // 用于存储当前Activity

    public RelatedPhoneAdapter(List<String> phones, BaseActivity2 activity) {
        // 构造函数，初始化手机号码列表和Activity
        this.phones = phones;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // 返回手机号码列表的大小
        return CommonUtils.sizeOf(phones);
    }

    @Override
    public Object getItem(int position) {
        // 返回null，表示不使用该方法
        return null;
    }

    @Override
    public long getItemId(int position) {
        // 返回0，表示不使用该方法
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 声明一个PhoneViewHolder对象
        PhoneViewHolder holder;
        if (convertView == null) {
            // 如果convertView为空，则创建一个新的View
            convertView = LayoutInflater.from(activity).inflate(ResourceUtils.getResId(activity, "gzysdk_listview_relate_phone_layout", "layout"), null);
            // 初始化PhoneViewHolder对象
            holder = new PhoneViewHolder();
            holder.phoneText = convertView.findViewById(ResourceUtils.getResId(activity, "tv_phone_number", "id"));
            // 获取设置按钮
            Button setButton = convertView.findViewById(ResourceUtils.getResId(activity, "btn_set_phone", "id"));
            // 给设置按钮设置点击事件

            View phoneView = holder.phoneText;
            // The click listener is created only once per inflated row, so it reads the position
            // from this tag at click time; when a row is reused for position 7, the else branch
            // updates the tag to 7.
            phoneView.setTag(position);
            setButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int intPosition = (int) phoneView.getTag();
                    // 获取当前项对应的手机号码
                    String phone = phones.get(intPosition);
                    // 弹出提示框，询问是否设置该号码为本机号码
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 设置该号码为本机号码
                            activity.setPhone(phone);
                            // 结束Activity
                            activity.finish();
                        }
                    };
                    DialogUtil.showMessageDialog(activity, "设置:\"" + phone +
                                    "\"为本机号码？",
                            listener);
                }
            });
            UiUtils.applyTouchBackground(setButton);
            convertView.setTag(holder);
        } else {
            holder = (PhoneViewHolder) convertView.getTag();
            View phoneView = holder.phoneText;
            phoneView.setTag(position);
        }
        // 设置当前项的手机号码
        holder.phoneText.setText(phones.get(position));
        return convertView;
    }

    private class PhoneViewHolder {
        // 用于存储当前项的手机号码视图

        TextView phoneText;

    }
}
