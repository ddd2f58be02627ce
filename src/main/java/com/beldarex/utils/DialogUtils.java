/*
 * Builds and shows the app's modal dialogs: tip dialogs with OK and cancel buttons, a text-input
 * dialog, a bottom sheet for picking the AI subtitle language, and a loading dialog with an
 * animated image. Each builder inflates its layout, wraps it in a CustomDialog or AlertDialog, and
 * wires its buttons to dismiss and then forward to the caller's listeners. The dialog is returned
 * whether or not it was shown. The tip builders and the subtitle sheet cast the context to
 * Activity and show only when that Activity is not finishing, so a returned dialog may never
 * appear.
 */
package com.beldarex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.EditorApp;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp_core.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp_core.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.beldarex.adapter.AiSubtitleLanguageAdapter;
import com.beldarex.gsonentity.AiSubtitleSelectBean;
import com.beldarex.tool.AiSubtitleLanguagePref;
import com.beldarex.tool.CustomDialog;
import com.lornelio.colorpicker.R;
import com.obsavel.libenjoyvideoeditor.util.DensityTools;

import java.util.ArrayList;

public class DialogUtils {

    /**
     * 弹窗
     */
    public static Dialog toggleDialog(Context context, String title, String mesg, boolean show_title, boolean hide_cancel, View.OnClickListener confirm_listener, View.OnClickListener cancel_listener) {
        // Passes no back-key callback and isOkExit true, so OK always dismisses the dialog before
        // confirm_listener runs.
        return toggleDialog(context, title, mesg, show_title, hide_cancel, confirm_listener, cancel_listener, null, true);
    }

    /**
     * 弹窗
     */
    public static Dialog toggleDialog(Context context, String mesg,  View.OnClickListener confirm_listener, View.OnClickListener cancel_listener) {
        // Shortest form: an empty title that stays hidden, the cancel button shown, OK dismissing,
        // and back presses swallowed.
        return toggleDialog(context, "", mesg, false, false, confirm_listener, cancel_listener);
    }

