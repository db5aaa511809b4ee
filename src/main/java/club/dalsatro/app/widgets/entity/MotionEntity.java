/*
 * Turns a Layer's place, size and rotation into one Matrix that maps the content's own pixels onto
 * a canvas. Drawing, the selection corners and hit testing all rebuild that shared matrix first,
 * from the canvas size last set, so the three always agree. Subclasses supply only the content
 * size and the draw call.
 */
package club.dalsatro.app.widgets.entity;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import club.dalsatro.app.viewmodel.Layer;

/**
 * Something drawn on the MotionView through its Layer. The creation's square is the largest
 * square centred in the canvas; the layer's units are mapped onto it.
 */
public abstract class MotionEntity {
    protected final Layer layer;
    /**
     * The side of the square in layer units; a layer this wide fills the creation's square at any
     * canvas size.
     */
    protected final int maxSquareWidth;
    private int canvasWidth;
    private int canvasHeight;
    private final Matrix matrix = new Matrix();

    protected MotionEntity(Layer layer, int canvasWidth, int canvasHeight, int maxSquareWidth) {
        this.layer = layer;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.maxSquareWidth = maxSquareWidth;
    }

    /**
     * Width and height of what the entity draws, in its own pixels.
     */
    protected abstract int getContentWidth();

    protected abstract int getContentHeight();

    protected abstract void drawContent(Canvas canvas, Matrix matrix, Paint paint);

    public Layer getLayer() {
        return layer;
    }

    public void setCanvasSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
    }

    /**
     * Canvas pixels per layer unit.
     */
    public float getCanvasScale() {
        // For a 540 × 960 canvas and a square of 1080 units this gives 0.5.
        return Math.min(canvasWidth, canvasHeight) / (float) maxSquareWidth;
    }

    /**
     * Draws on the view's canvas.
     */
    public void draw(Canvas canvas, Paint paint) {
        float side = Math.min(canvasWidth, canvasHeight);
        // The square is centred on the longer side: on a 540 × 960 canvas the offsets are 0 and
        // 210.
        draw(canvas, paint, side, (canvasWidth - side) / 2, (canvasHeight - side) / 2);
    }

    /**
     * Draws with the creation's square at (offsetX, offsetY), side pixels wide.
     */
    public void draw(Canvas canvas, Paint paint, float side, float offsetX, float offsetY) {
        updateMatrix(side, offsetX, offsetY);
        drawContent(canvas, matrix, paint);
    }

    /**
     * The entity's outline on the view's canvas, for the selection frame.
     */
    public float[] getCorners() {
        float side = Math.min(canvasWidth, canvasHeight);
        updateMatrix(side, (canvasWidth - side) / 2, (canvasHeight - side) / 2);
        float[] corners = {0, 0, getContentWidth(), 0, getContentWidth(), getContentHeight(), 0, getContentHeight()};
        matrix.mapPoints(corners);
        return corners;
    }

    /**
     * Whether the view's point (x, y) falls on the entity, rotation included.
     */
    public boolean contains(float x, float y) {
        float side = Math.min(canvasWidth, canvasHeight);
        updateMatrix(side, (canvasWidth - side) / 2, (canvasHeight - side) / 2);
        // A layer of zero width or height gives a matrix that cannot be inverted, so such a layer
        // is never hit.
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return new RectF(0, 0, getContentWidth(), getContentHeight()).contains(point[0], point[1]);
    }

    private void updateMatrix(float side, float offsetX, float offsetY) {
        // Scales the content to the layer's size in pixels, then rotates about the centre of that
        // scaled box, then moves it into place, so the picture turns about its own middle. For
        // example, a 200 × 100 layer at (100, 50) with scale 0.5 becomes 100 × 50 pixels, turned
        // about (50, 25), then shifted by the offset plus (50, 25).
        float scale = side / maxSquareWidth;
        float width = layer.getWidth() * scale;
        float height = layer.getHeight() * scale;
        matrix.setScale(width / getContentWidth(), height / getContentHeight());
        matrix.postRotate(layer.getRotation(), width / 2, height / 2);
        matrix.postTranslate(offsetX + layer.getLeft() * scale, offsetY + layer.getTop() * scale);
    }
}
