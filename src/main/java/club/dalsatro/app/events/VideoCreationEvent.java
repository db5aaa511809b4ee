/*
 * Carries the outcome of a video build to its subscribers: a success flag fixed by which
 * constructor ran, plus the files, dalsatro, audio effect, component snapshot, category and save
 * flag. Consumers should check isSuccess before reading the rest, since on failure those fields
 * keep their defaults.
 */
package club.dalsatro.app.events;

import android.support.annotation.Nullable;

import club.dalsatro.app.models.objects.Component;
import club.dalsatro.app.models.objects.Dalsatro;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Result of building a dalsatro video. The no-argument constructor marks failure and leaves paths,
 * dalsatro and components null, audio effect and category 0, save false.
 */
public class VideoCreationEvent {

    private boolean save = false;

    /**
     * Fixed at construction and true only when the full constructor ran.
     */
    private final boolean success;
    private File videoPath, imagePath, audioPath;
    private byte audioEffect;
    private Component[] components;
    private int category;
    private Dalsatro dalsatro;

    public VideoCreationEvent() {

        this.success = false;
    }

    public VideoCreationEvent(Dalsatro dalsatro, File imagePath, File videoPath, File audioPath,
                              byte audioEffect, @Nullable List<Component> components, boolean save, int category) {

        this.success = true;
        this.imagePath = imagePath;
        this.videoPath = videoPath;
        this.audioPath = audioPath;
        this.audioEffect = audioEffect;
        this.dalsatro = dalsatro;
        if (components != null) {

            // Copies the list into an array sized to fit, so later changes to the caller's list do
            // not show here; a null list stays null rather than becoming an empty array.
            this.components = components.toArray(new Component[components.size()]);
        } else {
            this.components = null;
        }
        this.category = category;
        this.save = save;
    }

    public int getCategory() {

        return category;
    }

    public boolean isSuccess() {

        return success;
    }

    public File getVideoPath() {

        return videoPath;
    }

    public File getImagePath() {

        return imagePath;
    }

    public File getAudioPath() {

        return audioPath;
    }

    /**
     * Returns the effect byte as decimal text, e.g. an effect of 3 gives "3" and -1 gives "-1".
     */
    public String getAudioEffect() {

        return String.valueOf(audioEffect);
    }

    public byte getAudioEffectByte() {

        return audioEffect;
    }

    /**
     * Returns the internal array itself, so a caller that modifies it changes this event's
     * contents.
     */
    public Component[] getComponents() {

        return components;
    }

    public boolean isSave() {

        return save;
    }

    public Dalsatro getDalsatro() {

        return dalsatro;
    }

    @Override
    public String toString() {

        return "VideoCreationEvent{" +
                "success=" + success +
                ", save=" + save +
                ", videoPath=" + videoPath +
                ", imagePath=" + imagePath +
                ", audioPath=" + audioPath +
                ", audioEffect=" + audioEffect +
                ", components=" + (components != null ? Arrays.toString(components) : "null") +
                ", category=" + category +
                ", dalsatro=" + dalsatro +
                '}';
    }
}
