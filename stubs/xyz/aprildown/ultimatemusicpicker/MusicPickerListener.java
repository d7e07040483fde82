/*
 * Stand-in for the music picker library xyz.aprildown.ultimatemusicpicker, which no registry
 * serves: only the members this app calls. The parent fragment (or else the activity) of the
 * picker dialog implements it.
 */
package xyz.aprildown.ultimatemusicpicker;

import android.net.Uri;

public interface MusicPickerListener {
    void onMusicPick(Uri uri, String title);

    void onPickCanceled();
}
