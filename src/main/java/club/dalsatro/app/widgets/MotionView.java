/*
 * Keeps an ordered list of ImageEntity layers, draws each one through its own matrix, and turns
 * touches into edits of the selected layer's Layer. Every touch event goes to the scale detector,
 * then to the two-finger angle tracker, then to the tap and scroll detector, and all three act on
 * selectedEntity, which selectEntity changes and reports. The list is guarded by this object's
 * lock and is read through copies; positions in layer units go in and out through Component
 * objects.
 */
package club.dalsatro.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import club.dalsatro.app.R;
import club.dalsatro.app.models.objects.Component;
import club.dalsatro.app.widgets.entity.ImageEntity;
import club.dalsatro.app.widgets.entity.MotionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The canvas of an animated creation: its layers, drawn in order, on the largest square that fits.
 * While selectable, a tap selects the layer under the finger, one finger drags the selected layer,
 * two fingers scale and rotate it, and a double tap is reported to the callback.
 */
public class MotionView extends FrameLayout {
    private static final int MOUTH_CATEGORY = 4;

    public interface MotionViewCallback {
        void onEntitySelected(@Nullable MotionEntity entity);

        void onEntityDoubleTap(@NonNull MotionEntity entity);
    }

    /**
     * Drawing order is list order, so the last entity is drawn on top and is the first one
     * findEntityAt hits.
     */
    private final List<ImageEntity> entities = new ArrayList<>();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private ImageEntity selectedEntity;
    private MotionViewCallback callback;
    private boolean selectable = true;
    /**
     * NaN means there is no previous two-finger angle, so the first event of a pinch only records
     * an angle and turns nothing.
     */
    private float lastAngle = Float.NaN;

    public MotionView(Context context) {
        this(context, null);
    }

    public MotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this call the layers would never be
        // painted.
        setWillNotDraw(false);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(3);
        selectionPaint.setColor(getResources().getColor(R.color.colorAccent));
        gestureDetector = new GestureDetector(context, new TapsListener());
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void setMotionViewCallback(MotionViewCallback callback) {
        this.callback = callback;
    }

    /**
     * Off: nothing can be selected or moved, as on the audio screen.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        if (!selectable) {
            selectEntity(null);
        }
    }

    public synchronized List<ImageEntity> getEntities() {
        // Returns a copy, so drawing and callers can iterate over it while another thread adds or
        // removes layers under the lock.
        return new ArrayList<>(entities);
    }

    /**
     * Adds the layer on top, centred and sized to fit the square, and selects it.
     */
    public void addEntityAndPosition(ImageEntity entity) {
        // Gives the entity the view's current size before its first draw; if the view is not laid
        // out yet, onSizeChanged sets the size later.
        entity.setCanvasSize(getWidth(), getHeight());
        entity.placeInCenter();
        synchronized (this) {
            entities.add(entity);
        }
        if (selectable) {
            selectEntity(entity);
        }
        invalidate();
    }

    /**
     * The layer that shows this component goes to the place saved in the component.
     */
    public void moveEntityTo(Component component) {
        ImageEntity entity = getEntity(component);
        if (entity != null) {
            entity.moveToComponent();
            invalidate();
        }
    }

    public void deletedSelectedEntity() {
        if (selectedEntity != null) {
            synchronized (this) {
                entities.remove(selectedEntity);
            }
            selectEntity(null);
            invalidate();
        }
    }

    @Nullable
    public synchronized ImageEntity getEntity(Component component) {
        for (ImageEntity entity : entities) {
            // Matches by reference, not by equals, so only the same Component instance that built
            // the layer is found.
            if (entity.getComponent() == component) {
                return entity;
            }
        }
        return null;
    }

    public void updateUI() {
        postInvalidate();
    }

    /**
     * The layers' components, with their places as they stand now, in drawing order.
     */
    public List<Component> getComponents() {
        List<Component> components = new ArrayList<>();
        for (ImageEntity entity : getEntities()) {
            // getChangedComponent writes the layer's rounded values into the component itself, so
            // the list holds the live components rather than copies.
            components.add(entity.getChangedComponent());
        }
        return components;
    }

