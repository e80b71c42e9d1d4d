/*
 * Shows the user's own QR code in a popup. The constructor inflates the layout and finds the image
 * view; setQrStr must be called afterwards to encode a string into a bitmap and place it there.
 * The popup wraps its content, and the bitmap's side comes from the home_page_qr_size dimension.
 */
package com.qz.liang.toumaps.widget.menu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.qz.liang.toumaps.R;

//好友列表 - 显示自己账号二维码的弹窗
public class FriendListMyQrView extends PopupWindow {

    // 依赖
    private Activity ctx = null;

    // ui对象
    private ImageView ivQrImg = null;// 转换二维码的图像
    
    public FriendListMyQrView(Activity context) {
        super(context);
        this.ctx = context;

        // 设置菜单属性
        setContentView(View.inflate(context, R.layout.friend_list_my_qr, null));
        ivQrImg = (ImageView) getContentView().findViewById(R.id.ivQrImg);
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        // A non-null background is what lets outside touches dismiss a PopupWindow, and a zero
        // ARGB color keeps it fully transparent.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        
        // 初始化样式
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    
    private Bitmap createQRCode(String str, int widthAndHeight)
            throws WriterException {
        BitMatrix m = null;
        // The writer returns a square module matrix scaled to the requested side in pixels; a
        // string it cannot encode throws WriterException to the caller.
        m = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE,
                widthAndHeight, widthAndHeight);
        int w = m.getWidth();
        int h = m.getHeight();
        int[] pixels = new int[w * h]; // 通过位矩阵获取图像像素

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (m.get(x, y)) {
                    // Pixels are stored row by row, so with w = 200 the point (3, 2) lands at
                    // index 2 * 200 + 3 = 403. Set modules become opaque black, and the rest stay
                    // 0, which is fully transparent.
                    pixels[y * w + x] = 0xff000000;
                }
            }
        }

        Bitmap bm = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888); 
        // Offset 0 and stride w match the row-major layout filled above.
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
            e.printStackTrace();
        }
    }
}