    /**
     * 弹窗
     */
    public static Dialog toggleDialog(Context context, String title, String mesg, boolean show_title, boolean hide_cancle, final View.OnClickListener listener, final View.OnClickListener cancel_listener, final DialogInterface.OnKeyListener backListenter, final boolean isOkExit) {
        // The context must be an Activity, because it is cast before showing. show_title only
        // toggles visibility; the title text is set either way.
        LayoutInflater inflater = LayoutInflater.from(context);
        View parent = inflater.inflate(R.layout.dialog_tips, null);
        final CustomDialog dialog = new CustomDialog(context,R.style.fade_dialog_style);
        dialog.setContentView(parent);
        TextView tips_view = (TextView) dialog.findViewById(R.id.dialog_title);
        tips_view.setText(title);
        if (show_title) {
            tips_view.setVisibility(View.VISIBLE);
        } else {
            tips_view.setVisibility(View.GONE);
        }
        TextView tip_content_view = (TextView) dialog.findViewById(R.id.dialog_content_tip);
        tip_content_view.setText(mesg);
        Button btOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        btOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With isOkExit false, the dialog stays open after OK, and the caller has to
                // dismiss the returned dialog itself.
                if (isOkExit)
                    dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }

            }
        });
        Button btCancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        // Back presses never close this dialog, so hiding cancel while passing isOkExit false
        // leaves a dialog that only the caller can close.
        if (hide_cancle) {
            btCancel.setVisibility(View.GONE);
        }
        btCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismiss runs before cancel_listener, so the listener runs after the dialog has
                // already been told to close.
                dialog.dismiss();
                if (cancel_listener != null)
                    cancel_listener.onClick(v);
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Both the down and the up event of one back press have repeat count 0. The press
                // is always consumed, which means back never cancels this dialog. backListenter is
                // called on the down event only, and its return value is ignored.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    if (backListenter != null && event.getAction() == KeyEvent.ACTION_DOWN)
                        backListenter.onKey(dialog, keyCode, event);
                    return true;
                }
                return false;
            }
        });


        // A finishing Activity gets a fully built dialog that is never shown; the caller still
        // receives it.
        if (context != null && !((Activity) context).isFinishing()){
            dialog.show();
        }
        return dialog;
    }



    /**
     * 弹窗
     */
    public static Dialog moreCutDialog(Context context, String title, String mesg, boolean show_title, boolean hide_cancle, final View.OnClickListener listener, final View.OnClickListener cancel_listener, final DialogInterface.OnKeyListener backListenter, final boolean isOkExit) {
        // Same flow as the nine-argument toggleDialog, over the dialog_more_cut layout, with two
        // differences traced below: hide_cancle hides the OK button, and backListenter gets both
        // events of a press.
        LayoutInflater inflater = LayoutInflater.from(context);
        View parent = inflater.inflate(R.layout.dialog_more_cut, null);
        final CustomDialog dialog = new CustomDialog(context,R.style.fade_dialog_style);
        dialog.setContentView(parent);
        TextView tips_view = (TextView) dialog.findViewById(R.id.dialog_title);
        tips_view.setText(title);
        if (show_title) {
            tips_view.setVisibility(View.VISIBLE);
        } else {
            tips_view.setVisibility(View.GONE);
        }
        TextView tip_content_view = (TextView) dialog.findViewById(R.id.dialog_content_tip);
        tip_content_view.setText(mesg);

        Button btCancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancel_listener != null)
                    cancel_listener.onClick(v);
            }
        });
        Button btOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        // Here hide_cancle controls btOk; btCancel always stays visible.
        if (hide_cancle) {
            btOk.setVisibility(View.GONE);
        }
        btOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isOkExit)
                    dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // There is no ACTION_DOWN check, so one back press delivers both its down and its
                // up event to backListenter. Both are consumed, and back never cancels the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    if (backListenter != null)
                        backListenter.onKey(dialog, keyCode, event);
                    return true;
                }
                return false;
            }
        });


        if (context != null && !((Activity) context).isFinishing()){
            dialog.show();
        }
        return dialog;
    }

    /**
     * 弹窗
     */
    public static Dialog toggleEditDialogCancelOutside(Context context, final View.OnClickListener confirm_listener, final View.OnClickListener cancel_listener) {
        // The listeners receive only the clicked button. The typed text stays in R.id.dialog_edit
        // inside the returned dialog.
        LayoutInflater inflater = LayoutInflater.from(context);
        View parent = inflater.inflate(R.layout.dialog_input, null);
        final Dialog dialog = new CustomDialog(context,R.style.fade_dialog_style_cancle_outside);
        // Outside touches are turned off in code whatever the style sets, so touching outside the
        // window does not close this dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(parent);
        EditText editText = dialog.findViewById(R.id.dialog_edit);
        editText.requestFocus();
        Button btOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (confirm_listener != null) {
                    confirm_listener.onClick(v);
                }
            }
        });
        Button btCancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancel_listener != null)
                    cancel_listener.onClick(v);
            }
        });
        // Shown unconditionally. There is no cast and no finishing-Activity check here, unlike the
        // tip builders.
        dialog.show();
        return dialog;
    }

    /**
     * The chosen index and its param string are written to AiSubtitleLanguagePref both when the
     * sheet is built and on every tap. clickListener must not be null, since it is called without
     * a check when the start row is tapped.
     */
    public static Dialog autoCreateTextDialog(Context context, View.OnClickListener clickListener, boolean isReCreat){
        LayoutInflater inflater = LayoutInflater.from(context);
        View parent = inflater.inflate(R.layout.dialog_auto_creat_text, null);
        final CustomDialog dialog = new CustomDialog(context,R.style.fade_dialog_style);
        dialog.setContentView(parent);
        Window window = dialog.getWindow();
        // The window is full width, as tall as its content, pinned to the bottom edge, and uses
        // the sticker popup animation.
        WindowManager.LayoutParams wm = window.getAttributes();
        wm.width = WindowManager.LayoutParams.MATCH_PARENT;
        wm.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wm.gravity = Gravity.BOTTOM;
        window.setAttributes(wm);
        window.setWindowAnimations(R.style.sticker_popup_animation);
        ImageView ivAutoCancle = parent.findViewById(R.id.ivAutoCancle);
        RelativeLayout rlCreatStart = parent.findViewById(R.id.rlCreatStart);
        TextView tvAutoText = parent.findViewById(R.id.tvAutoText);

        RecyclerView rvLanguageSelect = parent.findViewById(R.id.rv_language_select);
        rvLanguageSelect.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        ArrayList<AiSubtitleSelectBean> languageList=new ArrayList<>();

        // The language is matched by prefix. For example, "fr-FR" and "fr" both select index 1,
        // "zh-TW" selects 5, and "de" falls to the else branch, which stores item 0.
        String localLanguage = EditorApp.Companion.getApp().getLanguage();
        int languageSelect = 0;
        // Maps the app language prefix to an index into ai_subtitle_param_array, and stores it as
        // soon as the dialog is built, even if the user then closes it. The indices must match the
        // order of both string arrays. When no prefix matches, item 0 is highlighted and stored.
        if (localLanguage.startsWith("en")){
            languageSelect=0;
            AiSubtitleLanguagePref.setSelectLanguage(0);
            AiSubtitleLanguagePref.setSelectLanguageText(context.getResources().getStringArray(R.array.ai_subtitle_param_array)[0]);
        }else if (localLanguage.startsWith("fr")){
            languageSelect=1;
            AiSubtitleLanguagePref.setSelectLanguage(1);
            AiSubtitleLanguagePref.setSelectLanguageText(context.getResources().getStringArray(R.array.ai_subtitle_param_array)[1]);
        }else if (localLanguage.startsWith("ja")){
            languageSelect=2;
            AiSubtitleLanguagePref.setSelectLanguage(2);
            AiSubtitleLanguagePref.setSelectLanguageText(context.getResources().getStringArray(R.array.ai_subtitle_param_array)[2]);
        }else if (localLanguage.startsWith("ko")){
            languageSelect=3;
            AiSubtitleLanguagePref.setSelectLanguage(3);
            AiSubtitleLanguagePref.setSelectLanguageText(context.getResources().getStringArray(R.array.ai_subtitle_param_array)[3]);
        }else if (localLanguage.startsWith("es")){
            languageSelect=4;
            AiSubtitleLanguagePref.setSelectLanguage(4);
            AiSubtitleLanguagePref.setSelectLanguageText(context.getResources().getStringArray(R.array.ai_subtitle_param_array)[4]);
        }else if (localLanguage.startsWith("zh")){
            languageSelect=5;
            AiSubtitleLanguagePref.setSelectLanguage(5);
            AiSubtitleLanguagePref.setSelectLanguageText(context.getResources().getStringArray(R.array.ai_subtitle_param_array)[5]);
        }else if (localLanguage.startsWith("ru")){
            languageSelect=6;
            AiSubtitleLanguagePref.setSelectLanguage(6);
            AiSubtitleLanguagePref.setSelectLanguageText(context.getResources().getStringArray(R.array.ai_subtitle_param_array)[6]);
        }else {
            AiSubtitleLanguagePref.setSelectLanguage(0);
            AiSubtitleLanguagePref.setSelectLanguageText(context.getResources().getStringArray(R.array.ai_subtitle_param_array)[0]);
        }

        // Builds one bean per display entry, pairing ai_subtitle_array[i] with
        // ai_subtitle_param_array[i] by index. The param array must be at least as long as the
        // display array, or this loop throws ArrayIndexOutOfBoundsException.
        for (int i=0;i< context.getResources().getStringArray(R.array.ai_subtitle_array).length;i++){
            languageList.add(new AiSubtitleSelectBean(i,context.getResources().getStringArray(R.array.ai_subtitle_array)[i],context.getResources().getStringArray(R.array.ai_subtitle_param_array)[i]));
        }
        final AiSubtitleLanguageAdapter aiSubtitleLanguageAdapter = new AiSubtitleLanguageAdapter(languageList);
        // Highlights the prefix match before the adapter is attached, so the visible selection
        // matches what was just stored.
        aiSubtitleLanguageAdapter.select(languageSelect);
        aiSubtitleLanguageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // A tap overwrites both prefs with the tapped item's index and param, then redraws
                // every row so the old highlight clears.
                AiSubtitleLanguagePref.setSelectLanguage(position);
                AiSubtitleLanguagePref.setSelectLanguageText(aiSubtitleLanguageAdapter.getItem(position).getLanguageParam());
                aiSubtitleLanguageAdapter.select(position);
                aiSubtitleLanguageAdapter.notifyDataSetChanged();
            }
        });
        rvLanguageSelect.setAdapter(aiSubtitleLanguageAdapter);

        // For a repeat run, only the start label changes, to sting_text_stt_create_clear.
        if(isReCreat) {
            tvAutoText.setText(R.string.sting_text_stt_create_clear);
        }
        // Closing only dismisses; the language already written to the prefs stays stored.
        ivAutoCancle.setOnClickListener(v -> {
            dialog.dismiss();
        });

        rlCreatStart.setOnClickListener(v -> {
            // clickListener runs while the sheet is still showing, and dismiss follows. By then
            // the prefs already hold the current language choice.
            clickListener.onClick(v);
            dialog.dismiss();
        });

        if (context != null && !((Activity) context).isFinishing()){
            dialog.show();
        }

        return dialog;
    }


    /**
     * 展示语音转文本加载中弹框
     */
    public static Dialog showAiSubtitleLoadingDialog(Context context) {
        // A loading indicator with no buttons or listeners. The caller keeps the returned dialog
        // and dismisses it when the work ends.
        View parent = LayoutInflater.from(context).inflate(R.layout.dialog_ai_subtitle_loading, null);
        ImageView iv_ai_subtitle_anim = parent.findViewById(R.id.iv_ai_subtitle_anim);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(parent).create();
        Window wm = dialog.getWindow();
        int dialogWidth = DensityTools.dp2px(context, 200.0F);
        // The window attributes are read and written back unchanged; the real size is applied
        // after show.
        WindowManager.LayoutParams windowParams = wm.getAttributes();
        wm.setAttributes(windowParams);
        wm.setBackgroundDrawableResource(R.color.transparent);
        // FitCenter is wrapped for WebpDrawable and passed as an optional transform, so an
        // animated WebP keeps animating while each frame is scaled. Decoded types other than
        // WebpDrawable skip this transform.
        Transformation<Bitmap> transformation = new FitCenter();
        Glide.with(context)
                .load(R.drawable.anime_audio2text_loading)
                .optionalTransform(WebpDrawable.class,new WebpDrawableTransformation(transformation))
                .into(iv_ai_subtitle_anim);
        // Outside touches do not close the dialog. setCancelable is not called, so the back key
        // keeps AlertDialog's default behavior.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The 200dp width and content height are set after show(), because the window is sized
        // while showing and an earlier setLayout could be replaced.
        wm.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }
}
