/*
 * A mutable holder for one layer's placement: gestures edit it in place, and entities read it each
 * time they build their drawing matrix.
 */
package club.dalsatro.app.viewmodel;

/**
 * A layer's place, size and rotation on the creation's square, in the units of a square whose
 * side is maximum_square_image_width, whatever the size of the canvas that shows it.
 */
public class Layer {
    float left;
    float top;
    float width;
    float height;
    /**
     * Degrees, clockwise, around the layer's centre.
     */
    float rotation;

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getRotation() {
        return rotation;
    }

    public void set(float left, float top, float width, float height, float rotation) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public void moveBy(float dx, float dy) {
        left += dx;
        top += dy;
    }

    /**
     * Grows or shrinks the layer around its centre.
     */
    public void scaleBy(float factor) {
        float newWidth = width * factor;
        float newHeight = height * factor;
        // Moving left and top back by half the growth keeps the centre fixed: a width of 100
        // scaled by 1.2 becomes 120, so left moves back by 10.
        left -= (newWidth - width) / 2;
        top -= (newHeight - height) / 2;
        width = newWidth;
        height = newHeight;
    }

    public void rotateBy(float degrees) {
        // Java's % keeps the sign, so the result stays strictly between -360 and 360: 350 + 20
        // gives 10, while -10 stays -10.
        rotation = (rotation + degrees) % 360;
    }
}
