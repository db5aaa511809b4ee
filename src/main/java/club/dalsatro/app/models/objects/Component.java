/*
 * Holds one placed layer of a composition: either a catalogue part (its id, image list and
 * category taken from a Part) or a custom image file path, plus position, size and rotation set
 * through setters. It is Parcelable, so writeToParcel and the Parcel constructor must keep the
 * same field order for instances to survive being passed between Android components.
 */
package club.dalsatro.app.models.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * A representation of Component layer
 */
public class Component implements Parcelable {

    private static final String TAG = "Component";

    int part_id;
    String[] images;
    int top;
    int left;
    int width;
    int height;
    int rotation;
    int category_id;
    String customimagefile;

    public Component() {
    }

    /**
     * Takes the Part's images array by reference, not a copy, so later changes to either array
     * show in both; geometry stays zero until the setters run.
     */
    public Component(Part part) {
        this.part_id = part.getPart_id();
        this.images = part.images;
        this.category_id = part.getCategory_id();
    }

    /**
     * A custom-image layer leaves part_id at 0, which UploadComponent uses to send the encoded
     * file instead of a part id; category is fixed to 1.
     */
    public Component(String customImage) {
        this.customimagefile = customImage;
        this.category_id = 1;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getCategory_id() {
        return category_id;
    }

    public int getPart_id() {
        return part_id;
    }

    public String[] getImages() {
        return images;
    }

    public int getTop() {
        return top;
    }

    public int getLeft() {
        return left;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public String getCustomimagefile() {
        return customimagefile;
    }

    @Override
    public String toString() {
        return "Component{" +
                "TAG='" + TAG + '\'' +
                ", part_id=" + part_id +
                ", images=" + Arrays.toString(images) +
                ", top=" + top +
                ", left=" + left +
                ", width=" + width +
                ", height=" + height +
                ", rotation=" + rotation +
                ", category_id=" + category_id +
                ", customimagefile='" + customimagefile + '\'' +
                '}';
    }

    /**
     * No file descriptors are written, so the contents bitmask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is part_id, images, top, left, width, height, rotation, category_id,
        // customimagefile; the Parcel constructor below reads back in exactly this order, and any
        // added field must go into both at the same position.
        dest.writeInt(this.part_id);
        dest.writeStringArray(this.images);
        dest.writeInt(this.top);
        dest.writeInt(this.left);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.rotation);
        dest.writeInt(this.category_id);
        dest.writeString(this.customimagefile);
    }

    protected Component(Parcel in) {
        this.part_id = in.readInt();
        this.images = in.createStringArray();
        this.top = in.readInt();
        this.left = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.rotation = in.readInt();
        this.category_id = in.readInt();
        this.customimagefile = in.readString();
    }

    public static final Parcelable.Creator<Component> CREATOR = new Parcelable.Creator<Component>() {
        @Override
        public Component createFromParcel(Parcel source) {
            return new Component(source);
        }

        @Override
        public Component[] newArray(int size) {
            return new Component[size];
        }
    };
}
