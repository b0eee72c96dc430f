// Stand-in for MagicIndicator's LinePagerIndicator (a small working replacement): a line as wide
// as the selected title (MODE_MATCH_EDGE), lineHeight thick, yOffset above the strip's bottom,
// sliding between titles as the pager scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Rect> bounds = new ArrayList<>();
    private Integer[] colors = {0xffff0000};
    private float lineHeight;
    private float yOffset;
    private int position;
    private float offset;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = UIUtil.dip2px(context, 3);
    }

    /** MODE_MATCH_EDGE, a line across the whole title, is the only mode. */
    public void setMode(int mode) {
    }

    public void setColors(Integer... colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors;
            invalidate();
        }
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        bounds = titleBounds;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bounds.isEmpty()) {
            return;
        }
        int last = bounds.size() - 1;
        Rect from = bounds.get(Math.min(position, last));
        Rect to = bounds.get(Math.min(position + 1, last));
        float left = from.left + (to.left - from.left) * offset;
        float right = from.right + (to.right - from.right) * offset;
        float bottom = getHeight() - yOffset;
        // The library blends from one title's colour to the next as the pager scrolls; this stub
        // switches colour only when the position changes.
        paint.setColor(colors[Math.min(position, last) % colors.length]);
        // The library draws a rounded rectangle with a settable corner radius; this stub always
        // draws square corners.
        canvas.drawRect(left, bottom - lineHeight, right, bottom, paint);
    }
}
