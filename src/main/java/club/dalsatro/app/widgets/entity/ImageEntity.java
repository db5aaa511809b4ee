/*
 * Ties a Bitmap to the Component it came from and to a Layer that places it; MotionEntity builds
 * the matrix, and this class supplies the picture's pixel size and the drawBitmap call. Positions
 * go from component to layer in moveToComponent and placeInCenter, and back in
 * getChangedComponent.
 */
package club.dalsatro.app.widgets.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import club.dalsatro.app.models.objects.Component;
import club.dalsatro.app.viewmodel.Layer;

/**
 * A picture of a part or a photo, as one layer of the creation.
 */
public class ImageEntity extends MotionEntity {
    private Bitmap bitmap;
    private final Component component;

    public ImageEntity(Layer layer, Bitmap bitmap, int canvasWidth, int canvasHeight, Component component, int maxSquareWidth) {
        super(layer, canvasWidth, canvasHeight, maxSquareWidth);
        this.bitmap = bitmap;
        this.component = component;
    }

    public Component getComponent() {
        return component;
    }

    /**
     * Swaps the picture; the layer keeps its place and size.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The component with the layer's place, size and rotation, in the units of the
     * maximum_square_image_width square.
     */
    public Component getChangedComponent() {
        // Math.round rounds halves up, so a left of 12.5 is saved as 13 and a rotation of -10.5 as
        // -10; the component is changed in place and the same object is returned.
        component.setLeft(Math.round(layer.getLeft()));
        component.setTop(Math.round(layer.getTop()));
        component.setWidth(Math.round(layer.getWidth()));
        component.setHeight(Math.round(layer.getHeight()));
        component.setRotation(Math.round(layer.getRotation()));
        return component;
    }

    /**
     * Puts the layer where the component says; a component without a saved size keeps the layer
     * where it is.
     */
    public void moveToComponent() {
        if (component.getWidth() <= 0 || component.getHeight() <= 0) {
            return;
        }
        layer.set(component.getLeft(), component.getTop(), component.getWidth(), component.getHeight(), component.getRotation());
    }

    /**
     * Centres the picture on the square, at most half the square wide or high.
     */
    public void placeInCenter() {
        // The smaller ratio keeps the aspect and brings the longer side to half the square. With a
        // square of 1000 and a 400 × 200 picture, fit is min(1.25, 2.5) = 1.25, giving 500 × 250
        // at left 250, top 375; small pictures are enlarged the same way.
        float fit = Math.min(maxSquareWidth / 2f / bitmap.getWidth(), maxSquareWidth / 2f / bitmap.getHeight());
        float width = bitmap.getWidth() * fit;
        float height = bitmap.getHeight() * fit;
        layer.set((maxSquareWidth - width) / 2, (maxSquareWidth - height) / 2, width, height, 0);
    }

    @Override
    protected int getContentWidth() {
        return bitmap.getWidth();
    }

    @Override
    protected int getContentHeight() {
        return bitmap.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas, Matrix matrix, Paint paint) {
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
