/*
 * Paints a count badge in the image's top-right corner by rendering a small RelativeLayout with a
 * TextView into a bitmap and drawing that over the image. setNumber stores the count, shows or
 * hides the badge, rebuilds the bitmap and recomputes its bounds. onSizeChanged ties the bounds to
 * the view's width, and onDraw paints only while show is true. Because number starts at -1, the
 * constructors build nothing, so no badge exists until setNumber receives zero or more.
 */
package com.bratera.site.hhjs.activity.shop.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratera.site.hhjs.R;

public class RedPointImageView extends ImageView{

    private int viewHeight;
    private int viewWidth;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect bounds = new Rect();

	private RelativeLayout badgeLayout = null;
    private Drawable badgeDrawable = null;
	private int badgeSize;
    private TextView badgeText;
    /**
     * 1 selects the square badge of badgeSize, 0 the smaller two-thirds one; set by updateBadge.
     */
    private int badgeMode;
    
    private boolean show = false;
    /**
     * -1 means no count yet; any negative value hides the badge.
     */
    private int number = -1;

    public RedPointImageView(Context context) {
        super(context);
        initBadge();
    }

    public RedPointImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBadge();
    }

    public RedPointImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBadge();
    }

    /**
     * Measures with no limits and lays the view out at that natural size. The bitmap's size
     * therefore follows the contents, not layout params set on the view. It is stretched to bounds
     * when drawn.
     */
    public static Bitmap viewToBitmap(View view) {
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * A new layout and TextView are built on each setNumber call, so nothing from the previous
     * count carries over.
     */
    private void initBadge() {
        if(number<0){
            return;
        }
        paint.setFilterBitmap(true);

        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Raw display width in pixels: 1000 or wider gets a 55 px badge with 10 sp text, anything
        // narrower gets 30 px with 8 sp text.
        int width = manager.getDefaultDisplay().getWidth();

        badgeLayout = new RelativeLayout(getContext());
        badgeText = new TextView(getContext());
        if (width >= 1000) {
            badgeSize=55;
            badgeText.setTextSize(10);
        }else {
            badgeSize=30;
            badgeText.setTextSize(8);
        }
        badgeText.setTextColor(getResources().getColor(R.color.white));
        RelativeLayout.LayoutParams badgeTextLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        badgeTextLayout.setMargins(0, 0, 0, 0);
        badgeTextLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        badgeLayout.addView(badgeText, badgeTextLayout);
        updateBadge();
    }

    /**
     * Anchors the badge at the top-right corner. With vw 200 and badgeSize 55, mode 1 gives (145,
     * 0, 200, 55). Mode 0 gives 2*55/3 = 36, so (164, 0, 200, 36).
     */
    private void computeBounds(int vw, int vh) {

        int l, t, r, b;
        if(badgeMode ==1) {
            l = vw - badgeSize;
            t = 0;
            r = vw;
            b = badgeSize;
        }
        else if(badgeMode ==0) {
            l = vw - 2 * badgeSize / 3;
            t = 0;
            r = vw;
            b = 2 * badgeSize / 3;
        } else {
            l = vw - badgeSize / 3 * 4;
            t = 0;
            r = vw;
            b = badgeSize / 5 * 4;
        }

        bounds.set(l, t, r, b);
    }

    private void drawBadge(Canvas canvas) {
        if(null!=badgeDrawable) {
            canvas.save();
            badgeDrawable.setBounds(bounds);
            badgeDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @TargetApi(16)
	private void updateBadge(){

        // Zero shows empty text with no background. Counts of 100 and up show the capped text
        // instead of the digits.
        if(number == 0) {
            badgeText.setText("");
            RelativeLayout.LayoutParams badgeTextLayout = new RelativeLayout.LayoutParams(
                    0, 0);
            badgeTextLayout.setMargins(0, 0, 0, 0);
            badgeLayout.setLayoutParams(badgeTextLayout);
            badgeMode =0;
        }
		else if(number < 100) {
            badgeText.setText(String.valueOf(number));
            RelativeLayout.LayoutParams badgeTextLayout = new RelativeLayout.LayoutParams(
                    35, 35);
            badgeTextLayout.setMargins(0, 0, 0, 0);
            badgeLayout.setLayoutParams(badgeTextLayout);
            badgeLayout.setBackgroundResource( R.mipmap.cart_oval);
            badgeMode =1;
		} else {
            badgeText.setText("99+");
            RelativeLayout.LayoutParams badgeTextLayout = new RelativeLayout.LayoutParams(
                    35, 35);
            badgeTextLayout.setMargins(0, 0, 0, 0);
            badgeLayout.setLayoutParams(badgeTextLayout);
            badgeLayout.setBackgroundResource( R.mipmap.cart_oval);
            badgeMode =1;
		}
		// The bitmap is taken now, so later changes to badgeLayout show only after another
		// updateBadge.
		badgeDrawable = new BitmapDrawable(null, viewToBitmap(badgeLayout));
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (show) {
            drawBadge(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Width and height are kept so setNumber can recompute the bounds without a real resize.
        computeBounds(w, h);
    }

    public void setNumber(int number){
        this.number = number;
        if(number < 0) {
            show = false;
        } else {
            show = true;
        }
        initBadge();
        // Recomputes bounds for a possibly changed badge mode. Before the first layout the stored
        // size is 0, and the real size change corrects it later.
        onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight);
        invalidate();
    }

    /**
     * Only toggles drawing. If no badge has been built yet, drawBadge draws nothing.
     */
    public void setShow(boolean _show){
        show = _show;
        invalidate();
    }
}
