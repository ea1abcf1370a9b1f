// Stand-in for Facebook Audience Network's AdView: a banner view. A load posts onError ("No fill")
// unless AudienceNetworkAds.setFillForTests(true); a filled banner takes its AdSize height and shows a
// grey "Ad" placeholder, an unfilled one takes no height.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

public class AdView extends View implements Ad {
    private final AdSize adSize;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loaded;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    public AdLoadConfig<AdListener> buildLoadAdConfig() {
        return new AdLoadConfig<>();
    }

    public void loadAd(AdLoadConfig<AdListener> config) {
        AudienceNetworkAds.answerLoad(this, config.listener, () -> destroyed, () -> {
            loaded = true;
            requestLayout();
            invalidate();
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = loaded
                ? Math.round(adSize.height * getResources().getDisplayMetrics().density)
                : 0;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loaded) {
            return;
        }
        canvas.drawColor(Color.LTGRAY);
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText("Ad", getWidth() / 2f, y, textPaint);
    }
}
