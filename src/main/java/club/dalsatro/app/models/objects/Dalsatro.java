/*
 * Describes one dalsatro item: its id, category, image, video and optional audio paths, an audio
 * effect value, a pack id, a demo flag and the Component layers it was built from. Items created
 * from local files get a time-based id, demo set to 1 and the local-only flag. Identity rests on
 * the id alone through equals and hashCode, and the class is Parcelable, so its writer and Parcel
 * constructor must keep the same field order.
 */
package club.dalsatro.app.models.objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.Arrays;

/**
 * A class for Dalsatro data representation
 */
public class Dalsatro implements Parcelable {

    int             id;
    int             category;
    String          image;
    String          video;
    String          audio;
    int             audioeffect = 0;
    int             pack_id;
    int             demo;
    Component[]     components;
    /**
     * Set true by the two File constructors; otherwise false unless restored from a Parcel.
     */
    boolean         isOnlyLocal = false;

    public Dalsatro() {
    }

    public Dalsatro(String image) {
        this.image = image;
    }

    public Dalsatro(int id, String image, String video) {
        this.id = id;
        this.image = image;
        this.video = video;
    }

    /**
     * Integer.parseInt throws NumberFormatException when id is not a decimal int, for example
     * "12a".
     */
    public Dalsatro(String id, String image, String video, int category) {
        this.id = Integer.parseInt(id);
        this.category = category;
        this.image = image;
        this.video = video;
    }

    /**
     * Dalsatro that will be saved locally
     * @param image - image
     * @param video - video
     * @param category - category
     */
    public Dalsatro(File image, File video, int category) {
        // Id is whole seconds since the epoch cast to int, for example 5,999 ms gives 5, so two
        // items made within the same second get the same id and count as equal.
        this.id = (int)(System.currentTimeMillis() / 1000L);
        this.category = category;
        this.image = image.getAbsolutePath();
        this.video = video.getAbsolutePath();
        this.isOnlyLocal = true;
        // Locally created items are marked demo, which isDemo reports as true.
        this.demo = 1;
    }

    /**
     * Dalsatro that will be saved locally
     * @param image - image
     * @param video - video
     * @param audio - audio
     * @param audioeffect - sound effect
     * @param components - components of the dalsatro
     * @param category - category
     */
    public Dalsatro(File image, File video, @Nullable File audio, int audioeffect, Component[] components, int category) {
        this.id = (int)(System.currentTimeMillis() / 1000L);
        this.category = category;
        this.components = components;
        this.image = image.getAbsolutePath();
        this.video = video.getAbsolutePath();
        // Audio is optional; a null file leaves the audio path null, which getAudio may return.
        if(audio != null ) {
            this.audio = audio.getAbsolutePath();
        }
        this.audioeffect = audioeffect;
        this.isOnlyLocal = true;
        this.demo = 1;
    }

    public Dalsatro(int id, String video, String audio, int audioeffect, Component[] components) {
        this.id = id;
        this.video = video;
        this.audio = audio;
        this.audioeffect = audioeffect;
        this.components = components;
    }

    public void setComponents(Component[] components) {
        this.components = components;
    }

    /**
     * Only the value 1 counts as demo; 0 or any other number gives false.
     */
    public boolean isDemo() {
        return demo == 1;
    }

    public boolean isOnlyLocal() {
        return isOnlyLocal;
    }

    public int getIdInt() {
        return id;
    }

    public String getId() {
        try {
            return String.valueOf(id);
        } catch (Exception e) {
            return "0";
        }
    }

    public String getImage() {
        return image;
    }

    public String getVideo() {
        return video;
    }

    @Nullable
    public String getAudio() {
        return audio;
    }

    public int getAudioeffect() {
        return audioeffect;
    }

    public int getPack_id() {
        return pack_id;
    }

    public Component[] getComponents() {
        return components;
    }

    public int getCategory() {
        return category;
    }

    @Override
    public String toString() {
        return "Dalsatro{" +
                "id=" + id +
                ", category=" + category +
                ", image='" + image + '\'' +
                ", video='" + video + '\'' +
                ", audio='" + audio + '\'' +
                ", audioeffect=" + audioeffect +
                ", pack_id=" + pack_id +
                ", components=" + Arrays.toString(components) +
                ", isOnlyLocal=" + isOnlyLocal +
                '}';
    }

    /**
     * Returns the id so equal items, which equals judges by id alone, share a hash code.
     */
    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        // Matches only the exact class, then compares ids; paths, components and flags are
        // ignored, so two items with the same id replace each other in hash-based collections.
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        Dalsatro another = (Dalsatro) obj;
        if (id != another.id) return false;
        return true;
    }

    /**
     * Integer.valueOf throws NumberFormatException on a non-numeric string, leaving the old id in
     * place.
     */
    public void setId(String id) {
        this.id = Integer.valueOf(id);
    }

    /**
     * The byte is widened to int, so effects stored through this setter fall within -128 to 127.
     */
    public void setAudioEffect(byte audio_effect) {
        this.audioeffect = audio_effect;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the Parcel constructor: components go as a typed array read back
        // with Component.CREATOR, and the boolean flag travels as a single byte, 1 for true.
        dest.writeInt(this.id);
        dest.writeInt(this.category);
        dest.writeString(this.image);
        dest.writeString(this.video);
        dest.writeString(this.audio);
        dest.writeInt(this.audioeffect);
        dest.writeInt(this.pack_id);
        dest.writeInt(this.demo);
        dest.writeTypedArray(this.components, flags);
        dest.writeByte(this.isOnlyLocal ? (byte) 1 : (byte) 0);
    }

    protected Dalsatro(Parcel in) {
        this.id = in.readInt();
        this.category = in.readInt();
        this.image = in.readString();
        this.video = in.readString();
        this.audio = in.readString();
        this.audioeffect = in.readInt();
        this.pack_id = in.readInt();
        this.demo = in.readInt();
        this.components = in.createTypedArray(Component.CREATOR);
        this.isOnlyLocal = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Dalsatro> CREATOR = new Parcelable.Creator<Dalsatro>() {
        @Override
        public Dalsatro createFromParcel(Parcel source) {
            return new Dalsatro(source);
        }

        @Override
        public Dalsatro[] newArray(int size) {
            return new Dalsatro[size];
        }
    };
}
