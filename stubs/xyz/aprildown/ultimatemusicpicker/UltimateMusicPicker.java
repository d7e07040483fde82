/*
 * Stand-in for the music picker library xyz.aprildown.ultimatemusicpicker, which no registry
 * serves: only the members this app calls, written for it. goWithDialog shows a dialog with the
 * given title listing the device's audio from MediaStore (only music after music()); a choice
 * goes to the MusicPickerListener as its content uri and title. It lists no silent entry and
 * plays no preview, so removeSilent and streamType change nothing.
 */
package xyz.aprildown.ultimatemusicpicker;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class UltimateMusicPicker {

    private static final String TITLE = "title";
    private static final String MUSIC_ONLY = "music_only";

    private final Bundle args = new Bundle();

    public UltimateMusicPicker windowTitle(String title) {
        args.putString(TITLE, title);
        return this;
    }

    public UltimateMusicPicker removeSilent() {
        return this;
    }

    public UltimateMusicPicker streamType(int streamType) {
        return this;
    }

    public UltimateMusicPicker music() {
        args.putBoolean(MUSIC_ONLY, true);
        return this;
    }

    public void goWithDialog(FragmentManager fragmentManager) {
        PickerDialog dialog = new PickerDialog();
        dialog.setArguments(args);
        dialog.show(fragmentManager, UltimateMusicPicker.class.getName());
    }

    public static class PickerDialog extends DialogFragment {

        private final List<Uri> uris = new ArrayList<>();

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            List<String> titles = new ArrayList<>();
            uris.clear();
            try (Cursor cursor = requireContext().getContentResolver().query(collection,
                    new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE},
                    requireArguments().getBoolean(MUSIC_ONLY) ? MediaStore.Audio.Media.IS_MUSIC + " != 0" : null,
                    null, MediaStore.Audio.Media.TITLE)) {
                while (cursor != null && cursor.moveToNext()) {
                    uris.add(ContentUris.withAppendedId(collection, cursor.getLong(0)));
                    titles.add(cursor.getString(1));
                }
            }
            return new AlertDialog.Builder(requireContext())
                    .setTitle(requireArguments().getString(TITLE))
                    .setItems(titles.toArray(new String[0]),
                            (dialog, which) -> listener().onMusicPick(uris.get(which), titles.get(which)))
                    .create();
        }

        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            super.onCancel(dialog);
            listener().onPickCanceled();
        }

        private MusicPickerListener listener() {
            return getParentFragment() instanceof MusicPickerListener
                    ? (MusicPickerListener) getParentFragment() : (MusicPickerListener) requireActivity();
        }
    }
}
