/*
 * A Dialog that resizes its window width whenever content is set. The width is the screen width
 * minus a margin on both sides, halved on tablets. It also forwards back presses to an optional
 * listener and skips dismissal when it is not showing or its owner activity is finishing.
 */
package com.beldarex.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.beldarex.utils.DeviceUtil;
import com.lornelio.colorpicker.R;
import com.obsavel.libenjoyvideoeditor.util.DensityTools;

public class CustomDialog extends Dialog {

    /**
     * Optional. It is called after the default back handling, with a null View.
     */
    private View.OnClickListener cancelListener = null;

    public CustomDialog(Context context) {
        super(context);
        // The owner is recorded only for Activity contexts, so getOwnerActivity can be null, and
        // dismiss allows for that.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    public CustomDialog(Context context, int theme, boolean isBgCanCancel) {
        super(context, theme);
        setCanceledOnTouchOutside(isBgCanCancel);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The width is reset after super.setContentView so the window attributes are set once the
        // content is in place.
        resetDialogWidth(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        resetDialogWidth(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        resetDialogWidth(this);
    }

    /**
     * 默认平板宽度减半。
     */
    public void resetDialogWidth(Dialog dialog) {
        resetDialogWidth(dialog, true);
    }



    /**
     * Here the margin is given in dp and converted to pixels, instead of coming from the
     * dialog_margin_size dimension.
     */
    public void setContentView(View view, int mergin) {
        super.setContentView(view);
        resetDialogWidth(this, mergin);
    }

    public void setContentView(int layoutResID, int mergin) {
        super.setContentView(layoutResID);
        resetDialogWidth(this, mergin);
    }

    public void resetDialogWidth(Dialog dialog, int mergin) {
        resetDialogWidth(dialog, true, mergin);
    }

    /**
     * @param dialog
     * @param mobileHalfOnTablet 是否需要在pad上对dialog宽度做减半处理，以适配小屏幕。
     */
    public void resetDialogWidth(Dialog dialog, boolean mobileHalfOnTablet) {
        Context contxt = dialog.getContext();
        DisplayMetrics dm = contxt.getResources().getDisplayMetrics();
        // Example: on a 1080px-wide screen with a 40px margin dimension, the width is 1080 - 80 =
        // 1000px, or 500px on a tablet.
        int width = dm.widthPixels - contxt.getResources().getDimensionPixelSize(R.dimen.dialog_margin_size) * 2;
        if (DeviceUtil.isTabletDevice(contxt) && mobileHalfOnTablet) {
            // 如果是Tablet，则设置成屏幕宽度的一半
            width = width / 2;
        }
        // Only the width is changed. The other window attributes, such as height, keep their
        // current values.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = width;
        dialog.getWindow().setAttributes(lp);
    }

    public void resetDialogWidth(Dialog dialog, boolean mobileHalfOnTablet, int mergin) {
        Context contxt = dialog.getContext();
        DisplayMetrics dm = contxt.getResources().getDisplayMetrics();
        // Example: a 16dp margin at density 3 is 48px per side, so a 1080px screen gives 984px, or
        // 492px on a tablet.
        int width = dm.widthPixels - DensityTools.dp2px(contxt, mergin) * 2;
        if (DeviceUtil.isTabletDevice(contxt) && mobileHalfOnTablet) {
            // 如果是Tablet，则设置成屏幕宽度的一半
            width = width / 2;
        }
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = width;
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(cancelListener != null){
            cancelListener.onClick(null);
        }
    }

    public void setBackPressedListener(View.OnClickListener cancelListener){
        this.cancelListener = cancelListener;
    }

    @Override
    public void dismiss() {
        // A dialog that is not showing is left alone. Dismissing while the owner activity is
        // finishing is also skipped, to avoid touching a window that is being torn down.
        if (isShowing() && (getOwnerActivity() == null || !getOwnerActivity().isFinishing())) {
            super.dismiss();
        }
    }
}
