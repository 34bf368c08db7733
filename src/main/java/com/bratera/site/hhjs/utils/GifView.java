/*
 * Custom View that plays a GIF decoded into a Movie from a raw resource, given by the gif
 * attribute or by setGifResource. onMeasure shrinks the movie evenly to fit the size limits, and
 * onLayout centres it. onDraw picks the frame from elapsed uptime and schedules the next draw,
 * which keeps a redraw loop running while the view counts as visible and is not paused. The
 * screen, view and window visibility callbacks update the visible flag and restart the loop.
 */
package com.bratera.site.hhjs.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.bratera.site.hhjs.R;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

    private Movie movie;//解析
    private int gifResource;

    /**
     * Position in milliseconds within one loop of the movie, as computed by updateFrameTime.
     */
    private int frameTime;
    /**
     * A value of 0 means not started. It is set on the first animated frame and never reset, so
     * timing carries over when the resource changes.
     */
    private long startTime;

    /**
     * Factor applied to both axes, at most 1 once onMeasure has run with a movie.
     */
    private float scale;//gif图片缩放比例
    private float drawX;
    private float drawY;
    private int scaledWidth;
    private int scaledHeight;

    /**
     * Set from the paused attribute. When true, onDraw repeats the current frame without
     * scheduling another draw.
     */
    private volatile boolean fixedFrame;

    private boolean visible = true;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    //图片可见的时候，重新绘制
    @SuppressLint("NewApi")
    private void invalidateIfVisible() {
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();//api 16级别才有这个方法
            } else {
                invalidate();
            }
        }
    }

    @SuppressLint("NewApi")
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//关闭硬件加速
        }
        // Unset attributes fall back to the Widget_GifView style. gif defaults to -1, in which
        // case no movie is loaded here.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyleAttr, R.style.Widget_GifView);
        gifResource = arr.getResourceId(R.styleable.GifView_gif, -1);//默认配置的Gif资源
        fixedFrame = arr.getBoolean(R.styleable.GifView_paused, false);//gif图片是否冻结

        arr.recycle();

        if (gifResource != -1) {//从raw中获取文件流
            try (InputStream in = getResources().openRawResource(gifResource)) {
                movie = Movie.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void drawFrame(Canvas canvas) {
        movie.setTime(frameTime);//设置gif图片播放时间
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);//缩放比例
        // Coordinates are divided by scale because the canvas is already scaled. With scale 0.5
        // and drawX 40, the movie is drawn at 80, which lands at 40 on screen.
        movie.draw(canvas, drawX / scale, drawY / scale);//设置gif绘制x，y坐标
        canvas.restore();
    }

    private void updateFrameTime() {
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        int duration = movie.duration();
        // A zero duration is treated as 1000 ms so the modulo below cannot divide by zero.
        if (duration == 0) {
            duration = 1000;
        }
        // Wraps elapsed time into one loop: 3500 ms elapsed in a 1200 ms movie gives a frame time
        // of 1100.
        frameTime = (int) ((now - startTime) % duration);//获取播放时间
    }

    public int getGifResource() {
        return this.gifResource;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            if (!fixedFrame) {
                updateFrameTime();
                drawFrame(canvas);
                invalidateIfVisible();
            } else {
                // While paused, frameTime keeps its last value, so that frame (or time 0 if the
                // movie never animated) is drawn each time.
                drawFrame(canvas);
            }
        }
    }

    //获取控件的绘制坐标:
    //通过getWidth() , getHeight() 分别获取控件的绘制宽高
    //减去gif背景图片宽高,即得到x，y剩余的坐标
    //再除以2即为gif实际绘制坐标
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // For example, a width of 500 and a scaledWidth of 400 give drawX 50.
        drawX = (getWidth() - scaledWidth) / 2.0f;
        drawY = (getHeight() - scaledHeight) / 2.0f;
        visible = getVisibility() == View.VISIBLE;//判断可视
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();

            float scaleH = 1f;
            float scaleW = 1f;
            // Only a bounded spec limits the size. UNSPECIFIED leaves that axis at factor 1, and a
            // movie smaller than the limit is never enlarged.
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
                if (movieWidth > maximumWidth) {
                    scaleW = (float) movieWidth / (float) maximumWidth;
                }
            }

            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
                if (movieHeight > maximumHeight) {
                    scaleH = (float) movieHeight / (float) maximumHeight;
                }
            }

            // The larger shrink factor wins so both axes fit. An 800x400 movie with limits of 400
            // and 1000 gives factors 2 and 1, so scale becomes 0.5 and the measured size 400x200.
            float scale = Math.max(scaleW, scaleH);
            this.scale = 1f / scale;
            scaledWidth = (int) (movieWidth * this.scale);
            scaledHeight = (int) (movieHeight * this.scale);

            setMeasuredDimension(scaledWidth, scaledHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        visible = screenState == SCREEN_STATE_ON;
        invalidateIfVisible();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == VISIBLE;
        invalidateIfVisible();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
        invalidateIfVisible();
    }

    public void setGifResource(int gifResource) {
        this.gifResource = gifResource;
        try (InputStream in = getResources().openRawResource(gifResource)) {
            movie = Movie.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Triggers onMeasure and onLayout so the scale and centring offsets are recomputed for the
        // new movie.
        requestLayout();
    }
}
