package se.caldevio.android.utils.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that clips a loaded image to a rectangle with rounded corners. The radius
 * is in pixels of the loaded bitmap.
 */
public class RoundedCornerTransformation implements Transformation {
    private static final float DEFAULT_RADIUS = 16f;

    private final float radius;

    public RoundedCornerTransformation() {
        this(DEFAULT_RADIUS);
    }

    public RoundedCornerTransformation(float radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // Picasso caches transformed images by this key, so it must change with the radius.
        return "rounded_corners(" + radius + ")";
    }
}
