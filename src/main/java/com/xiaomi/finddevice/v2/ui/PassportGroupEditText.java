package com.xiaomi.finddevice.v2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.xiaomi.finddevice.R;

/**
 * Text field of the keyguard sign-in forms that sits in a group of fields. Its style says where in
 * the group it stands, and picks the matching background: a lone field has all corners rounded,
 * the first and last of a group only their outer ones.
 */
public class PassportGroupEditText extends EditText {

    public enum Style {
        FirstItem,
        MiddleItem,
        LastItem,
        SingleItem,
    }

    public PassportGroupEditText(Context context) {
        super(context);
    }

    public PassportGroupEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PassportGroupEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStyle(Style style) {
        switch (style) {
            case FirstItem:
                setBackgroundResource(R.drawable.passport_group_first_item_normal_bg);
                break;
            case MiddleItem:
                setBackgroundResource(R.drawable.passport_group_middle_item_normal_bg);
                break;
            case LastItem:
                setBackgroundResource(R.drawable.passport_group_last_item_normal_bg);
                break;
            case SingleItem:
            default:
                setBackgroundResource(R.drawable.passport_group_single_item_normal_bg);
                break;
        }
    }
}
