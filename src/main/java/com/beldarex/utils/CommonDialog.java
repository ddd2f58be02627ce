/*
 * Shows a bottom-anchored dialog where the user edits a start and an end time, each as minutes,
 * seconds and one tenths digit, and returns them in milliseconds. The fields are prefilled from
 * the trim times. Two buttons copy currentTime into the start or the end fields. Focus listeners
 * refill emptied fields with zero text. The OK handler rebuilds times only for the side whose text
 * changed, checks them against the lower and upper limits, and hands the pair to the OK listener
 * through the clicked view's tag. If nothing changed and a cancel listener is given, the cancel
 * listener is called instead.
 */
package com.beldarex.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beldarex.tool.EdToast;
import com.lornelio.colorpicker.R;
import com.obsavel.libenjoyvideoeditor.util.SystemUtility;

public class CommonDialog {

    public interface OnDialogClickListener{
        void onCancelListener();
        void onConfirmListener(View v);
    }

    /**
     * Shorthand: srcPathDuration becomes the upper end limit, the lower start limit is 0, the end
     * fields stay editable and the default duration is 0; currentTime moves to the fourth
     * argument.
     */
    public static Dialog toggleDurationInputDialog(Context context,
                                                   View.OnClickListener okButtonListener, View.OnClickListener cancelButtonListener,
                                                   int srcPathDuration, int currentTime,int trimStartTime,int trimEndTime,final int uiType){
        return toggleDurationInputDialog(context, okButtonListener, cancelButtonListener, currentTime,0,srcPathDuration,trimStartTime,trimEndTime,false,0,uiType);
    }
    /**
     * 显示输入时间对话框
     * @param startLineTime 起始时间下限
     * @param endLineTime 结束时间上限
     * @param isHideEndTime 为true，结束时间跟随开始时间改变
     * @param defualtDuration 每个媒体素材默认持续时间
     */
    public static Dialog toggleDurationInputDialog(Context context,
                                                   final  View.OnClickListener okButtonListener,
                                                   final  View.OnClickListener cancelButtonListener,
                                                   final int currentTime, final int startLineTime,
                                                   final int endLineTime,final int trimStartTime,final int trimEndTime,
                                                   boolean isHideEndTime, final int defualtDuration,
                                                   final int uiType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_duration_input, null);// 得到加载view
        final Dialog dialog = new Dialog(context, R.style.fade_dialog_style);// 创建自定义样式dialog
        dialog.setContentView(dialogView);// 设置布局
        Window window = dialog.getWindow();
        // The dialog sits at the bottom, stretched across the full width, with the sticker popup
        // animation.
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        window.setWindowAnimations(R.style.sticker_popup_animation);
        // Six fields: minutes, seconds and one-digit tenths for the start and for the end.
        final EditText etStartMin = (EditText) dialog
                .findViewById(R.id.et_duration_input_begin_min);
        final EditText etStartSec = (EditText) dialog
                .findViewById(R.id.et_duration_input_begin_sec);
        final EditText etStartMs = (EditText) dialog
                .findViewById(R.id.et_duration_input_begin_ms);
        final EditText etEndMin = (EditText) dialog
                .findViewById(R.id.et_duration_input_end_min);
        final EditText etEndSec = (EditText) dialog
                .findViewById(R.id.et_duration_input_end_sec);
        final EditText etEndMs = (EditText) dialog
                .findViewById(R.id.et_duration_input_end_ms);
        TextView tv_adjust_hint = (TextView)dialog.findViewById(R.id.tv_adjust_hint);

