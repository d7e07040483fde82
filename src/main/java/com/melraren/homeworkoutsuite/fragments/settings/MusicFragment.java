/*
 * Settings screen for background music. A switch mirrors the stored music preference and starts or
 * stops the music service. A list shows tracks loaded from the content provider, and a pick button
 * opens a music picker dialog after the read-storage permission check. Provider results come back
 * through MusicCallback: onQueryData replaces the whole list, while onDataInsert puts one new
 * track at the top. The adapter wraps the same musicList instance, so each change mutates that
 * list in place and then notifies the adapter.
 */
package com.melraren.homeworkoutsuite.fragments.settings;

import android.Manifest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.activity.base.BaseActivity;
import com.melraren.homeworkoutsuite.adapter.MusicAdapter;
import com.melraren.homeworkoutsuite.fragments.base.BaseFragment;
import com.melraren.homeworkoutsuite.model.Music;
import com.melraren.homeworkoutsuite.music.MusicUtils;
import com.melraren.homeworkoutsuite.provider.ProviderRequestHelper;
import com.melraren.homeworkoutsuite.utils.Preference;

import java.util.ArrayList;
import java.util.List;

import xyz.aprildown.ultimatemusicpicker.MusicPickerListener;
import xyz.aprildown.ultimatemusicpicker.UltimateMusicPicker;

public class MusicFragment extends BaseFragment implements ProviderRequestHelper.MusicCallback,
        CompoundButton.OnCheckedChangeListener, MusicPickerListener {

    /**
     * The adapter holds this exact list object, so it must only be cleared and refilled, never
     * reassigned.
     */
    private List<Music> musicList = new ArrayList<>();
    private MusicAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_music, container, false);
        adapter = new MusicAdapter(getActivity(), musicList);
        ListView listView = v.findViewById(R.id.music_list);
        SwitchCompat switchCompat = v.findViewById(R.id.music_switch);
        // The checked state is set before the listener is attached, so restoring it does not fire
        // onCheckedChanged and send a service command.
        switchCompat.setChecked(Preference.getMusicEnabled());
        switchCompat.setOnCheckedChangeListener(this);
        listView.setAdapter(adapter);
        // Loading starts as soon as the view exists, and the rows arrive later in onQueryData.
        ProviderRequestHelper.loadMusic(this, getActivity().getContentResolver());
        v.findViewById(R.id.music_view_pick).setOnClickListener(view -> {
            if (MusicUtils.allowReadPermissions(getContext())) {
                pickMusic();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MusicUtils.PERMISSION_REQUEST_READ);
            }
        });

        v.setOnClickListener(null);
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this fragment's read request is handled, and its grant results are forwarded to the
        // activity's feedbackRequest.
        if (requestCode == MusicUtils.PERMISSION_REQUEST_READ) {
            ((BaseActivity)getActivity()).feedbackRequest(getActivity(), grantResults, null);
        }
    }

    /**
     * The picker is limited to music on the music stream with the silent entry removed, and it is
     * shown as a dialog in the child fragment manager; onMusicPick below receives the chosen
     * track.
     */
    private void pickMusic() {
        new UltimateMusicPicker()
                .windowTitle(getString(R.string.select_music))
                .removeSilent()
                .streamType(AudioManager.STREAM_MUSIC)
                .music()
                .goWithDialog(getChildFragmentManager());

    }

    /**
     * The temporary Music carries the picked path as its name and the URI as a string, and exists
     * only for the contains check. A track already present, as judged by Music.equals, is not
     * inserted again. Otherwise the provider insert runs and its outcome arrives in onDataInsert.
     */
    private void append(Uri uri, String path) {
        Music music = new Music();
        music.setName(path);
        music.setUri(uri.toString());
        if (musicList.contains(music)) {
            return;
        }
        ProviderRequestHelper.insertMusic(this,
                getActivity().getContentResolver(), path, uri.toString());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The preference is saved before the command is sent. When starting,
        // sendMusicServiceCommand may instead ask for the storage permission and not start the
        // service, even though the preference is already true.
        Preference.setEnableMusic(isChecked);
        if (isChecked) {
            MusicUtils.sendMusicServiceCommand(getActivity(), MusicUtils.ACTION.START_MUSIC);
        } else {
            MusicUtils.sendMusicServiceCommand(getActivity(), MusicUtils.ACTION.STOP_MUSIC);
        }
    }

    @Override
    public void onQueryData(List<Music> list) {
        musicList.clear();
        musicList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDataInsert(Music music) {
        // A null result or an id of 0 or less counts as a failed insert, and the whole list is
        // reloaded so the screen matches the provider. A successful insert goes to index 0 so it
        // appears at the top.
        if (music != null && music.getId() > 0) {
            musicList.add(0, music);
            adapter.notifyDataSetChanged();
        } else {
            //Something wrong happen
            ProviderRequestHelper.loadMusic(this, getActivity().getContentResolver());
        }
    }

    @Override
    public void onMusicPick(Uri uri, String path) {
        append(uri, path);
    }

    /**
     * Cancelling the picker leaves the list unchanged.
     */
    @Override
    public void onPickCanceled() {

    }
}
