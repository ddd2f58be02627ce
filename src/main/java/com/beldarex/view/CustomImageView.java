/*
 * An ImageView that remembers the resource id or URI last passed to the standard setters. Callers
 * can also store a path, a start time, a type and a refresh flag on it. Drawing errors are caught
 * inside onDraw so they do not escape the draw pass.
 */
package com.beldarex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.lornelio.colorpicker.R;

/**
 * There is no Context-only constructor, so the view must be created with an AttributeSet, for
 * example from layout inflation.
 */
public class CustomImageView extends AppCompatImageView {
    private final String TAG = "CustomImageView";
    //原来显示的图片
    private Uri imageUri = null;
    //图片的资源Id
    private int imageId = R.drawable.empty_photo;
    //图片路径
    private String imagePath = null;
    //开始时间
    private int startTime = 0;
    //类型
    private String type = null;
    //是否强制刷新
    private boolean forceRefreshUI = false;

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both Error and Exception from the normal drawing are caught, and redraw runs in either
        // case.
        try {
            super.onDraw(canvas);
        } catch (Error e) {
            redraw();
        } catch (Exception e) {
            redraw();
        }
    }

    private void redraw() {
        if (TextUtils.isEmpty(imagePath)) {

        } else {

        }
    }

    public void setImageUriExt(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public void setImageResourceExt(int imageId) {
        this.imageId = imageId;
    }


    /**
     * Bitmaps set here leave the stored URI and resource id unchanged.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageResource(int resId) {
        // The id is recorded before the image is applied, so imageId matches what the view shows.
        setImageResourceExt(resId);
        super.setImageResource(resId);
    }

    @Override
    public void setImageURI(Uri uri) {
        setImageUriExt(uri);
        super.setImageURI(uri);
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setForceRefreshUI(boolean forceRefreshUI) {
        this.forceRefreshUI = forceRefreshUI;
    }

}
