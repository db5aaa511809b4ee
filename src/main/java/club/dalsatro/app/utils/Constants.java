/*
 * Holds app-wide state in a public static field that screens read and replace; it lives as long as
 * the process does.
 */
package club.dalsatro.app.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Constants {
    /**
     * The chosen sound and its effects, in the order of R.array.sound_effects: index 0 is the
     * sound itself, 1 the high pitch and 2 the low pitch. The create screens replace it for each
     * new sound.
     */
    public static List<File> sounds = new ArrayList<>();
}