        final Context appContext = context;
        // Turns an img tag's src back into a drawable resource id; bounds are set to the intrinsic
        // size so Html can lay the icon out inline.
        Html.ImageGetter imageGetter= new Html.ImageGetter() {
            // param source is one set before <img src=""></img>
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable;
                int rId = Integer.parseInt(source);
                drawable = appContext.getResources().getDrawable(rId);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                return drawable;
            }
        };

        // The icon's resource id is written as decimal text into the img src, so the image getter
        // above can load it inside the localized hint.
        String img1 = "<img src='" + R.drawable.ic_fastsetting_trans_small + "'/>";
        String adjust_hint = context.getString(R.string.dialog_duration_adjust_tips,img1);
        tv_adjust_hint.setText(Html.fromHtml(adjust_hint, imageGetter, null));
        final Button btAdjustStart = (Button)dialog
                .findViewById(R.id.bt_adjust_start_time);
        final Button btAdjustEnd = (Button)dialog
                .findViewById(R.id.bt_adjust_end_time);

        // Each time is formatted as three colon-separated parts and split. These arrays are both
        // the prefilled text and the reference that the buttons and OK compare against, so
        // comparisons are by exact text.
        final String[] currentTimeArr = SystemUtility.getTimeMinSecMsFormt(currentTime,"%02d:%02d:%01d").split(":");
        final String[] startTimeArr = SystemUtility.getTimeMinSecMsFormt(trimStartTime,"%02d:%02d:%01d").split(":");
        final String[] endTimeArr = SystemUtility.getTimeMinSecMsFormt(trimEndTime,"%02d:%02d:%01d").split(":");

        etStartMin.setText(startTimeArr[0]);
        etStartSec.setText(startTimeArr[1]);
        etStartMs.setText(startTimeArr[2]);
        etEndMin.setText(endTimeArr[0]);
        etEndSec.setText(endTimeArr[1]);
        etEndMs.setText(endTimeArr[2]);
        // Focus starts in the start-minutes field with the cursor at the end.
        etStartMin.requestFocus();
        etStartMin.setSelection(etStartMin.getText().length());
        // With isHideEndTime, only the end minutes and seconds are locked; the end tenths stay
        // editable.
        if(isHideEndTime){
            //结束时间不可编辑，随开始时间加上默认持续时间变化
            etEndMin.setEnabled(false);
            etEndSec.setEnabled(false);
            View.OnKeyListener keyListener = new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    int startTimeMin = 0;
                    int startTimeSec = 0;
                    try {
                        if(!TextUtils.isEmpty(etStartMin.getText())){
                            startTimeMin = Integer.valueOf(etStartMin.getText().toString())*60;
                        }
                        if(!TextUtils.isEmpty(etStartSec.getText())){
                            startTimeSec = Integer.valueOf(etStartSec.getText().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int endTime = (startTimeMin + startTimeSec)*1000 + defualtDuration;
                    // Only minutes and seconds are written back, so the end tenths keep their old
                    // text.
                    String[] endTimeArr = SystemUtility.getTimeMinSecFormt(endTime).split(":");
                    etEndMin.setText(endTimeArr[0]);
                    etEndSec.setText(endTimeArr[1]);

                    return false;
                }
            };
            etStartMin.setOnKeyListener(keyListener);
            etStartSec.setOnKeyListener(keyListener);
        }

        // On losing focus, an emptied field is refilled with "00" ("0" for tenths), the text the
        // %02d and %01d formats give for zero, so it can still match the prefilled arrays at OK.
        etStartMin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus && TextUtils.isEmpty(etStartMin.getText())){
                    etStartMin.setText("00");
                }
            }
        });
        etStartSec.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus && TextUtils.isEmpty(etStartSec.getText())){
                    etStartSec.setText("00");
                }
            }
        });
        etStartMs.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus && TextUtils.isEmpty(etStartMs.getText())){
                    etStartMs.setText("0");
                }
            }
        });

        etEndMin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus && TextUtils.isEmpty(etEndMin.getText())){
                    etEndMin.setText("00");
                }
            }
        });
        etEndSec.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus && TextUtils.isEmpty(etEndSec.getText())){
                    etEndSec.setText("00");
                }
            }
        });
        etEndMs.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus && TextUtils.isEmpty(etEndMs.getText())){
                    etEndMs.setText("0");
                }
            }
        });

        // Copies currentTime into the start fields, unless the end fields already show exactly
        // that time, which would make start equal end.
        btAdjustStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //若当前时间点和结束时间点相同，不能调节
                if(etEndMin.getText().toString().equals(currentTimeArr[0])
                        && etEndSec.getText().toString().equals(currentTimeArr[1])
                        && etEndMs.getText().toString().equals(currentTimeArr[2])){
                    EdToast.showToast(R.string.duration_dialog_time_same_tip);
                    return;
                }
                etStartMin.setText(currentTimeArr[0]);
                etStartSec.setText(currentTimeArr[1]);
                etStartMs.setText(currentTimeArr[2]);
            }
        });
        // Mirror of the start button: copies currentTime into the end fields unless the start
        // fields already show it.
        btAdjustEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //若当前时间点和开始时间点相同，不能调节
                if(etStartMin.getText().toString().equals(currentTimeArr[0])
                        && etStartSec.getText().toString().equals(currentTimeArr[1])
                        && etStartMs.getText().toString().equals(currentTimeArr[2])){
                    EdToast.showToast(R.string.duration_dialog_time_same_tip);
                    return;
                }
                etEndMin.setText(currentTimeArr[0]);
                etEndSec.setText(currentTimeArr[1]);
                etEndMs.setText(currentTimeArr[2]);
            }
        });

        Button btOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each empty field is refilled with its zero text, a toast is shown and the result
                // is rejected, so the user must press OK again; when several are empty, the last
                // one checked keeps focus.
                boolean ckeckFlag = true;
                if (TextUtils.isEmpty(etStartMin.getText())) {
                    EdToast.showToast(R.string.input_cannot_empty);
                    etStartMin.requestFocus();
                    etStartMin.setText("00");
                    etStartMin.setSelection(etStartMin.getText().length());
                    ckeckFlag = false;
                }
                if (TextUtils.isEmpty(etStartSec.getText())) {
                    EdToast.showToast(R.string.input_cannot_empty);
                    etStartSec.setText("00");
                    etStartSec.setSelection(etStartSec.getText().length());
                    etStartSec.requestFocus();
                    ckeckFlag = false;
                }
                if (TextUtils.isEmpty(etStartMs.getText())) {
                    EdToast.showToast(R.string.input_cannot_empty);
                    etStartMs.setText("0");
                    etStartMs.setSelection(etStartMs.getText().length());
                    etStartMs.requestFocus();
                    ckeckFlag = false;
                }
                if (TextUtils.isEmpty(etEndMin.getText())) {
                    EdToast.showToast(R.string.input_cannot_empty);
                    etEndMin.setText("00");
                    etEndMin.setSelection(etEndMin.getText().length());
                    etEndMin.requestFocus();
                    ckeckFlag = false;
                }
                if (TextUtils.isEmpty(etEndSec.getText())) {
                    EdToast.showToast(R.string.input_cannot_empty);
                    etEndSec.setText("00");
                    etEndSec.setSelection(etEndSec.getText().length());
                    etEndSec.requestFocus();
                    ckeckFlag = false;
                }
                if (TextUtils.isEmpty(etEndMs.getText())) {
                    EdToast.showToast(R.string.input_cannot_empty);
                    etEndMs.setText("0");
                    etEndMs.setSelection(etEndMs.getText().length());
                    etEndMs.requestFocus();
                    ckeckFlag = false;
                }

                // Changed times are parsed as (minutes*60 + seconds)*1000 + tenths*100 ms; for
                // example 01:05:3 gives 65300.
                int startTime = 0;
                int endTime = 0;
                if (ckeckFlag) {
                    try {
                        // A side whose three fields still equal the prefilled text keeps its
                        // original trim time instead of being re-parsed. Re-parsing only gives
                        // multiples of 100 ms, so keeping the original preserves a value such as
                        // 1234 exactly.
                        if(etStartMin.getText().toString().equals(startTimeArr[0])
                                && etStartSec.getText().toString().equals(startTimeArr[1])
                                && etStartMs.getText().toString().equals(startTimeArr[2])
                                && etEndMin.getText().toString().equals(endTimeArr[0])
                                && etEndSec.getText().toString().equals(endTimeArr[1])
                                && etEndMs.getText().toString().equals(endTimeArr[2])){
                            //起始时间和结束时间均没有改变，通知取消监听
                            startTime = trimStartTime;
                            endTime = trimEndTime;
                            // With a cancel listener, it is notified and the dialog closes
                            // without the OK listener; without one, OK gets the unchanged times.
                            if(cancelButtonListener != null) {
                                dialog.dismiss();
                                cancelButtonListener.onClick(v);
                                return;
                            }
                        }else if(etStartMin.getText().toString().equals(startTimeArr[0])
                                && etStartSec.getText().toString().equals(startTimeArr[1])
                                && etStartMs.getText().toString().equals(startTimeArr[2])){
                            //若只有结束时间改变，起始时间不用计算
                            startTime = trimStartTime;
                            endTime = (Integer.valueOf(etEndMin.getText().toString()) * 60 +
                                    Integer.valueOf(etEndSec.getText().toString())) * 1000 +
                                    Integer.valueOf(etEndMs.getText().toString())*100;
                        }else if(etEndMin.getText().toString().equals(endTimeArr[0])
                                && etEndSec.getText().toString().equals(endTimeArr[1])
                                && etEndMs.getText().toString().equals(endTimeArr[2])){
                            startTime = (Integer.valueOf(etStartMin.getText().toString()) * 60 +
                                    Integer.valueOf(etStartSec.getText().toString())) * 1000 +
                                    Integer.valueOf(etStartMs.getText().toString())*100;
                            endTime = trimEndTime;

                        }else{
                            startTime = (Integer.valueOf(etStartMin.getText().toString()) * 60 +
                                    Integer.valueOf(etStartSec.getText().toString())) * 1000 +
                                    Integer.valueOf(etStartMs.getText().toString())*100;
                            endTime = (Integer.valueOf(etEndMin.getText().toString()) * 60 +
                                    Integer.valueOf(etEndSec.getText().toString())) * 1000 +
                                    Integer.valueOf(etEndMs.getText().toString())*100;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        EdToast.showToast(R.string.input_invalid);
                        ckeckFlag = false;
                    }

                    // The result is accepted only if startLineTime <= start < end <= endLineTime;
                    // each check runs on its own. For example, with limits 0 and 10000, a start of
                    // 2000 and an end of 10500 fails only the end check.
                    if (startTime < startLineTime) {
                        EdToast.showToast(R.string.duration_input_starttimeout_errinfo);
                        etStartMin.requestFocus();
                        etStartMin.setSelection(etStartMin.getText().length());
                        ckeckFlag = false;
                    }
                    if (endTime > endLineTime) {
                        EdToast.showToast(R.string.duration_input_endtimeout_errinfo);
                        etEndMin.requestFocus();
                        etEndMin.setSelection(etEndMin.getText().length());
                        ckeckFlag = false;
                    }
                    if (startTime >= endTime) {
                        EdToast.showToast(R.string.duration_input_startgtend_errinfo);
                        etStartMin.requestFocus();
                        etStartMin.setSelection(etStartMin.getText().length());
                        ckeckFlag = false;
                    }
                }

                if (!ckeckFlag) {
                    return;
                }
                // The dialog is dismissed even without an OK listener. With one, the result goes
                // as int[]{start, end} in ms in the OK button's tag, so the listener must read
                // v.getTag().
                dialog.dismiss();
                if(okButtonListener != null) {
                    int[] trimTimeArr = {startTime, endTime};
                    v.setTag(trimTimeArr);
                    okButtonListener.onClick(v);
                }

            }
        });
        // Shown before returning, so the caller gets a live dialog it can dismiss.
        dialog.show();// 显示dialog
        return dialog;
    }
}
