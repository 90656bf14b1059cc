/*
 * Turns the repository's camera entries into list rows, reusing row views and marking the camera
 * whose phone equals the hosting gallery's current phone. setCameras replaces the whole list and
 * redraws it. The list is held, not copied, so a change made to it in place shows only after
 * notifyDataSetChanged.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the camera list in the cover pane: the camera's name (or its phone when it has no name)
 * and the imageView39 mark on the camera the host shows. Clicks are handled by the list's item
 * listener in PhotogalleryCoverFragment.
 */
public class CameraListAdapter extends BaseAdapter {

    /** Command last sent to a camera through the cloud database, e.g. "Take*photo". */
    static String message;

    Context context;
    ArrayList<CameraRepository.CameraEntry> cameras;

    public CameraListAdapter(Context context, ArrayList<CameraRepository.CameraEntry> cameras) {
        this.context = context;
        this.cameras = cameras;
    }

    public void setCameras(ArrayList<CameraRepository.CameraEntry> cameras) {
        this.cameras = cameras;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cameras.size();
    }

    @Override
    public Object getItem(int position) {
        return cameras.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not stay with its camera across setCameras.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused as it is; every view in it is set below, so nothing of the
        // previous camera remains.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.camera_list_item, parent, false);
        }
        CameraRepository.CameraEntry camera = cameras.get(position);
        // E.g. an entry whose name is "" shows its phone in both text views.
        String name = camera.name == null || camera.name.isEmpty() ? camera.phone : camera.name;
        ((TextView) row.findViewById(R.id.cameraname)).setText(name);
        ((TextView) row.findViewById(R.id.cameraphone)).setText(camera.phone);
        // Only a PhotogalleryView host has a current phone; under any other context no row is
        // marked.
        String selected = context instanceof PhotogalleryView ? ((PhotogalleryView) context).phone : null;
        row.findViewById(R.id.imageView39).setVisibility(
                camera.phone != null && camera.phone.equals(selected) ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
