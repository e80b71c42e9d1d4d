/*
 * Popup for the home page that shows a QR code at a fixed square size, anchored below the
 * activity's menu button. The constructor inflates the layout and sizes the window from
 * home_page_qr_size, and setQrStr encodes the string into a bitmap of that same size. show drops
 * the window under btn_menu, so it must be called from an activity whose layout contains that
 * view.
 */
package com.qz.liang.toumaps.widget.menu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.qz.liang.toumaps.R;

//主页二维码弹窗
public class HomePageQrView extends PopupWindow {

    // 依赖
    private Activity ctx = null;

    // ui对象
    private ImageView ivQrImg = null;// 转换二维码的图像
    
    public HomePageQrView(Activity context) {
        super(context);
        this.ctx = context;

        // 设置菜单属性
        setContentView(View.inflate(context, R.layout.home_page_qr_view, null));
        ivQrImg = (ImageView) getContentView().findViewById(R.id.ivQrImg);
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        
        // 初始化样式
        setWidth(getResPisDimen(R.dimen.home_page_qr_size));
        // Width and height use the same dimension as the bitmap from setQrStr, so the code fills
        // the window side to side.
        setHeight(getResPisDimen(R.dimen.home_page_qr_size));
    }
    
    private Bitmap createQRCode(String str, int widthAndHeight)
            throws WriterException {
        // Each module set in the matrix becomes an opaque black pixel; unset ones stay 0, which is
        // fully transparent.
        BitMatrix m = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE,
                widthAndHeight, widthAndHeight);
        int w = m.getWidth();
        int h = m.getHeight();
        int[] pixels = new int[w * h]; // 通过位矩阵获取图像像素

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (m.get(x, y)) {
                    // Row-major index: at w = 300 the point (5, 1) maps to 1 * 300 + 5 = 305.
                    pixels[y * w + x] = 0xff000000;
                }
            }
        }

        Bitmap bm = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888); 
        bm.setPixels(pixels, 0, w, 0, 0, w, h); // 设置bitmap图像的像素
        return bm;
    }
    
    private int getResPisDimen(int id){
        return ctx.getResources().getDimensionPixelSize(id);
    }
    
    public void setQrStr(String qrStr) {
        try {
            Bitmap bm = createQRCode(qrStr, getResPisDimen(R.dimen.home_page_qr_size));
            if(bm==null)return;
            ivQrImg.setImageBitmap(bm);
        } catch (WriterException e) {
            // On an encoding failure the trace is printed and the previous image is left in place.
            e.printStackTrace();
        }
    }
    
    public void show(){
        // Placed directly under the button, shifted 20 pixels to the right of its left edge.
        showAsDropDown(ctx.findViewById(R.id.btn_menu), 20, 0);
    }
}
