/*
 * Checks user-entered form values such as mobile numbers, verification codes, passwords, decimals
 * and plate numbers, and also formats coordinates and turns a view into a bitmap. Most checks
 * return true when the input is rejected, after showing a toast through PrintUtil, so callers stop
 * on true. isNum rejects without a toast, while isPasswordChar, isTextChar, isDecimal and
 * isCarnumberNO return a plain match result. One shared instance is reached through getInstance,
 * and keepDecimal replaces its two formatting fields on each call.
 */
package com.alritia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.eldetec.android.geek.utils.PrintUtil;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证工具类
 */
public class Validate {


    /**
     * Lazily created shared instance, built by the double-checked lock in getInstance.
     */
    private static Validate mValidate;
    private DecimalFormat mDecimalFormat;
    private StringBuilder stringBuilder;

    private Validate() {

    }

    public static Validate getInstance() {
        // The check outside the lock skips locking once the instance exists; the check inside it
        // stops a thread that waited on the lock from creating a second instance.
        if (mValidate == null) {
            synchronized (Validate.class) {
                if (mValidate == null) {
                    mValidate = new Validate();
                }
            }
        }
        return mValidate;
    }

    public boolean isMobileNoHint(String mobileNo) {
        if (TextUtils.isEmpty(mobileNo)) {
            PrintUtil.toastMakeText("请输入手机号码");
            return true;
        }

        // Accepts exactly 11 digits beginning with 1, so 12345678901 passes while 2345678901 (10
        // digits) and 22345678901 fail.
        if (!mobileNo.matches("^(1)\\d{10}$")) {
            PrintUtil.toastMakeText("请输入正确的手机号码");
            return true;
        }

        return false;
    }

    /**
     * Same rule as isMobileNoHint; only the toast wording differs.
     */
    public boolean isMobileNo(String mobileNo) {
        if (TextUtils.isEmpty(mobileNo)) {
            PrintUtil.toastMakeText("请输入您的手机号");
            return true;
        }

        if (!mobileNo.matches("^(1)\\d{10}$")) {
            PrintUtil.toastMakeText("手机号输入错误，请重试");
            return true;
        }

        return false;
    }

    public boolean isMobileFormat(String mobileNo) {
        if (TextUtils.isEmpty(mobileNo)) {
            PrintUtil.toastMakeText("请输入手机号码");
            return true;
        }
        // Only the first character is checked, so "1abc" passes; the empty check above keeps
        // substring from being called on an empty string.
        if (!mobileNo.substring(0, 1).equals("1")) {
            PrintUtil.toastMakeText("请输入正确的手机号码");
            return true;
        }
        return false;
    }

    /**
     * 不是以1开头的23位数字时返回true
     */
    public boolean isNum(String str) {
        if (TextUtils.isEmpty(str)) {
            return true;
        }

        // A 1 followed by 22 more digits (23 characters) returns false; any other length, or a
        // leading digit other than 1, returns true.
        if (!str.matches("^(1)\\d{22}$")) {
            return true;
        }

        return false;
    }

    public boolean isCheckCode(String mCheckCode) {

        if (TextUtils.isEmpty(mCheckCode)) {
            PrintUtil.toastMakeText("请输入验证码");
            return true;
        }

        // Only the length is checked, so any six characters, digits or not, pass.
        if (mCheckCode.length() != 6) {
            PrintUtil.toastMakeText("验证码错误");
            return true;
        }

        return false;
    }

    /**
     * 判断密码长度
     */
    public boolean isPassword(String password) {

        if (TextUtils.isEmpty(password)) {
            PrintUtil.toastMakeText("请输入密码");
            return true;
        }

        // Length is checked before the character set, so a short password containing symbols gets
        // the length message.
        if (password.length() < 8) {
            PrintUtil.toastMakeText("请输入8~16位密码");
            return true;
        }
        if (!isPasswordChar(password)) {
            PrintUtil.toastMakeText("密码含有特殊字符，请重新输入");
            return true;
        }
        return false;
    }

    /**
     * 判断密码是否一致
     */
    public boolean isPasswordSame(String password, String new_password) {

        // equals is called on the first argument, so password must not be null.
        if (!password.equals(new_password)) {
            PrintUtil.toastMakeText("两次密码输入不一致，请重新输入");
            return true;
        }
        return false;
    }

    /**
     * 匹配密码
     */
    public boolean isPasswordChar(String str) {
        // Allows one or more CJK ideographs in U+4E00 to U+9FA5, underscores, ASCII letters and
        // digits; spaces, punctuation or an empty string fail.
        String regEx = "^[\\u4e00-\\u9fa5_A-Za-z0-9]+$";
        Pattern pat = Pattern.compile(regEx);
        Matcher mat = pat.matcher(str);
        return mat.matches();

    }

    /**
     * 匹配普通字符串
     */
    public boolean isTextChar(String str) {
        // find searches rather than matching the whole string, so this is true when at least one
        // listed ASCII or full-width punctuation mark appears anywhere.
        Pattern p = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
        Matcher m = p.matcher(str);
        return m.find();

    }

    /**
     * 判断是否为最多两位小数的数字
     */
    public boolean isDecimal(String num) {
        // The integer part is 0 or starts with 1-9, so it has no leading zero, and the fraction
        // allows zero to two digits: "0.5" and "3." pass, "01" and "3.456" fail.
        String regEx = "^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$";
        Pattern pat = Pattern.compile(regEx);
        Matcher mat = pat.matcher(num);
        return mat.matches();

    }

    /**
     * 保留小数点后六位
     */
    public String keepDecimal(double longitude, double latitude) {

        // The six trailing zeros pad the fraction, and latitude is written first, so longitude
        // 120.5 and latitude 30.25 give "30.250000,120.500000".
        mDecimalFormat = new DecimalFormat("######0.000000");// 格式化小数，不足的补0

        stringBuilder = new StringBuilder();

        stringBuilder.append(mDecimalFormat.format(latitude)).append(",").append(mDecimalFormat.format(longitude));

        return stringBuilder.toString();

    }


    /**
     * 通过View获取Bitmap
     * @param view 是需要转换为图像的控件
     */
    public Bitmap convertViewToBitmap(View view){
        // UNSPECIFIED specs let the view report its own preferred size, which layout then applies
        // at the origin, so a view that was never laid out gets a size before its drawing cache is
        // built.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }


    /**
     * 校验车牌号
     */
    public static boolean isCarnumberNO(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        // Requires one CJK ideograph followed by exactly six uppercase letters or digits, seven
        // characters in all; unlike the checks above, this returns true for a valid value and
        // shows no toast.
        String regEx = "^[\u4E00-\u9FA5]{1}[A-Z0-9]{6}$";
        return value.matches(regEx);
    }

    public void customToastShow(Context actContext, ViewGroup parent) {

    }

    public void toastShow(Context actContext, ViewGroup parent, String msg) {

    }

}