    /**
     * The mouth's layer (category 4), or null.
     */
    @Nullable
    public synchronized ImageEntity getMouthEntity() {
        for (ImageEntity entity : entities) {
            if (entity.getComponent().getCategory_id() == MOUTH_CATEGORY) {
                return entity;
            }
        }
        return null;
    }

    /**
     * The creation drawn on a white square of maximum_square_image_width, as in the video.
     */
    public Bitmap getFrame() {
        // A zero offset and a side equal to the resource's width make the square fill the whole
        // bitmap, whatever the view's size, and no selection frame is drawn.
        int side = getResources().getInteger(R.integer.maximum_square_image_width);
        Bitmap frame = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(frame);
        for (ImageEntity entity : getEntities()) {
            entity.draw(canvas, bitmapPaint, side, 0, 0);
        }
        return frame;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (ImageEntity entity : getEntities()) {
            entity.setCanvasSize(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ImageEntity entity : getEntities()) {
            entity.draw(canvas, bitmapPaint);
        }
        if (selectedEntity != null) {
            float[] c = selectedEntity.getCorners();
            // The corners come as x,y pairs in the order top-left, top-right, bottom-right,
            // bottom-left; each pair of points here is one edge, and the last edge closes back at
            // the first corner.
            float[] lines = {c[0], c[1], c[2], c[3], c[2], c[3], c[4], c[5], c[4], c[5], c[6], c[7], c[6], c[7], c[0], c[1]};
            canvas.drawLines(lines, selectionPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!selectable) {
            // Returning false lets the touch go to the views behind, and this view then receives
            // nothing more of that gesture.
            return false;
        }
        scaleGestureDetector.onTouchEvent(event);
        rotate(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void rotate(MotionEvent event) {
        // Any pointer count other than two, or one of the two fingers lifting, forgets the angle,
        // so the next pair of fingers starts afresh instead of jumping.
        if (event.getPointerCount() != 2 || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            lastAngle = Float.NaN;
            return;
        }
        // The angle, in degrees from -180 to 180, of the line from the first finger to the second;
        // only its change turns the layer. For example, 30 then 45 turns it 15 degrees, and 179
        // then -179 gives -358, the same visible turn as +2.
        float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        if (!Float.isNaN(lastAngle) && selectedEntity != null) {
            selectedEntity.getLayer().rotateBy(angle - lastAngle);
            invalidate();
        }
        lastAngle = angle;
    }

    @Nullable
    private synchronized ImageEntity findEntityAt(float x, float y) {
        // Searches from the top layer down, so where layers overlap the one drawn last is picked.
        for (int i = entities.size() - 1; i >= 0; i--) {
            if (entities.get(i).contains(x, y)) {
                return entities.get(i);
            }
        }
        return null;
    }

    private void selectEntity(@Nullable ImageEntity entity) {
        selectedEntity = entity;
        if (callback != null) {
            callback.onEntitySelected(entity);
        }
        invalidate();
    }

    private class TapsListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event is what lets the detector go on to report taps, double taps
            // and scrolls.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            selectEntity(findEntityAt(e.getX(), e.getY()));
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            ImageEntity entity = findEntityAt(e.getX(), e.getY());
            if (entity != null) {
                selectEntity(entity);
                if (callback != null) {
                    callback.onEntityDoubleTap(entity);
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only one finger drags, so the movement of a pinch's centre does not also move the
            // layer.
            if (selectedEntity != null && e2.getPointerCount() == 1) {
                float scale = selectedEntity.getCanvasScale();
                // distanceX and distanceY are the old position minus the new one, in pixels, hence
                // the minus signs; dividing by the scale turns them into layer units, so a 30 px
                // drag at scale 0.5 moves 60 units.
                selectedEntity.getLayer().moveBy(-distanceX / scale, -distanceY / scale);
                invalidate();
            }
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (selectedEntity != null) {
                // Each factor is relative to the previous scale event, so applying them in turn
                // compounds to the total pinch.
                selectedEntity.getLayer().scaleBy(detector.getScaleFactor());
                invalidate();
            }
            return true;
        }
    }
}
