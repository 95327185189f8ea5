// Stand-in for BGAQRCode's scan frame (cn.bingoogolapple.qrcode.core.ScanBoxView), which no registry serves:
// a square frame with the tip text under it.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws just a square outline and the tip text, unlike the library's ScanBoxView, which also draws
 * a mask, corner marks and a moving scan line.
 */
public class ScanBoxView extends View {
    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mTipText = "";

    public ScanBoxView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(3 * density);
        mBoxPaint.setColor(Color.rgb(0x33, 0xCC, 0x66));
        mTipPaint.setColor(Color.WHITE);
        mTipPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mTipPaint.setTextAlign(Paint.Align.CENTER);
    }

    public String getTipText() {
        return mTipText;
    }

    public void setTipText(String tipText) {
        mTipText = tipText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int side = Math.min(getWidth(), getHeight()) * 2 / 3;
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        canvas.drawRect(left, top, left + side, top + side, mBoxPaint);
        canvas.drawText(mTipText, getWidth() / 2f, top + side + 2 * mTipPaint.getTextSize(), mTipPaint);
    }
}
